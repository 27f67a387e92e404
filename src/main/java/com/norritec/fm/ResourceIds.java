package com.norritec.fm;

import com.norritec.nmeapaserpro.R;

/**
 * The resources of the file pickers, by kind.
 */
public class ResourceIds {
    public static class StringIds {
        public static final int fm_OK = R.string.fm_OK;
    }
}
