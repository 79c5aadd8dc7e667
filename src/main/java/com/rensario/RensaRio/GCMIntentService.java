/*
 * Receives Google Cloud Messaging callbacks through the GCM client library's base service. Each
 * pushed message becomes a status-bar notification whose body is the message's "alert" extra and
 * whose tap opens JobActivity. Errors, registration and unregistration are only logged, so this
 * class neither stores nor forwards the registration ID.
 */
package com.rensario.RensaRio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	  private static final String LOG_TAG = "GetAClue::GCMIntentService";
	  
	  public GCMIntentService() {
		    // The base service is given this sender ID string, which ties the registrations it
		    // handles to that sender.
		    super("YOUR_GCM_SENDER_ID");
		    Log.i(LOG_TAG, "GCMIntentService constructor called");
		  }

		  @Override
		  protected void onError(Context context, String errorId) {
		    Log.i(LOG_TAG, "GCMIntentService onError called: " + errorId);
		  }
		  
		  @Override
		  protected void onMessage(Context context, Intent intent) {
		      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		      // Icon, ticker text and timestamp go in through the constructor; title, body and tap
		      // action are attached further down with setLatestEventInfo.
		      Notification myNotification = new Notification(R.drawable.icon, "New Job Alert", System.currentTimeMillis());
		      String notificationTitle = "New Job Alert";
	          String notificationText=intent.getStringExtra("alert");
		      Intent toLaunch = new Intent(getApplicationContext(), JobActivity.class);
		      toLaunch.setAction(Intent.ACTION_MAIN);
		      toLaunch.addCategory(Intent.CATEGORY_LAUNCHER);
		      // Request code 0 with FLAG_UPDATE_CURRENT means every message reuses one
		      // PendingIntent instead of creating a new one per notification.
		      PendingIntent intentBack = PendingIntent.getActivity(getApplicationContext(),0, toLaunch,PendingIntent.FLAG_UPDATE_CURRENT);
		      myNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		      myNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		      myNotification.setLatestEventInfo(getApplicationContext(), notificationTitle,notificationText, intentBack);
		      // The fixed ID 1 makes each new message replace the notification already shown
		      // rather than adding another.
		      notificationManager.notify(1, myNotification);
		  }

		  @Override
		  protected void onRegistered(Context context, String registrationId) {
		    Log.i(LOG_TAG, "GCMIntentService onRegistered called");
		    Log.i(LOG_TAG, "Registration id is: " + registrationId);
		  }

		  @Override
		  protected void onUnregistered(Context context, String registrationId) {
		    Log.i(LOG_TAG, "GCMIntentService onUnregistered called");
		    Log.i(LOG_TAG, "Registration id is: " + registrationId);
		  }
}
