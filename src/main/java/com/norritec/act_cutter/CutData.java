/*
 * Holds one cut of an imported sentence table: the ids of its first and last sentence, the
 * epoch-millisecond time it starts at, two mode values, and firstId. It is Parcelable so cuts can
 * travel in Bundles and Intents, and copy() builds a separate object field by field.
 */
package com.norritec.act_cutter;

import android.os.Parcel;
import android.os.Parcelable;

public class CutData implements Parcelable {
    public long firstId;



    public long startId;
    public long endId;
    public long startTime;
    public int startMode;
    public int endMode;


    /**
     * Starting value for both mode fields until a parsed sentence supplies one.
     */
    public static int UNSET_VALUE = 200000000;

    public CutData() {
        // An id of -1 means no sentence is assigned yet; an end cut whose endId stays -1 makes a
        // save run to the end of the table.
        firstId = -1;


        startId = -1;
        endId = -1;
        startTime = 0;

        startMode = UNSET_VALUE;
        endMode = UNSET_VALUE;
    }

    //Member data has to be declared "public static final" and name "CREATOR"
    public static final Parcelable.Creator<CutData> CREATOR = new Parcelable.Creator<CutData>() {
        @Override
        public CutData createFromParcel(Parcel parcel) {
            return new CutData(parcel);
        }

        @Override
        public CutData[] newArray(int size) {
            return new CutData[size];
        }
    };

    public CutData copy(){
        CutData c = new CutData();
        c.firstId = this.firstId;


        c.startId = this.startId;
        c.endId = this.endId;
        c.startTime = this.startTime;

        c.startMode = this.startMode;
        c.endMode = this.endMode;
        return  c;
    }

    // parcelable functions
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, because a Parcel is read
        // back by position.
        dest.writeLong(firstId);


        dest.writeLong(startId);
        dest.writeLong(endId);
        dest.writeLong(startTime);

        dest.writeInt(startMode);
        dest.writeInt(endMode);
    }


    // Constructor
    public CutData(Parcel in) {
        firstId = in.readLong();


        startId = in.readLong();
        endId = in.readLong();
        startTime = in.readLong();

        startMode = in.readInt();
        endMode = in.readInt();
    }


}
