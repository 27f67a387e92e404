package com.norritec.fm;

import com.norritec.nmeapaserpro.R;

/**
 * The resources of the file pickers, by kind.
 */
public class ResourceIds {
    public static class StringIds {
        public static final int fm_OK = R.string.fm_OK;
        public static final int fm_ITEMS = R.string.fm_ITEMS;
    }

    public static class LayoutIds {
        public static final int fm_listfile_detail = R.layout.fm_listfile_detail;
        public static final int fm_activity = R.layout.fm_activity;
    }

    public static class ViewIds {
        public static final int tv_filename2 = R.id.tv_filename2;
        public static final int tv_filedate = R.id.tv_filedate;
        public static final int imageView1 = R.id.imageView1;
        public static final int tv_path = R.id.tv_path;
        public static final int lv_files = R.id.lv_files;
        public static final int et_filename = R.id.et_filename;
        public static final int btn_save = R.id.btn_save;
    }

    public static class PicIds {
        public static final int fm_csv = R.drawable.fm_csv;
        public static final int fm_db = R.drawable.fm_db;
        public static final int fm_file_unknown = R.drawable.fm_file_unknown;
        public static final int fm_folder = R.drawable.fm_folder;
        public static final int fm_gpx = R.drawable.fm_gpx;
        public static final int fm_json = R.drawable.fm_json;
        public static final int fm_kml = R.drawable.fm_kml;
        public static final int fm_movie = R.drawable.fm_movie;
        public static final int fm_music = R.drawable.fm_music;
        public static final int fm_nmea = R.drawable.fm_nmea;
        public static final int fm_pdf = R.drawable.fm_pdf;
        public static final int fm_picture = R.drawable.fm_picture;
        public static final int fm_tsv = R.drawable.fm_tsv;
        public static final int fm_txt = R.drawable.fm_txt;
        public static final int fm_zip = R.drawable.fm_zip;
        public static final int pic48 = R.drawable.pic48;
    }
}
