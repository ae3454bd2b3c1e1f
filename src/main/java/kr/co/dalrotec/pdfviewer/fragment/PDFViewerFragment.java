/*
 * Shows a downloaded PDF in a horizontally swiping PDFView, builds a strip of page thumbnails on a
 * background renderer thread, draws animated markers over QR codes found on the visible page, and
 * can read each page aloud with text-to-speech. onCreateView and initView start loading;
 * loadComplete then starts thumbnail rendering in initPreview and speech for the first page shown;
 * each page change drives thumbnail selection, a QR search, speech and marker placement. Other
 * components reach the fragment through broadcasts handled by mBroadcastReceiver, which is
 * registered in onResume and unregistered in onPause. State is shared across threads and
 * callbacks: bitmapList is filled by the renderer thread and read on the UI thread, initFindList
 * holds QR results per page, and static flags in Constant hold the TTS, shuffle and repeat
 * settings saved through CustomSharedPreference.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.PreviewRenderingHandler;
import com.github.barteksc.pdfviewer.exception.PageRenderingException;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.model.CustomResultPoint;
import com.github.barteksc.pdfviewer.model.PagePart;
import com.github.barteksc.pdfviewer.model.QrCodeModel;
import com.github.barteksc.pdfviewer.model.QrCodePageModel;
import com.github.barteksc.pdfviewer.util.Constants;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.custom.CustomSharedPreference;
import kr.co.dalrotec.pdfviewer.custom.CustomTextToSpeech;
import kr.co.dalrotec.pdfviewer.custom.GIFView;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadModel;
import kr.co.dalrotec.pdfviewer.model.QrCodeBitmapModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

/**
 * Registers itself as the PDFView's load, page-change, page-error and page-scroll listener, and as
 * the click handler for both the PDF view and the TTS control buttons, so those events all arrive
 * here.
 */
public class PDFViewerFragment extends BaseFragment implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnPageScrollListener, View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private View view;

    private PDFView pdfView;
    /**
     * Created in initPreview once the page count is known; its running flag decides whether a
     * finished thumbnail is added to the strip or has its bitmap recycled, and onDestroyView
     * clears that flag.
     */
    public PreviewRenderingHandler previewRenderingHandler;

    private HorizontalScrollView thumbnailScrollView;
    private LinearLayout thumbnailLayout;

    private RelativeLayout loadingLayout;

    private RelativeLayout pageLayout;
    private TextView pageTextView;

    private RelativeLayout thumbnailParentLayout;

    private RelativeLayout parentView;

    private CatharsisListModel catharsisListModel;

    private View ttsTopView;
    private View ttsBotView;

    private AppCompatSeekBar audio_progress_control;
    private ImageView shuffleImage, playBackImage, playImage, playNextImage, repeatImage;

    /**
     * Thumbnail width and height in pixels from dimension resources; the width is also the step
     * used to compute the strip's scroll offset for a given page.
     */
    private Point mPreviewSize;

    /**
     * Page to open on, read from preferences under fileCode; onPause writes the current page back
     * under the same key.
     */
    private int lastPage;
    /**
     * Tracks whether the thumbnail strip and bars are shown; showButtons and hideButtons act only
     * when the state changes, so repeated calls neither broadcast nor animate again.
     */
    private boolean buttonsVisible;

    private CustomTextToSpeech customTTS;

    /**
     * Text of the current page for speech; it stays empty when the page has no text or extraction
     * failed, and playPause then tries to extract it again.
     */
    private String pageTxt = "";
    /**
     * A separate iText reader used for text extraction, apart from the PDFView renderer; it stays
     * null if opening failed, in which case extraction throws and the caller's catch absorbs it.
     */
    private PdfReader textReader;

    private HandlerThread renderingHandlerThread;
    /**
     * Set in onPause and onResume on the UI thread and read by the renderer thread inside the
     * pausedThumbnails lock.
     */
    private boolean isStop = false;
    // Thumbnails rendered while the fragment is paused wait here until onResume adds them.
    private final List<Runnable> pausedThumbnails = new ArrayList<>();

    /**
     * Holds one QrCodePageModel per page for which a qrCode broadcast arrived; isPageFinded and
     * getPageValue look a page up by scanning it.
     */
    List<QrCodePageModel> initFindList = new ArrayList<>();
    /**
     * QR codes of the page now shown, used for tap hit-testing and for placing indicator markers.
     */
    private List<QrCodeModel> currentQrList = new ArrayList<>();

    /**
     * Thumbnail bitmaps, appended as the renderer finishes them; onScale and onPageChanged use the
     * list index as the page number, and initPreview queues the pages in ascending order.
     */
    private List<QrCodeBitmapModel> bitmapList;

    /**
     * fileCode is the preference key for the saved page, and filePath is the local PDF that both
     * the PDFView and the text reader open.
     */
    private String fileCode, filePath;
    private CustomSharedPreference sharedPreference;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the read_fragment_pdf for this fragment
        view = inflater.inflate(R.layout.read_fragment_pdf, container, false);
        // The arguments bundle must carry catharsisListModel, fileCode and filePath.
        catharsisListModel = (CatharsisListModel) getArguments().get("catharsisListModel");
        // The renderer thread appends thumbnails while the UI thread reads them.
        bitmapList = Collections.synchronizedList(new ArrayList<QrCodeBitmapModel>());

        sharedPreference = new CustomSharedPreference(getActivity());

        // Announces to any receiver of setPDFView that this viewer is being created.
        Intent intent = new Intent("setPDFView");
        getActivity().sendBroadcast(intent);

        buttonsVisible = true;

        fileCode = getArguments().getString("fileCode");
        filePath = getArguments().getString("filePath");
        lastPage = sharedPreference.getIntValue(fileCode);

        // The engine finishes initialising asynchronously; if TTS is on by then, speech starts
        // with whatever pageTxt holds, which setTTS may already have filled from loadComplete.
        customTTS = new CustomTextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.i("cheol", "customTTS onInitMessage, status : " + status);

                if (status == TextToSpeech.SUCCESS) {
                    if (Constant.isTTS) {
                        customTTS.setStart(pageTxt);
                        changePlayPauseIcon(true);
                    }
                }
            }
        });

        // Without a path the fragment backs out and returns before initView, so pdfView and the
        // other views stay null; the null check on pdfView in onPause covers this path.
        if (filePath == null || filePath.isEmpty()) {
            ((MainActivity)getActivity()).onBackPressed();
            Toast.makeText(getActivity(), "다시 선택해 주세요", Toast.LENGTH_SHORT).show();
            return view;
        }

        // A failure to open the text reader is only logged, and the viewer still opens without
        // speech text.
        try {
            textReader = new PdfReader(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initView starts loading the document; everything that needs the page count waits for
        // loadComplete.
        initView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The same receiver object is registered once per action, not exported, so it receives
        // these broadcasts only from inside the app; one unregisterReceiver call in onPause
        // removes all seven filters.
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("WRONG_FILE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("qrCode"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("onScale"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("ttsChanged"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("ttsDidEnd"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("onTouch"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("onScroll"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Under the same lock the renderer uses to choose between posting and queueing, isStop is
        // cleared and the queued thumbnails are posted in arrival order, so no thumbnail can be
        // queued after this flush and then left waiting.
        synchronized (pausedThumbnails) {
            isStop = false;
            for (Runnable thumbnail : pausedThumbnails) {
                thumbnailLayout.post(thumbnail);
            }
            pausedThumbnails.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The renderer thread reads isStop, and while the fragment is paused it keeps the
        // thumbnails back for onResume to add to the strip.
        isStop = true;

        // Saving the current page here makes the next opening of the same file start at it through
        // lastPage.
        if (pdfView != null) {
            sharedPreference.putValue(fileCode, pdfView.getCurrentPage());
        }

        // The exception is caught in case the receiver was never registered.
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The renderer thread and the text reader were opened for this view's document.
        if (previewRenderingHandler != null) {
            // Thumbnails that finish after this point are recycled instead of being attached to a
            // destroyed view.
            previewRenderingHandler.running = false;
        }
        if (renderingHandlerThread != null) {
            // Quitting the looper drops rendering tasks still waiting in its queue.
            renderingHandlerThread.quit();
        }
        if (textReader != null) {
            textReader.close();
        }
    }

    /**
     * Extracts the page's text and starts speaking it when TTS is on, then updates the page
     * counter; iText numbers pages from 1, hence page + 1. The play icon switches to pause even
     * when the page has no text, and extraction errors are logged and leave the counter update to
     * run.
     */
    public void setTTS(int page) {

        if (Constant.isTTS) {
            try {
                pageTxt = "";
                Log.i("cheol", "reader.getNumberOfPages : " + textReader.getNumberOfPages());
                // Removing newlines joins lines with no space between them, and trim drops leading
                // and trailing whitespace first.
                pageTxt = PdfTextExtractor.getTextFromPage(textReader, page + 1).trim().replace("\n", "");
                Log.i("cheol", "pdf page Text : " + pageTxt);

                if (!pageTxt.isEmpty()) {
                    customTTS.setStart(pageTxt);
                }
                changePlayPauseIcon(true);
                Log.i("cheol", "currentPage : " + page + " pageTxt : " + pageTxt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs whether TTS is on or off; page 0 of a 12-page file shows "1 / 12".
        pageTextView.setText(String.format("%d / %d", page + 1, pdfView.getPageCount()));
        pageTextView.bringToFront();
        ((View) pageTextView.getParent()).requestLayout();
    }

    /**
     * Hides or shows only the seek bar inside the top view and the bottom control bar; the top
     * container itself is not touched.
     */
    public void settsViewVisible(boolean isVisible) {
        if (isVisible) {
            audio_progress_control.setVisibility(View.VISIBLE);
            ttsBotView.setVisibility(View.VISIBLE);
        } else {
            audio_progress_control.setVisibility(View.GONE);
            ttsBotView.setVisibility(View.GONE);
        }
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are dispatched by action string; the actions match the filters registered
            // in onResume.
            String action = intent.getAction();

            switch (action) {

                case "WRONG_FILE":

                    // 잘못된 파일이라면 파일 삭제와, DB에서 삭제
                    File temp = new File(filePath);
                    if (temp.exists()) {
                        temp.delete();
                    }

                    // Rebuilds a DownloadModel from every field of the listed item so dbManager
                    // can delete the matching row of the Download table after the file itself has
                    // been removed.
                    DownloadModel deleteModel = new DownloadModel(
                            catharsisListModel.getIntSeq(),
                            catharsisListModel.getStrBoardID(),
                            catharsisListModel.getIntCategory(),
                            catharsisListModel.getStrCategory(),
                            catharsisListModel.getStrSubject1(),
                            catharsisListModel.getStrSubject2(),
                            catharsisListModel.getStrCredit1(),
                            catharsisListModel.getStrCredit2(),
                            catharsisListModel.getStrFileName(),
                            catharsisListModel.getStrFileCode(),
                            catharsisListModel.getIntFileCount(),
                            catharsisListModel.getIntImgCount(),
                            catharsisListModel.getIntRead(),
                            catharsisListModel.getDateRegDate(),
                            catharsisListModel.getStrImageLink(),
                            catharsisListModel.getStrFileLink(),
                            catharsisListModel.getIntCount(),
                            catharsisListModel.getStrAddData1(),
                            catharsisListModel.getStrAddData2(),
                            catharsisListModel.getStrAddData3(),
                            catharsisListModel.getStrAddData4(),
                            catharsisListModel.getStrAddData5(),
                            catharsisListModel.getStrAddData6(),
                            catharsisListModel.getStrAddData7(),
                            catharsisListModel.getStrAddData8(),
                            catharsisListModel.getStrAddData9(),
                            catharsisListModel.getStrAddData10()
                    );
                    Constant.dbManager.deleteData("Download", deleteModel);

                    ((MainActivity)getActivity()).onBackPressed();
                    Toast.makeText(getActivity(), "다시 선택해 주세요", Toast.LENGTH_SHORT).show();

                    break;

                case "qrCode":
                    // startYPosition defaults to -1 and is used as a vertical offset for the
                    // markers when the result did not come from a drag.
                    int startYPosition = intent.getIntExtra("startYPosition", -1);
                    boolean isDrag = intent.getBooleanExtra("isDrag", false);

                    if (initFindList == null) {
                        initFindList = new ArrayList<>();
                    }
                    List<QrCodeModel> qrCodeList = (ArrayList<QrCodeModel>)intent.getSerializableExtra("qrCodeList");
                    int qrPage = intent.getIntExtra("qrPage", -1);

                    // The first result for a page is appended; later results for the same page
                    // replace its code list, so initFindList keeps one entry per page.
                    boolean isPageFinded = isPageFinded(qrPage);
                    if (!isPageFinded) {
                        Log.i("qrbroadcast", "isPageFinded true");
                        initFindList.add(new QrCodePageModel(qrCodeList, qrPage, false));
                    } else {
                        int position = getPageValue(qrPage);
                        initFindList.get(position).setQrCodeList(qrCodeList);
                        Log.i("qrbroadcast", "isPageFinded false");
                    }

                    // Only results for the visible page redraw markers: the old ones are removed
                    // in a posted task, and new ones are drawn 500 ms later, so removal runs
                    // first.
                    if (qrPage == pdfView.getCurrentPage()) {
                        int qrPosition = getPageValue(qrPage);

                        if (qrPosition != -1) {
                            Log.i("qrIndicator", "show animation, list position " + qrPosition);
                            removeQrIndicatorView(pdfView.getCurrentPage());
                            currentQrList = initFindList.get(qrPosition).getQrCodeList();

                            // The Handler is bound to the thread running onReceive, the main
                            // thread here, so the markers are built on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    makeQrIndicatorView(isDrag, startYPosition);
                                }
                            }, 500);
                        }
                    }
                    Log.i("qrcodeList", "qr Finded, page : " + qrPage + " initFindList.size : " + initFindList.size());


                    break;

                case "onScale":

                    // While pinch-zooming, markers and the thumbnail strip are hidden; when
                    // zooming ends, the current page is searched again for QR codes at its
                    // thumbnail's size.
                    boolean isScaling = intent.getBooleanExtra("isScaling", false);
                    float currentZoom = pdfView.getCurrentZoom();

                    if (isScaling) {
                        Log.i(TAG, "isScaling, need to hide qr indicatorView");
                        removeQrIndicatorView(pdfView.getCurrentPage());
                        hideButtons();
                    } else {
                        int currentPage = pdfView.getCurrentPage();
                        // If the current page's thumbnail is not rendered yet the method returns,
                        // which also skips the page counter update below.
                        if (bitmapList.size() <= currentPage) {
                            return;
                        }
                        int width = bitmapList.get(currentPage).getBitmap().getWidth();
                        int height = bitmapList.get(currentPage).getBitmap().getHeight();

                        pdfView.findQrCode(currentPage, width, height, getActivity());
                        Log.i(TAG, "isScaling ended, need to find qrcode");
                    }

                    // The page counter is shown only at a zoom of exactly 1.
                    if (currentZoom != 1) {
                        pageLayout.setVisibility(View.GONE);
                    } else {
                        pageLayout.setVisibility(View.VISIBLE);
                    }

                    break;

                case "onTouch":
                    float pointX = intent.getFloatExtra("pointX", 1.0f);
                    float pointY = intent.getFloatExtra("pointY", 1.0f);

                    // Hit-tests the tap against each QR code of the current page; differValue is
                    // the first code's view height and serves as the vertical offset between tap
                    // and code coordinates.
                    if (currentQrList.size() > 0) {
                        int page = pdfView.getCurrentPage();
                        int differValue = currentQrList.get(0).getViewHeight();

                        Log.i(TAG, "differvalue : " + differValue);

                        for (int i = 0; i < currentQrList.size(); i++) {

                            CustomResultPoint[] points = currentQrList.get(i).getPoints();

                            // The corner points are sorted by x and then by y to get the bounding
                            // box; for example points (10,40), (50,40) and (10,80) give x 10 to 50
                            // and y 40 to 80.
                            Arrays.sort(points, mComparatorX);
                            float minX = points[0].getX();
                            float maxX = points[points.length - 1].getX();

                            Arrays.sort(points, mComparatorY);
                            float minY = points[0].getY();
                            float maxY = points[points.length - 1].getY();

                            // The first code hit broadcasts qrTaped with its contents, pauses any
                            // speech and ends the loop.
                            if (page == currentQrList.get(i).getPage()) {
                                if (isQrClicked(pointX, pointY, differValue, maxX, minX, maxY, minY)) {
                                    String qrContent = currentQrList.get(i).getContents();
                                    Log.i(TAG, "qrTaped...");

                                    Intent qrIntent = new Intent("qrTaped");
                                    qrIntent.putExtra("qrContent", qrContent);
                                    getActivity().sendBroadcast(qrIntent);

                                    if (customTTS != null && customTTS.isSpeaking()) {
                                        customTTS.setPause();
                                        changePlayPauseIcon(false);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;

                case "ttsChanged":
                    // Stores the new setting globally, inflates the TTS bars the first time they
                    // are needed, otherwise just shows or hides them, and stops any speech when
                    // TTS is turned off.
                    boolean isTTS = intent.getBooleanExtra("isTTS", false);

                    Log.i("cheol", "tts Setting changed, isTTS : " + isTTS);

                    Constant.isTTS = isTTS;

                    if (isTTS) {
                        if (ttsBotView == null) {

                            if (Constant.isTTS) {
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                ttsTopView = inflater.inflate(R.layout.include_tts_top_view, null);
                                // Both bars are 80 dp tall, pinned to the top and bottom of
                                // parentView.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(getActivity(), 80));
                                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                parentView.addView(ttsTopView, params);

                                ttsBotView = inflater.inflate(R.layout.include_tts_bot_view, null);
                                RelativeLayout.LayoutParams botParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(getActivity(), 80));
                                botParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                parentView.addView(ttsBotView, botParams);

                                // Keeps the thumbnail strip above the bars that were just added.
                                thumbnailParentLayout.bringToFront();
                                initTextToSppechView();
                                settsViewVisible(true);
                            }
                        } else {
                            settsViewVisible(true);
                        }
                    } else {
                        settsViewVisible(false);

                        if (customTTS.isSpeaking()) {
                            customTTS.setStop();
                        }
                    }
                    // Newly added children draw above older ones, so the page counter and strip
                    // are raised again after each change.
                    pageLayout.bringToFront();
                    thumbnailParentLayout.bringToFront();
                    break;

                case "ttsDidEnd":
                    // When a page has been read to the end, next moves on, and the resulting
                    // onPageChanged starts speech for the new page through setTTS.
                    next();
                    break;

                case "onScroll":
                    hideButtons();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Orders points by ascending x, returning 0 for equal values; used with mComparatorY to get a
     * QR code's bounding box.
     */
    private static final Comparator<CustomResultPoint> mComparatorX = new Comparator<CustomResultPoint>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(CustomResultPoint lhs, CustomResultPoint rhs) {
            return lhs.getX() < rhs.getX() ? -1 : (lhs.getX() > rhs.getX() ? 1 : 0);
        }
    };

    private static final Comparator<CustomResultPoint> mComparatorY = new Comparator<CustomResultPoint>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(CustomResultPoint lhs, CustomResultPoint rhs) {
            return lhs.getY() < rhs.getY() ? -1 : (lhs.getY() > rhs.getY() ? 1 : 0);
        }
    };

    /**
     * Tests whether a tap lies in the box, edges included, after shifting the tap up by
     * differValue. Example: box x 10 to 50, y 40 to 80, differValue 20, tap (30, 90): 90 - 20 = 70
     * lies inside, so true; at a zoom other than 1 the offset is dropped and 90 lies outside.
     */
    public boolean isQrClicked(float clickX, float clickY, int differValue, float maxX, float minX, float maxY, float minY) {

        // The zoom is compared with exactly 1, so any zoom other than 1, however slight, removes
        // the offset.
        double zoom = pdfView.getCurrentZoom();
        boolean value = false;

        if (zoom != 1f) {
            differValue = 0;
        }

        if ((clickX >= minX && clickX <= maxX) && (clickY - differValue >= minY && clickY - differValue <= maxY)) {
            value = true;
        }

        Log.i("isQrClicked", "zoom : " + pdfView.getCurrentZoom());
        Log.i("isQrClicked", "event.getX() : " + clickX + " , qrMinX : " + minX);
        Log.i("isQrClicked", "event.getX() : " + clickX + " , qrMaxX : " + maxX);

        Log.i("isQrClicked", "event.getY() : " + clickY + " , qrMinY : " + minY);
        Log.i("isQrClicked", "event.getY() : " + clickY + " , qrMaxY : " + maxY);

        return value;
    }

    /**
     * Removes every QR marker, recognised by an integer tag of 100 or more, in a task posted after
     * the current message.
     */
    public void removeQrIndicatorView(int page) {

        try {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Matching children are collected first and removed afterwards, because
                    // removing by index while looping would shift the remaining children and skip
                    // some.
                    List<View> objs = new ArrayList<>();

                    for (int i = 0; i < parentView.getChildCount(); i++) {
                        View v = parentView.getChildAt(i);
                        if (v.getTag() != null && (int)v.getTag() >= 100) {
                            objs.add(v);
                        }
                    }

                    for (int i = 0; i < objs.size(); i++) {
                        View v = objs.get(i);
                        ViewManager viewManager = (ViewManager) v.getParent();
                        viewManager.removeView(v);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one animated GIF marker per QR code of currentQrList at the code's bottom-right corner.
     */
    public void makeQrIndicatorView(boolean isDrag, int startYPosition) {

        try {
            Log.i("qrIndicator", "makeQrIndicator currentQrList.size : " + currentQrList.size());

            for (int i = 0; i < currentQrList.size(); i++) {
                QrCodeModel qrCodeModel = currentQrList.get(i);

                GIFView gifView = new GIFView(getActivity());
                gifView.loadGIFResource(getActivity(), R.drawable.qr_indicator);

                // A marker already tagged 100 + i is replaced, and the new one gets 1000 + i; both
                // tags are at least 100, so removeQrIndicatorView clears either kind.
                View tempView = parentView.findViewWithTag(100 + i);
                if (tempView == null) {
                    gifView.setTag(100 + i);
                } else {
                    parentView.removeView(tempView);
                    gifView.setTag(1000 + i);
                }

                CustomResultPoint[] points = qrCodeModel.getPoints();

                Arrays.sort(points, mComparatorX);
                float maxX = points[points.length - 1].getX();

                Arrays.sort(points, mComparatorY);
                float maxY = points[points.length - 1].getY();

                // When not from a drag, startYPosition is added to the code's y; for example maxY
                // 200 and startYPosition 150 place the marker at y 350.
                gifView.setX(maxX);
                if (!isDrag) {
                    gifView.setY(maxY + startYPosition);
                } else {
                    gifView.setY(maxY);
                }

                parentView.addView(gifView);
                gifView.bringToFront();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether initFindList already holds an entry for the page, stopping at the first
     * match; an empty list gives false.
     */
    public boolean isPageFinded(int qrPage) {
        boolean value = false;

        if (initFindList.size() == 0) {
            return false;
        }

        for (int i = 0; i < initFindList.size(); i++) {
            if (qrPage == initFindList.get(i).getQrPage()) {
                value = true;
                break;
            }
        }

        return value;
    }

    /**
     * Returns the index of the page's entry, or -1; the loop does not stop early, so it returns
     * the last match, which is also the first one since the qrCode handler keeps one entry per
     * page.
     */
    public int getPageValue(int qrPage) {
        int value = -1;

        if (initFindList.size() == 0) {
            return value;
        }

        for (int i = 0; i < initFindList.size(); i++) {
            if (initFindList.get(i).getQrPage() == qrPage) {
                value = i;
            }
        }

        return value;
    }

    /**
     * Converts density-independent pixels to pixels for the current display and truncates; 80 dp
     * at a density of 2.0 gives 160.
     */
    public int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Finds the views, starts loading the PDF, and restores the TTS, shuffle and repeat settings
     * into Constant; loading finishes later in loadComplete.
     */
    public void initView() {
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        thumbnailParentLayout = (RelativeLayout) view.findViewById(R.id.thumbnailParentLayout);

        parentView = (RelativeLayout) view.findViewById(R.id.parentView);

        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        pdfView.setDrawingCacheEnabled(true);     // drawingCache를 사용하게 설정


        Log.i(TAG, "pdf filePath : " + filePath);

        // Opens at the saved page with horizontal swiping, one page per fling, each page fitted in
        // both dimensions and 30 units of spacing; this fragment receives all load and page
        // callbacks.
        pdfView.fromFile(new File(filePath))
                .defaultPage(lastPage)
                .onPageChange(this)
                .onPageError(this)
                .onPageScroll(this)
                .swipeHorizontal(true)
                .enableAnnotationRendering(true)
                .pageFling(true)
                .fitEachPage(true)
                .enableSwipe(true)
                .onLoad(this)
                .spacing(30)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();




        mPreviewSize = new Point();
        mPreviewSize.x = getActivity().getResources().getDimensionPixelSize(R.dimen.page_preview_size_width);
        mPreviewSize.y = getActivity().getResources().getDimensionPixelSize(R.dimen.page_preview_size_height);

        thumbnailScrollView = (HorizontalScrollView) view.findViewById(R.id.thumbnailScrollView);
        thumbnailLayout = (LinearLayout) view.findViewById(R.id.thumbnailLayout);
        pageLayout = (RelativeLayout) view.findViewById(R.id.pageLayout);

        pdfView.setOnClickListener(this);

        // TTS defaults to off when the preference is absent.
        Constant.isTTS = sharedPreference.getBooleanValue("isTTS", false);
        Constant.isShuffle = sharedPreference.getBooleanValue("isShuffle");
        Constant.isRepeat = sharedPreference.getBooleanValue("isRepeat");
        Constant.isRepeatAll = sharedPreference.getBooleanValue("isRepeatAll");

        // When both flags are true, the last branch selects 2, repeat all.
        if (!Constant.isRepeatAll && !Constant.isRepeat) {
            // 0이면 repeat non
            Constant.playerRepeat = 0;
        } else if (!Constant.isRepeatAll && Constant.isRepeat) {
            // 1이면 repeat one
            Constant.playerRepeat = 1;
        } else {
            // 2면 repeat all
            Constant.playerRepeat = 2;
        }

        // The TTS bars are built here only when TTS is on; otherwise ttsBotView stays null, which
        // tells the ttsChanged handler that it has to inflate them.
        if (Constant.isTTS) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ttsTopView = inflater.inflate(R.layout.include_tts_top_view, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(getActivity(), 80));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            parentView.addView(ttsTopView, params);

            ttsBotView = inflater.inflate(R.layout.include_tts_bot_view, null);
            RelativeLayout.LayoutParams botParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp2px(getActivity(), 80));
            botParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            parentView.addView(ttsBotView, botParams);

            initTextToSppechView();
        }

        // Raises the page counter and the strip above the PDF view and any TTS bars.
        pageLayout.bringToFront();
        thumbnailParentLayout.bringToFront();
        // setTTS writes to this view, and it is first called from loadComplete, after loading has
        // finished.
        pageTextView = (TextView) view.findViewById(R.id.pageTextView);
    }

    /**
     * Requires ttsTopView and ttsBotView to be inflated; binds the seek bar to the speech engine,
     * sets the shuffle and repeat icons from the flags, and routes the five buttons to onClick. If
     * both repeat flags are set, the repeat-one icon, set last, is the one shown.
     */
    public void initTextToSppechView() {
        shuffleImage = (ImageView) ttsBotView.findViewById(R.id.shuffleImage);
        playBackImage = (ImageView) ttsBotView.findViewById(R.id.playBackImage);
        playImage = (ImageView) ttsBotView.findViewById(R.id.playImage);
        playNextImage = (ImageView) ttsBotView.findViewById(R.id.playNextImage);
        repeatImage = (ImageView) ttsBotView.findViewById(R.id.repeatImage);

        audio_progress_control = (AppCompatSeekBar) ttsTopView.findViewById(R.id.audio_progress_control);
        customTTS.setSeekBar(audio_progress_control);

        if (Constant.isShuffle) {
            shuffleImage.setImageDrawable(getResources().getDrawable(R.mipmap.shuffle_hover));
        }

        if (Constant.isRepeatAll) {
            repeatImage.setImageDrawable(getResources().getDrawable(R.mipmap.repeat_all_hover));
        }

        if (Constant.isRepeat) {
            repeatImage.setImageDrawable(getResources().getDrawable(R.mipmap.repeat_hover));
        }

        shuffleImage.setOnClickListener(this);
        playBackImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        playNextImage.setOnClickListener(this);
        repeatImage.setOnClickListener(this);
    }
    
    /**
     * Shows the loading overlay, starts a renderer thread and queues one thumbnail task per page;
     * each finished thumbnail is attached to the strip, and the last page hides the overlay.
     */
    public void initPreview() {
        loadingLayout.setVisibility(View.VISIBLE);
        
        renderingHandlerThread = new HandlerThread("PDF renderer");

        if (!renderingHandlerThread.isAlive()) {
            renderingHandlerThread.start();
        }

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // handleMessage runs on the renderer thread; changes to views are handed to the UI thread
        // through post and runOnUiThread.
        previewRenderingHandler = new PreviewRenderingHandler(renderingHandlerThread.getLooper(), pdfView) {

            @Override
            public void handleMessage(Message msg) {
                final PreviewRenderingHandler.RenderingTask task = (PreviewRenderingHandler.RenderingTask) msg.obj;

                try {
                    // A null result means nothing was rendered, and the task is skipped.
                    PagePart part = previewRenderingHandler.proceed(task);

                    if (part != null) {
                        if (previewRenderingHandler.running) {
                            final int page = task.page;

                            Bitmap bit = part.getRenderedBitmap();
                            // The bitmap is kept so later QR searches can use its width and
                            // height.
                            bitmapList.add(new QrCodeBitmapModel(bit, page));

                            // The page being shown is searched for QR codes as soon as its
                            // thumbnail exists.
                            if (page == pdfView.getCurrentPage()){
                                pdfView.findQrCode(page, bit.getWidth(), bit.getHeight(), getActivity());
                            }

                            // The item view is inflated on this thread but added to the strip
                            // later on the UI thread.
                            final View view = inflater.inflate(R.layout.read_preview_pager_item_layout, null);

                            final ImageView previewPageImageView = (ImageView) view.findViewById(R.id.previewPageImageView);
                            final ImageView previewSelectedImage = (ImageView) view.findViewById(R.id.previewSelectedImage);

                            // The tags "pre_" + page and "select_" + page let setSelected find the
                            // plain and selected images of each item.
                            previewPageImageView.setTag("pre_" + page);
                            previewSelectedImage.setTag("select_" + page);
                            previewSelectedImage.setVisibility(View.GONE);

                            TextView previewPageNumber = (TextView) view.findViewById(R.id.previewPageNumber);
                            previewPageNumber.setText(String.valueOf(page + 1));

                            // Shares the lock with onResume: while paused, the thumbnail is queued
                            // rather than posted, so it is not added to a paused screen.
                            synchronized (pausedThumbnails) {
                                final Runnable addThumbnail = new Runnable() {
                                    @Override
                                    public void run() {
                                        previewPageImageView.setImageBitmap(bit);
                                        previewSelectedImage.setImageBitmap(bit);
                                        previewSelectedImage.setVisibility(View.GONE);

                                        if (pdfView.getCurrentPage() == page) {
                                            previewPageImageView.setVisibility(View.GONE);
                                            previewSelectedImage.setVisibility(View.VISIBLE);
                                            // Centres the page's thumbnail: a width of 100, page 5
                                            // and a VIEW_WIDTH of 1080 give 500 - 540 + 50 = 10.
                                            thumbnailScrollView.scrollTo((mPreviewSize.x * page) - (Constants.VIEW_WIDTH / 2) + (mPreviewSize.x / 2), 0);
                                        }
                                        thumbnailLayout.addView(view);
                                    }
                                };
                                if (!isStop) {
                                    thumbnailLayout.post(addThumbnail);
                                } else {
                                    pausedThumbnails.add(addThumbnail);
                                }
                            }

                            // Tapping a thumbnail jumps to its page with animation.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            pdfView.jumpTo(page, true);
                                        }
                                    });
                                }
                            });

                            // Posted to the same view queue after addThumbnail, so when not paused
                            // the selection runs after the thumbnail has been added.
                            if (page == pdfView.getCurrentPage()) {
                                thumbnailLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setSelected(page);
                                    }
                                });
                            }

                            // The last page's thumbnail hides the loading overlay and selects the
                            // current page again.
                            if (page == pdfView.getPageCount() - 1) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingLayout.setVisibility(View.GONE);
                                        setSelected(pdfView.getCurrentPage());
                                    }
                                });
                            }

                        } else {
                            // The renderer has been stopped, so no view will use this bitmap.
                            part.getRenderedBitmap().recycle();
                        }
                    }
                } catch (PageRenderingException ex) {
                }
            }
        };

        previewRenderingHandler.start();

        // Renders the whole page: the rectangle spans 0 to 1 in both directions.
        RectF pageRect = new RectF(0, 0, 1, 1);

        for (int i = 0; i < pdfView.getPageCount(); i++) {

            SizeF size = pdfView.pdfFile.getPageSize(i);
            // Scales each page's own size by THUMBNAIL_RATIO, so thumbnails keep the page's aspect
            // ratio.
            float pageWidth = size.getWidth() * Constants.THUMBNAIL_RATIO;
            float pageHeight = size.getHeight() * Constants.THUMBNAIL_RATIO;

            previewRenderingHandler.addRenderingTask(i, pageWidth, pageHeight, pageRect, true, 0, pdfView.isBestQuality(), pdfView.isAnnotationRendering());
        }
    }

    /**
     * Resets every strip item to its plain image, then for the item at the given index hides the
     * plain image and shows the selected image with the same drawable; it reads item i by the tags
     * made from i, then scrolls that position to the centre.
     */
    public void setSelected(int positon) {

        int totalChild = thumbnailLayout.getChildCount();

        for (int i = 0; i < totalChild; i++) {
            View tempView = thumbnailLayout.getChildAt(i);

            final ImageView previewPageImageView = (ImageView) tempView.findViewWithTag("pre_" + i);
            final ImageView previewSelectedImage = (ImageView) tempView.findViewWithTag("select_" + i);

            previewPageImageView.setVisibility(View.VISIBLE);
            previewSelectedImage.setVisibility(View.GONE);

            if (i == positon) {
                previewPageImageView.setVisibility(View.INVISIBLE);

                previewSelectedImage.setVisibility(View.VISIBLE);
                previewSelectedImage.setImageDrawable(previewPageImageView.getDrawable());
            }
        }
        thumbnailScrollView.scrollTo((mPreviewSize.x * positon) - (Constants.VIEW_WIDTH / 2) + (mPreviewSize.x / 2), 0);
    }

    /**
     * Runs on the UI thread so it can be called from speech callbacks; true shows the pause icon
     * to mark speech as playing, and false shows the play icon.
     */
    public void changePlayPauseIcon(final boolean isPlaySelected) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaySelected) {
                    playImage.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
                } else {
                    playImage.setImageDrawable(getResources().getDrawable(R.drawable.selector_play));
                }
            }
        });
    }

    /**
     * Broadcasts barVisible true and slides the strip up from its own height to its resting
     * position over 200 ms, making it visible as the slide starts.
     */
    public void showButtons() {
        Log.i("cheol", "showButtons");

        if (!buttonsVisible) {
            Intent intent = new Intent("barVisible");
            intent.putExtra("visible", true);
            getActivity().sendBroadcast(intent);

            buttonsVisible = true;

            Animation animation = new TranslateAnimation(0, 0, thumbnailParentLayout.getHeight(), 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    thumbnailParentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            thumbnailParentLayout.startAnimation(animation);
        }
    }

    /**
     * Broadcasts barVisible false and slides the strip down by its own height over 200 ms, making
     * it invisible as the slide starts.
     */
    void hideButtons() {
        if (buttonsVisible) {
            buttonsVisible = false;

            Intent intent = new Intent("barVisible");
            intent.putExtra("visible", false);
            getActivity().sendBroadcast(intent);

            Animation animation = new TranslateAnimation(0, 0, 0, thumbnailParentLayout.getHeight());
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    thumbnailParentLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            thumbnailParentLayout.startAnimation(animation);
        }
    }

    /**
     * The page count and page sizes are available only now, so thumbnail rendering and the first
     * page's speech and counter start here.
     */
    @Override
    public void loadComplete(int nbPages) {
        Log.i(TAG, "loadComplete, nbPages : " + nbPages);

        initPreview();
        setTTS(pdfView.getCurrentPage());
    }

    @Override
    public void onPageError(int page, Throwable t) {
    }

    @Override
    public void onPageScrolled(int page, float positionOffset) {
    }

    /**
     * For each new page: highlights its thumbnail, searches for QR codes only once every page has
     * a thumbnail, so indexing bitmapList by page stays in range, updates speech and the counter,
     * clears old markers, and draws the page's stored QR markers after 500 ms.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        Log.i(TAG, "onPageChanged, page : " + page);

        setSelected(page);
        
        if(bitmapList.size() == pdfView.getPageCount()) {
            pdfView.findQrCode(page, bitmapList.get(page).getBitmap().getWidth(), bitmapList.get(page).getBitmap().getHeight(), getActivity());
        }
        
        setTTS(page);
        removeQrIndicatorView(-1);

        int position = getPageValue(page);
        Log.i(TAG, "onPageSelected, position : " + page + " qrPosition : " + position);

        if (position != -1) {
            currentQrList = initFindList.get(position).getQrCodeList();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isDrag is false, so the first code's view height becomes the vertical offset
                    // of the markers.
                    makeQrIndicatorView(false, currentQrList.get(0).getViewHeight());
                }
            }, 500);
        }


    }

    public void setRepeat() {
        // Cycles repeat mode 0 to 1 to 2 and back to 0, updating both flags and the icon; any
        // other value changes nothing, and the flags are saved either way.
        switch (Constant.playerRepeat) {

            // 0을 1로 변경, one repeat
            case 0:
                Constant.playerRepeat = 1;
                Constant.isRepeat = true;
                Constant.isRepeatAll = false;

                repeatImage.setImageDrawable(getResources().getDrawable(R.mipmap.repeat_hover));
                break;

            // 1을 2로 변경, all repeat
            case 1:
                Constant.playerRepeat = 2;
                Constant.isRepeat = false;
                Constant.isRepeatAll = true;
                repeatImage.setImageDrawable(getResources().getDrawable(R.mipmap.repeat_all_hover));
                break;

            // 2를 0으로 변경, none repeat
            case 2:
                Constant.playerRepeat = 0;
                Constant.isRepeat = false;
                Constant.isRepeatAll = false;
                repeatImage.setImageDrawable(getResources().getDrawable(R.mipmap.repeat));
                break;
        }
        sharedPreference.putValue("isRepeat", Constant.isRepeat);
        sharedPreference.putValue("isRepeatAll", Constant.isRepeatAll);
    }

    /**
     * Toggles shuffle, updates its icon and saves the flag.
     */
    public void setShuffle() {
        if (Constant.isShuffle) {
            Constant.isShuffle = false;
            shuffleImage.setImageDrawable(getResources().getDrawable(R.mipmap.shuffle));
        } else {
            Constant.isShuffle = true;
            shuffleImage.setImageDrawable(getResources().getDrawable(R.mipmap.shuffle_hover));
        }
        sharedPreference.putValue("isShuffle", Constant.isShuffle);
    }

    /**
     * If no page text is held yet, extracts the current page's text, starts speech and returns
     * with the pause icon; if extraction throws, the method falls through to the toggle. Otherwise
     * it pauses when speaking and resumes when not, switching the icon to match.
     */
    public void playPause() {

        if (pageTxt == null || pageTxt.isEmpty()) {
            try {
                pageTxt = "";
                Log.i("cheol", "reader.getNumberOfPages : " + textReader.getNumberOfPages());
                pageTxt = PdfTextExtractor.getTextFromPage(textReader, pdfView.getCurrentPage() + 1).trim().replace("\n", "");
                Log.i("cheol", "pdf page Text : " + pageTxt);

                if (!pageTxt.isEmpty()) {
                    customTTS.setStart(pageTxt);
                }
                changePlayPauseIcon(true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (customTTS.isSpeaking()) {
            changePlayPauseIcon(false);
            customTTS.setPause();
        } else {
            changePlayPauseIcon(true);
            customTTS.setResume();
        }
    }

    /**
     * Does nothing on the first page; otherwise shuffle jumps to a random index below
     * bitmapList.size(), and without shuffle it moves one page back.
     */
    public void previous() {
        int position = pdfView.getCurrentPage();

        if (position > 0) {
            if (Constant.isShuffle) {
                Random r = new Random();

                int random = r.nextInt(bitmapList.size());
                pdfView.jumpTo(random, true);
            } else {
                if (position > 0) {
                    position -= 1;
                } else {
                    position = bitmapList.size();
                }

                pdfView.jumpTo(position, true);
            }
        }
    }

    /**
     * Shuffle jumps to a random index below bitmapList.size(); without shuffle it goes to the next
     * page while the current page is below bitmapList.size(), and otherwise to page 1. With 10
     * thumbnails, page 3 gives 4 and page 10 gives 1.
     */
    public void next() {

        int position = pdfView.getCurrentPage();

        if (Constant.isShuffle) {
            Random r = new Random();

            int random = r.nextInt(bitmapList.size());
            pdfView.jumpTo(random, true);
        } else {
            if (position < bitmapList.size()) {
                position += 1;
            } else {
                position = 1;
            }

            pdfView.jumpTo(position, true);
        }
    }

    /**
     * A tap on the PDF view toggles the strip and bars; the other IDs are the TTS buttons wired in
     * initTextToSppechView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.pdfView:
                if (buttonsVisible) {
                    hideButtons();
                } else {
                    showButtons();
                }
                break;

            case R.id.playBackImage:
                previous();
                break;

            case R.id.playImage:
                playPause();
                break;

            case R.id.playNextImage:
                next();
                break;

            case R.id.repeatImage:
                setRepeat();
                break;

            case R.id.shuffleImage:
                setShuffle();
                break;
        }
    }
}
