// A plain stand-in for the PDF view library, whose native renderer can't load here:
// an open PDF document. PDFBox reads it and renders its pages; one thread at a time uses it.
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.shockwave.pdfium.util.SizeF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PdfFile {

    private static final AnnotationFilter NO_ANNOTATIONS = new AnnotationFilter() {
        @Override
        public boolean accept(PDAnnotation annotation) {
            return false;
        }
    };

    private final PDDocument document;
    private final PDFRenderer renderer;
    private final AnnotationFilter allAnnotations;

    PdfFile(File file) throws IOException {
        document = PDDocument.load(file);
        renderer = new PDFRenderer(document);
        allAnnotations = renderer.getAnnotationsFilter();
    }

    public synchronized int getPageCount() {
        return document.getNumberOfPages();
    }

    /** The page's size in PDF points, as it is shown (turned by its rotation). */
    public synchronized SizeF getPageSize(int page) {
        PDPage pdPage = document.getPage(page);
        PDRectangle box = pdPage.getCropBox();
        if (pdPage.getRotation() % 180 != 0) {
            return new SizeF(box.getHeight(), box.getWidth());
        }
        return new SizeF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders the part {@code bounds} (fractions of the page, 0 to 1) of the page drawn at
     * width x height pixels, on white.
     */
    synchronized Bitmap render(int page, int width, int height, RectF bounds, boolean annotationRendering) throws IOException {
        int partWidth = Math.max(1, Math.round(width * bounds.width()));
        int partHeight = Math.max(1, Math.round(height * bounds.height()));
        BufferedImage image = new BufferedImage(partWidth, partHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, partWidth, partHeight);
        graphics.translate(-bounds.left * width, -bounds.top * height);

        SizeF size = getPageSize(page);
        renderer.setAnnotationsFilter(annotationRendering ? allAnnotations : NO_ANNOTATIONS);
        renderer.renderPageToGraphics(page, graphics, width / size.getWidth(), height / size.getHeight());
        graphics.dispose();
        int[] pixels = image.getRGB(0, 0, partWidth, partHeight, null, 0, partWidth);
        return Bitmap.createBitmap(pixels, partWidth, partHeight, Bitmap.Config.ARGB_8888);
    }
}
