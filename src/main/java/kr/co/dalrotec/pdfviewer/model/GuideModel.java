/*
 * Bundles an int image value with a title and content text. The three fields are public, so
 * callers may read or overwrite them directly as well as through the getters.
 */
package kr.co.dalrotec.pdfviewer.model;

public class GuideModel {

    public int imageDrawable;
    public String strContent;
    public String strTitle;

    public GuideModel(int imageDrawable, String strTitle, String strContent){
        this.imageDrawable = imageDrawable;
        this.strTitle = strTitle;
        this.strContent = strContent;
    }

    public int getImageDrawable() { return imageDrawable; }

    public String getStrContent() { return strContent; }

    public String getStrTitle() { return strTitle; }
}
