/*
 * Robolectric tests that drive MainActivity through the reader: a row on the home list is tapped,
 * the book downloads or opens, and the viewer, read-aloud player and QR web panel are checked on
 * screen, in the Download table and in the data folder. Each test calls start() first. It sets the
 * shared fields main and downloading, which every helper reads. The helpers poll with waitFor
 * while drawn() renders a frame, because the sliding panels only move when drawn. ShadowEngine
 * replaces TextToSpeech so that utterances cut off by stop() or a flush report nothing, and the
 * player's chaining from page to page can be followed through real callbacks.
 */
package kr.co.dalrotec.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.custom.GIFView;
import kr.co.dalrotec.pdfviewer.fragment.DownloadingFragment;
import kr.co.dalrotec.pdfviewer.fragment.PDFViewerFragment;
import kr.co.dalrotec.pdfviewer.fragment.SettingFragment;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.model.DownloadModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.FtpConnect;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader: a book is downloaded and opened in the viewer (jobs 6, 7), read aloud (17), its QR
 * codes open the web panel (18), a broken file is thrown away (20); then the rules these rest on.
 */
@Config(shadows = ReaderTest.ShadowEngine.class)
public class ReaderTest extends AppTestBase {

    /**
     * The address carried by the QR code on page 2 of Sea Notes; the web panel test also sends it
     * directly as qrTaped content.
     */
    private static final String QR_URL = "http://127.0.0.1/qr/sea-notes.html";

    /**
     * Set by start(); every helper below reads it, so start() must come first in each test.
     */
    private MainActivity main;
    /** The view of the last downloading screen shown. */
    private View downloading;

    // Job 6
    @Test
    public void aBookNotYetDownloadedComesOverFtpAndOpens() throws Exception {
        start();
        assertTrue(downloads().isEmpty());
        View viewer = open("Letters in Spring");

        // The count reads 1/1 because only this book's one file is fetched; downloading is the
        // view caught by the callback start() registers.
        assertEquals("1/1", text(downloading, R.id.file_count));
        assertEquals("100%", text(downloading, R.id.percent));
        assertEquals(100, ((ProgressBar) downloading.findViewById(R.id.progressbar)).getProgress());
        assertEquals(List.of("B0001"), downloads());
        assertTrue(new File(Constant.DATA_FOLDER, "B0001.pdf").length() > 0);
        assertEquals("1 / 3", text(viewer, R.id.pageTextView));
        ImageView reading = main.findViewById(R.id.readingIndicatorView);
        // Polls because the reading indicator turns to pdf_loaded only after the viewer has
        // rendered the book.
        waitFor("the book read", () -> shadowOf(reading.getDrawable()).getCreatedFromResId() == R.drawable.pdf_loaded);
    }

    /** Rule: a book chosen just before the user leaves for another app, downloaded or not, is open on the return. */
    @Test
    public void aBookChosenJustBeforeTheAppGoesAwayOpensOnTheReturn() throws Exception {
        start();
        tapRow("Letters in Spring");
        // Waits only for the downloading screen, so the app goes away while the download is still
        // running.
        waitFor("the downloading screen", () -> downloading != null);
        // The download finishes while the activity is stopped; the meanwhile step ends only once
        // its row is in the Download table.
        goAwayAndBack(() -> waitFor("the download to be recorded", () -> downloads().contains("B0001")));
        Fragment first = viewer();
        main.onBackPressed();
        waitFor("the book panel to close", () -> drawn() && panel(R.id.sliding_layout) == PanelState.COLLAPSED);
        tapRow("Letters in Spring");
        goAwayAndBack(() -> idle(700));
        Fragment again = viewer();
        // Reference inequality shows that a new viewer was created for the second choice instead
        // of the first one being reused.
        assertTrue(again != first);
        main.onBackPressed();
        waitFor("the book panel to close", () -> drawn() && panel(R.id.sliding_layout) == PanelState.COLLAPSED);
        tapRow("Sea Notes");
        // Sea Notes is not yet downloaded, so this covers the download path while away; the
        // earlier choice covered a stored book.
        goAwayAndBack(() -> waitFor("the download to be recorded", () -> downloads().contains("B0002")));
        assertTrue(viewer() != again);
    }

    // Job 7
    @Test
    public void aDownloadedBookOpensAtThePageLastReadWithThumbnailsAndBars() throws Exception {
        start();
        View viewer = open("Letters in Spring");
        thumbnail(viewer, 3).performClick();
        assertEquals("3 / 3", text(viewer, R.id.pageTextView));
        // The selection marker inside page 3's thumbnail, found by its tag, must be visible once
        // that page is chosen.
        assertEquals(View.VISIBLE, thumbnail(viewer, 3).findViewWithTag("select_2").getVisibility());

        View page = viewer.findViewById(R.id.pdfView);
        View bars = viewer.findViewById(R.id.thumbnailParentLayout);
        View top = main.findViewById(R.id.controlLayout);
        // The first tap on the page hides the thumbnail strip and the top control bar, and the
        // second tap shows them again.
        tap(page, 100, 100);
        waitFor("the bars to hide", () -> bars.getVisibility() == View.INVISIBLE && top.getVisibility() == View.INVISIBLE);
        idle(500);
        tap(page, 100, 100);
        waitFor("the bars to show", () -> bars.getVisibility() == View.VISIBLE && top.getVisibility() == View.VISIBLE);

        // Cleared so that the assertNull below proves the reopened book skipped the download
        // screen.
        downloading = null;
        main.onBackPressed();
        waitFor("the book panel to close", () -> drawn() && panel(R.id.sliding_layout) == PanelState.COLLAPSED);
        View again = open("Letters in Spring");
        assertNull(downloading);
        // The book reopens at page 3, the page last read before the panel closed.
        assertEquals("3 / 3", text(again, R.id.pageTextView));
    }

    // Job 17
    @Test
    public void readAloudSpeaksThePageAndTheNextFollows() throws Exception {
        start();
        // The switch is flipped on the Settings screen, and back returns to the home list so a row
        // can be tapped.
        switchTextToSpeech();
        main.onBackPressed();
        idle(500);
        View viewer = open("Letters in Spring");
        List<String> spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
        SeekBar progress = viewer.findViewById(R.id.audio_progress_control);
        // Page 3 and a full seek bar are reached only if each page's last onDone moves the player
        // on, so this waits on the whole chain of callbacks.
        waitFor("pages 2 and 3 to follow page 1", () -> text(viewer, R.id.pageTextView).equals("3 / 3")
                && progress.getProgress() == progress.getMax() && spoken.contains("Letters in Spring - page 3"));
        // indexOfSubList needs the title line and the three sentences of page 1 spoken
        // consecutively, in this order.
        assertTrue(Collections.indexOfSubList(spoken, List.of("Letters in Spring - page 1", "The first letter came with the rain",
                "Hana wrote about the cherry trees by the river", "She said the blossoms opened in one night")) >= 0);
        assertTrue(spoken.contains("Letters in Spring - page 2"));
        // Play speaks the current page again, so the last spoken text is page 3's title line.
        viewer.findViewById(R.id.playImage).performClick();
        assertEquals("Letters in Spring - page 3", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Each back press steps one page down, 3 to 2 to 1, and speaks the new page.
        viewer.findViewById(R.id.playBackImage).performClick();
        assertEquals("2 / 3", text(viewer, R.id.pageTextView));
        viewer.findViewById(R.id.playBackImage).performClick();
        assertEquals("1 / 3", text(viewer, R.id.pageTextView));
        assertEquals("Letters in Spring - page 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        // Shuffle and repeat are turned on here; the hover icons on the reopened viewer show these
        // choices outlive the viewer that set them.
        viewer.findViewById(R.id.shuffleImage).performClick();
        viewer.findViewById(R.id.repeatImage).performClick();
        main.onBackPressed();
        waitFor("the book panel to close", () -> drawn() && panel(R.id.sliding_layout) == PanelState.COLLAPSED);
        View again = open("Letters in Spring");
        assertEquals(R.mipmap.shuffle_hover, shadowOf(((ImageView) again.findViewById(R.id.shuffleImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.repeat_hover, shadowOf(((ImageView) again.findViewById(R.id.repeatImage)).getDrawable()).getCreatedFromResId());
    }

    // Job 18
    @Test
    public void aQrCodeOnThePageOpensItsAddressInTheWebPanel() throws Exception {
        start();
        View viewer = open("Sea Notes");
        ViewGroup parent = viewer.findViewById(R.id.parentView);
        thumbnail(viewer, 2).performClick();
        // The indicator is a GIFView that the viewer adds to parentView when the shown page has a
        // QR code.
        waitFor("the QR indicator", () -> indicator(parent) != null);

        View mark = indicator(parent);
        // The tap is 3 px above and left of the indicator's top-left corner and still opens the
        // panel; the other QR test taps at (10, 10) and opens nothing.
        tap(viewer.findViewById(R.id.pdfView), mark.getX() - 3, mark.getY() - 3);
        waitFor("the web panel", () -> drawn() && panel(R.id.subContentsLayout) == PanelState.EXPANDED);
        assertEquals(QR_URL, ((WebView) main.findViewById(R.id.webview)).getUrl());
    }

    // Job 18: the web panel's controls
    @Test
    public void theWebPanelOpensOnlyWebAddressesAndItsControlsWork() throws Exception {
        start();
        WebView web = main.findViewById(R.id.webview);
        // Wi-Fi QR content is not a web address, so the web view loads nothing and its URL stays
        // null.
        main.sendBroadcast(new Intent("qrTaped").putExtra("qrContent", "WIFI:S:home;;"));
        idle(500);
        assertNull(web.getUrl());
        main.sendBroadcast(new Intent("qrTaped").putExtra("qrContent", QR_URL));
        waitFor("the web panel", () -> drawn() && panel(R.id.subContentsLayout) == PanelState.EXPANDED);
        assertEquals(QR_URL, web.getUrl());

        String link = "http://127.0.0.1/qr/more.html";
        // The shadow's history is filled by hand so that the back and forward buttons have entries
        // to move between.
        shadowOf(web).pushEntryToHistory(QR_URL);
        shadowOf(web).pushEntryToHistory(link);
        main.findViewById(R.id.preBtn).performClick();
        assertEquals(QR_URL, web.getUrl());
        main.findViewById(R.id.nextBtn).performClick();
        assertEquals(link, web.getUrl());

        // Touching the address text swaps in an editable field that already holds the current URL.
        main.findViewById(R.id.textUrl).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10, 0));
        EditText address = main.findViewById(R.id.editUrl);
        assertEquals(link, address.getText().toString());
        address.setText("http://127.0.0.1/qr/other.html");
        // Enter loads the typed address and removes the edit field, so findViewById returns null
        // afterwards.
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://127.0.0.1/qr/other.html", web.getUrl());
        assertNull(main.findViewById(R.id.editUrl));

        main.findViewById(R.id.shareBtn).performClick();
        // Share starts a chooser, and the share intent itself travels in its EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1/qr/other.html", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://127.0.0.1/qr/other.html", share.getStringExtra(Intent.EXTRA_TEXT));
        main.findViewById(R.id.browserBtn).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/qr/other.html", browser.getDataString());

        main.findViewById(R.id.closeBtn).performClick();
        ViewGroup panels = main.findViewById(R.id.subContentsLayout);
        // Closing slides the panel's second child down; it has left the screen once its top
        // reaches the layout's height, and a frame is drawn on each poll.
        waitFor("the web panel to leave the screen", () -> drawn() && panels.getChildAt(1).getTop() >= panels.getHeight());
    }

    // Job 20
    @Test
    public void aBrokenPdfIsDeletedAndTheViewerGoesBack() throws Exception {
        start();
        tapRow("Damaged Notes");
        // The test is satisfied once the toast the viewer shows on giving up appears; after that,
        // neither the B0006 file nor its table row may remain.
        waitFor("the viewer to give up", () -> "다시 선택해 주세요".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Constant.DATA_FOLDER, "B0006.pdf").exists());
        assertTrue(downloads().isEmpty());
    }

    // A stored book whose file is broken, opened from the list, goes the same way: the viewer gets the book too.
    @Test
    public void aBrokenStoredBookOpenedFromTheListIsDeletedToo() throws Exception {
        start();
        File stored = new File(Constant.DATA_FOLDER, "B0001.pdf");
        // The file is overwritten with bytes that are not a PDF, and a Download row is added, so
        // the list treats B0001 as stored and opens it straight in the viewer.
        Files.write(stored.toPath(), "not a pdf".getBytes());
        Constant.dbManager.getWritableDatabase().execSQL("INSERT INTO Download (intSeq, strFileCode) VALUES (1, 'B0001')");
        tapRow("Letters in Spring");
        waitFor("the viewer to give up", () -> "다시 선택해 주세요".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored.exists());
        assertTrue(downloads().isEmpty());
    }

    // The rules the jobs rest on

    // FtpConnect (job 6): a download stopped while its files come fetches no further file and ends
    // its run; so does one whose connection is gone before the listing.
    @Test
    public void aStoppedOrFailedDownloadEndsItsRun() throws Exception {
        start();
        // Two files, so a stop during the first one can be seen to leave the second unfetched.
        List<DownloadContentsModel> files = Arrays.asList(
                new DownloadContentsModel(1, "", "B0002", "cat_day.pdf", "", ""),
                new DownloadContentsModel(2, "", "B0003", "sea_notes.pdf", "", ""));
        List<Object> begun = new ArrayList<>();
        FtpConnect[] ftp = new FtpConnect[1];
        // Every send funnels into sendMessageAtTime. Returning true without queueing keeps all
        // messages off the looper, and the message with what 1 is acted on while the download loop
        // is still inside that file.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.what == 1) {
                    // A file begins, and the user chooses another book.
                    begun.add(msg.obj);
                    ftp[0].stopDownload();
                }
                return true;
            }
        };
        ftp[0] = new FtpConnect(main, Constant.CATHARSIS_FTPADDRESS, Constant.CATHARSIS_FTP_ID, Constant.CATHARSIS_FTP_ID, handler);
        assertTrue(ftp[0].ftpConnect() && ftp[0].ftpLogin());
        ftp[0].getDownloadList(files, "stopped");
        // Exactly one message with what 1 means the second file never began.
        assertEquals(1, begun.size());
        assertFalse(ftp[0].isRun);

        FtpConnect lost = new FtpConnect(main, Constant.CATHARSIS_FTPADDRESS, Constant.CATHARSIS_FTP_ID, Constant.CATHARSIS_FTP_ID, handler);
        assertTrue(lost.ftpConnect() && lost.ftpLogin());
        // Logging out before the listing stands in for a lost connection; isRun must still be
        // false afterwards.
        lost.ftpLogout();
        lost.getDownloadList(files, "lost");
        assertFalse(lost.isRun);
    }

    @Test
    public void repeatCyclesOffOneAllOffAndShuffleToggles() throws Exception {
        start();
        switchTextToSpeech();
        main.onBackPressed();
        idle(500);
        View viewer = open("Letters in Spring");
        ImageView repeat = viewer.findViewById(R.id.repeatImage);
        // Each row holds the expected playerRepeat value and icon: starting from off, three clicks
        // go 1 (repeat one), 2 (repeat all), then back to 0 (off).
        int[][] cycle = {{1, R.mipmap.repeat_hover}, {2, R.mipmap.repeat_all_hover}, {0, R.mipmap.repeat}};
        for (int[] step : cycle) {
            repeat.performClick();
            assertEquals(step[0], Constant.playerRepeat);
            // isRepeat and isRepeatAll must mirror playerRepeat, each true only for its own value.
            assertEquals(step[0] == 1, Constant.isRepeat);
            assertEquals(step[0] == 2, Constant.isRepeatAll);
            assertEquals(step[1], shadowOf(repeat.getDrawable()).getCreatedFromResId());
        }
        ImageView shuffle = viewer.findViewById(R.id.shuffleImage);
        shuffle.performClick();
        assertTrue(Constant.isShuffle);
        assertEquals(R.mipmap.shuffle_hover, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        shuffle.performClick();
        assertFalse(Constant.isShuffle);
    }

    @Test
    public void turningReadAloudOnWhileReadingAddsTheBarsAndPlaySpeaksThePage() throws Exception {
        start();
        View viewer = open("Letters in Spring");
        // With read-aloud off when the book opens, the viewer has no audio progress bar at all.
        assertNull(viewer.findViewById(R.id.audio_progress_control));
        switchTextToSpeech();
        idle(300);
        // Turning read-aloud on while the viewer exists adds the bars to that same view.
        View progress = viewer.findViewById(R.id.audio_progress_control);
        assertEquals(View.VISIBLE, progress.getVisibility());

        viewer.findViewById(R.id.playImage).performClick();
        assertEquals("Letters in Spring - page 1", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        switchTextToSpeech();
        idle(300);
        // Turning it off again hides the bar as GONE rather than removing it, since the same view
        // is checked.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void aTapBesideTheQrCodeOpensNothingAndTheIndicatorLeavesWithItsPage() throws Exception {
        start();
        View viewer = open("Sea Notes");
        ViewGroup parent = viewer.findViewById(R.id.parentView);
        thumbnail(viewer, 2).performClick();
        waitFor("the QR indicator", () -> indicator(parent) != null);

        // (10, 10) lies away from the QR code on page 2.
        tap(viewer.findViewById(R.id.pdfView), 10, 10);
        idle(1000);
        // One frame is drawn so that any panel movement the tap started would show in the state
        // read below.
        drawn();
        assertEquals(PanelState.HIDDEN, panel(R.id.subContentsLayout));
        assertNull(((WebView) main.findViewById(R.id.webview)).getUrl());
        thumbnail(viewer, 3).performClick();
        idle(1000);
        // The indicator belongs to page 2, so moving to page 3 removes it from parentView.
        assertNull(indicator(parent));
    }

    // Job 7: the thumbnails drawn while the app is away join the strip when it comes back, in page
    // order, and the renderer of a book that is closed ends.
    @Test
    public void thumbnailsDrawnWhileAwayJoinTheStripAndAClosedBooksRendererEnds() throws Exception {
        start();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment[] viewer = new Fragment[1];
        // On the first viewer's resume, a transaction is posted at the front of the queue that
        // caps the fragment at STARTED. This leaves it paused before any loading work already
        // queued can run.
        fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment f) {
                if (f instanceof PDFViewerFragment && viewer[0] == null) {
                    viewer[0] = f;
                    // The user leaves the app before the book has loaded.
                    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(
                            () -> fm.beginTransaction().setMaxLifecycle(f, Lifecycle.State.STARTED).commitNow());
                }
            }
        }, false);
        Set<Thread> renderers = renderers();
        tapRow("Letters in Spring");
        // Passes only while the viewer is still not resumed, with the page number set and the
        // loading layout gone, meaning the book finished loading while away.
        waitFor("the pages drawn while away", () -> viewer[0] != null && !viewer[0].isResumed()
                && text(viewer[0].getView(), R.id.pageTextView).length() > 0
                && viewer[0].getView().findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        // Resuming the fragment is the return to the app; the thumbnails held back while away must
        // now join the strip.
        fm.beginTransaction().setMaxLifecycle(viewer[0], Lifecycle.State.RESUMED).commitNow();
        ViewGroup strip = viewer[0].getView().findViewById(R.id.thumbnailLayout);
        waitFor("the thumbnails", () -> strip.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), text(strip.getChildAt(i), R.id.previewPageNumber));
        }

        // Threads present now but not in the snapshot taken before the tap are the ones started
        // for this book; there must be exactly one.
        Set<Thread> first = renderers();
        first.removeAll(renderers);
        assertEquals(1, first.size());
        tapRow("Sea Notes");
        // Opening another book must let the first book's renderer thread finish.
        waitFor("the first book's renderer to end", () -> !first.iterator().next().isAlive());
    }

    /** The thumbnail renderer threads now running. */
    private static Set<Thread> renderers() {
        // Matches by the thread name and returns a fresh set, so callers may remove from it
        // without touching any live collection.
        Set<Thread> found = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("PDF renderer") && thread.isAlive()) {
                found.add(thread);
            }
        }
        return found;
    }

    /** Starts the app, skips the guide and keeps the view of each downloading screen in the book panel. */
    private void start() throws Exception {
        // Launches the app with "FILE" through AppTestBase; the click on imageSkip passes over the
        // guide screen.
        main = startApp("FILE");
        main.findViewById(R.id.imageSkip).performClick();
        idle(500);
        // Registered recursively so fragments nested in the book panel are seen; each new
        // downloading screen in recogFragment overwrites the field.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof DownloadingFragment && f.getId() == R.id.recogFragment) {
                    downloading = v;
                }
            }
        }, true);
    }

    /** The user goes to another app (the activity stops, its state saved), this happens, and the user comes back. */
    private void goAwayAndBack(Runnable meanwhile) {
        // Calls follow the framework's order (pause, save state, stop, then restart, start,
        // resume), so the activity holds a saved state while meanwhile runs, as after a real trip
        // away.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnSaveInstanceState(main, new Bundle());
        app.callActivityOnStop(main);
        meanwhile.run();
        app.callActivityOnRestart(main);
        app.callActivityOnStart(main);
        app.callActivityOnResume(main);
        // Lets the work posted on the return run before the test goes on.
        idle(500);
    }

    /** The viewer in the book panel, once the panel is open with it. */
    private Fragment viewer() {
        Fragment[] shown = new Fragment[1];
        // drawn() always returns true, so it only advances a frame; the assignment inside the
        // condition keeps the fragment found on the passing poll.
        waitFor("the viewer", () -> drawn() && panel(R.id.sliding_layout) == PanelState.EXPANDED
                && (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.recogFragment)) instanceof PDFViewerFragment);
        return shown[0];
    }

    /** Taps the book's row on the home list. */
    private void tapRow(String title) {
        RecyclerView list = main.findViewById(R.id.mRecyclerView);
        // The row index equals the child index only while the list shows its first rows; an absent
        // title gives -1, getChildAt returns null and the click fails.
        int row = texts(list, R.id.title).indexOf(title);
        list.getChildAt(row).findViewById(R.id.lyt_parent).performClick();
    }

    /** Taps the book's row and returns the view of the viewer once it shows the book. */
    private View open(String title) {
        // Taken before the tap so the wait passes only for a new viewer, not one still in the
        // container from earlier.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.recogFragment);
        tapRow(title);
        Fragment[] shown = new Fragment[1];
        waitFor("the viewer", () -> drawn() && panel(R.id.sliding_layout) == PanelState.EXPANDED
                && (shown[0] = main.getSupportFragmentManager().findFragmentById(R.id.recogFragment)) != before
                && shown[0] instanceof PDFViewerFragment && shown[0].isResumed()
                && text(shown[0].getView(), R.id.pageTextView).length() > 0);
        return shown[0].getView();
    }

    /** The thumbnail of this page (from 1) in the viewer's strip, once it is there. */
    private View thumbnail(View viewer, int page) {
        ViewGroup strip = viewer.findViewById(R.id.thumbnailLayout);
        View[] found = new View[1];
        waitFor("thumbnail " + page, () -> {
            // Scans the whole strip on each poll and keeps the last match, waiting until a child
            // shows this page number.
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (text(strip.getChildAt(i), R.id.previewPageNumber).equals(String.valueOf(page))) {
                    found[0] = strip.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Flips the text-to-speech switch on the Settings screen. */
    private void switchTextToSpeech() {
        // Each call flips the switch, so two calls turn read-aloud on and then off again.
        main.loadFrag(new SettingFragment(), main.getString(R.string.title_setting));
        idle(300);
        main.findViewById(R.id.switchTextToSpeech).performClick();
    }

    /**
     * Returns the first GIFView child of parent, or null when the shown page has none.
     */
    private static GIFView indicator(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof GIFView) {
                return (GIFView) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time, so the pair reads as a single 50 ms tap at (x, y).
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y, down));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y, down));
    }

    private static MotionEvent touch(int action, float x, float y, long down) {
        // UP events get an event time 50 ms after the down time, and DOWN events get the down time
        // itself; meta state is 0.
        return MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
    }

    /** Draws the screen once, as a frame would: the sliding panels move only while drawn. */
    private boolean drawn() {
        // Draws the whole window into a 320 × 470 bitmap. It returns true so it can lead an &&
        // chain inside a waitFor condition.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        return true;
    }

    private PanelState panel(int id) {
        return ((SlidingUpPanelLayout) main.findViewById(id)).getPanelState();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * File codes of the Download table's rows, in the order getData returns them; empty when
     * nothing is stored.
     */
    private static List<String> downloads() {
        List<String> codes = new ArrayList<>();
        for (Object row : Constant.dbManager.getData("Download")) {
            codes.add(((DownloadModel) row).getStrFileCode());
        }
        return codes;
    }

    /**
     * The speech engine as ShadowTextToSpeech has it (each utterance starts and is done at once),
     * but, as a real engine does, stop() and a QUEUE_FLUSH speak end the utterances before them
     * without their onStart or onDone.
     */
    @Implements(TextToSpeech.class)
    public static class ShadowEngine extends ShadowTextToSpeech {
        /**
         * Number of speak calls so far; each utterance's index is the value this had when it was
         * spoken.
         */
        private int asked;
        /**
         * Counts onStart callbacks the shadow has delivered. Because the shadow delivers them in
         * speaking order, this count is the index of the utterance being started.
         */
        private int started;
        private int done;
        /**
         * Index of the first utterance not yet cut off; callbacks for lower indices are dropped.
         * For example, after three speaks, a flush sets this to 3, so the callbacks for utterances
         * 0–2 are swallowed and the fourth one's pass.
         */
        private int firstLive;

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            if (queueMode == TextToSpeech.QUEUE_FLUSH) {
                // A flush cuts off everything already asked for. It is read before asked++ so the
                // flushing utterance itself stays live.
                firstLive = asked;
            }
            asked++;
            return super.speak(text, queueMode, params, utteranceId);
        }

        @Implementation
        @Override
        protected int stop() {
            firstLive = asked;
            return super.stop();
        }

        // ShadowTextToSpeech asks for the listener at each onStart and at each onDone, in the order
        // the utterances were spoken.
        @Override
        public UtteranceProgressListener getUtteranceProgressListener() {
            // A new wrapper is built on each call, but the counters live on the shadow, so every
            // wrapper shares the same tally.
            UtteranceProgressListener app = super.getUtteranceProgressListener();
            return app == null ? null : new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                    if (started++ >= firstLive) {
                        app.onStart(id);
                    }
                }

                @Override
                public void onDone(String id) {
                    if (done++ >= firstLive) {
                        app.onDone(id);
                    }
                }

                @Override
                public void onError(String id) {
                    // Errors pass straight through whatever their index.
                    app.onError(id);
                }
            };
        }
    }
}
