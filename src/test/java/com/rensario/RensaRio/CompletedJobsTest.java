/*
 * Drives the completed jobs screen under Robolectric against the stub server held in the server
 * field: each test logs in, reaches the list through the outstanding list's menu and checks what
 * was requested, shown or started. The tests cover how a row is drawn and the review it opens, a
 * short stored pickup, the offline fallback after a refresh, that a destroyed screen stops asking
 * for its list, and where each menu item leads. Server state such as the down flag or an edited
 * record is set before the step it should affect.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CompletedJobsTest extends RensaRioTestBase {

    /**
     * Common route into the list: log in, pick the completed jobs menu item, take the activity
     * that item started, then let a second of clock time pass so the list download has finished
     * before the caller asserts.
     */
    private CompletedJobActivity openCompleted() {
        JobActivity jobs = loginToJobs();
        menu(jobs, R.id.menuviewcompletedjobs);
        CompletedJobActivity completed = next(jobs, CompletedJobActivity.class);
        idleFor(1000);
        return completed;
    }

    @Test
    public void completedJobsListInTheirColoursAndOpenTheirReview() {
        CompletedJobActivity completed = openCompleted();
        assertEquals("Completed Jobs", text(completed, R.id.TextViewTopTitle));
        // The second type value sent to sendjobstopda must be "Complete"; the first belongs to the
        // request made earlier in the login flow, so index 0 would check the wrong request.
        assertEquals("Complete", sent("sendjobstopda", "type").get(1));
        // The counter reads total rows, then new rows: one completed job, none new.
        assertEquals("Jobs - 1 - New 0", text(completed, R.id.TextViewJobsLeft));
        View row = row(completed, 0);
        assertTrue(text(row, R.id.job).startsWith("Wakefield parcels"));
        // The status cell is coloured red for this job; the cast holds only while that background
        // is a plain ColorDrawable.
        assertEquals(Color.RED, ((ColorDrawable) row.findViewById(R.id.jobstatus).getBackground()).getColor());

        ListView list = (ListView) completed.findViewById(R.id.listView1);
        shadowOf(list).performItemClick(0);
        OldJobReview review = next(completed, OldJobReview.class);
        assertEquals("JN2001 - 2001", text(review, R.id.onejobid));
        assertEquals("Wakefield Post", text(review, R.id.onejobdeliverycompany));

        // With the server down, a refresh adds "Offline - " to the title but the adapter still
        // holds its one row, so a failed fetch leaves the last list showing rather than emptying
        // it.
        server.down = true;
        completed.onRefreshClick(null);
        assertEquals("Offline - Completed Jobs", text(completed, R.id.TextViewTopTitle));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aJobWithAShortPickupOpensItsWholeReview() {
        // Slot 3 of record 2001 becomes a five-field pickup with one blank field; the review must
        // still open in full, with the last field shown as the city.
        server.record("2001")[3] = "Acme Depot~1 High Street~Unit 2~ ~Leeds";
        CompletedJobActivity completed = openCompleted();
        shadowOf((ListView) completed.findViewById(R.id.listView1)).performItemClick(0);
        OldJobReview review = next(completed, OldJobReview.class);
        assertEquals("JN2001 - 2001", text(review, R.id.onejobid));
        assertEquals("Leeds", text(review, R.id.onejobcity));
        assertEquals("Wakefield Post", text(review, R.id.onejobdeliverycompany));
    }

    @Test
    public void aClosedListStopsRefreshing() {
        JobActivity jobs = loginToJobs();
        menu(jobs, R.id.menuviewcompletedjobs);
        Intent started = shadowOf(jobs).getNextStartedActivity();
        // Building the activity from the started intent through a controller lets the test drive
        // it to destroy, which the plain helpers do not do.
        ActivityController<CompletedJobActivity> controller = Robolectric.buildActivity(CompletedJobActivity.class, started).setup();
        idleFor(1000);
        menu(controller.get(), R.id.menuviewoutstandingjobs);
        controller.pause().stop().destroy();
        // Completed list requests made so far; the count after the wait must match it exactly.
        int lists = Collections.frequency(sent("sendjobstopda", "type"), "Complete");

        // Two 360000 ms spans, twelve minutes of clock, pass with the screen destroyed; any timer
        // still running would add more "Complete" requests.
        idleFor(2 * 360000);
        assertEquals(lists, Collections.frequency(sent("sendjobstopda", "type"), "Complete"));
    }

    @Test
    public void theMenuLeadsToTheOtherListsAndLogsOut() {
        CompletedJobActivity completed = openCompleted();
        menu(completed, R.id.menuviewlastjob);
        // From the completed list the last job item opens the old job review, not the live review
        // that the outstanding list opens.
        assertEquals(OldJobReview.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
        menu(completed, R.id.menuviewoutstandingjobs);
        assertEquals(JobActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
        menu(completed, R.id.menuviewpreviousjobs);
        assertEquals(PreviousJobActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
        menu(completed, R.id.menusettings);
        assertEquals(systemSettings.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());

        menu(completed, R.id.menulogout);
        // Answers the logout dialog; only after that is the Logout status sent, the splash screen
        // started and this screen finishing.
        confirm();
        assertTrue(sent("databasereceivejobupdates", "status").contains("Logout"));
        assertEquals(SplashActivity.class.getName(), shadowOf(completed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(completed.isFinishing());
    }
}
