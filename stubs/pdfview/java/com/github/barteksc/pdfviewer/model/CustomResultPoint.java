// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a point of a QR code found on a page, in the view's coordinates.
package com.github.barteksc.pdfviewer.model;

import java.io.Serializable;

public class CustomResultPoint implements Serializable {

    private final float x;
    private final float y;

    public CustomResultPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
