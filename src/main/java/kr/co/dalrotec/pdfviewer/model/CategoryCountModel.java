/*
 * Pairs a category number with a running tally that starts at the constructor's value and grows by
 * one on each call to setIntCategoryCount.
 */
package kr.co.dalrotec.pdfviewer.model;

public class CategoryCountModel {

    private int intCategory;
    private int intCategoryCount;

    public CategoryCountModel(int intCategory, int intCategoryCount) {
        this.intCategory = intCategory;
        this.intCategoryCount = intCategoryCount;
    }

    public int getIntCategory() { return intCategory; }

    public int getIntCategoryCount() { return intCategoryCount; }

    public void setIntCategoryCount() { this.intCategoryCount++; }
}
