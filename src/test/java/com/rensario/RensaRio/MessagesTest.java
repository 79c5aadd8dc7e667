/*
 * Covers the messages screen reached from the job list's message button: listing marks a new
 * message as received, a new message is sent as the driver's own and added to the list, the list
 * survives a failed refresh, unsent messages are spooled one file each, and a message opens in
 * full even when its subject is long or when it is read from a stored record. The last test
 * follows one message from viewing through marking read to a canned reply and checks every status
 * the server got, in order.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessagesTest extends RensaRioTestBase {

    /**
     * Common route: log in, press the message button and take the screen it started.
     */
    private MessageActivity openMessages() {
        JobActivity jobs = loginToJobs();
        jobs.findViewById(R.id.btnMessage).performClick();
        return next(jobs, MessageActivity.class);
    }

    @Test
    public void messagesListAndANewMessageIsSentAsTheDriversOwn() {
        MessageActivity messages = openMessages();
        assertEquals("Messages", text(messages, R.id.TextViewTopTitle));
        // One message, new; listing it also sets its server status in slot 2 to Received.
        assertEquals("Messages - 1 - New 1", text(messages, R.id.TextViewJobsLeft));
        View row = row(messages, 0);
        // Incoming messages show with a "<<< " prefix and the status text ">>> Not Read".
        assertTrue(text(row, R.id.job).startsWith("<<< Dock change"));
        assertEquals(">>> Not Read", text(row, R.id.jobstatus));
        assertEquals("Received", server.record("5001")[2]);

        messages.findViewById(R.id.btnNew).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditMessage)).setText("Running late\nat York");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The new message is the third status, after the login and the Received sent on listing;
        // the counter then shows two messages and no new ones.
        assertEquals("Running late, at York", sent("databasereceivejobupdates", "status").get(2));
        assertEquals("Messages - 2 - New 0", text(messages, R.id.TextViewJobsLeft));
        // The driver's own message is listed second with a ">>> " prefix.
        assertTrue(text(row(messages, 1), R.id.job).startsWith(">>> Running late, at York"));

        server.down = true;
        messages.onRefreshClick(null);
        assertEquals("Offline - Messages", text(messages, R.id.TextViewTopTitle));
        assertEquals(2, ((ListView) messages.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void messagesThatCannotBeSentAreEachKept() {
        MessageActivity messages = openMessages();
        server.down = true;
        // Two identical texts and one with a slash are each spooled, giving three files, so
        // neither the repeat nor the slash merges or drops one.
        for (String text : new String[] { "Running late", "Running late", "Gate 3/4" }) {
            messages.findViewById(R.id.btnNew).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.EditMessage)).setText(text);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(3, new File(messages.getFilesDir(), "NuEcoExportStatus").list().length);
    }

    @Test
    public void aLongMessageAndAShortStoredRecordOpenInFull() throws Exception {
        // "Dock change for today, " is 23 characters, so five copies give a 115 character subject;
        // the message must still open by its id.
        server.record("5001")[1] = "Dock change for today, ".repeat(5);
        MessageActivity messages = openMessages();
        shadowOf((ListView) messages.findViewById(R.id.listView1)).performItemClick(0);
        SharedPreferences prefs = messages.getSharedPreferences("LoginDetails", 0);
        // Tapping the row stores LastMessageID before the message opens.
        assertEquals("5001", prefs.getString("LastMessageID", ""));
        assertEquals("Use dock 7 at York today", text(next(messages, OneMessageActivity.class), R.id.inmessage));

        // A stored record of "|" separated fields, its last field holding the "~" separated
        // replies, is written for id 5001.
        Files.write(new File(messages.getFilesDir(), "NuEcoJobs/jobid5001.txt").toPath(),
                "5001|Dock change|Viewed|Use dock 7 at York today|OK~Running Late".getBytes());
        // Built with no intent, the screen reads the stored record for the saved LastMessageID;
        // its subject shows without the "<<< " prefix, and the second reply is taken from after
        // the "~".
        OneMessageActivity stored = Robolectric.buildActivity(OneMessageActivity.class).setup().get();
        assertEquals("Dock change", text(stored, R.id.inmessagesubject));
        assertEquals("Running Late", text(stored, R.id.messagebutton2));
    }

    @Test
    public void aMessageIsViewedMarkedReadAndAnswered() {
        MessageActivity messages = openMessages();
        shadowOf((ListView) messages.findViewById(R.id.listView1)).performItemClick(0);
        OneMessageActivity message = next(messages, OneMessageActivity.class);
        assertEquals("<<< Dock change", text(message, R.id.inmessagesubject));
        assertEquals("Use dock 7 at York today", text(message, R.id.inmessage));
        assertEquals("Mark As Read", text(message, R.id.statusbutton));
        assertEquals("Running Late", text(message, R.id.messagebutton2));
        // The third reply button is hidden for this message.
        assertEquals(View.GONE, message.findViewById(R.id.messagebutton3).getVisibility());

        message.findViewById(R.id.statusbutton).performClick();
        // Marking the message read hides its button.
        assertEquals(View.GONE, message.findViewById(R.id.statusbutton).getVisibility());
        message.findViewById(R.id.messagebutton2).performClick();
        // The statuses run login, Received on listing, Viewed on opening, Read, then the chosen
        // reply, which is left in the server record's status slot.
        assertEquals(Arrays.asList("Login On Shift", "Received", "Viewed", "Read", "Running Late"),
                sent("databasereceivejobupdates", "status"));
        assertEquals("Running Late", server.record("5001")[2]);
        // Answering finishes the message screen with result code 1.
        assertEquals(1, shadowOf(message).getResultCode());
        assertTrue(message.isFinishing());
    }
}
