package com.norritec.more_app;

import java.util.ArrayList;

/**
 * A named group of apps. In the list each category takes one header row, then a row per item.
 */
public class Category {
    String name;
    ArrayList<AppItem> items = new ArrayList<AppItem>();

    public Category(String name) {
        this.name = name;
    }

    public void addItems(ArrayList<AppItem> list) {
        items.addAll(list);
    }

    public ArrayList<AppItem> getItems() {
        return items;
    }

    /**
     * Maps a flat list position to its category and item; e.g. with categories of 2 and 3 items,
     * 0 is the first header (item -1), 2 is the first category's second item and 4 the second
     * category's first item. Null past the end.
     */
    public static ItemPosition findPosition(ArrayList<Category> categories, int listPosition) {
        int first = 0;
        for (int i = 0; i < categories.size(); i++) {
            int rows = categories.get(i).items.size() + 1;
            if (listPosition < first + rows) {
                return new ItemPosition(i, listPosition - first - 1);
            }
            first += rows;
        }
        return null;
    }
}
