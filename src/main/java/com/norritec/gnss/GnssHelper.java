/*
 * Static GNSS helpers: one maps a satellite id to a constellation label, and the other reports
 * whether the device has a rotation-vector sensor.
 */
package com.norritec.gnss;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class GnssHelper {

    /** Return constellation name from satellite id */
    public static String getConstellationName(int id) {
        // Ids 65–96 give "GL", 193–200 give "QZSS" and 201–235 give "BD". Every other id falls
        // back to "GPS", so 70 gives "GL" and 236 gives "GPS".
        if (id >= 65 && id <= 96) {
            return "GL";
        } else if (id >= 193 && id <= 200) {
            return "QZSS";
        } else if (id >= 201 && id <= 235) {
            return "BD";
        } else
            return "GPS";
    }

    /** Rotation vector sensor check, requires API level >= 9 */
    public static boolean isRotationVectorAvailable(Context context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Sensor.TYPE_ROTATION_VECTOR exists from API 9, so older devices report false without
        // querying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }


}
