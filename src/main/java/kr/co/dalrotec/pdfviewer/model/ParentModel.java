package kr.co.dalrotec.pdfviewer.model;

/**
 * One group of the side menu: its icon and title. The menu's map uses these objects themselves as
 * keys, so equals and hashCode stay the identity ones of Object.
 */
public class ParentModel {

    private int imageResource;
    private String title;

    public ParentModel(int imageResource, String title) {
        this.imageResource = imageResource;
        this.title = title;
    }

    public int getImageResource() { return imageResource; }

    public String getTitle() { return title; }
}
