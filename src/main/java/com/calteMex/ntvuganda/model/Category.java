/*
 * Mutable data holder for a category: its name, numeric ID, major-category ID and creation time
 * stored as a long.
 */
package com.calteMex.ntvuganda.model;

public class Category {
    /**
     * Public, so it can be set directly as well as through setCategoryName.
     */
    public String categoryName;
    private int _ID;
    private int majorCategoryID;
    private long dateCreated;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    public int get_ID() {
        return _ID;
    }

    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public int getMajorCategoryID() {
        return majorCategoryID;
    }

    public void setMajorCategoryID(int majorCategoryID) {
        this.majorCategoryID = majorCategoryID;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Category(String categoryName, int _ID, int majorCategoryID, long dateCreated) {
        this.categoryName = categoryName;
        this._ID = _ID;
        this.majorCategoryID = majorCategoryID;
        this.dateCreated = dateCreated;
    }

    /**
     * Leaves the name null and the numbers zero until the setters fill them in.
     */
    public Category(){

    }
}
