/*
 * Covers the login screen and the login questions that follow it. A first login must store the
 * upper-cased account details, send an off shift status and open questions sized to the account;
 * every question must be answered before the answers go to the server that handled the login, and
 * answers that cannot be sent are spooled one file each. Further cases cover an unreachable
 * server, a wrong password, an account without questions and a newer app version notice that must
 * be accepted before the job list opens.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.rensario.stubs.FleetServer;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends RensaRioTestBase {

    @Test
    public void firstLoginAnswersTheAccountsQuestionsAndOpensTheJobList() {
        SplashActivity splash = login("beta", "driver2", "secret2");
        SharedPreferences prefs = splash.getSharedPreferences("LoginDetails", 0);
        // Account, user name and password are all stored upper-cased, whatever case was typed.
        assertEquals("BETA", prefs.getString("Account", ""));
        assertEquals("DRIVER2", prefs.getString("Username", ""));
        assertEquals("SECRET2", prefs.getString("Password", ""));
        // An account that has login questions starts with the status "Login Off Shift".
        assertEquals("Login Off Shift", sent("databasereceivejobupdates", "status").get(0));

        LoginQuestions questions = next(splash, LoginQuestions.class);
        assertEquals("Vehicle checked?", ((TextView) questions.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Fuel level?", ((TextView) questions.findViewById(R.id.textView2)).getText().toString());
        // This account has two questions, so the question rows after them, the third and the tenth
        // among them, are hidden.
        assertEquals(View.GONE, questions.findViewById(R.id.tableRow3).getVisibility());
        assertEquals(View.GONE, questions.findViewById(R.id.tableRow10).getVisibility());
        ((EditText) questions.findViewById(R.id.editText1)).setText("Yes");
        ((EditText) questions.findViewById(R.id.editText2)).setText("Full");
        questions.onAcceptExtrasClick(null);

        // Each answer is sent as its own status, "question - answer", after the login status and
        // in question order.
        assertEquals(Arrays.asList("Login Off Shift", "Vehicle checked? - Yes", "Fuel level? - Full"),
                sent("databasereceivejobupdates", "status"));
        FleetServer.Call answer = server.calls("databasereceivejobupdates").get(1);
        assertTrue(answer.params.get("updatedata").contains("BOOKINGNUMBER||Message From PDA"));
        // The host recorded for the answer's call must be the one the login used, HOST and the
        // stub's port.
        assertEquals("the answers go to the server that logged the driver in", FleetServer.HOST + ":" + server.port(), answer.host);
        assertTrue(questions.isFinishing());
        // Feeding result 1 back to the splash screen is what opens the job list.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, 1, null);
        assertEquals(JobActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyQuestionMustBeAnswered() {
        LoginQuestions questions = next(login("beta", "driver2", "secret2"), LoginQuestions.class);
        ((EditText) questions.findViewById(R.id.editText1)).setText("Yes");
        // With the second question blank, accepting shows a toast, keeps the screen open and sends
        // nothing beyond the single login call.
        questions.onAcceptExtrasClick(null);

        assertEquals("Please Answer All Login Questions", toast());
        assertEquals(false, questions.isFinishing());
        assertEquals(1, server.calls("databasereceivejobupdates").size());
    }

    @Test
    public void answersThatCannotBeSentAreKeptWhateverTheyHold() throws Exception {
        LoginQuestions questions = next(login("beta", "driver2", "secret2"), LoginQuestions.class);
        // The server goes down after login but before the answers are sent.
        server.down = true;
        ((EditText) questions.findViewById(R.id.editText1)).setText("Yes/No");
        ((EditText) questions.findViewById(R.id.editText2)).setText("Full");
        questions.onAcceptExtrasClick(null);

        File[] spooled = new File(questions.getFilesDir(), "NuEcoExportStatus").listFiles();
        // Two answers give two spool files; the slash in "Yes/No" is kept in the content
        // unchanged, and the record ends with "~~".
        assertEquals(2, spooled.length);
        String kept = new String(Files.readAllBytes(spooled[0].toPath())) + new String(Files.readAllBytes(spooled[1].toPath()));
        assertTrue(kept, kept.contains("Vehicle checked? - Yes/No~~"));
        // The screen finishes even though neither answer reached the server.
        assertTrue(questions.isFinishing());
    }

    @Test
    public void loginOutcomes() {
        server.down = true;
        SplashActivity unreachable = login("acme", "driver1", "secret1");
        // An unreachable server gives a toast beginning "Login Failed - " and starts nothing; the
        // message is passed to assertTrue so a failure shows what appeared.
        assertTrue(String.valueOf(toast()), String.valueOf(toast()).startsWith("Login Failed - "));
        assertEquals(null, shadowOf(unreachable).getNextStartedActivity());
        server.down = false;

        SplashActivity refused = login("acme", "driver1", "wrong");
        // A refused password gives its own fixed failure text.
        assertEquals("Login Failed - Please Try Again", toast());
        assertEquals(null, shadowOf(refused).getNextStartedActivity());

        // An account without questions goes straight to the job list.
        SplashActivity noQuestions = login("acme", "driver1", "secret1");
        assertEquals(JobActivity.class.getName(), shadowOf(noQuestions).getNextStartedActivity().getComponent().getClassName());

        SplashActivity newer = login("gamma", "driver3", "secret3");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // A newer version on the server shows a notice instead of opening the list; only pressing
        // its positive button, then idling, opens it.
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("There is an updated version of this app"));
        assertEquals(null, shadowOf(newer).getNextStartedActivity());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(JobActivity.class.getName(), shadowOf(newer).getNextStartedActivity().getComponent().getClassName());
    }
}
