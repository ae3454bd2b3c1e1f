/*
 * Groups the QR codes found for one page with that page number and a showing flag; only the flag
 * can change after construction, through setShowing.
 */
package kr.co.dalrotec.pdfviewer.model;

import java.util.ArrayList;

public class QrCodePageModel {

    /**
     * The list is stored and returned by reference, so edits made through getQrCodeList change
     * this model's list.
     */
    private ArrayList<QrCodeModel> qrCodeList;
    private int qrPage;
    private boolean isShowing;

    public QrCodePageModel(ArrayList<QrCodeModel> qrCodeList, int qrPage, boolean isShowing) {
        this.qrCodeList = qrCodeList;
        this.qrPage = qrPage;
        this.isShowing = isShowing;
    }

    public void setShowing(boolean showing) { isShowing = showing; }

    public boolean isShowing() { return isShowing; }

    public int getQrPage() { return qrPage; }

    public ArrayList<QrCodeModel> getQrCodeList() { return qrCodeList; }
}
