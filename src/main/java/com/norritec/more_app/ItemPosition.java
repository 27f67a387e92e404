package com.norritec.more_app;

/**
 * Where a flat list position falls: the category, and the item in it (-1 for the category's own
 * header row).
 */
public class ItemPosition {
    public int categoryIndex;
    public int itemIndex;

    public ItemPosition(int categoryIndex, int itemIndex) {
        this.categoryIndex = categoryIndex;
        this.itemIndex = itemIndex;
    }
}
