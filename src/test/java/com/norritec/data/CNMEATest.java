/*
 * Checks the sentence decoder on fixed GGA, RMC, GSA, VTG, GSV and ZDA lines. It covers checksum
 * validation, the status code, the per-type diff value, the parsed fields and the flags bitmask.
 * Each sentence is decoded through a fresh CNMEA built with the application context.
 */
package com.norritec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CNMEATest {
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*61";
    static final String GSA = "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39";
    static final String VTG = "$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K*48";
    static final String GSV = "$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75";

    Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a new decoder per sentence, so no state carries from one decode to the next.
     */
    NMEAData decode(String s) {
        return new CNMEA(context, s).decode();
    }

    @Test
    public void checksum() {
        // A trailing CRLF still validates, while a changed checksum or a sentence with no '*'
        // fails.
        assertTrue(new CNMEA(context, GGA + "\r\n").isChecksumValid());
        assertFalse(new CNMEA(context, GGA.replace("*47", "*48")).isChecksumValid());
        assertFalse(new CNMEA(context, GGA.substring(0, GGA.indexOf('*'))).isChecksumValid());
        // Changing a data digit leaves the old checksum wrong, and decode then reports status -1.
        NMEAData bad = decode(GGA.replace("4807", "4808"));
        assertEquals(-1, bad.status);
    }

    @Test
    public void gga() {
        NMEAData d = decode(GGA);
        assertEquals(0, d.status);
        // diff marks the sentence type with one bit each: GGA 1, RMC 2, GSA 4, VTG 8, GSV 16 and
        // ZDA 0x20, as the asserts in these tests show.
        assertEquals(1, d.diff);
        // Time 123519 splits into hour 12, minute 35 and second 19.
        assertEquals(12, d.hour);
        assertEquals(35, d.minute);
        assertEquals(19, d.second);
        // Coordinates are stored as degrees times 1e7, so 4807.038 N becomes about 481173000.
        assertEquals(48.1173, d.latitude / 1e7, 1e-4);
        assertEquals(11.5167, d.longitude / 1e7, 1e-4);
        assertEquals(1, d.fixQuality);
        assertEquals(8, d.satellites);
        assertEquals(0.9f, d.hdop, 1e-6);
        // Altitude 545.4 is kept as a whole number, 545.
        assertEquals(545, d.altitude);
        assertEquals(0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20 | 0x200, d.flags);

        NMEAData south = decode("$GPGGA,123520,4807.038,S,01131.000,W,1,08,0.9,545.4,M,46.9,M,,*42");
        assertTrue(south.latitude < 0 && south.longitude < 0);
    }

    @Test
    public void rmc() {
        NMEAData d = decode(RMC);
        // RMC fills the date, speed and course that GGA lacks; its six-digit date field yields
        // day, month and a two-digit year read as 20yy.
        assertEquals(2, d.diff);
        assertEquals(2024, d.year);
        assertEquals(3, d.month);
        assertEquals(23, d.day);
        assertEquals(12, d.hour);
        assertEquals(22.4f, d.speedKnots, 1e-6);
        assertEquals(84.4f, d.course, 1e-4);
        assertEquals(0x01 | 0x02 | 0x04 | 0x40 | 0x80 | 0x100, d.flags);
    }

    @Test
    public void gsaVtgGsvAndOthers() {
        NMEAData gsa = decode(GSA);
        assertEquals(4, gsa.diff);
        assertEquals(3, gsa.fixType);
        assertEquals(2.5f, gsa.pdop, 1e-6);
        assertEquals(1.3f, gsa.hdop, 1e-6);
        assertEquals(0x800 | 0x400 | 0x200, gsa.flags);

        NMEAData vtg = decode(VTG);
        assertEquals(8, vtg.diff);
        assertEquals(54.7f, vtg.course, 1e-4);
        assertEquals(5.5f, vtg.speedKnots, 1e-6);

        assertEquals(16, decode(GSV).diff);

        // ZDA decodes with status 0 and its own diff bit, though no field of it is read here.
        NMEAData zda = decode("$GPZDA,201530.00,04,07,2002,00,00*60");
        assertEquals(0x20, zda.diff);
        assertEquals(0, zda.status);

        // A GGA cut to two fields ends with status -1.
        NMEAData shortGga = decode("$GPGGA,1,2*55");
        assertEquals(-1, shortGga.status);
    }
}
