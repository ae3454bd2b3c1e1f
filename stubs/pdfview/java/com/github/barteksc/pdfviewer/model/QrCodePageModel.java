// A plain stand-in for the PDF view library, whose native renderer can't load here:
// the QR codes found on one page.
package com.github.barteksc.pdfviewer.model;

import java.util.List;

public class QrCodePageModel {

    private List<QrCodeModel> qrCodeList;
    private final int qrPage;

    // Nothing reads isShowing.
    public QrCodePageModel(List<QrCodeModel> qrCodeList, int qrPage, boolean isShowing) {
        this.qrCodeList = qrCodeList;
        this.qrPage = qrPage;
    }

    public int getQrPage() { return qrPage; }

    public List<QrCodeModel> getQrCodeList() { return qrCodeList; }

    public void setQrCodeList(List<QrCodeModel> qrCodeList) { this.qrCodeList = qrCodeList; }
}
