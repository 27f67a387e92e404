/*
 * Decodes one NMEA sentence into a new NMEAData record. The sentence is trimmed when it is set.
 * decode first checks its XOR checksum, then reads the three-letter type after the talker prefix
 * and hands off to a parser for that type. Each parser fills fields through small helpers that set
 * or clear a bit in flags for each field. Only the sentence text and the checked flag travel
 * through a Parcel, so an instance rebuilt from a Parcel has a null context, and every NMEAData it
 * decodes receives that null.
 */
package com.norritec.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.misc.Utils;

public class CNMEA implements Parcelable {

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        out.writeString(sentence);
        // The Parcel constructor reads the string first and then this int, so the write order here
        // and the read order there must stay matched.
        out.writeInt((checked == true) ? 1 : 0);
    }

    /**
     * These are minimum field counts after '*' is turned into ',', so the checksum counts as one
     * extra field; each parser rejects a shorter split with status -1.
     */
    final int minFieldsGga = 16;
    final int minFieldsRmc = 13;
    final int minFieldsGsa = 19;
    final int minFieldsVtg = 10;
    /**
     * Sentinel returned on parse failure by the latitude, longitude, HDOP and PDOP helpers, so a
     * field that reads exactly 200.0 is also treated as unparsed there.
     */
    final float defaultValue = 200.0f;
    /**
     * Only the Parcel path assigns this; the Context constructors leave it at false.
     */
    boolean checked;
    String sentence;
    /**
     * Passed to every NMEAData that decode builds; the Parcel constructor leaves it null.
     */
    Context context;

    public CNMEA(Context ctx, String sNMEA)
    {
        // trim strips surrounding whitespace, including a trailing CR/LF, so the hex digits after
        // '*' end the string.
        sentence = sNMEA.trim();
        context = ctx;
    }

    public CNMEA (Parcel inParcel)
    {
        sentence = inParcel.readString();
        checked = inParcel.readInt() == 1;
    }

    /**
     * Lets one instance decode a different sentence; checked keeps its previous value.
     */
    public void setSentence(Context ctx, String sNmea)
    {
        sentence = sNmea.trim();
        context = ctx;
    }


    /**
     * Android uses this to rebuild single instances and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CNMEA> CREATOR = new Creator ()
    {
        @Override
        public CNMEA [] newArray(int size)
        {
            return new CNMEA[size];
        }

        @Override
        public CNMEA createFromParcel(Parcel source)
        {
            return new CNMEA(source);
        }
    };


    /** Compute checksum and compare.  */
    public boolean isChecksumValid()
    {
        // The XOR covers every char before the first '*', skipping any '$'. For example, "$AB*03"
        // gives 'A' 0x41 ^ 'B' 0x42 = 0x03, which matches the stated 03.
        int len = sentence.length();
        int checksum = 0;
        for (int i = 0; i < len; i++)
        {
            char c = sentence.charAt(i);

            if (c == '$')
                continue;
            else if (c == '*')
                break;
            else
                checksum ^= c;
        }

        // The expected value is the hex text after the last '*' of the last comma field. If
        // parseHexOrDefault falls back to 0xA55A5AA5, no match is possible, because an XOR of
        // 16-bit chars stays below 0x10000.
        String fields [] = sentence.split(",");
        int msg_checksum = -1;
        // split gives an empty array only for an all-comma sentence; then msg_checksum stays -1,
        // which the non-negative computed checksum never equals.
        if (fields.length != 0)
        {
            String last=fields[fields.length -1];
            int pos = last.lastIndexOf("*");
            String stmp = (pos == -1) ?  "" : last.substring(pos + 1);
            msg_checksum = Utils.parseHexOrDefault(stmp, 0xA55A5AA5);
        }
        else
            msg_checksum = -1;

        if (checksum == msg_checksum)
            return true;
        else
            return false;

    }

    /**
     * Builds a fresh NMEAData on each call. diff records which branch produced it, so callers can
     * tell sentence types apart even when status is the same.
     */
    public NMEAData decode()
    {
        NMEAData nmeaData ;

        // Every failure path returns NMEAData with status = -1; the GGA, RMC, GSA and
        // VTG parsers set it to 0 on success, and so does a sentence of another type.
        if (isChecksumValid() == false)   // checksum not valid
        {
            Log.e("Decode", "NMEA checksum error !");
            nmeaData  = new NMEAData(context);
            nmeaData.status = -1;
            return nmeaData;
        }

        // process valid checksum data
        String fields [] = sentence.split(",");
        if (fields.length == 0)
        {
            nmeaData  = new NMEAData(context);
            nmeaData.status = -1;
        }
        else
        {
            String msg_ID = fields[0];
            // The ID includes the '$', so "$GPGGA" has 6 chars and substring(3, 6) gives "GGA"; a
            // sentence without the '$' has a 5-char ID and fails here.
            if (msg_ID.length() != 6)
            {
                nmeaData  = new NMEAData(context);
                nmeaData.status = -1;
            }
            else
            {
                String msgType = msg_ID.substring(3, 6);

                // Matching ignores case, so "$gpgga" also reaches parseGga.
                if (msgType.compareToIgnoreCase("GGA") == 0)
                    nmeaData =  parseGga();
                else if (msgType.compareToIgnoreCase("RMC") == 0)
                    nmeaData =  parseRmc();
                else if (msgType.compareToIgnoreCase("GSA") == 0)
                    nmeaData =  parseGsa();
                else if (msgType.compareToIgnoreCase("VTG") == 0)
                    nmeaData =  parseVtg();
                else if (msgType.compareToIgnoreCase("GSV") == 0)
                    nmeaData =  parseGsv();
                else {
                    Log.e("Decode", msgType + " unknown !");
                    nmeaData = new NMEAData(context);
                    nmeaData.status = 0;
                    // diff tags the sentence type: 1 GGA, 2 RMC, 4 GSA, 8 VTG, 16 GSV, 0x20
                    // unknown.
                    nmeaData.diff = 0x20;
                }
            }
        }
        return nmeaData;
    }

    /**
     * flags is a bitmask of fields that parsed. Each helper sets its bit on success and
     * clears it on empty or unparsable input, then returns the same object it was given.
     */
    private NMEAData parseTime (NMEAData data, String stime)
    {
        if (stime.length() == 0)
            data.flags &= ~0x0001;
        else {
            // Fraction is dropped; e.g. "123519.00" gives 123519, split as 12, 35 and 19 into hour,
            // minute and second.
            int integerTime = (int)Utils.parseFloatOrDefault(stime, -1);
            if (integerTime == -1.0f)
                data.flags &= ~0x0001;
            else {
                data.hour = integerTime / 10000;
                data.minute = (integerTime - data.hour * 10000) / 100;
                data.second = integerTime - data.hour * 10000 - data.minute * 100;
                data.flags |= 0x0001;
            }
        }
        return data;
    }

    private NMEAData parseDate (NMEAData data, String sdate)
    {
        if (sdate.length() == 0)
            data.flags &= ~0x0040;
        else {
            // The field must hold at least six chars in ddmmyy order, or substring throws. For
            // example, "230394" gives day 23, month 3 and year 94.
            int dd = Utils.parseIntOrDefault(sdate.substring(0, 2), -1);
            int mm = Utils.parseIntOrDefault(sdate.substring(2, 4), -1);
            int yy = Utils.parseIntOrDefault(sdate.substring(4, 6), -1);
            if (yy == -1 || mm == -1 || dd == -1)
                data.flags &= ~0x0040;
            else {
                // The two-digit year is always placed in 2000–2099, so 94 becomes 2094.
                yy += 2000;
                data.year = yy;
                data.month = mm;
                data.day = dd;
                data.flags |= 0x0040;
            }
        }
        return data;
    }

    private NMEAData parseLatitude (NMEAData data, String slatitude, String south_north)
    {

        if (slatitude.length() == 0)
            data.flags &= ~0x0002;
        else {
            float fl = Utils.parseFloatOrDefault(slatitude, defaultValue);
            if (fl == defaultValue)
                data.flags &= ~0x0002;
            else {
                // Converts ddmm.mmmm into degrees times 1e7. For example, "4807.038" gives degree
                // 48 and 7.038 minutes; 48 + 7.038/60 = 48.1173, about 481173000 after float
                // rounding.
                int degree = (int) (fl / 100.0f);
                data.latitude = (int) (1e7 * (degree + (fl - (100.0f * (float) degree)) / 60.0f));
                // Only "S" makes the value negative; any other indicator, including an empty one,
                // leaves it north.
                if (south_north.compareToIgnoreCase("S") == 0)
                    data.latitude = -data.latitude;
                data.flags |= 0x0002;
            }
        }
        return data;
    }

    private NMEAData parseLongitude (NMEAData data, String slongitude, String west_east)
    {
        if (slongitude.length() == 0)
            data.flags &= ~0x0004;
        else {
            float fl = Utils.parseFloatOrDefault(slongitude, defaultValue);
            if (fl == defaultValue)
                data.flags &= ~0x0004;
            else {
                // Longitude uses the same dddmm.mmmm scaling. For example, "01131.000" gives 11 +
                // 31/60, about 115166666.
                int degree = (int) (fl / 100.0f);
                data.longitude = (int) (1e7 * (degree + (fl - (100.0f * (float) degree)) / 60.0f));
                if (west_east.compareToIgnoreCase("W") == 0)
                    data.longitude = -data.longitude;
                data.flags |= 0x0004;
            }
        }
        return data;
    }

    private NMEAData parseHdop (NMEAData data, String shdop)
    {
        if (shdop.length() == 0)
            data.flags &= ~0x0200;
        else {
            float fl = Utils.parseFloatOrDefault(shdop,  defaultValue);
            if (fl == defaultValue)
                data.flags &= ~0x0200;
            else {
                data.hdop= fl;
                data.flags |= 0x0200;
            }
        }
        return data;
    }

    private NMEAData parsePdop (NMEAData data, String spdop)
    {
        if (spdop.length() == 0)
            data.flags &= ~0x0400;
        else {
            float fl = Utils.parseFloatOrDefault(spdop, defaultValue);
            if (fl == defaultValue)
                data.flags &= ~0x0400;
            else {
                data.pdop = fl;
                data.flags |= 0x0400;
            }
        }
        return data;
    }

    private NMEAData parseSpeed (NMEAData data, String sSpeed)
    {
        if (sSpeed.length() == 0)
            data.flags &= ~0x0080;
        else {
            // Unlike the position and DOP helpers, this one uses -1.0f as its sentinel, so a speed
            // of 200.0 is accepted.
            float fl = Utils.parseFloatOrDefault(sSpeed, -1.0f);
            if (fl == -1.0f)
                data.flags &= ~0x0080;
            else {
                data.speedKnots = fl;
                data.flags |= 0x0080;
            }
        }
        return data;
    }

    private NMEAData parseTrueCourse (NMEAData data, String strueCourse)
    {

        if (strueCourse.length() == 0)
            data.flags &= ~0x0100;
        else {
            // -1.0f is the failure sentinel here as well; a negative course other than -1 would
            // pass through unchanged.
            float fl = Utils.parseFloatOrDefault(strueCourse, -1.0f);
            if (fl == -1.0f)
                data.flags &= ~0x0100;
            else {
                data.course= fl; // true course over ground
                data.flags |= 0x0100;
            }
        }
        return data;
    }

    private NMEAData parseGga()
    {
        // Flag bits across the parsers: 0x1 time, 0x2 latitude, 0x4 longitude, 0x8 fix quality,
        // 0x10 satellites, 0x20 altitude, 0x40 date, 0x80 speed, 0x100 course, 0x200 HDOP, 0x400
        // PDOP, 0x800 fix type.
        NMEAData nmeaData = new NMEAData(context);

        // Replacing '*' with ',' keeps the checksum out of the last data field. GGA positions are
        // then 1 time, 2–3 latitude, 4–5 longitude, 6 fix quality, 7 satellites, 8 HDOP and 9
        // altitude.
        String [] fld = Utils.splitString(sentence.replace('*', ','), ",");

        if (fld.length < minFieldsGga)
        {
            nmeaData.status = -1;
            Log.e ("GGAHandler", "GGS para error !" );
        }
        else
        {
            nmeaData = parseTime(nmeaData, fld[1]);
            nmeaData = parseLatitude(nmeaData, fld[2], fld[3]);
            nmeaData = parseLongitude(nmeaData, fld[4], fld[5]);
            int intValue;
            intValue = Utils.parseIntOrDefault(fld[6], -1);
            if(intValue !=-1)
            {
                nmeaData.fixQuality = intValue;
                nmeaData.flags |= 0x0008;
            }
            else
                nmeaData.flags &= ~0x0008;

            intValue = Utils.parseIntOrDefault(fld[7], -1);
            if(intValue !=-1)
            {
                nmeaData.satellites =intValue;
                nmeaData.flags |= 0x0010;
            }
            else
                nmeaData.flags &= ~0x0010;

            nmeaData = parseHdop(nmeaData, fld[8]);
            // Altitude is truncated toward zero when stored, so "545.4" becomes 545 and "-12.7"
            // becomes -12.
            float floatValue = Utils.parseFloatOrDefault(fld[9], -999.99f);
            if(floatValue !=-999.99f)
            {
                nmeaData.altitude = (int)floatValue;
                nmeaData.flags |= 0x0020;
            }
            else
                nmeaData.flags &= ~0x0020;

            Log.i ("GGAHandler", "Flag=0x" + String.format("%X" , nmeaData.flags) + " " + sentence );
            nmeaData.status = 0;
            nmeaData.diff =1;
        }
        return (nmeaData);
    }

    private NMEAData parseRmc()
    {
        NMEAData nmeaData = new NMEAData(context);
        String [] fld = Utils.splitString(sentence.replace('*',','), ",");

        if (fld.length < minFieldsRmc)
        {
            nmeaData.status = -1;
            Log.e ("RMCHandler", "RMC para error !" );
        }
        else
        {
            // RMC positions are 1 time, 3–4 latitude, 5–6 longitude, 7 speed in knots, 8 course
            // and 9 date; field 2 is not read.
            nmeaData = parseTime(nmeaData, fld[1]);
            nmeaData = parseLatitude(nmeaData, fld[3], fld[4]);
            nmeaData = parseLongitude(nmeaData, fld[5], fld[6]);
            nmeaData = parseSpeed(nmeaData, fld[7]);
            nmeaData = parseTrueCourse(nmeaData, fld[8]);
            nmeaData = parseDate(nmeaData, fld[9]);
            Log.i ("RMCHandler", "Flag=0x" + String.format("%X" , nmeaData.flags) + " " + sentence);
            nmeaData.status = 0;
            nmeaData.diff =2;

        }
        return (nmeaData);
    }

    private NMEAData parseGsa()
    {
        NMEAData nmeaData = new NMEAData(context);

        String [] fld = Utils.splitString(sentence.replace('*', ','), ",");
        if (fld.length < minFieldsGsa)
        {
            nmeaData.status = -1;
            Log.e ("GSAHandler", "GSA para error !");
        }
        else
        {
            // In GSA, field 2 is the fix mode. Fields 3–14 hold satellite slots, 15 is PDOP and 16
            // is HDOP; the rest are not read.
            int intValue = Utils.parseIntOrDefault(fld[2], -1);
            if(intValue !=-1)
            {
                nmeaData.fixType = intValue;
                nmeaData.flags |= 0x0800;
            }
            else
                nmeaData.flags &= ~0x0800;

            nmeaData = parsePdop(nmeaData, fld[15]);
            nmeaData = parseHdop(nmeaData, fld[16]);

            Log.i ("GSAHandler", "Flag=0x" + String.format("%X" , nmeaData.flags) + " " + sentence );
            nmeaData.status = 0;
            nmeaData.diff =4;

        }
        return (nmeaData);
    }

    private NMEAData parseVtg()
    {
        NMEAData nmeaData = new NMEAData(context);

        String [] fld = Utils.splitString(sentence.replace('*',','), ",");

        if (fld.length < minFieldsVtg)
        {
            nmeaData.status = -1;
            Log.e ("VTGHandler", "VTG para error !");
        }
        else
        {
            // In VTG, field 1 is the true course and field 5 is speed in knots; the magnetic
            // course and km/h fields are skipped.
            nmeaData = parseTrueCourse(nmeaData, fld[1]);
            nmeaData = parseSpeed(nmeaData, fld[5]);

            Log.i ("VTGHandler", "Flag=0x" + String.format("%X" , nmeaData.flags) + " " + sentence);
            nmeaData.status = 0;
            nmeaData.diff =8;
        }
        return (nmeaData);
    }

    private NMEAData parseGsv()
    {
        // Only diff is set, so status and flags keep whatever the NMEAData constructor gives them.
        NMEAData rates = new NMEAData(context);

        rates.diff =16;
        return (rates);
    }


}
