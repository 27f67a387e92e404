/*
 * Pairs the start and end cuts of a span; the save task skips every sentence id from start.startId
 * through end.endId. Both cuts are written as nested Parcelables and read back in the same order
 * using CutData's class loader.
 */
package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

public class CutRangeData implements Parcelable {
    public CutData start;
    public CutData end;

    //Member data has to be declared "public static final" and name "CREATOR"
    public static final Parcelable.Creator<CutRangeData> CREATOR = new Parcelable.Creator<CutRangeData>() {
        @Override
        public CutRangeData createFromParcel(Parcel parcel) {
            return new CutRangeData(parcel);
        }

        @Override
        public CutRangeData[] newArray(int size) {
            return new CutRangeData[size];
        }
    };

    public CutRangeData(CutData s, CutData e) {
        start = s;
        end = e;
    }

    // parcelable functions
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(start, flags);
        dest.writeParcelable(end, flags);
    }


    // Constructor
    public CutRangeData(Parcel in) {
        start = in.readParcelable(CutData.class.getClassLoader());
        end = in.readParcelable(CutData.class.getClassLoader());
    }


}
