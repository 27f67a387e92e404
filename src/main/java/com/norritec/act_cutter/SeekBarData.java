/*
 * Holds a time span in epoch milliseconds and a selected part of it, given as start and end
 * percentages. startMillis and endMillis turn the percentages into times. The four text methods
 * format those times as a date or a clock time in the default time zone, or give "---" when a time
 * is 0, as it is after reset(). The fields are written to and read from a Parcel in the same
 * order.
 */
package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class SeekBarData implements Parcelable {
    long rangeStart;
    long rangeEnd;
    float startPercent;
    float endPercent;

    public SeekBarData(){
        reset();
    }

    public void reset(){
        rangeStart = 0;
        rangeEnd = 0;
        startPercent = 0;
        endPercent = 100;
    }

    /**
     * A new span always resets the selection to the whole span, 0 to 100 percent.
     */
    public void setTimeRange(long start_ms, long end_ms){
        rangeStart = start_ms;
        rangeEnd = end_ms;
        startPercent = 0;
        endPercent = 100;
    }

    /**
     * Values are stored as given; one outside 0 to 100 maps to a time outside the span.
     */
    public void setPercentRange(float start, float end){
        startPercent = start;
        endPercent = end;
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rangeStart);
        dest.writeLong(rangeEnd);
        dest.writeFloat(startPercent);
        dest.writeFloat(endPercent);
    }

    //Member data has to be declared "public static final" and name "CREATOR"
    public static final Parcelable.Creator<SeekBarData> CREATOR = new Parcelable.Creator<SeekBarData>() {
        @Override
        public SeekBarData createFromParcel(Parcel parcel) {
            return new SeekBarData(parcel);
        }

        @Override
        public SeekBarData[] newArray(int size) {
            return new SeekBarData[size];
        }
    };

    //Constructor
    public SeekBarData(Parcel in) {
        rangeStart = in.readLong();
        rangeEnd = in.readLong();
        startPercent = in.readFloat();
        endPercent = in.readFloat();
    }


    public String startDateText(){
        long start_ms = startMillis();
        if(start_ms==0){
            return  "---";
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return  df.format(start_ms);
    }

    public String startTimeText(){
        long start_ms = startMillis();
        if(start_ms==0){
            return  "---";
        }
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return  df.format(start_ms);
    }

    public String endDateText(){
        long end_ms = endMillis();
        if(end_ms==0){
            return  "---";
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return  df.format(end_ms);
    }

    public String endTimeText(){
        long end_ms = endMillis();
        if(end_ms==0){
            return  "---";
        }
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return  df.format(end_ms);
    }



    public long startMillis(){
        long m; // time in milliseconds
        long range_ms = rangeEnd - rangeStart;

        // Exactly 0 and 100 return the span ends directly; in between, the time is the start plus
        // that share of the span. For example, a span of 1000 to 3000 at 25 percent gives 2000 *
        // 0.25 + 1000 = 1500.
        if(startPercent==0) {
            m = rangeStart;
        } else if(startPercent==100){
            m = rangeEnd ;
        } else {
            m = (long)((range_ms) * (startPercent / 100) )+ rangeStart;
        }
        return m;
    }

    public long endMillis(){
        long m; // time in milliseconds
        long range_ms = rangeEnd - rangeStart;

        // Same mapping as startMillis, applied to endPercent.
        if(endPercent==0) {
            m = rangeStart;
        } else if(endPercent==100){
            m = rangeEnd ;
        } else {
            m = (long)((range_ms) * (endPercent / 100) )+ rangeStart;
        }
        return m;
    }
}
