// A plain stand-in for the PDF view library, whose native renderer can't load here:
// how a page is fitted to the view. PDFView always fits each whole page, as BOTH asks.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    BOTH
}
