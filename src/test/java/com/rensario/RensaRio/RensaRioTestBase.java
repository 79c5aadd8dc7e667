package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.rensario.stubs.FleetServer;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh fleet server stand-in, which the app reaches through the proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class RensaRioTestBase {
    @Rule
    public TemporaryFolder ftpFolder = new TemporaryFolder();

    protected FleetServer server;

    @Before
    public void startServer() throws Exception {
        server = new FleetServer(new File("stubs/fleet-data.txt"), ftpFolder.getRoot()).start(0);
        System.setProperty("http.proxyHost", FleetServer.HOST);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Types the login into SplashActivity and presses Login; returns the screen. */
    protected SplashActivity login(String account, String username, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.EditText_Account)).setText(account);
        ((EditText) splash.findViewById(R.id.EditText_UserName)).setText(username);
        ((EditText) splash.findViewById(R.id.EditText_Password)).setText(password);
        splash.findViewById(R.id.Button_Login).performClick();
        idle();
        return splash;
    }

    /** Logs in as the driver who has jobs and opens the screen that the login starts. */
    protected JobActivity loginToJobs() {
        Intent next = shadowOf(login("acme", "driver1", "secret1")).getNextStartedActivity();
        assertEquals(JobActivity.class.getName(), next.getComponent().getClassName());
        JobActivity jobs = Robolectric.buildActivity(JobActivity.class, next).setup().get();
        idleFor(1000);
        return jobs;
    }

    /** Builds the activity that a screen started, from the intent it started it with. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Picks an item of the screen's options menu. */
    protected static void menu(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        idle();
    }

    /** Answers "Yes" to the "Are you sure?" of a logout. */
    protected static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the job in the list row as the driver does, from the job list. */
    protected OneJobActivity openJob(JobActivity jobs, int row) {
        shadowOf((ListView) jobs.findViewById(R.id.listView1)).performItemClick(row);
        return next(jobs, OneJobActivity.class);
    }

    /** Presses the job's status button and waits for the update that it runs in the background. */
    protected static void pressStatus(OneJobActivity job) throws InterruptedException {
        job.findViewById(R.id.statusbutton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Makes the barcode scanner app known to the device, so that IntentIntegrator starts it. */
    protected static void installScanner() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    /** Plays the scanner app: answers the scan that the screen asked for with this barcode. */
    protected static void scan(Activity activity, String barcode) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The view of one row of the screen's list. */
    protected static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        return list.getAdapter().getView(position, null, list);
    }

    protected static File file(Activity activity, String name) {
        return new File(activity.getFilesDir(), name);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The values of one parameter over the calls of one method. */
    protected List<String> sent(String method, String param) {
        return server.calls(method).stream().map(call -> call.params.get(param)).collect(java.util.stream.Collectors.toList());
    }
}
