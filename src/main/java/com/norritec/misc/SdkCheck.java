package com.norritec.misc;

import android.os.Build;

public class SdkCheck {
    /**
     * Dangerous permissions are asked for at run time from API 23 (M) on.
     */
    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
