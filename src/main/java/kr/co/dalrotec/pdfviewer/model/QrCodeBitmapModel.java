/*
 * Pairs a Bitmap with a page number; both are stored as given and never replaced.
 */
package kr.co.dalrotec.pdfviewer.model;

import android.graphics.Bitmap;

public class QrCodeBitmapModel {

    private Bitmap bitmap;
    private int page;

    public QrCodeBitmapModel(Bitmap bitmap, int page) {
        this.bitmap = bitmap;
        this.page = page;
    }

    public Bitmap getBitmap() { return bitmap; }

    public int getPage() { return page; }
}
