// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a view that shows one page of a PDF at a time, fitted whole into it, rendered by PDFBox.
// A tap broadcasts "onTouch" and clicks the view; a drag broadcasts "onScroll"; a sideways swipe or
// fling turns the page; a pinch zooms, broadcasting "onScale" as it starts and ends; a drag pans a
// zoomed page. findQrCode finds the QR codes on a page with zxing and broadcasts "qrCode"; a file
// that cannot be opened as a PDF broadcasts "WRONG_FILE". Once a document has been read,
// "pdfReadingFinished" tells with "isLoaded" whether it opened.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.model.CustomResultPoint;
import com.github.barteksc.pdfviewer.model.QrCodeModel;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class PDFView extends View {

    private static final RectF WHOLE_PAGE = new RectF(0, 0, 1, 1);
    private static final float MAX_ZOOM = 5f;
    // Pages are scanned for QR codes at no less than 2 pixels a point (144 dpi), fine enough for small codes.
    private static final float QR_SCAN_SCALE = 2f;
    private static final Map<DecodeHintType, ?> QR_HINTS = Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

    public PdfFile pdfFile;

    private File file;
    private int defaultPage;
    private boolean swipeEnabled = true;
    private boolean annotationRendering;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnPageChangeListener onPageChangeListener;
    private OnPageErrorListener onPageErrorListener;
    private OnPageScrollListener onPageScrollListener;

    private int currentPage;
    private Bitmap pageBitmap;
    // A point of the fitted page at (x, y) is shown at (x * zoom + panX, y * zoom + panY).
    private float zoom = 1f;
    private float panX;
    private float panY;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    // What the current touch gesture has done so far.
    private float downX;
    private float downY;
    private boolean scrolled;
    private boolean flung;
    private boolean scaled;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Intent intent = new Intent("onTouch");
                intent.putExtra("pointX", e.getX());
                intent.putExtra("pointY", e.getY());
                getContext().sendBroadcast(intent);
                performClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrolled) {
                    scrolled = true;
                    getContext().sendBroadcast(new Intent("onScroll"));
                }
                if (zoom > 1f) {
                    moveTo(panX - distanceX, panY - distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flung = Math.abs(velocityX) > Math.abs(velocityY);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaled = true;
                sendScaling(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The focus stays where it is on screen.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float change = newZoom / zoom;
                zoom = newZoom;
                moveTo(detector.getFocusX() - (detector.getFocusX() - panX) * change,
                        detector.getFocusY() - (detector.getFocusY() - panY) * change);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                sendScaling(false);
            }
        });
    }

    public Configurator fromFile(File file) {
        this.file = file;
        return new Configurator();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pdfFile.getPageCount();
    }

    public float getCurrentZoom() {
        return zoom;
    }

    // Pages are always rendered in full colour (ARGB_8888).
    public boolean isBestQuality() {
        return true;
    }

    public boolean isAnnotationRendering() {
        return annotationRendering;
    }

    /** Shows the page (kept within the document), fitted and unzoomed, and reports the change. */
    public void jumpTo(int page, boolean withAnimation) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        if (page != currentPage) {
            currentPage = page;
            zoom = 1f;
            panX = 0;
            panY = 0;
            renderPage();
            onPageChangeListener.onPageChanged(page, getPageCount());
            onPageScrollListener.onPageScrolled(page, getPageCount() > 1 ? page / (float) (getPageCount() - 1) : 0);
        }
    }

    /**
     * Finds every QR code on the page, on a thread of its own, and broadcasts "qrCode" when there
     * is one. The page is scanned at width x height pixels, or finer where that is too coarse.
     * Unzoomed, each code's points are in the view's x and the page's own y, and the page's top
     * offset comes as viewHeight and startYPosition; zoomed, they are the view's x and y
     * ("isDrag" true).
     */
    public void findQrCode(final int page, int width, int height, final Context context) {
        final SizeF size = pdfFile.getPageSize(page);
        final float scanScale = Math.max(width / size.getWidth(), QR_SCAN_SCALE);
        final float fit = fit(size);
        final float left = (getWidth() - size.getWidth() * fit) / 2;
        final float top = (getHeight() - size.getHeight() * fit) / 2;
        final boolean zoomed = zoom > 1f;
        final float shownZoom = zoom;
        final float shownPanX = panX;
        final float shownPanY = panY;

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<QrCodeModel> codes = new ArrayList<>();
                for (Result result : decodeQrCodes(page, size, scanScale)) {
                    ResultPoint[] found = result.getResultPoints();
                    CustomResultPoint[] points = new CustomResultPoint[found.length];
                    for (int i = 0; i < found.length; i++) {
                        float x = left + found[i].getX() / scanScale * fit;
                        float y = found[i].getY() / scanScale * fit;
                        points[i] = zoomed
                                ? new CustomResultPoint(x * shownZoom + shownPanX, (top + y) * shownZoom + shownPanY)
                                : new CustomResultPoint(x, y);
                    }
                    codes.add(new QrCodeModel(result.getText(), page, points, zoomed ? 0 : (int) top));
                }

                if (!codes.isEmpty()) {
                    Intent intent = new Intent("qrCode");
                    intent.putExtra("qrCodeList", codes);
                    intent.putExtra("qrPage", page);
                    intent.putExtra("startYPosition", zoomed ? 0 : (int) top);
                    intent.putExtra("isDrag", zoomed);
                    context.sendBroadcast(intent);
                }
            }
        }).start();
    }

    private Result[] decodeQrCodes(int page, SizeF size, float scale) {
        int width = Math.round(size.getWidth() * scale);
        int height = Math.round(size.getHeight() * scale);
        try {
            Bitmap bitmap = pdfFile.render(page, width, height, WHOLE_PAGE, annotationRendering);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), QR_HINTS);
        } catch (IOException | NotFoundException e) {
            return new Result[0];
        }
    }

    private void open() {
        PdfFile opened;
        try {
            opened = new PdfFile(file);
        } catch (IOException e) {
            opened = null;
        }
        final PdfFile result = opened;

        // The listeners hear of the load once the caller has finished setting up.
        post(new Runnable() {
            @Override
            public void run() {
                getContext().sendBroadcast(new Intent("pdfReadingFinished").putExtra("isLoaded", result != null));
                if (result == null) {
                    getContext().sendBroadcast(new Intent("WRONG_FILE"));
                    return;
                }
                pdfFile = result;
                currentPage = Math.max(0, Math.min(defaultPage, getPageCount() - 1));
                renderPage();
                onLoadCompleteListener.loadComplete(getPageCount());
                onPageChangeListener.onPageChanged(currentPage, getPageCount());
            }
        });
    }

    // How many pixels a point of the page takes when the whole page is fitted into the view.
    private float fit(SizeF size) {
        return Math.min(getWidth() / size.getWidth(), getHeight() / size.getHeight());
    }

    // Renders the current page at its fitted size; before the view has a size, onSizeChanged does.
    private void renderPage() {
        if (pdfFile == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        SizeF size = pdfFile.getPageSize(currentPage);
        float fit = fit(size);
        try {
            pageBitmap = pdfFile.render(currentPage, Math.round(size.getWidth() * fit), Math.round(size.getHeight() * fit), WHOLE_PAGE, annotationRendering);
        } catch (IOException e) {
            pageBitmap = null;
            onPageErrorListener.onPageError(currentPage, e);
        }
        invalidate();
    }

    // Pans, keeping the zoomed page over the whole view.
    private void moveTo(float x, float y) {
        panX = Math.max(getWidth() * (1 - zoom), Math.min(0, x));
        panY = Math.max(getHeight() * (1 - zoom), Math.min(0, y));
        invalidate();
    }

    private void sendScaling(boolean isScaling) {
        Intent intent = new Intent("onScale");
        intent.putExtra("isScaling", isScaling);
        getContext().sendBroadcast(intent);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderPage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageBitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate(panX, panY);
        canvas.scale(zoom, zoom);
        canvas.drawBitmap(pageBitmap, (getWidth() - pageBitmap.getWidth()) / 2f, (getHeight() - pageBitmap.getHeight()) / 2f, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pdfFile == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            scrolled = false;
            flung = false;
            scaled = false;
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        if (event.getActionMasked() == MotionEvent.ACTION_UP && !scaled) {
            float distanceX = event.getX() - downX;
            if (zoom > 1f) {
                // The panned page's codes moved with it.
                if (scrolled) {
                    findQrCode(currentPage, 0, 0, getContext());
                }
            } else if (swipeEnabled && Math.abs(distanceX) > Math.abs(event.getY() - downY)
                    && (flung || Math.abs(distanceX) > getWidth() / 4f)) {
                jumpTo(distanceX < 0 ? currentPage + 1 : currentPage - 1, true);
            }
        }
        return true;
    }

    /** The settings of a load, ended by load(). */
    public class Configurator {

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageErrorListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            onPageScrollListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enabled) {
            swipeEnabled = enabled;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enabled) {
            annotationRendering = enabled;
            return this;
        }

        // Pages always turn sideways, one a swipe, each fitted whole, one shown at a time: these
        // settings change nothing.
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator pageFling(boolean fling) {
            return this;
        }

        public Configurator fitEachPage(boolean fit) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        /** Opens the file; the page and the listeners follow on the main thread. */
        public void load() {
            open();
        }
    }
}
