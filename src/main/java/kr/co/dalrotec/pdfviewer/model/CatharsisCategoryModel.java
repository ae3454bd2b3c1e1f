/*
 * Holds one category entry of a board: a number, a board ID, a category code and name, a count and
 * an image URL. The first five come from the constructor. Name, count and image URL may be
 * replaced later, while the number, board ID and category code stay fixed.
 */
package kr.co.dalrotec.pdfviewer.model;

public class CatharsisCategoryModel{

    private int intNum;
    private String strBoardID;
    private int intCategory;
    private String strCategory;
    private int intCategoryCount;
    /**
     * The constructor does not set this, so it stays null until setStrImageUrl is called.
     */
    private String strImageUrl;

    public CatharsisCategoryModel(int intNum, String strBoardID, int intCategory, String strCategory, int intCategoryCount) {
        this.intNum = intNum;
        this.strBoardID = strBoardID;
        this.intCategory = intCategory;
        this.strCategory = strCategory;
        this.intCategoryCount = intCategoryCount;
    }

    public void setStrCategory(String strCategory) { this.strCategory = strCategory; }

    public void setIntCategoryCount(int intCategoryCount) { this.intCategoryCount = intCategoryCount; }

    public void setStrImageUrl(String strImageUrl) { this.strImageUrl = strImageUrl; }

    public String getStrImageUrl() { return strImageUrl; }

    public String getStrCategory() { return strCategory; }

    public String getStrBoardID() { return strBoardID; }

    public int getIntCategory() { return intCategory; }

    public int getIntCategoryCount() { return intCategoryCount; }

    public int getIntNum() { return intNum; }
}
