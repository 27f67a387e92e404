/*
 * Holds one decoded NMEA fix, with date, time, position, altitude, speed, course and precision
 * values, and turns position, altitude and speed into display strings. Each format method asks the
 * application object, reached through the stored Context, for the chosen coordinate format or unit
 * system. Coordinates are kept as integer degrees times 10^7 and divided by 10,000,000.0 before
 * formatting.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.nmeapaserpro.Myapp;
import com.norritec.nmeapaserpro.R;

public class NMEAData implements Parcelable {

    public enum Axis {
        LAT,
        LNG
    }

    /**
     * Not written to the Parcel, so only the Context constructor sets it. An instance rebuilt from
     * a Parcel has a null context, and its format methods throw NullPointerException when they
     * dereference it.
     */
    Context context;

    public int flags;
    public int year;

    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public int longitude;       // Longitude * 10^7
    public int latitude;        // Latitude * 10^7

    public int altitude;        // metres
    public int fixQuality;

    public float speedKnots;
    public int satellites;

    public float course;
    public float hdop;
    public float pdop;
    public int  fixType;

    public int status;

    public int diff;

    public String formatLatitude() {
        String strLatLong = "";
        // 0: decimal degrees, 1: degrees and decimal minutes, otherwise degrees/minutes/seconds
        int format = ((Myapp)context.getApplicationContext()).getLatLngFormat().ordinal();
        // latitude 515125000 gives 51.5125: format 0 prints "51.512500", format 1 prints
        // "51°30.750'N" and any other format prints "51°30'45.00"N". String.format uses the
        // default locale, so the decimal separator may be a comma.
        if (format == 0) {
            strLatLong = String.format("%.6f", latitude / 10000000.0);
        } else if (format == 1) {
            strLatLong = formatDegreesMinutes(latitude / 10000000.0, Axis.LAT);
        } else {
            strLatLong = formatDegreesMinutesSeconds(latitude / 10000000.0, Axis.LAT);
        }
        return strLatLong;
    }

    public String formatLongitude() {
        String strLatLong = "";
        // 0: decimal degrees, 1: degrees and decimal minutes, otherwise degrees/minutes/seconds
        int format = ((Myapp)context.getApplicationContext()).getLatLngFormat().ordinal();
        if (format == 0) {
            strLatLong = String.format("%.6f", longitude / 10000000.0);
        } else if (format == 1) {
            strLatLong = formatDegreesMinutes(longitude / 10000000.0, Axis.LNG);
        } else {
            strLatLong = formatDegreesMinutesSeconds(longitude / 10000000.0, Axis.LNG);
        }
        return strLatLong;
    }

    public String formatAltitude(boolean showUnit) {
        String strAltitude = "";
        // altitude is in meters, hence:
        // 1 m = 1 m
        // 1 m = 3.28084 ft
        double[] factor = {
                1.0,        // metric
                3.28084,    // imperial
                3.28084     // nautical
        };
        int unitId = R.string.METER;
        int type = 0;
        // Any unit system other than METRIC shows feet: 100 m prints "328.1" followed by the FEET
        // string when showUnit is set.
        if (((Myapp)context.getApplicationContext()).getUnitSystem() == Myapp.UnitSystem.METRIC) {
            unitId = R.string.METER;
            type = 0;
        } else {
            unitId = R.string.FEET;
            type = 1;
        }
        if (showUnit) {
            strAltitude = String.format("%.1f %s",
                    altitude * factor[type], context.getString(unitId));
        } else {
            strAltitude = String.format("%.1f", altitude * factor[type]);
        }
        return strAltitude;
    }

    public String formatSpeed(boolean showUnit) {
        String strSpeed = "";
        // 1 kn = 1.852 km/h
        // factors convert km/h to the selected unit
        double[] factor = {
                1.0,            // metric
                0.621371,       // imperial
                0.539956803     // nautical
        };
        // Speed arrives in knots and is converted to km/h before being scaled by factor[type]. 10
        // kn is 18.52 km/h, printed "18.5" metric, "11.5" imperial and "10.0" nautical.
        double speedKilometersPerHour = speedKnots * 1.852;
        int type = 0;
        String strUnit;
        Myapp.UnitSystem unitSystem = ((Myapp)context.getApplicationContext()).getUnitSystem();
        if (unitSystem == Myapp.UnitSystem.METRIC) {
            strUnit = context.getString(R.string.KM) + "/" + context.getString(R.string.HOUR);
            type = 0;
        } else if (unitSystem == Myapp.UnitSystem.IMPERIAL) {
            strUnit = context.getString(R.string.MILE) + "/" + context.getString(R.string.HOUR);
            type = 1;
        } else {
            strUnit = context.getString(R.string.NAUTICAL_SPEED);
            type = 2;
        }
        if (showUnit) {
            strSpeed = String.format("%.1f %s",
                    factor[type] * speedKilometersPerHour,
                    strUnit);
        } else {
            strSpeed = String.format("%.1f", factor[type] * speedKilometersPerHour);
        }
        return strSpeed;
    }

    private String formatDegreesMinutesSeconds(double decimalLatLong, Axis axis) {
        double absolute = Math.abs(decimalLatLong);
        // Works on the absolute value and uses the sign only for the letter. -33.2625 gives deg
        // 33, then 0.2625 × 3600 = 945 s, min 15, remainder 45, printed as "33°15'45.00"S".
        double remainder = absolute - (int)absolute;
        int deg = Math.abs((int)absolute);
        double seconds = remainder * 3600;
        int min = (int)(seconds / 60);
        remainder = seconds - min * 60;
        String direction = "";
        if (axis == Axis.LNG) {
            // Only a strictly positive value gets N or E; exactly zero gets S or W.
            direction = (decimalLatLong > 0) ? "E" : "W";
        } else {
            direction = (decimalLatLong > 0) ? "N" : "S";
        }
        return String.format("%d°%d'%.2f\"%s", deg, min, remainder, direction);
    }

    private String formatDegreesMinutes(double decimalLatLong, Axis axis) {
        double absolute = Math.abs(decimalLatLong);
        double remainder = absolute - (int) absolute;
        int deg = Math.abs((int) absolute);
        // The fraction of a degree times 60 gives decimal minutes, so 0.75° becomes 45.000'.
        remainder *= 60;
        String direction = "";
        if (axis == Axis.LNG) {
            direction = (decimalLatLong > 0) ? "E" : "W";
        } else {
            direction = (decimalLatLong > 0) ? "N" : "S";
        }
        return String.format("%d°%.3f'%s", deg, remainder, direction);
    }

    public NMEAData(Context context) {
        this.context = context;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        // The parameter named flags hides the field, hence this.flags.
        out.writeInt(this.flags);
        out.writeInt(year);
        out.writeInt(month);
        out.writeInt(day);
        out.writeInt(hour);
        out.writeInt(minute);
        out.writeInt(second);
        out.writeInt(longitude);
        out.writeInt(latitude);
        out.writeInt(altitude);
        out.writeInt(fixQuality);
        out.writeFloat(speedKnots);
        out.writeInt(satellites);
        out.writeFloat(course);
        out.writeFloat(hdop);
        out.writeFloat(pdop);
        out.writeInt(fixType);
        out.writeInt(status);
        out.writeInt(diff);
    }

    public static final Parcelable.Creator<NMEAData> CREATOR = new Parcelable.Creator() {
        public NMEAData createFromParcel(Parcel in) {
            return new NMEAData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new NMEAData[size];
        }
    };

    /**
     * Reads the 19 values in the same order writeToParcel writes them and leaves context null.
     */
    public NMEAData(Parcel in) {
        flags = in.readInt();
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
        second = in.readInt();
        longitude = in.readInt();
        latitude = in.readInt();
        altitude = in.readInt();
        fixQuality = in.readInt();
        speedKnots = in.readFloat();
        satellites = in.readInt();
        course = in.readFloat();
        hdop = in.readFloat();
        pdop = in.readFloat();
        fixType = in.readInt();
        status = in.readInt();
        diff = in.readInt();
    }

}
