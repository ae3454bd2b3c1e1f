/*
 * Holds one downloadable item: a number, a board ID, a file code and name, an image link and a
 * size. All are set once in the constructor and only read later, and every field is an int or a
 * String, so an instance can be serialized as a whole.
 */
package kr.co.dalrotec.pdfviewer.model;

import java.io.Serializable;

public class DownloadContentsModel implements Serializable {

    private int intNum;
    private String strBoardID;
    private String strFileCode;
    private String strFileName;
    private String strImageLink;
    /**
     * Held and returned as a String, so callers get text rather than a number.
     */
    private String intFileSize;

    public DownloadContentsModel(int intNum, String strBoardID, String strFileCode, String strFileName, String strImageLink, String intFileSize) {
        this.intNum = intNum;
        this.strBoardID = strBoardID;
        this.strFileCode = strFileCode;
        this.strFileName = strFileName;
        this.strImageLink = strImageLink;
        this.intFileSize = intFileSize;
    }

    public String getStrBoardID() { return strBoardID; }

    public String getStrImageLink() { return strImageLink; }

    public String getStrFileName() { return strFileName; }

    public String getStrFileCode() { return strFileCode; }

    public String getIntFileSize() { return intFileSize; }

    public int getIntNum() { return intNum; }
}
