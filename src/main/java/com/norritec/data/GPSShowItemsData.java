/*
 * Holds display settings for a GPS screen: three line-visibility switches and six item ids. They
 * are stored in the private SharedPreferences file "pref" and can be passed between components as
 * a Parcelable. loadPreferences fills both arrays, using fixed defaults for missing keys, and
 * savePreferences writes them back. The key lists index the arrays directly, so the sizes 3 and 6
 * must not change.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class GPSShowItemsData implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The Parcel constructor reads the int array and then the boolean array, matching this
        // order.
        out.writeIntArray(itemIds);
        out.writeBooleanArray(lineVisible);
    }

    public GPSShowItemsData() {
    }

    public GPSShowItemsData(Parcel inParcel) {
        itemIds = inParcel.createIntArray();
        lineVisible = inParcel.createBooleanArray();
    }

    public static final Parcelable.Creator<GPSShowItemsData> CREATOR = new Creator() {
        @Override
        public GPSShowItemsData[] newArray(int size) {
            return new GPSShowItemsData[size];
        }

        @Override
        public GPSShowItemsData createFromParcel(Parcel source) {
            return new GPSShowItemsData(source);
        }
    };


    /**
     * Index i is stored under the key "Line" + (i + 1), and itemIds[i] under "GPSItem" + (i + 1).
     */
    public boolean[]    lineVisible=new boolean[3];
    public int []       itemIds=new int[6];

    public void loadPreferences(Context ctx)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sh=ctx.getSharedPreferences("pref",0);
        lineVisible[0]=sh.getBoolean("Line1",true);
        lineVisible[1]=sh.getBoolean("Line2",true);
        lineVisible[2]=sh.getBoolean("Line3",false);

        itemIds[0]=sh.getInt("GPSItem1",5);
        itemIds[1]=sh.getInt("GPSItem2",1);
        itemIds[2]=sh.getInt("GPSItem3",0);
        itemIds[3]=sh.getInt("GPSItem4",8);
        itemIds[4]=sh.getInt("GPSItem5",2);
        itemIds[5]=sh.getInt("GPSItem6",7);
    }

    public void savePreferences(Context ctx)
    {
        SharedPreferences sh=ctx.getSharedPreferences("pref",0);
        // commit writes synchronously; its success result is not used here.
        sh.edit()
                .putBoolean("Line1",lineVisible[0])
                .putBoolean("Line2",lineVisible[1])
                .putBoolean("Line3",lineVisible[2])
                .putInt("GPSItem1",itemIds[0])
                .putInt("GPSItem2",itemIds[1])
                .putInt("GPSItem3",itemIds[2])
                .putInt("GPSItem4",itemIds[3])
                .putInt("GPSItem5",itemIds[4])
                .putInt("GPSItem6",itemIds[5])
                .commit();
    }

}
