/*
 * Tests OneJobActivity as a driver reaches it: each test logs in through RensaRioTestBase, opens a
 * row of the JobActivity list and then works the screen. Results are checked on the screen, in the
 * FleetServer's stored job records (server.record(id), read by field index) and in the parameters
 * of calls the app made (sent(method, param), in call order). pressStatus waits for the background
 * status update. scan answers the scanner request that installScanner makes resolvable. Setting
 * server.down makes every call fail, which sends the app down its offline path.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class OneJobActivityTest extends RensaRioTestBase {

    @Test
    public void aJobShowsItsDetailsAndOffersItsStepsInTurn() throws Exception {
        // Logging in already sends one status, "Login On Shift", so it leads the list checked
        // further down.
        JobActivity jobs = loginToJobs();
        OneJobActivity job = openJob(jobs, 0);
        assertEquals("JN1001 - 1001", text(job, R.id.onejobid));
        assertEquals("Acme Depot", text(job, R.id.onejobcompany));
        // Each extra-details line ends with a newline, the last one included.
        assertEquals("Gate 3\nRing bell\n", text(job, R.id.onejobextradetails));
        assertEquals("York Stores", text(job, R.id.onejobdeliverycompany));
        // Job 1001 is not an updated job, so its update notice stays hidden; compare row 1 in
        // updatedAndRecalledJobsAreConfirmed.
        assertEquals(View.GONE, job.findViewById(R.id.isupdatedbutton).getVisibility());
        assertEquals("Arrived", text(job, R.id.statusbutton));

        // After a press, onejobblank names the step just done and the button offers the next step
        // of the job.
        pressStatus(job);
        assertEquals("Arrived", text(job, R.id.onejobblank));
        assertEquals("SCAN ON BOARD", text(job, R.id.statusbutton));
        // Opening the job sent "Viewed" and the press sent "Arrived", after the login's status.
        assertEquals(Arrays.asList("Login On Shift", "Viewed", "Arrived"), sent("databasereceivejobupdates", "status"));

        job.findViewById(R.id.navigatepickupbutton).performClick();
        Intent map = shadowOf(job).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The pickup address parts are joined with "+" into one geo query.
        assertEquals("geo:0,0?q=1+High+Street+Unit+2+Leeds+LS1+1AA", map.getData().toString());
        job.findViewById(R.id.navigatedeliverybuttonsygic).performClick();
        // The Sygic link carries the delivery city, postcode and street.
        assertEquals("http://com.sygic.aura/address||York|YO1 2BB|5 Low Lane||drive",
                shadowOf(job).getNextStartedActivity().getData().toString());
        // GPS is turned off only now, so the pickup map above started while GPS was on.
        shadowOf((LocationManager) job.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        job.findViewById(R.id.navigatedeliverybutton).performClick();
        assertEquals("No GPS Available", toast());

        job.findViewById(R.id.returnbutton).performClick();
        // Returning sets result code 1, which JobActivity receives in the offline spool test
        // below.
        assertEquals(1, shadowOf(job).getResultCode());
    }

    @Test
    public void aReopenedJobResumesAfterItsStepAndItsBarcode() throws Exception {
        // The SCAN ON BOARD step starts the scanner, so the scanner must be resolvable before it
        // is pressed.
        installScanner();
        JobActivity jobs = loginToJobs();
        OneJobActivity job = openJob(jobs, 0);
        pressStatus(job);
        assertEquals("SCAN ON BOARD", text(job, R.id.statusbutton));
        jobs.onRefreshClick(null);
        idle();
        // A refresh and a reopen still offer SCAN ON BOARD, so the step reached survives a reload
        // of the list.
        assertEquals("SCAN ON BOARD", text(openJob(jobs, 0), R.id.statusbutton));

        pressStatus(job);
        scan(job, "BC123");
        // Field 2 of the record holds the step and the barcode joined by "$".
        assertEquals("SCAN ON BOARD$BC123", server.record("1001")[2]);
        jobs.onRefreshClick(null);
        idle();
        OneJobActivity reopened = openJob(jobs, 0);
        // On reopening, the part before "$" is shown as the last step, and the job moves on to
        // Delivered.
        assertEquals("SCAN ON BOARD", text(reopened, R.id.onejobblank));
        assertEquals("Delivered", text(reopened, R.id.statusbutton));
        pressStatus(reopened);
        assertEquals("Complete", text(reopened, R.id.statusbutton));
    }

    @Test
    public void aJobWithAShortPickupShowsInFullAndSoDoesItsReview() {
        // The pickup field (index 3) gets five "~" parts, the fourth a single space; the city and
        // the delivery company must still land in their own views.
        server.record("1001")[3] = "Acme Depot~1 High Street~Unit 2~ ~Leeds";
        JobActivity jobs = loginToJobs();
        OneJobActivity job = openJob(jobs, 0);
        assertEquals("Leeds", text(job, R.id.onejobcity));
        assertEquals("York Stores", text(job, R.id.onejobdeliverycompany));

        // menuviewlastjob opens JobReview, which must show the same fields the same way.
        menu(jobs, R.id.menuviewlastjob);
        JobReview review = next(jobs, JobReview.class);
        assertEquals("Leeds", text(review, R.id.onejobcity));
        assertEquals("York Stores", text(review, R.id.onejobdeliverycompany));
    }

    @Test
    public void aScanStepSendsOnlyTheBarcodeScannedForIt() throws Exception {
        installScanner();
        // Job 1002's steps (field 4) now begin with the scan step, so its first press asks for a
        // barcode.
        server.record("1002")[4] = "SCAN ON BOARD~Delivered";
        JobActivity jobs = loginToJobs();
        OneJobActivity first = openJob(jobs, 0);
        pressStatus(first);
        pressStatus(first);
        // This barcode belongs to job 1001's scan step.
        scan(first, "BC123");

        OneJobActivity second = openJob(jobs, 1);
        pressStatus(second);
        // Job 1002 stays at "Viewed" while its scan is pending; the status is not sent without its
        // own barcode.
        assertEquals("Viewed", server.record("1002")[2]);
        ShadowActivity.IntentForResult asked = shadowOf(second).getNextStartedActivityForResult();
        // A cancelled scan must leave the record unchanged and show no toast, rather than reuse
        // job 1001's barcode.
        shadowOf(second).receiveResult(asked.intent, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertEquals("Viewed", server.record("1002")[2]);
        assertNull(toast());
    }

    @Test
    public void updatedAndRecalledJobsAreConfirmed() {
        JobActivity jobs = loginToJobs();
        OneJobActivity updated = openJob(jobs, 1);
        // For the updated job in row 1 the pickup label, company and pickup navigation are hidden
        // and only the update notice is shown.
        assertEquals(View.GONE, updated.findViewById(R.id.onejobpickuplabel).getVisibility());
        assertEquals(View.GONE, updated.findViewById(R.id.onejobcompany).getVisibility());
        assertEquals(View.GONE, updated.findViewById(R.id.navigatepickupbutton).getVisibility());
        assertEquals(View.VISIBLE, updated.findViewById(R.id.isupdatedbutton).getVisibility());
        assertEquals(View.GONE, updated.findViewById(R.id.isrecalledbutton).getVisibility());
        updated.findViewById(R.id.isupdatedbutton).performClick();
        assertEquals(View.GONE, updated.findViewById(R.id.isupdatedbutton).getVisibility());
        // Confirming the update hides the notice and sets field 9 of record 1002 to "N".
        assertEquals("N", server.record("1002")[9]);

        OneJobActivity recalled = openJob(jobs, 2);
        // Row 2 is the recalled job; its status button is blank.
        assertEquals("", text(recalled, R.id.statusbutton));
        recalled.findViewById(R.id.isrecalledbutton).performClick();
        assertEquals("N", server.record("1003")[10]);
        // Each confirmation is sent to databaseupdateconfirmed, in the order pressed.
        assertEquals(Arrays.asList("Update Confirmed", "Recall Confirmed"), sent("databaseupdateconfirmed", "status"));
    }

    @Test
    public void offlineAStatusLeavesTheJobsUpdateNotice() {
        JobActivity jobs = loginToJobs();
        // The server is down before the updated job is opened, so nothing confirmed or sent
        // reaches it.
        server.down = true;
        openJob(jobs, 1);
        jobs.onRefreshClick(null);
        idle();
        // After an offline refresh, the update notice must still show when the job is reopened.
        assertEquals(View.VISIBLE, openJob(jobs, 1).findViewById(R.id.isupdatedbutton).getVisibility());
    }

    @Test
    public void offlineAStatusIsSpooledShownInTheListAndSentOnTheNextRefresh() throws Exception {
        JobActivity jobs = loginToJobs();
        server.down = true;
        OneJobActivity job = openJob(jobs, 0);
        pressStatus(job);
        File spool = new File(job.getFilesDir(), "NuEcoExportStatus");
        // The spool holds two files: the "Viewed" sent on opening and the "Arrived" from the
        // press, as the later refresh shows.
        assertEquals(2, spool.list().length);
        assertFalse(sent("databasereceivejobupdates", "status").contains("Viewed"));

        job.findViewById(R.id.returnbutton).performClick();
        // Robolectric does not hand a finished activity's result to the screen that started it, so
        // the test passes the job's result code to JobActivity itself.
        shadowOf(jobs).receiveResult(shadowOf(jobs).getNextStartedActivityForResult().intent, shadowOf(job).getResultCode(), null);
        idle();
        // The list shows it is offline through the title prefix, and the job counter still reads
        // its local data.
        assertEquals("Offline - Outstanding Jobs", text(jobs, R.id.TextViewTopTitle));
        assertEquals("Jobs - 3 - New 1", text(jobs, R.id.TextViewJobsLeft));

        server.down = false;
        jobs.onRefreshClick(null);
        idle();
        assertTrue(sent("databasereceivejobupdates", "status").containsAll(Arrays.asList("Viewed", "Arrived")));
        // Once the server is back, a refresh sends the spooled statuses and empties the spool.
        assertEquals(0, spool.list().length);
        assertEquals("Outstanding Jobs", text(jobs, R.id.TextViewTopTitle));
    }
}
