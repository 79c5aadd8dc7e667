/*
 * Delivers push intents as a broadcast: the broadcast reaches GCMIntentService, and the tests
 * check the notification it posts and that the stored registration id reaches the login call.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class PushAlertTest extends RensaRioTestBase {

    /** Broadcasts a push as the push service would and lets the receiver and GCMIntentService handle it. */
    private void push(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        idle();
        // Robolectric records a started service but does not run it, so the started intent is read
        // back here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // For an IntentService, startCommand queues the intent for onHandleIntent on the service's
        // worker thread.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        // Every looper is idled, not only the main one, so the worker thread's queued intent is
        // handled before the asserts.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    @Test
    public void anAlertIsNotifiedOpensTheJobListAndTheNextOneReplacesIt() {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Job 42 at Dock 3"));

        // The alert is posted under notification id 1, and its tap opens JobActivity.
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("New Job Alert", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Job 42 at Dock 3", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(JobActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Job 43 at Dock 1"));
        // The second alert reuses id 1, so the manager still holds one notification, now with the
        // newer text.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Job 43 at Dock 1", shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theRegistrationIdIsSentWithTheLogin() {
        push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-77"));
        login("acme", "driver1", "secret1");
        // The registration id stored from the REGISTRATION push is sent in the login's ipaddress
        // parameter as "Device Token=<id>".
        assertEquals("Device Token=<device-77>", sent("checkunitloginwithshiftandurl", "ipaddress").get(0));
    }
}
