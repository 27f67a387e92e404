package com.norritec.activity;

public class LoadCallbacks {
    public interface LoadListener {
        /**
         * A file was loaded into the database: its path and the number of sentences stored.
         */
        void onLoaded(String filepath, int total_sentences);
    }
}
