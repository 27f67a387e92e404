/*
 * Holds one satellite's status row and carries it across Android Parcels: number, constellation
 * name, signal strength, elevation, azimuth and a three-letter flag string. createList builds
 * these rows from parallel arrays plus three bitmasks, and looks up each name through GnssHelper.
 * Ten nested comparators order rows by number, name, strength, elevation or azimuth, each
 * ascending or descending, for sorting lists such as the one createList returns. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.norritec.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norritec.gnss.GnssHelper;

import java.util.ArrayList;
import java.util.Comparator;

public class GpsStatusData implements Parcelable {

    public int prn;
    public String name;
    public float snr;
    public float elevation;
    public float azimuth;
    /**
     * Three characters built by createList: position 0 is 'E' for ephemeris, 1 is 'A' for almanac
     * and 2 is 'U' for used in the fix, with a space wherever the bit is clear.
     */
    public String flags;

    public GpsStatusData(int prn, String name, float snr, float elevation, float azimuth, String flags){
        this.prn = prn;
        this.name = name;

        this.snr = snr;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.flags = flags;
    }

    /**
     * Empty row of zeros and empty strings, so the name comparators never meet a null name from
     * this constructor.
     */
    public GpsStatusData(){
        prn = 0;
        name = "";
        snr = 0;
        elevation = 0;
        azimuth = 0;
        flags = "";
    }

    @Override
    public int describeContents(){
        // Zero means no file descriptors are carried in the written data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeInt(prn);
        dest.writeString(name);
        dest.writeFloat(snr);
        dest.writeFloat(elevation);
        dest.writeFloat(azimuth);
        // The parameter named flags hides the field, so this.flags is needed to write the field
        // rather than the Parcel write flags.
        dest.writeString(this.flags);
    }

    /**
     * Android calls createFromParcel to rebuild a row written by writeToParcel; newArray gives a
     * GpsStatusData array for typed array reads.
     */
    public static final Parcelable.Creator<GpsStatusData> CREATOR = new Parcelable.Creator() {
        public GpsStatusData createFromParcel(Parcel in) {
            return new GpsStatusData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new GpsStatusData[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel writes: int, string, three floats, string.
     * Changing one side without the other shifts every later field.
     */
    public GpsStatusData(Parcel in) {
        prn = in.readInt();
        name = in.readString();
        snr = in.readFloat();
        elevation = in.readFloat();
        azimuth = in.readFloat();
        flags = in.readString();
    }

    /**
     * The comparators use the raw Comparator type, and compare casts both arguments, so passing
     * anything but GpsStatusData throws ClassCastException.
     */
    public static class PrnDescComparator implements Comparator {
        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            // Negates the ascending result: prn 5 against 12 gives -(-1) = 1, which places 12
            // before 5.
            return -(obj1.prn > obj2.prn ? 1 : (obj1.prn == obj2.prn ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class PrnAscComparator implements Comparator {

        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            return (obj1.prn > obj2.prn ? 1 : (obj1.prn == obj2.prn ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class NameDescComparator implements Comparator {
        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            // Case is ignored, so "Gps" and "GPS" compare equal; a null name on the first argument
            // throws NullPointerException.
            return -obj1.name.compareToIgnoreCase(obj2.name);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class NameAscComparator implements Comparator {

        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            return obj1.name.compareToIgnoreCase(obj2.name);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class SnrDescComparator implements Comparator {
        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            // Floats are compared with > and ==, then the sign is flipped so the stronger signal
            // sorts first.
            return -(obj1.snr > obj2.snr ? 1 : (obj1.snr == obj2.snr ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class SnrAscComparator implements Comparator {

        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            return (obj1.snr > obj2.snr ? 1 : (obj1.snr == obj2.snr ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class ElevationDescComparator implements Comparator {
        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            return -(obj1.elevation > obj2.elevation ? 1 : (obj1.elevation == obj2.elevation ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class ElevationAscComparator implements Comparator {

        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            return (obj1.elevation > obj2.elevation ? 1 : (obj1.elevation == obj2.elevation ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class AzimuthDescComparator implements Comparator {
        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            return -(obj1.azimuth > obj2.azimuth ? 1 : (obj1.azimuth == obj2.azimuth ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    public static class AzimuthAscComparator implements Comparator {

        public int compareItems(GpsStatusData obj1, GpsStatusData obj2) {
            return (obj1.azimuth > obj2.azimuth ? 1 : (obj1.azimuth == obj2.azimuth ? 0 : -1));
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((GpsStatusData)o1, (GpsStatusData)o2);
        }
    }

    /**
     * Generates a list of GpsStatusData objects from per-satellite arrays and bitmasks.
     *
     * @param numSats      the number of satellites in view
     * @param satsEph      bitmask of the satellites with ephemeris data
     * @param satsAlm      bitmask of the satellites with almanac data
     * @param satsFix      bitmask of the satellites used to calculate the fix
     * @param prn          array of the satellite PRNs
     * @param sr           array of the satellite SNRs
     * @param se           array of the satellite Elevations
     * @param sa           array of the satellite Azimuths
     * @return             ArrayList of the converted data
     */
    public static ArrayList<GpsStatusData> createList(int numSats, int satsEph, int satsAlm, int satsFix,
                                                      int[] prn, float[] sr, float[] se, float[] sa) {
        boolean hasEph, hasAlm, hasFix;
        ArrayList<GpsStatusData> statusList = new ArrayList<>();
        // numSats sets how many entries are read, so prn, sr, se and sa must each hold at least
        // numSats values or ArrayIndexOutOfBoundsException is thrown. Zero or a negative count
        // gives an empty list.
        for (int i = 0; i < numSats; i++) {
            // Bit prn-1 of each mask marks that satellite: for prn 3 the test is mask & (1 << 2),
            // that is mask & 4. Java keeps only the low five bits of an int shift count, so only
            // prn values 1 to 32 map to distinct bits.
            hasEph = ((satsEph & (1 << (prn[i]-1))) != 0);
            hasAlm = ((satsAlm & (1 << (prn[i]-1))) != 0);
            hasFix = ((satsFix & (1 << (prn[i]-1))) != 0);

            // With the ephemeris and fix bits set and the almanac bit clear, this gives "E U"; the
            // string is always three characters.
            char satFlags[] = { hasEph ? 'E' : ' ', hasAlm ? 'A' : ' ', hasFix ? 'U' : ' ' };
            String satFlagsStr = new String(satFlags);
            // Index i ties together the PRN, SNR, elevation and azimuth of one satellite. The
            // output keeps the input order and is not sorted.
            GpsStatusData pl = new GpsStatusData(prn[i],
                    GnssHelper.getConstellationName(prn[i]), sr[i],
                    se[i], sa[i], satFlagsStr
            );
            statusList.add(pl);
        }
        return statusList;
    }
}
