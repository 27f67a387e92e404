package com.norritec.imagecache;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps by url, shared by the loader's threads. A null bitmap (a file that did not decode) is
 * kept as null, so get returns null for it as for a url never loaded.
 */
public class MemoryCache {
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
