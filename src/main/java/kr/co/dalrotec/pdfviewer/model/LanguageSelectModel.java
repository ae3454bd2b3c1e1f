/*
 * Describes one language choice: a title, a device language string, an int image value and a
 * Korean-language string, all set through the constructor.
 */
package kr.co.dalrotec.pdfviewer.model;

public class LanguageSelectModel {

    /**
     * The first two fields are public and can be reassigned from outside, while intDrawable and
     * strKoreanLanguage are private and fixed after construction.
     */
    public String strTitle;
    public String strDeviceLanguage;
    private int intDrawable;
    private String strKoreanLanguage;

    public LanguageSelectModel(String strTitle, String strDeviceLanguage, int intDrawable, String strKoreanLanguage){
        this.strTitle = strTitle;
        this.strDeviceLanguage = strDeviceLanguage;
        this.intDrawable = intDrawable;
        this.strKoreanLanguage = strKoreanLanguage;
    }

    public int getIntDrawable() { return intDrawable; }

    public String getStrDeviceLanguage() { return strDeviceLanguage; }

    public String getStrTitle() { return strTitle; }

    public String getStrKoreanLanguage() { return strKoreanLanguage; }
}
