// Stand-in for the GCM client library (com.google.android.gcm; no registry here serves it, and no push service runs here).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The manifest's receiver for push intents: it starts the app's GCMIntentService with each one. */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
