/*
 * Opens ScanActivity from the job list's scan button and answers its scanner requests. The tests
 * check the scan shown, the SCANGOB status sent on confirm, continuous scanning and the offline
 * spool file.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;

public class ScanTest extends RensaRioTestBase {

    private ScanActivity openScan() {
        // Must come before opening, because ScanActivity's scanner request only starts once the
        // scanner resolves.
        installScanner();
        JobActivity jobs = loginToJobs();
        jobs.findViewById(R.id.btnScan).performClick();
        return next(jobs, ScanActivity.class);
    }

    @Test
    public void aScanIsShownAndConfirmed() {
        ScanActivity scan = openScan();
        scan(scan, "PARCEL9");
        assertEquals("FORMAT: CODE_128", text(scan, R.id.scan_format));
        assertEquals("PARCEL9", text(scan, R.id.scan_content));

        scan.findViewById(R.id.confirmbutton).performClick();
        assertEquals("Scan Confirmed", toast());
        // Index 1, because index 0 is the login's "Login On Shift".
        assertEquals("SCANGOB", sent("databasereceivejobupdates", "status").get(1));
        // The barcode travels in updatedata, between pipes after BOOKINGNUMBER.
        assertTrue(sent("databasereceivejobupdates", "updatedata").get(1).contains("BOOKINGNUMBER||PARCEL9|"));
    }

    @Test
    public void continuousScanSendsEachScanAndAsksForTheNext() {
        ScanActivity scan = openScan();
        scan(scan, "PARCEL1");
        // In continuous mode each scan is sent without a confirm, and a new scanner request is
        // started after it.
        scan.findViewById(R.id.contscan_button).performClick();
        scan(scan, "PARCEL2");
        scan(scan, "PARCEL3");
        assertEquals(Arrays.asList("Login On Shift", "SCANGOB", "SCANGOB"), sent("databasereceivejobupdates", "status"));
        assertTrue(sent("databasereceivejobupdates", "updatedata").get(2).contains("BOOKINGNUMBER||PARCEL3|"));
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(scan).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void offlineTheScanIsSpooledAndNoDataIsSaid() {
        ScanActivity scan = openScan();
        scan(scan, "PARCEL9");
        server.down = true;
        scan.findViewById(R.id.confirmbutton).performClick();
        assertEquals("Scan Confirmed", toast());
        // Offline, the confirm still shows its toast, and the status is written as a spool file
        // named after the driver and SCANGOB.
        assertTrue(new File(scan.getFilesDir(), "NuEcoExportStatus/jobsnuecoDRIVER10-SCANGOB.txt").exists());

        // onActivityResult is called directly with a cancelled result and null data, which must
        // only give a toast.
        scan.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals("No scan data received!", toast());
    }
}
