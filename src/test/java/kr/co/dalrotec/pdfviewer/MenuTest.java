/*
 * Robolectric tests that drive MainActivity through its side menu and the screens it opens, and
 * check what the user would see. Each test starts the app, then taps views, pumps the main looper
 * and asserts on fragments, adapters, views and stored data. The helpers at the end share that
 * work: menu() and menuWords() lay out the drawer list themselves, settle() draws the window so
 * drawer animations finish, and tap() and drag() send raw touch events to rows that handle touches
 * themselves. Tests that point a static link in Constant at a local HttpServer put the old link
 * back in a finally block, so later tests reach the usual server.
 */
package kr.co.dalrotec.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.dalrotec.pdfviewer.activity.ActivityWebView;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.adapter.CategoryDetailAdapter;
import kr.co.dalrotec.pdfviewer.adapter.DownloadListAdapter;
import kr.co.dalrotec.pdfviewer.adapter.FavListAdapter;
import kr.co.dalrotec.pdfviewer.adapter.PDFDownloadGridAdapter;
import kr.co.dalrotec.pdfviewer.adapter.PDFGridAdapter;
import kr.co.dalrotec.pdfviewer.fragment.CategoryDetailFragment;
import kr.co.dalrotec.pdfviewer.fragment.CategoryFragment;
import kr.co.dalrotec.pdfviewer.fragment.DownloadListFragment;
import kr.co.dalrotec.pdfviewer.fragment.FavoriteFragment;
import kr.co.dalrotec.pdfviewer.fragment.GuideFragment;
import kr.co.dalrotec.pdfviewer.fragment.LanguageFragment;
import kr.co.dalrotec.pdfviewer.fragment.MainListFragment;
import kr.co.dalrotec.pdfviewer.fragment.PDFViewerFragment;
import kr.co.dalrotec.pdfviewer.fragment.SettingFragment;
import kr.co.dalrotec.pdfviewer.model.DownloadModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 10-16, 19 and 21: the side menu and the screens that it leads to (categories, favourites,
 * downloads, guide, settings, language), sharing the app and the Back key.
 */
public class MenuTest extends AppTestBase {

    /** Side menu: each entry opens its screen and closes the drawer; Privacy policy opens its dialog. */
    @Test
    public void sideMenuOpensEachScreen() throws Exception {
        // home() starts in FILE mode and skips the guide, so the app opens on the Home list.
        MainActivity main = home();
        openDrawer(main);
        // menuWords reads each laid-out row of the menu in order, group rows and child rows alike,
        // so this list holds all eight visible entries.
        assertEquals(Arrays.asList("Home", "Library", "Categories", "Favourites", "Downloads", "Guide", "Settings",
                "Privacy policy"), menuWords(main));
        // Each pair is the menu word and the screen title it should produce, and it is matched by
        // index with the fragment classes below.
        String[][] entries = {{"Categories", "Categories"}, {"Favourites", "My favourites"},
                {"Downloads", "My downloads"}, {"Guide", "Guide"}, {"Settings", "Settings"}};
        Class<?>[] screens = {CategoryFragment.class, FavoriteFragment.class, DownloadListFragment.class,
                GuideFragment.class, SettingFragment.class};
        // Every pass reopens the drawer, because the entry tapped in the previous pass closed it,
        // as checked at the end of the loop.
        for (int i = 0; i < screens.length; i++) {
            openDrawer(main);
            menu(main, entries[i][0]);
            assertEquals(screens[i], screen(main).getClass());
            assertEquals(entries[i][1], text(main.findViewById(R.id.fragmentTitle)));
            assertFalse(drawerOpen(main));
        }
        // The drawer is closed at this point. menu() measures and lays out the list itself, so the
        // tap still reaches the entry.
        menu(main, "Privacy policy");
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The shadow keeps the data last passed to loadData. It is decoded as Base64 here, which
        // means the dialog loads its page in that encoding.
        String policy = new String(Base64.decode(
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(policy.contains("your favourites and your settings on this device only"));
        privacy.findViewById(R.id.btnClose).performClick();
        assertFalse(privacy.isShowing());
        menu(main, "Home");
        assertEquals(MainListFragment.class, screen(main).getClass());
    }

    /** Categories: each with its book count and a cover; one lists its books, with sizes; one opens from its grid. */
    @Test
    public void categoriesCountTheirBooksAndListThem() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Categories");
        RecyclerView categories = screen(main).getView().findViewById(R.id.recyclerView_cat);
        assertEquals(Arrays.asList("전체 All", "문학 Literature", "과학 Science"), texts(categories, R.id.textView_songname));
        assertEquals(Arrays.asList("Books: 6", "Books: 3", "Books: 3"), texts(categories, R.id.textView_catname));
        // Covers load asynchronously. The wait polls until the third row's image is no longer the
        // default drawable.
        waitFor("the covers", () -> resId(categories.getChildAt(2).findViewById(R.id.categoryImage)) != R.drawable.catharsis_default);
        // Child 2 is the third category, "과학 Science", whose title is checked below.
        categories.getChildAt(2).findViewById(R.id.lyt_parent).performClick();
        idle(300);
        assertEquals(CategoryDetailFragment.class, screen(main).getClass());
        assertEquals("과학 Science", text(main.findViewById(R.id.fragmentTitle)));
        RecyclerView books = screen(main).getView().findViewById(R.id.recyclerView_songbycat);
        List<String> titles = texts(books, R.id.title);
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(Arrays.asList("Nights of Stargazing", "Building a Small Robot", "Damaged Notes")));
        // The size comes from the stored file list (BaseFragment.fileList).
        assertEquals("Size 1544", text(row(books, "Nights of Stargazing").findViewById(R.id.sizeTxt)));
        // The count for seq 3 is taken before the book is opened, so the later wait can see it
        // rise by the reading.
        int before = server("FILE").readCount(3);
        switchListType(main);
        assertTrue(books.getAdapter() instanceof PDFGridAdapter);
        // The result is not kept. The call runs before grid cells are picked by child index in the
        // next line.
        texts(books, R.id.title);
        // The index comes from the titles read in list form. It is reused for the grid, which
        // assumes the grid keeps the same order of books.
        books.getChildAt(titles.indexOf("Nights of Stargazing")).findViewById(R.id.gridImage).performClick();
        bookOpens(main, null);
        assertEquals("Nights of Stargazing", text(main.findViewById(R.id.txtExpandedSubject)));
        // The read count comes back and the list reloads ("intReadChanged"): the grid keeps its books.
        waitFor("the read to be counted", () -> readCount(3) > before);
        // The pause lets the reload triggered by the new count finish before the book count is
        // checked.
        idle(700);
        assertEquals(3, books.getAdapter().getItemCount());
    }

    /** Rule: "전체 All" lists every book; after a reading it still does, with the new count. */
    @Test
    public void theAllCategoryKeepsEveryBookAfterAReadingAndShowsTheNewCount() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Categories");
        RecyclerView categories = screen(main).getView().findViewById(R.id.recyclerView_cat);
        row(categories, R.id.textView_songname, "전체 All").findViewById(R.id.lyt_parent).performClick();
        idle(300);
        RecyclerView books = screen(main).getView().findViewById(R.id.recyclerView_songbycat);
        assertEquals(6, texts(books, R.id.title).size());
        // The helper wraps the checked exception, so it can also be called inside the waitFor
        // lambda below.
        int before = readCount(2);
        row(books, "Sea Notes").findViewById(R.id.lyt_parent).performClick();
        bookOpens(main, null);
        waitFor("the read to be counted", () -> readCount(2) > before);
        idle(700);
        assertEquals(6, texts(books, R.id.title).size());
        // Concatenation runs left to right, so the int sum comes first: with before = 4 the
        // expected text is "5 views", not "41 views".
        assertEquals(before + 1 + " views", text(row(books, "Sea Notes").findViewById(R.id.genre)));
    }

    /** Rule: with no book stored yet, the categories still open, each with no books. */
    @Test
    public void categoriesOpenWithNoBookStored() throws Exception {
        MainActivity main = home();
        // Every stored row under "list" is deleted before the Categories screen loads, so each
        // category counts from an empty store.
        Constant.dbManager.deleteData("list");
        openDrawer(main);
        menu(main, "Categories");
        RecyclerView categories = screen(main).getView().findViewById(R.id.recyclerView_cat);
        assertEquals(Arrays.asList("Books: 0", "Books: 0", "Books: 0"), texts(categories, R.id.textView_catname));
    }

    /** Rule (DB mode): a failed or empty categories answer hides the loading view. */
    @Test
    public void dbModeCategoriesStopLoadingWhenTheAnswerFailsOrHasNoRows() throws Exception {
        MainActivity main = startApp("DB");
        // Only home() skips the guide by itself, and it starts in FILE mode. In DB mode the skip
        // is done here.
        main.findViewById(R.id.imageSkip).performClick();
        idle(500);
        // The server handler runs on the HttpServer's own thread while the test thread reads the
        // list, so a thread-safe list is used.
        List<String> answered = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress() below.
        HttpServer categories = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        categories.createContext("/", exchange -> {
            // The first request gets one flag value and every later request gets another.
            // answered.isEmpty() chooses between them.
            byte[] body = (answered.isEmpty() ? "{\"flag\":\"9999\"}" : "{\"flag\":\"0000\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The body is recorded only after the reply is written and closed, so a list size that
            // matches means the app has its answer.
            answered.add(new String(body));
        });
        categories.start();
        String link = Constant.FR_0003;
        // The static link is pointed at the local server. It is restored in the finally block, so
        // other tests keep the usual link.
        Constant.FR_0003 = "http://127.0.0.1:" + categories.getAddress().getPort() + "/FR-0003.asp";
        try {
            for (int i = 1; i <= 2; i++) {
                // A new fragment is loaded directly each round, without the drawer, so each round
                // makes exactly one new request.
                main.loadFrag(new CategoryFragment(), main.getString(R.string.title_category));
                // The loop counter is copied into an effectively final local so the lambda can
                // capture it.
                int asked = i;
                waitFor("the answer", () -> answered.size() == asked);
                idle(500);
                // The body that was answered serves as the assertion message, so a failure shows
                // which answer left the loading view shown.
                assertEquals(answered.get(i - 1), View.GONE, screen(main).getView().findViewById(R.id.loadingLayout).getVisibility());
            }
        } finally {
            Constant.FR_0003 = link;
            categories.stop(0);
        }
    }

    /**
     * Rule (DB mode, a category's books): a page is asked once however often the list is scrolled
     * to its end meanwhile; a failed page hides the loading view and is asked again; back on the
     * screen, the books start again from page 1.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void dbModeCategoryPagesAreAskedOnceAgainAfterAFailureAndFromPage1OnReturn() throws Exception {
        // The 300dp-high qualifier gives a short screen, and the scroll steps below rely on that
        // height.
        MainActivity main = startApp("DB");
        main.findViewById(R.id.imageSkip).performClick();
        idle(500);
        List<String> asked = new CopyOnWriteArrayList<>();
        // pagesOfTwo records each requested page number in asked. Its answers are checked here:
        // page 1 returns two books, the first page 2 fails, and a repeated page 2 returns two
        // more.
        HttpServer pages = HomeListTest.pagesOfTwo(asked);
        String link = Constant.FR_0001;
        // The board id comes from the DB test server, so the paged server answers for the same
        // board.
        Constant.FR_0001 = "http://127.0.0.1:" + pages.getAddress().getPort() + "/addon/99999999/FR-0001.asp?strBoardID="
                + server("DB").boardId();
        try {
            openDrawer(main);
            menu(main, "Categories");
            RecyclerView categories = screen(main).getView().findViewById(R.id.recyclerView_cat);
            // Waits until all three categories have arrived from the DB server before tapping "전체
            // All".
            waitFor("the categories", () -> categories.getAdapter().getItemCount() == 3);
            row(categories, R.id.textView_songname, "전체 All").findViewById(R.id.lyt_parent).performClick();
            idle(300);
            Fragment detail = screen(main);
            RecyclerView books = detail.getView().findViewById(R.id.recyclerView_songbycat);
            waitFor("page 1", () -> books.getAdapter().getItemCount() == 2);
            idle(300);
            // Scrolling to the last of the two rows puts the list at its end, which is what
            // triggers a request for the next page.
            books.scrollToPosition(1);
            idle(100);
            // The list is nudged off its end and back three times. Each return to the end could
            // ask for page 2 again, but only one request may follow.
            for (int i = 0; i < 3; i++) {
                books.scrollBy(0, -5);
                books.scrollBy(0, 5);
            }
            // The second request is page 2, and the test server fails it.
            waitFor("page 2 to fail", () -> asked.size() == 2);
            idle(500);
            assertEquals(View.GONE, detail.getView().findViewById(R.id.loadingLayout).getVisibility());
            // One more nudge to the end must ask for page 2 again, because the failed page was not
            // counted as loaded.
            books.scrollBy(0, -5);
            books.scrollBy(0, 5);
            waitFor("page 2", () -> books.getAdapter().getItemCount() == 4);
            // The order "1", "2", "2" shows page 1 once, the failed page 2 once and its retry
            // once, with no extra requests from the repeated scrolls.
            assertEquals(Arrays.asList("1", "2", "2"), asked);

            // Capping the fragment at STARTED pauses it, and raising the cap to RESUMED resumes
            // it. This stands for leaving the screen and coming back, and commitNow applies each
            // step at once.
            main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(detail, Lifecycle.State.STARTED).commitNow();
            main.getSupportFragmentManager().beginTransaction().setMaxLifecycle(detail, Lifecycle.State.RESUMED).commitNow();
            // Resuming makes exactly one new request, the fourth, which must be page 1. The list
            // is back to page 1's two books.
            waitFor("the books again", () -> asked.size() == 4);
            idle(500);
            assertEquals("1", asked.get(3));
            assertEquals(2, books.getAdapter().getItemCount());
        } finally {
            Constant.FR_0001 = link;
            pages.stop(0);
        }
    }

    /** Categories: a category's list searches the titles it shows, among the books it was last given. */
    @Test
    public void categoryListSearchesItsShownTitlesInItsLatestBooks() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Categories");
        RecyclerView categories = screen(main).getView().findViewById(R.id.recyclerView_cat);
        // Reading the titles first lets the category rows be picked by child index below.
        texts(categories, R.id.textView_songname);
        // Child 2 is the third category, whose books include "Building a Small Robot".
        categories.getChildAt(2).findViewById(R.id.lyt_parent).performClick();
        idle(300);
        RecyclerView books = screen(main).getView().findViewById(R.id.recyclerView_songbycat);
        CategoryDetailAdapter adapter = (CategoryDetailAdapter) books.getAdapter();
        // A lower-case query finds "Robot", so the search ignores case.
        filter(adapter.getFilter(), "robot");
        assertEquals(Arrays.asList("Building a Small Robot"), texts(books, R.id.title));
        // The adapter is handed every stored book, not just this category's. The next search must
        // find "Sea Notes" from that newer set.
        adapter.dataChanged(Constant.dbManager.getData("list"));
        filter(adapter.getFilter(), "notes");
        List<String> found = texts(books, R.id.title);
        assertEquals(2, found.size());
        assertTrue(found.containsAll(Arrays.asList("Sea Notes", "Damaged Notes")));
    }

    /** Favourites: a book marked on Home is listed; it opens from there; deleting removes it. */
    @Test
    public void favouritesListOpensAndDeletes() throws Exception {
        MainActivity main = home();
        RecyclerView home = main.findViewById(R.id.mRecyclerView);
        // Tapping a Home row's image marks that book as a favourite.
        row(home, "Sea Notes").findViewById(R.id.image).performClick();
        openDrawer(main);
        menu(main, "Favourites");
        RecyclerView favourites = screen(main).getView().findViewById(R.id.recyclerView_fav);
        assertEquals(Arrays.asList("Sea Notes"), texts(favourites, R.id.title));
        row(favourites, "Sea Notes").findViewById(R.id.chat_row_cell).performClick();
        bookOpens(main, null);
        assertEquals("Sea Notes", text(main.findViewById(R.id.txtExpandedSubject)));
        row(favourites, "Sea Notes").findViewById(R.id.btnDelete).performClick();
        idle(200);
        assertEquals(0, texts(favourites, R.id.title).size());
        // B0002 is the file code of "Sea Notes". After the row is deleted, the store no longer
        // holds it as a favourite.
        assertFalse(Constant.dbManager.checkFav("B0002"));
    }

    /** Downloads: a book downloaded over FTP is listed; favourite toggle, open, and delete (row and file). */
    @Test
    public void downloadsListTogglesOpensAndDeletes() throws Exception {
        MainActivity main = home();
        // Opening a book from Home downloads it, which makes it appear on the Downloads screen.
        download(main, "A Cat's Day");
        openDrawer(main);
        menu(main, "Downloads");
        RecyclerView downloads = screen(main).getView().findViewById(R.id.recyclerView_fav);
        assertEquals(Arrays.asList("A Cat's Day"), texts(downloads, R.id.title));
        row(downloads, "A Cat's Day").findViewById(R.id.image).performClick();
        // The row's image toggles the favourite in the store (B0005 is "A Cat's Day") and changes
        // the heart drawable at once.
        assertTrue(Constant.dbManager.checkFav("B0005"));
        assertEquals(R.drawable.fav_hover, resId(row(downloads, "A Cat's Day").findViewById(R.id.imgFav)));
        // The book from the download is already open. The next open is only detected once a
        // different viewer fragment replaces this one.
        Fragment first = book(main);
        // Download rows handle their own touches, so a real down/up pair is sent instead of
        // performClick.
        tap(row(downloads, "A Cat's Day").findViewById(R.id.chat_row_cell));
        bookOpens(main, first);
        row(downloads, "A Cat's Day").findViewById(R.id.btnDelete).performClick();
        idle(200);
        assertEquals(0, texts(downloads, R.id.title).size());
        assertEquals(0, Constant.dbManager.getData("Download").size());
        // Deleting a row also removes the PDF file from the data folder.
        assertFalse(new File(Constant.DATA_FOLDER, "B0005.pdf").exists());
    }

    /**
     * Downloads: each row opens and closes by itself, a closed row stays closed after a short drag,
     * a row bound to another book comes back closed, and a search runs over the latest rows.
     */
    @Test
    public void downloadRowsSwipeOnTheirOwnAndTheListSearchesItsLatestRows() throws Exception {
        MainActivity main = home();
        download(main, "A Cat's Day");
        Fragment first = book(main);
        // Opening "Sea Notes" downloads it, so the Downloads list holds two rows.
        row(main.findViewById(R.id.mRecyclerView), "Sea Notes").findViewById(R.id.lyt_parent).performClick();
        bookOpens(main, first);
        openDrawer(main);
        menu(main, "Downloads");
        RecyclerView downloads = screen(main).getView().findViewById(R.id.recyclerView_fav);
        texts(downloads, R.id.title);
        idle(300);
        View cat = row(downloads, "A Cat's Day").findViewById(R.id.chat_row_cell);
        // A 100-pixel drag to the left opens the row, which shows as a negative left margin.
        drag(cat, 100);
        assertTrue(leftMargin(cat) < 0);
        // The pause lets the row's open animation end before the tap closes it.
        idle(700);
        tap(cat);
        assertEquals(0, leftMargin(cat));
        // A 20-pixel drag is too short to open the row, so the margin stays 0.
        drag(cat, 20);
        assertEquals(0, leftMargin(cat));

        drag(cat, 100);
        Fragment second = book(main);
        idle(700);
        // Another row still opens its book while "A Cat's Day" is swiped open.
        tap(row(downloads, "Sea Notes").findViewById(R.id.chat_row_cell));
        bookOpens(main, second);
        assertEquals("Sea Notes", text(main.findViewById(R.id.txtExpandedSubject)));

        // The row is looked up again because the read-count reload can rebind the list, so the
        // earlier view may now show another book.
        cat = row(downloads, "A Cat's Day").findViewById(R.id.chat_row_cell);
        drag(cat, 100);
        assertTrue(leftMargin(cat) < 0);
        List<DownloadModel> rows = Constant.dbManager.getData("Download");
        // Reversing the rows binds each visible view to the other book. Both rows must then come
        // back closed, even the one that was swiped open.
        Collections.reverse(rows);
        DownloadListAdapter adapter = (DownloadListAdapter) downloads.getAdapter();
        adapter.dataChanged(rows);
        assertEquals(2, texts(downloads, R.id.title).size());
        for (int i = 0; i < 2; i++) {
            assertEquals(0, leftMargin(downloads.getChildAt(i).findViewById(R.id.chat_row_cell)));
        }
        // The "A Cat's Day" row is removed from whichever position it holds. An empty search must
        // then show only the rows given last.
        rows.remove(rows.get(0).getStrFileCode().equals("B0005") ? 0 : 1);
        adapter.dataChanged(rows);
        filter(adapter.getFilter(), "");
        assertEquals(Arrays.asList("Sea Notes"), texts(downloads, R.id.title));
    }

    /** Rule: the top-bar list/grid switch reaches the Favourites and Downloads screens ("listType"). */
    @Test
    public void listGridSwitchReachesFavouritesAndDownloads() throws Exception {
        MainActivity main = home();
        // The book is marked as a favourite and downloaded, so both screens have one row to
        // switch.
        row(main.findViewById(R.id.mRecyclerView), "Letters in Spring").findViewById(R.id.image).performClick();
        download(main, "Letters in Spring");
        openDrawer(main);
        menu(main, "Favourites");
        RecyclerView favourites = screen(main).getView().findViewById(R.id.recyclerView_fav);
        assertTrue(favourites.getAdapter() instanceof FavListAdapter);
        switchListType(main);
        assertTrue(favourites.getAdapter() instanceof PDFGridAdapter);
        assertTrue(favourites.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, favourites.getAdapter().getItemCount());
        openDrawer(main);
        menu(main, "Downloads");
        RecyclerView downloads = screen(main).getView().findViewById(R.id.recyclerView_fav);
        // Downloads opens in grid form at once, because the list type chosen on Favourites is
        // shared.
        assertTrue(downloads.getAdapter() instanceof PDFDownloadGridAdapter);
        switchListType(main);
        assertTrue(downloads.getAdapter() instanceof DownloadListAdapter);
        assertEquals(Arrays.asList("Letters in Spring"), texts(downloads, R.id.title));
    }

    /** Rule: a read-count change ("intReadChanged") reloads the rows, and the grid keeps its books. */
    @Test
    public void readCountReloadKeepsFavouritesAndDownloadsGrids() throws Exception {
        MainActivity main = home();
        row(main.findViewById(R.id.mRecyclerView), "Sea Notes").findViewById(R.id.image).performClick();
        download(main, "Sea Notes");
        // The count before any reading. Each reading below should add exactly one.
        int before = server("FILE").readCount(2);
        openDrawer(main);
        menu(main, "Favourites");
        RecyclerView favourites = screen(main).getView().findViewById(R.id.recyclerView_fav);
        // Opening from Favourites adds one reading, so the row must show before + 1.
        row(favourites, "Sea Notes").findViewById(R.id.chat_row_cell).performClick();
        waitFor("the favourites row to show the new count",
                () -> (before + 1 + " views").equals(text(row(favourites, "Sea Notes").findViewById(R.id.genre))));
        switchListType(main);
        assertEquals(1, favourites.getAdapter().getItemCount());
        // Switching back to list form lets Downloads show rows with the count text read below.
        switchListType(main);
        openDrawer(main);
        menu(main, "Downloads");
        RecyclerView downloads = screen(main).getView().findViewById(R.id.recyclerView_fav);
        tap(row(downloads, "Sea Notes").findViewById(R.id.chat_row_cell));
        // The second reading, from Downloads, brings the count to before + 2.
        waitFor("the downloads row to show the new count",
                () -> (before + 2 + " views").equals(text(row(downloads, "Sea Notes").findViewById(R.id.genre))));
        switchListType(main);
        assertEquals(1, downloads.getAdapter().getItemCount());
    }

    /** Rule: leaving the Downloads screen right after opening a book there; the read count still comes back. */
    @Test
    public void leavingDownloadsRightAfterOpeningABookKeepsTheApp() throws Exception {
        MainActivity main = home();
        download(main, "A Cat's Day");
        openDrawer(main);
        menu(main, "Downloads");
        RecyclerView downloads = screen(main).getView().findViewById(R.id.recyclerView_fav);
        int before = readCount(5);
        // The book is opened and the screen is left at once, before the read count comes back.
        tap(row(downloads, "A Cat's Day").findViewById(R.id.chat_row_cell));
        menu(main, "Settings");
        waitFor("the read to be counted", () -> readCount(5) > before);
        idle(700);
        assertEquals(SettingFragment.class, screen(main).getClass());
        // The late answer arrives after the Downloads screen has gone, and it must not end the
        // activity.
        assertFalse(main.isFinishing());
    }

    /** Guide: shown by itself on the first start, five pages with dots, Next and Skip; not on a later start. */
    @Test
    public void guideShowsOnFirstStartOnly() throws Exception {
        // A fresh start in FILE mode shows the guide by itself.
        MainActivity main = startApp("FILE");
        assertEquals(GuideFragment.class, screen(main).getClass());
        ViewPager pages = screen(main).getView().findViewById(R.id.viewPager);
        ViewGroup dots = screen(main).getView().findViewById(R.id.circleAnimIndicator);
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // The first dot uses the selected drawable and the others the unselected one. After Next
        // the selection moves to the second dot.
        assertEquals(R.drawable.guide_select, resId(dots.getChildAt(0)));
        main.findViewById(R.id.imageNext).performClick();
        idle(300);
        assertEquals(1, pages.getCurrentItem());
        assertEquals(R.drawable.guide_unselect, resId(dots.getChildAt(0)));
        assertEquals(R.drawable.guide_select, resId(dots.getChildAt(1)));
        main.findViewById(R.id.imageSkip).performClick();
        idle(300);
        assertEquals(MainListFragment.class, screen(main).getClass());
        // A second start in the same test opens on Home, so the app remembers that the guide was
        // skipped.
        MainActivity later = startApp("FILE");
        idle(500);
        assertEquals(MainListFragment.class, screen(later).getClass());
    }

    /** Settings: mobile data and text-to-speech are remembered across a restart; the grid switch reaches Home. */
    @Test
    public void settingsSwitchesAreRemembered() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Settings");
        View settings = screen(main).getView();
        CompoundButton network = settings.findViewById(R.id.switchNetwork);
        CompoundButton speech = settings.findViewById(R.id.switchTextToSpeech);
        // The defaults are mobile data on and text-to-speech off. One click flips each switch.
        assertTrue(network.isChecked());
        assertFalse(speech.isChecked());
        network.performClick();
        speech.performClick();
        ((CompoundButton) settings.findViewById(R.id.switchType)).performClick();
        openDrawer(main);
        menu(main, "Home");
        assertTrue(((RecyclerView) main.findViewById(R.id.mRecyclerView)).getAdapter() instanceof PDFGridAdapter);
        // A new activity reads back the stored switch states, which must be the flipped values.
        MainActivity later = startApp("FILE");
        openDrawer(later);
        menu(later, "Settings");
        assertFalse(((CompoundButton) screen(later).getView().findViewById(R.id.switchNetwork)).isChecked());
        assertTrue(((CompoundButton) screen(later).getView().findViewById(R.id.switchTextToSpeech)).isChecked());
    }

    /** Settings: app name and version, the mail link, the web site in ActivityWebView, the language entry. */
    @Test
    public void settingsAboutLinksAndLanguageEntry() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Settings");
        View settings = screen(main).getView();
        assertEquals("PDF Viewer", text(settings.findViewById(R.id.textView_about_appname)));
        // The version shown must equal the package's versionName and must not be empty.
        assertEquals(main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                text(settings.findViewById(R.id.textView_about_appversion)));
        assertFalse(text(settings.findViewById(R.id.textView_about_appversion)).isEmpty());
        settings.findViewById(R.id.textView_about_email).performClick();
        // Robolectric does not start the activity but records the intent, which is checked here.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("help@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.textView_about_site).performClick();
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), site.getComponent().getClassName());
        // The recorded intent is used to build the web activity, so the URL it carries can be
        // checked on its WebView.
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, site).setup().get();
        assertEquals("http://company.example", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        settings.findViewById(R.id.languageLayout).performClick();
        idle(300);
        assertEquals(LanguageFragment.class, screen(main).getClass());
        assertEquals("Language", text(main.findViewById(R.id.fragmentTitle)));
    }

    /** Settings: the mail link on a device with no mail app leaves the settings shown. */
    @Test
    public void theMailLinkWithoutAMailAppKeepsTheSettings() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Settings");
        // With activity checks on, Robolectric makes startActivity throw when no activity matches
        // the intent, as on a device without a mail app.
        shadowOf(main.getApplication()).checkActivities(true);
        screen(main).getView().findViewById(R.id.textView_about_email).performClick();
        idle(300);
        assertEquals(SettingFragment.class, screen(main).getClass());
    }

    /** Language: Back pressed at once after choosing a language leaves only the language screen. */
    @Test
    public void backAtOnceAfterChoosingALanguageReturnsToSettings() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Settings");
        screen(main).getView().findViewById(R.id.languageLayout).performClick();
        idle(300);
        RecyclerView languages = screen(main).getView().findViewById(R.id.languageRecycler);
        row(languages, R.id.txtTitle, "English").findViewById(R.id.lyt_parent).performClick();
        // Back is pressed with no idle after choosing, while the language change is still in
        // progress.
        back(main);
        idle(700);
        assertEquals(SettingFragment.class, screen(main).getClass());
        assertFalse(main.isFinishing());
    }

    /** Settings' web site: leaving a full-screen video shows the page again. */
    @Test
    public void theWebSiteShowsItsPageAgainAfterAFullScreenVideo() {
        // The web activity is built directly with a url extra, without going through Settings.
        Intent site = new Intent(RuntimeEnvironment.getApplication(), ActivityWebView.class).putExtra("url", "http://company.example");
        ActivityWebView web = Robolectric.buildActivity(ActivityWebView.class, site).setup().get();
        WebView page = find(web.getWindow().getDecorView(), WebView.class);
        assertTrue(page.isShown());
        View video = new View(web);
        // The chrome client's full-screen callback receives a plain view and an empty callback.
        // The custom view must replace the page on screen.
        shadowOf(page).getWebChromeClient().onShowCustomView(video, () -> { });
        assertTrue(video.isShown());
        assertFalse(page.isShown());
        // Back first leaves the full-screen view, shows the page again and does not finish the
        // activity.
        web.onBackPressed();
        assertTrue(page.isShown());
        assertFalse(web.isFinishing());
    }

    /** Language: choosing Korean switches the words and the book titles, and survives a restart. */
    @Test
    public void koreanSurvivesRestart() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        menu(main, "Settings");
        screen(main).getView().findViewById(R.id.languageLayout).performClick();
        idle(300);
        RecyclerView languages = screen(main).getView().findViewById(R.id.languageRecycler);
        assertEquals(Arrays.asList("English", "한국어"), texts(languages, R.id.txtTitle));
        row(languages, R.id.txtTitle, "한국어").findViewById(R.id.lyt_parent).performClick();
        // Choosing a language starts MainActivity again. The test checks the recorded intent, then
        // keeps using the current activity.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle(700);
        assertEquals(SettingFragment.class, screen(main).getClass());
        assertEquals("설정", text(main.findViewById(R.id.fragmentTitle)));
        assertEquals("한국어", text(screen(main).getView().findViewById(R.id.currentLanguage)));
        Locale.setDefault(Locale.ENGLISH); // a new process starts with the device's language
        MainActivity later = startApp("FILE");
        assertEquals(Arrays.asList("홈", "도서관", "카테고리", "즐겨찾기", "다운로드", "이용 안내", "설정", "개인정보 처리방침"),
                menuWords(later));
        // Home is put back in list form if a stored setting left it as a grid, before its titles
        // are read.
        if (((RecyclerView) later.findViewById(R.id.mRecyclerView)).getAdapter() instanceof PDFGridAdapter) {
            switchListType(later);
        }
        assertTrue(texts(later.findViewById(R.id.mRecyclerView), R.id.title).containsAll(Arrays.asList("봄날의 편지", "바다 노트")));
    }

    /** Share the app from the book panel: a chooser with the app's store link. */
    @Test
    public void shareTheAppFromTheBookPanel() throws Exception {
        MainActivity main = home();
        // Opening a book shows the book panel, which holds the share button.
        download(main, "Sea Notes");
        main.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=kr.co.dalrotec.pdfviewer",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Back: drawer, then book panel, then search bar, then a screen; twice on Home leaves the app. */
    @Test
    public void backClosesInOrderThenLeaves() throws Exception {
        MainActivity main = home();
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        download(main, "Letters in Spring");
        // This button shows the search bar, which stays visible until the third Back.
        main.findViewById(R.id.controlRecognize).performClick();
        openDrawer(main);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // Each Back closes one thing, in this order: the drawer, then the expanded book panel,
        // then the search bar, then the Settings screen.
        back(main);
        assertFalse(drawerOpen(main));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        back(main);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.customSearchbar).getVisibility());
        back(main);
        assertEquals(View.GONE, main.findViewById(R.id.customSearchbar).getVisibility());
        openDrawer(main);
        menu(main, "Settings");
        back(main);
        assertEquals(MainListFragment.class, screen(main).getClass());
        // The first Back on Home only shows a toast. The second one finishes the activity.
        back(main);
        assertEquals("Press Back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    // --- helpers ---

    /** Starts the app and skips the guide of the first start. */
    private static MainActivity home() throws Exception {
        MainActivity main = startApp("FILE");
        main.findViewById(R.id.imageSkip).performClick();
        idle(500);
        return main;
    }

    /** Opens the book on Home, as a user does: it downloads over FTP and opens in the viewer. */
    private static void download(MainActivity main, String title) {
        row(main.findViewById(R.id.mRecyclerView), title).findViewById(R.id.lyt_parent).performClick();
        // A null previous fragment means any viewer fragment counts as the book opening.
        bookOpens(main, null);
    }

    /** Waits for a book other than the one shown before to open in the viewer. */
    private static void bookOpens(MainActivity main, Fragment before) {
        // The book counts as open when the viewer slot holds a new fragment that is a
        // PDFViewerFragment. The following idle lets it finish loading.
        waitFor("the book to open", () -> book(main) != before && book(main) instanceof PDFViewerFragment);
        idle(1000);
    }

    /** The top-bar list/grid switch; the screens hear of it by a broadcast. */
    private static void switchListType(MainActivity main) {
        // The screens learn of the switch by a broadcast. The short idle lets it arrive before the
        // adapters are checked.
        main.findViewById(R.id.listTypeLayout).performClick();
        idle(200);
    }

    /**
     * Wraps the checked exception in an unchecked one, so the count can be read inside waitFor
     * lambdas.
     */
    private static int readCount(int seq) {
        try {
            return server("FILE").readCount(seq);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The fragment shown in the main content container, which menu entries replace.
     */
    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * The fragment in the book viewer container, which bookOpens watches for replacement.
     */
    private static Fragment book(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.recogFragment);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Robolectric's drawable shadow records the resource id each drawable was created from, which
     * lets icons be compared by id.
     */
    private static int resId(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static boolean drawerOpen(MainActivity main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.nav_view));
    }

    /** The drawer slides only as the screen is drawn: draws it while the clock moves on. */
    private static void settle(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        // The bitmap only gives draw() a canvas to draw into. Drawing makes the drawer advance its
        // slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Eight rounds of 100 ms move the clock on by 800 ms, with a draw after each round, so the
        // open or close animation can end.
        for (int i = 0; i < 8; i++) {
            idle(100);
            screen.draw(canvas);
        }
    }

    private static void back(MainActivity main) {
        // Back is followed by settle(), so a drawer that Back closes has finished sliding before
        // the caller checks it.
        main.onBackPressed();
        settle(main);
    }

    /**
     * Taps the top-bar drawer control, lets the slide finish, and asserts the drawer really
     * opened.
     */
    private static void openDrawer(MainActivity main) {
        main.findViewById(R.id.controlDrawable).performClick();
        settle(main);
        assertTrue(drawerOpen(main));
    }

    private static ExpandableListView laidOutMenu(MainActivity main) {
        ExpandableListView menu = main.findViewById(R.id.mListView);
        // The list is measured and laid out by hand at 800 by 3000 pixels. Its rows then exist as
        // children even with the drawer closed, and the tall height fits every entry.
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 3000);
        return menu;
    }

    private static List<String> menuWords(MainActivity main) {
        ExpandableListView menu = laidOutMenu(main);
        List<String> words = new ArrayList<>();
        // The list is laid out from its top, so child index i is also flat position i, and menu()
        // relies on that.
        for (int i = 0; i < menu.getChildCount(); i++) {
            words.add(text(menu.getChildAt(i).findViewById(R.id.txtMenu)));
        }
        return words;
    }

    /** Taps the menu entry with this word: a group row through the list, a Library row through its own listener. */
    private static void menu(MainActivity main, String word) {
        ExpandableListView menu = laidOutMenu(main);
        // The entry's position is its index among the laid-out words.
        int i = menuWords(main).indexOf(word);
        View entry = menu.getChildAt(i);
        // A child row, such as Library, is clicked through its own parentView listener. Group rows
        // go through performItemClick, so the list's item click handling runs.
        if (ExpandableListView.getPackedPositionType(menu.getExpandableListPosition(i))
                == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            entry.findViewById(R.id.parentView).performClick();
        } else {
            menu.performItemClick(entry, i, menu.getItemIdAtPosition(i));
        }
        // Menu actions close the drawer, so settle() lets that slide finish as well.
        settle(main);
    }

    private static View row(RecyclerView list, String title) {
        return row(list, R.id.title, title);
    }

    private static View row(RecyclerView list, int id, String text) {
        // Titles are read in child order, so the index found is also the child to return. A
        // missing text fails with a message naming it.
        int i = texts(list, id).indexOf(text);
        assertTrue(text + " is listed", i >= 0);
        return list.getChildAt(i);
    }

    /** A finger's tap (down and up) on a row that reads touches itself. */
    private static void tap(View view) {
        // Both events share the same down time, 50 ms apart, at point (10, 10) inside the row.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A finger's drag to the left by dx pixels on a row that reads touches itself. */
    private static void drag(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 10, 0));
        // Four moves go left by dx/4 each: dx = 100 gives x = 175, 150, 125, 100, and the finger
        // lifts at 100.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, MotionEvent.ACTION_MOVE, 200 - dx * i / 4, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, 200 - dx, 10, 0));
    }

    /**
     * Swipe rows show how far they are open through their left margin: 0 is closed and a negative
     * value is open.
     */
    private static int leftMargin(View view) {
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
    }

    /** Runs the search until its result is shown. */
    private static void filter(Filter filter, String text) {
        // A one-element array lets the listener lambda set the flag. The listener runs when the
        // filter publishes its result, which waitFor waits for.
        boolean[] done = {false};
        filter.filter(text, count -> done[0] = true);
        waitFor("the search", () -> done[0]);
    }

    /**
     * Searches depth-first in child order and returns the first view of the given type, or null if
     * the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
