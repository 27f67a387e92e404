/*
 * Holds a latitude and a longitude as two ints and passes them through Android Parcels, written
 * and read back in the order lat, then lng.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MyLatLng implements Parcelable {
    public int lat;
    public int lng;

    public MyLatLng(int lat, int lng){
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
        out.writeInt(lat);
        out.writeInt(lng);

    }

    public static final Parcelable.Creator<MyLatLng> CREATOR = new Parcelable.Creator() {
        public MyLatLng createFromParcel(Parcel in) {
            return new MyLatLng(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new MyLatLng[size];
        }
    };

    /**
     * Must read the two ints in the same order writeToParcel writes them, or lat and lng swap.
     */
    public MyLatLng(Parcel in) {
        lat = in.readInt();
        lng = in.readInt();
    }
}
