package com.norritec.nmeapaserpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norritec.data.NMEAData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyappTest {
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
    static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230324,003.1,W*61";

    @Test
    public void sentenceFilterKeepsOnlyChosenTypes() {
        Myapp app = (Myapp) RuntimeEnvironment.getApplication();
        app.setSentenceFilter(0x02);  // RMC only
        NMEAData gga = app.parseNmeaData(app, GGA);
        NMEAData rmc = app.parseNmeaData(app, RMC);
        assertFalse(app.addSentenceIfMatches(gga, GGA));
        assertTrue(app.addSentenceIfMatches(rmc, RMC));
        assertEquals(1, app.getSavedSentenceCount());
        assertEquals(RMC, app.savedSentences.get(0));

        app.setSentenceFilter(0x3F);
        assertTrue(app.addSentenceIfMatches(gga, GGA));
        assertEquals(-1, app.getNmeaData(app).status);  // nothing parsed through the shared parser
        assertEquals(-1, app.parseNmeaData(app, GGA.replace("*47", "*00")).status);
    }
}
