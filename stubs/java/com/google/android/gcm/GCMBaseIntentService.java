// Stand-in for the GCM client library (com.google.android.gcm; no registry here serves it, and no push service runs here).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Hands each push intent that GCMBroadcastReceiver passes on to the app's callbacks. */
public abstract class GCMBaseIntentService extends IntentService {
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (INTENT_FROM_GCM_MESSAGE.equals(intent.getAction())) {
            // Every RECEIVE intent goes to onMessage; the real GCM library first checks the
            // message type and routes deleted-message notices to onDeletedMessages.
            onMessage(context, intent);
        } else if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else if (error != null) {
                onError(context, error);
            }
        }
    }
}
