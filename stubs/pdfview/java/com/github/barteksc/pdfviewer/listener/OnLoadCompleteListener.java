// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a listener, told when the document is open.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
