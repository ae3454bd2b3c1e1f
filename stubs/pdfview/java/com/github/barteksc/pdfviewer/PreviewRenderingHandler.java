// A plain stand-in for the PDF view library, whose native renderer can't load here:
// renders pages of a PDFView's document, one queued task at a time, on the given looper's thread.
// A subclass's handleMessage receives each RenderingTask as msg.obj and passes it to proceed.
package com.github.barteksc.pdfviewer;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.github.barteksc.pdfviewer.exception.PageRenderingException;
import com.github.barteksc.pdfviewer.model.PagePart;

import java.io.IOException;

public class PreviewRenderingHandler extends Handler {

    public boolean running;

    private final PDFView pdfView;

    public PreviewRenderingHandler(Looper looper, PDFView pdfView) {
        super(looper);
        this.pdfView = pdfView;
    }

    // Every part is rendered the same way: thumbnail, cacheOrder and bestQuality change nothing.
    public void addRenderingTask(int page, float width, float height, RectF bounds, boolean thumbnail, int cacheOrder, boolean bestQuality, boolean annotationRendering) {
        sendMessage(obtainMessage(0, new RenderingTask(page, width, height, bounds, annotationRendering)));
    }

    public void start() {
        running = true;
    }

    public PagePart proceed(RenderingTask task) throws PageRenderingException {
        try {
            return new PagePart(pdfView.pdfFile.render(task.page, Math.round(task.width), Math.round(task.height), task.bounds, task.annotationRendering));
        } catch (IOException e) {
            throw new PageRenderingException(task.page, e);
        }
    }

    public static class RenderingTask {
        public final int page;
        final float width;
        final float height;
        final RectF bounds;
        final boolean annotationRendering;

        RenderingTask(int page, float width, float height, RectF bounds, boolean annotationRendering) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.bounds = bounds;
            this.annotationRendering = annotationRendering;
        }
    }
}
