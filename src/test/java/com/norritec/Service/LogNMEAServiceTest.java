/*
 * Checks that a full batch still held up by the database is not lost when the service flushes its
 * buffers. An open transaction stalls the save thread while the flush runs. Once the transaction
 * ends and the thread has finished, all 51 fed sentences must be in the table.
 */
package com.norritec.Service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.norritec.database.NmeaDb;
import com.norritec.database.TableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogNMEAServiceTest {
    static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";

    @Test
    public void aBatchStillBeingSavedIsKeptWhenTheLastOneIsFlushed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NmeaDb.initialize(app);
        LogNMEAService service = Robolectric.buildService(LogNMEAService.class, new Intent()).create().startCommand(0, 1).get();
        // The transaction is opened on the service's own connection, so the batch write blocks
        // until endTransaction below.
        service.database.beginTransaction();   // the save thread waits for the database
        for (int i = 0; i < 51; i++) service.onNmeaReceived(0, GGA);   // the 50th hands a batch to a save thread
        service.flushBuffers();   // as onDestroy does
        service.database.setTransactionSuccessful();
        service.database.endTransaction();
        // Joining the save thread means the count is read only after the blocked batch of 50 is
        // written; the one remaining sentence comes from the flush.
        service.fatherSaveThread.join();
        assertEquals(51, TableUtils.countRows(app, "nmea.db", "sentence", ""));
    }
}
