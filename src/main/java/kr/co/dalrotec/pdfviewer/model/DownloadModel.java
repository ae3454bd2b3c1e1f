/*
 * Holds the same 27 fields as CatharsisListModel, in the same order and with the same types, but
 * offers no setter, so every value is fixed once the constructor returns. Each field is an int or
 * a String, which lets an instance be serialized as a whole.
 */
package kr.co.dalrotec.pdfviewer.model;

import java.io.Serializable;

public class DownloadModel implements Serializable {

    private int intSeq;
    private String strBoardID;
    private int intCategory;
    private String strCategory;
    private String strSubject1;
    private String strSubject2;
    private String strCredit1;
    private String strCredit2;
    private String strFileName;
    private String strFileCode;
    private int intFileCount;
    private int intImgCount;
    private int intRead;
    /**
     * The registration date is stored as a String, so its format is whatever the caller passed in.
     */
    private String dateRegDate;
    private String strImageLink;
    private String strFileLink;
    /**
     * This count is separate from intFileCount and intImgCount; all three are taken as given, with
     * no check that they agree.
     */
    private int intCount;

    /**
     * Ten extra text values with no meaning fixed by this class, each stored and returned as
     * given, null included.
     */
    private String strAddData1;
    private String strAddData2;
    private String strAddData3;
    private String strAddData4;
    private String strAddData5;
    private String strAddData6;
    private String strAddData7;
    private String strAddData8;
    private String strAddData9;
    private String strAddData10;

    /**
     * Parameters are matched by position only: intSeq, strBoardID, intCategory, strCategory, the
     * two subjects, the two credits, strFileName, strFileCode, intFileCount, intImgCount, intRead,
     * dateRegDate, strImageLink, strFileLink, intCount, then strAddData1 to strAddData10. Runs of
     * neighbours with the same type mean a swapped pair compiles without complaint.
     */
    public DownloadModel(int intSeq, String strBoardID, int intCategory, String strCategory,
                              String strSubject1, String strSubject2, String strCredit1, String strCredit2,
                              String strFileName, String strFileCode, int intFileCount, int intImgCount,
                              int intRead, String dateRegDate, String strImageLink, String strFileLink,
                              int intCount, String strAddData1, String strAddData2, String strAddData3,
                              String strAddData4, String strAddData5, String strAddData6, String strAddData7,
                              String strAddData8, String strAddData9, String strAddData10) {
        this.intSeq = intSeq;
        this.strBoardID = strBoardID;
        this.intCategory = intCategory;
        this.strCategory = strCategory;
        this.strSubject1 = strSubject1;
        this.strSubject2 = strSubject2;
        this.strCredit1 = strCredit1;
        this.strCredit2 = strCredit2;
        this.strFileName = strFileName;
        this.strFileCode = strFileCode;
        this.intFileCount = intFileCount;
        this.intImgCount = intImgCount;
        this.intRead = intRead;
        this.dateRegDate = dateRegDate;
        this.strImageLink = strImageLink;
        this.strFileLink = strFileLink;
        this.intCount = intCount;
        this.strAddData1 = strAddData1;
        this.strAddData2 = strAddData2;
        this.strAddData3 = strAddData3;
        this.strAddData4 = strAddData4;
        this.strAddData5 = strAddData5;
        this.strAddData6 = strAddData6;
        this.strAddData7 = strAddData7;
        this.strAddData8 = strAddData8;
        this.strAddData9 = strAddData9;
        this.strAddData10 = strAddData10;
    }

    /**
     * Every getter returns its field unchanged; ints and Strings are immutable, so callers cannot
     * alter the model through them.
     */
    public int getIntSeq() { return intSeq; }

    public String getStrBoardID() { return strBoardID; }

    public int getIntCategory() { return intCategory; }

    public String getStrCategory() { return strCategory; }

    public String getStrSubject1() { return strSubject1; }

    public String getStrSubject2() { return strSubject2; }

    public String getStrCredit1() { return strCredit1; }

    public String getStrCredit2() { return strCredit2; }

    public String getStrFileName() { return strFileName; }

    public String getStrFileCode() { return strFileCode; }

    public int getIntFileCount() { return intFileCount; }

    public int getIntImgCount() { return intImgCount; }

    /**
     * Unlike CatharsisListModel, this class offers no way to change the read value after
     * construction.
     */
    public int getIntRead() { return intRead; }

    public String getDateRegDate() { return dateRegDate; }

    public String getStrImageLink() { return strImageLink; }

    public String getStrFileLink() { return strFileLink; }

    public int getIntCount() { return intCount; }

    public String getStrAddData1() { return strAddData1; }

    public String getStrAddData2() { return strAddData2; }

    public String getStrAddData3() { return strAddData3; }

    public String getStrAddData4() { return strAddData4; }

    public String getStrAddData5() { return strAddData5; }

    public String getStrAddData6() { return strAddData6; }

    public String getStrAddData7() { return strAddData7; }

    public String getStrAddData8() { return strAddData8; }

    public String getStrAddData9() { return strAddData9; }

    public String getStrAddData10() { return strAddData10; }
}
