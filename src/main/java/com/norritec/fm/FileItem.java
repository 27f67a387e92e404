package com.norritec.fm;

import java.text.SimpleDateFormat;

/**
 * One row of the file list: a folder with its item count, or a file with its size.
 */
public class FileItem {
    public String filename;
    public boolean isDirectory;
    public int itemCount;
    long lastModified;
    long size;

    public FileItem(String filename, boolean isDirectory, int itemCount, long lastModified, long size) {
        this.filename = filename;
        this.isDirectory = isDirectory;
        this.itemCount = itemCount;
        this.lastModified = lastModified;
        this.size = size;
    }

    public String getDateText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(lastModified);
    }

    /**
     * e.g. 532 B, 1.5 KB, 2.0 MB
     */
    public String getSizeText() {
        if (size < 1024) return size + " B";
        if (size < 1024 * 1024) return String.format("%.1f KB", size / 1024.0);
        return String.format("%.1f MB", size / (1024.0 * 1024.0));
    }
}
