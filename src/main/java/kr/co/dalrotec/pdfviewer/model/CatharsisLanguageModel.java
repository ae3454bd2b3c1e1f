/*
 * Immutable record tying a language string and a board ID to four link strings, all given once in
 * the constructor and only read afterwards.
 */
package kr.co.dalrotec.pdfviewer.model;

public class CatharsisLanguageModel {

    private String strBoardID;
    private String strLanguage;
    private String strJsonLink1;
    private String strJsonLink2;
    private String strJsonLink3;
    private String strJsonLink4;

    /**
     * The parameter order puts the language before the board ID, the reverse of the field order;
     * both are Strings, so swapped arguments compile without error.
     */
    public CatharsisLanguageModel(String strLanguage, String strBoardID, String strJsonLink1, String strJsonLink2, String strJsonLink3, String strJsonLink4) {

        this.strLanguage = strLanguage;
        this.strBoardID = strBoardID;
        this.strJsonLink1 = strJsonLink1;
        this.strJsonLink2 = strJsonLink2;
        this.strJsonLink3 = strJsonLink3;
        this.strJsonLink4 = strJsonLink4;

    }

    public String getStrBoardID() { return strBoardID; }

    public String getStrJsonLink1() { return strJsonLink1; }

    public String getStrJsonLink2() { return strJsonLink2; }

    public String getStrJsonLink3() { return strJsonLink3; }

    public String getStrJsonLink4() { return strJsonLink4; }

    public String getStrLanguage() { return strLanguage; }
}
