/*
 * Walks from the job list through completed jobs to previous jobs and back. Along the way it
 * checks the list request sent to the server, a row's text, the review a row opens, an offline
 * refresh and the menu navigation between screens.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import org.junit.Test;

public class PreviousJobsTest extends RensaRioTestBase {

    @Test
    public void previousJobsListOpenTheirReviewAndLeadBackToCompletedJobs() {
        JobActivity jobs = loginToJobs();
        menu(jobs, R.id.menuviewcompletedjobs);
        CompletedJobActivity completed = next(jobs, CompletedJobActivity.class);
        menu(completed, R.id.menuviewpreviousjobs);
        // Choosing previous jobs finishes CompletedJobActivity, so the two screens replace each
        // other rather than stacking.
        assertTrue(completed.isFinishing());
        PreviousJobActivity previous = next(completed, PreviousJobActivity.class);
        // Advances the main looper's clock by one second so that delayed work on it, such as
        // loading the list, runs.
        idleFor(1000);

        assertEquals("Previous Jobs", text(previous, R.id.TextViewTopTitle));
        // The list is fetched through sendjobstopda with type "Previous".
        assertTrue(sent("sendjobstopda", "type").contains("Previous"));
        assertTrue(text(row(previous, 0), R.id.job).startsWith("Last week Bradford"));
        shadowOf((ListView) previous.findViewById(R.id.listView1)).performItemClick(0);
        assertEquals("JN3001 - 3001", text(next(previous, OldJobReview.class), R.id.onejobid));

        server.down = true;
        previous.onRefreshClick(null);
        // An offline refresh retitles the screen at once, without idling the looper.
        assertEquals("Offline - Previous Jobs", text(previous, R.id.TextViewTopTitle));

        menu(previous, R.id.menuviewcompletedjobs);
        assertEquals(CompletedJobActivity.class.getName(), shadowOf(previous).getNextStartedActivity().getComponent().getClassName());
        // Going back to completed jobs starts CompletedJobActivity and finishes this screen as
        // well.
        assertTrue(previous.isFinishing());
    }
}
