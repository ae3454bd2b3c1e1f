/*
 * Records a QR code's content string and page number. Only the first constructor also stores its
 * points, as CustomResultPoint objects.
 */
package kr.co.dalrotec.pdfviewer.model;

import com.github.barteksc.pdfviewer.model.CustomResultPoint;
import com.google.zxing.ResultPoint;

import java.io.Serializable;

public class QrCodeModel implements Serializable {

    private int page;
    private String contents;
    private CustomResultPoint[] points;
    private CustomResultPoint point0;
    private CustomResultPoint point1;
    private CustomResultPoint point2;
    private CustomResultPoint point3;

    /**
     * The array is kept by reference, so later changes to elements of the caller's array show up
     * through getPoints.
     */
    public QrCodeModel(String contents, int page, CustomResultPoint[] points) {
        this.contents = contents;
        this.page = page;
        this.points = points;
    }

    // The zxing points are not kept; getPoints() returns null for this instance.
    public QrCodeModel(String contents, int page, ResultPoint[] points) {
        this.contents = contents;
        this.page = page;
    }

    public int getPage() { return page; }

    public CustomResultPoint[] getPoints() { return points; }

    public String getContents() { return contents; }
}
