// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a listener, told when the shown page moved; positionOffset is its place in the document, 0 to 1.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
