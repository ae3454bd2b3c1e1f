// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a QR code that PDFView.findQrCode found on a page.
package com.github.barteksc.pdfviewer.model;

import java.io.Serializable;

public class QrCodeModel implements Serializable {

    private final String contents;
    private final int page;
    private final CustomResultPoint[] points;
    // The page's top offset in the view; 0 when the points already include it (a zoomed page).
    private final int viewHeight;

    public QrCodeModel(String contents, int page, CustomResultPoint[] points, int viewHeight) {
        this.contents = contents;
        this.page = page;
        this.points = points;
        this.viewHeight = viewHeight;
    }

    public String getContents() { return contents; }

    public int getPage() { return page; }

    public CustomResultPoint[] getPoints() { return points; }

    public int getViewHeight() { return viewHeight; }
}
