/*
 * Exercises the outstanding jobs screen: what is downloaded and shown after login, how a row opens
 * its job, what happens offline, how spooled statuses and signature files are sent once the server
 * is reachable again, how a GPS fix is stored and sent, and where the menu and buttons lead. One
 * test checks that a destroyed list neither refreshes nor sends positions. Each test starts from a
 * fresh login against the stub server, whose down flag and records are changed mid test to reach
 * the offline and long-text cases.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class JobActivityTest extends RensaRioTestBase {

    @Test
    public void outstandingJobsDownloadAndAJobOpens() {
        JobActivity jobs = loginToJobs();
        assertEquals("Outstanding Jobs", text(jobs, R.id.TextViewTopTitle));
        // Three outstanding jobs, two of them new.
        assertEquals("Jobs - 3 - New 2", text(jobs, R.id.TextViewJobsLeft));
        ListView list = (ListView) jobs.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getCount());
        // The row text is padded with spaces, so splitting on any run of two or more spaces and
        // taking the first piece yields the description alone.
        assertEquals("Leeds depot to York", list.getAdapter().getItem(0).toString().trim().split("\\s{2,}")[0]);

        // Tapping a row stores its job id as LastJobID before the job screen opens.
        shadowOf(list).performItemClick(0);
        assertEquals("1001", jobs.getSharedPreferences("LoginDetails", 0).getString("LastJobID", ""));
        OneJobActivity job = next(jobs, OneJobActivity.class);
        assertEquals("JN1001 - 1001", text(job, R.id.onejobid));
        assertEquals("Acme Depot", text(job, R.id.onejobcompany));
    }

    @Test
    public void aJobWithALongDescriptionOpensByItsId() {
        // "Leeds depot to York, " is 21 characters, so six copies give a 126 character
        // description; the job must still open as 1001 with its full heading.
        server.record("1001")[1] = "Leeds depot to York, ".repeat(6);
        JobActivity jobs = loginToJobs();
        OneJobActivity job = openJob(jobs, 0);
        assertEquals("1001", jobs.getSharedPreferences("LoginDetails", 0).getString("LastJobID", ""));
        assertEquals("JN1001 - 1001", text(job, R.id.onejobid));
    }

    @Test
    public void aClosedJobListNeitherRefreshesNorSendsGps() {
        // The splash screen returned by login has started the job list; that intent is reused so
        // the list runs under a controller the test can later destroy.
        Intent started = shadowOf(login("acme", "driver1", "secret1")).getNextStartedActivity();
        ActivityController<JobActivity> controller = Robolectric.buildActivity(JobActivity.class, started).setup();
        idleFor(1000);
        menu(controller.get(), R.id.menulogout);
        confirm();
        // Logout is confirmed before teardown, and the request count is taken only after it, so
        // anything sent during the logout itself is excluded.
        controller.pause().stop().destroy();
        int lists = server.calls("sendjobstopda").size();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.8);
        // A fix delivered after destroy, followed by three minutes of clock, must add no list
        // requests and send no GPS update.
        shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idleFor(180000);
        assertEquals(lists, server.calls("sendjobstopda").size());
        assertEquals(0, server.calls("databasereceivegpsupdates").size());
    }

    @Test
    public void withTheServerDownTheStoredListShows() {
        JobActivity jobs = loginToJobs();
        // Taking the server down after a successful load: the refresh fails, the title gains
        // "Offline - " and the three stored rows remain.
        server.down = true;
        jobs.onRefreshClick(null);
        idle();
        assertEquals("Offline - Outstanding Jobs", text(jobs, R.id.TextViewTopTitle));
        assertEquals(3, ((ListView) jobs.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void aRefreshResendsSpooledStatusesAndUploadsSignatureFiles() throws Exception {
        JobActivity jobs = loginToJobs();
        // Logging out while the server is down cannot send the Logout status, so it is spooled as
        // a file whose name carries the upper-cased user name and the status; the screen still
        // finishes.
        server.down = true;
        menu(jobs, R.id.menulogout);
        confirm();
        assertTrue(jobs.isFinishing());
        File spooled = file(jobs, "NuEcoExportStatus/jobsnuecoDRIVER1-Logout.txt");
        assertTrue(spooled.exists());
        // A three-byte signature file is placed in the signature folder by hand, with its folder
        // created first, to stand for one saved by a finished job.
        File signature = file(jobs, "NuEcoExportSign/sign1001.png");
        signature.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(signature)) {
            out.write(new byte[] { 1, 2, 3 });
        }

        server.down = false;
        // With the server back, a fresh login and list load must resend the spooled Logout and
        // delete its file, upload the signature and delete the local copy.
        JobActivity again = loginToJobs();
        assertTrue(sent("databasereceivejobupdates", "status").contains("Logout"));
        assertFalse(spooled.exists());
        assertTrue(new File(server.uploads, "sign1001.png").exists());
        assertFalse(signature.exists());
        assertEquals("Outstanding Jobs", text(again, R.id.TextViewTopTitle));
    }

    @Test
    public void aGpsFixIsStoredKeptAndSent() {
        JobActivity jobs = loginToJobs();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.8);
        fix.setLongitude(-1.55);
        // Speed is given in metres per second; 10 m/s becomes 36 because it is multiplied by 3.6
        // to give kilometres per hour, both in the static field and in the sent text.
        fix.setSpeed(10);
        fix.setTime(1234);
        shadowOf((LocationManager) jobs.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        // The fix is kept three ways: latitude as text in the preferences, the static lastlat and
        // lastspeed, and one gpsdetail string naming latitude, longitude, speed and timestamp.
        assertEquals("53.8", jobs.getSharedPreferences("LoginDetails", 0).getString("Latitude", ""));
        assertEquals(53.8f, JobActivity.lastlat, 0.0001);
        assertEquals(36f, JobActivity.lastspeed, 0.0001);
        assertEquals(Arrays.asList("latitude=53.8, longitude=-1.55, speed=36.0, timestamp=1234"),
                sent("databasereceivegpsupdates", "gpsdetail"));
    }

    @Test
    public void theMenuAndButtonsOpenTheOtherScreens() {
        JobActivity jobs = loginToJobs();
        menu(jobs, R.id.menuviewlastjob);
        assertEquals(JobReview.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
        menu(jobs, R.id.menusettings);
        assertEquals(systemSettings.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
        menu(jobs, R.id.menuviewcompletedjobs);
        assertEquals(CompletedJobActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
        jobs.findViewById(R.id.btnMessage).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());
        jobs.findViewById(R.id.btnScan).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(jobs).getNextStartedActivity().getComponent().getClassName());

        menu(jobs, R.id.menulogout);
        confirm();
        // Logout is the second status sent; the first was sent by the login that opened this list.
        assertEquals("Logout", sent("databasereceivejobupdates", "status").get(1));
        assertTrue(jobs.isFinishing());
    }
}
