package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

//Simple class to store single line of NMEA data in memory for processing
public class CutSentenceData implements Parcelable {
    public long id;
    public String text;

    /**
     * An id of -1 and empty text mark a sentence that was not read from the database.
     */
    public CutSentenceData(){
        id = -1;
        text = "";
    }

    //Parcelable functions
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in this same order: id, then text.
        dest.writeLong(id);
        dest.writeString(text);
    }

    //Member data has to be declared "public static final" and name "CREATOR"
    public static final Parcelable.Creator<CutSentenceData> CREATOR = new Parcelable.Creator<CutSentenceData>() {
        @Override
        public CutSentenceData createFromParcel(Parcel parcel) {
            return new CutSentenceData(parcel);
        }

        @Override
        public CutSentenceData[] newArray(int size) {
            return new CutSentenceData[size];
        }
    };

    //Constructor
    public CutSentenceData(Parcel in) {
        id = in.readLong();
        text = in.readString();
    }
}
