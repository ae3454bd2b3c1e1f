// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a rendered page (or part of one).
package com.github.barteksc.pdfviewer.model;

import android.graphics.Bitmap;

public class PagePart {

    private final Bitmap renderedBitmap;

    public PagePart(Bitmap renderedBitmap) {
        this.renderedBitmap = renderedBitmap;
    }

    public Bitmap getRenderedBitmap() { return renderedBitmap; }
}
