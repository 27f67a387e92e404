/*
 * Describes one logging session and carries it through Android Parcels: a start time used as its
 * id, a timestamp formatted for file names and display, a file name and a logging flag.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SummaryData implements Parcelable {
    public static String filePrefix = "nmea";
    public long startTime;
    public long timestamp;
    public String fileName;
    public boolean logging;

    public SummaryData(){
        startTime = 0;
        timestamp = 0;
        fileName = "";
        logging = false;
    }

    /**
     * Formats timestamp, in milliseconds since the epoch and the default time zone, as 14 digits
     * from year through seconds. Each call builds its own SimpleDateFormat, since that class is
     * not thread-safe to share.
     */
    public String compactTimestamp(){
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(timestamp);
    }

    public String displayTime(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return df.format(timestamp);
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeLong(startTime);
        out.writeLong(timestamp);
        out.writeString(fileName);
        // logging travels as the int 1 or 0, and the Parcel constructor turns only 1 back into
        // true.
        out.writeInt(logging? 1: 0);
    }

    public static final Parcelable.Creator<SummaryData> CREATOR = new Parcelable.Creator() {
        public SummaryData createFromParcel(Parcel in) {
            return new SummaryData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new SummaryData[size];
        }
    };

    /**
     * Reads long, long, string, int in the order writeToParcel writes them. The static filePrefix
     * is not parceled.
     */
    public SummaryData(Parcel in) {
        startTime = in.readLong();
        timestamp = in.readLong();
        fileName = in.readString();
        logging = (1 == in.readInt());
    }

    /**
     * Prints startTime as the id and logging as 1 or 0, with the date formatted by displayTime.
     */
    public String describe(){
        return String.format(Locale.getDefault(), "id=%d, date=%s, logging=%d",
                startTime, displayTime(), logging? 1 :0);
    }
}
