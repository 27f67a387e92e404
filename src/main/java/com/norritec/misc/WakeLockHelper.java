package com.norritec.misc;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper {
    /**
     * Keeps the CPU running while logging: returns wakeLock, or a new partial one when it is
     * null, held.
     */
    public static PowerManager.WakeLock acquireWakeLock(Context ctx, PowerManager.WakeLock wakeLock) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nmea:log");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        return wakeLock;
    }
}
