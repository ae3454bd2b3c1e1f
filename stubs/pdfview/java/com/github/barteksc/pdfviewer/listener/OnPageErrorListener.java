// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a listener, told when a page could not be rendered.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
