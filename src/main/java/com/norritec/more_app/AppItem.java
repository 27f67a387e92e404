package com.norritec.more_app;

/**
 * One app in the list: its icon, name, description and store link.
 */
public class AppItem {
    int iconId;
    String name;
    String description;
    String url;

    public AppItem(int iconId, String name, String description, String url) {
        this.iconId = iconId;
        this.name = name;
        this.description = description;
        this.url = url;
    }
}
