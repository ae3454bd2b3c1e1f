// A plain stand-in for the PDF view library, whose native renderer can't load here:
// a page that PDFBox could not render.
package com.github.barteksc.pdfviewer.exception;

public class PageRenderingException extends Exception {

    public PageRenderingException(int page, Throwable cause) {
        super("Cannot render page " + page, cause);
    }
}
