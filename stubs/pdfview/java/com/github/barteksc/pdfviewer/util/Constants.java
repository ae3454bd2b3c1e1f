// A plain stand-in for the PDF view library, whose native renderer can't load here:
// shared sizes. SplashActivity stores the screen's size in VIEW_WIDTH and VIEW_HEIGHT.
package com.github.barteksc.pdfviewer.util;

public class Constants {

    public static int VIEW_WIDTH;
    public static int VIEW_HEIGHT;

    // A thumbnail is the page's size in PDF points scaled by this.
    public static final float THUMBNAIL_RATIO = 0.3f;
}
