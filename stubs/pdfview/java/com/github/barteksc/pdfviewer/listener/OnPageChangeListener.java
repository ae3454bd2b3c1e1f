// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a listener, told when another page is shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
