/*
 * Base activity holding the preference file name and keys shared by its subclasses, such as the
 * login details that LoginQuestions reads. It also offers two helpers: padfields, which widens a
 * field array to a fixed count, and showmessage, which posts a toast from any thread.
 */
package com.rensario.RensaRio;

import android.app.Activity;
import android.widget.Toast;

public class MainActivity extends Activity {
	public static final String DEBUG_TAG = "ActivityLog";
	public static final String LOGIN_DETAILS = "LoginDetails";
	public static final String LOGIN_DETAILS_URL = "http://www.fleetserver.example/";
	public static final String LOGIN_DETAILS_UPDATETIME = "60";
	public static final String LOGIN_DETAILS_GPSUPDATETIME = "300";
	public static final String LOGIN_DETAILS_DATAONOROFF = "0";
	public static final String LOGIN_DETAILS_ONSHIFT = "Y";
	/**
	 * Keys under which the login name, password and account are stored, and read in uploadstatus.
	 */
	public static final String LOGIN_DETAILS_USERNAME = "Username";
	public static final String LOGIN_DETAILS_PASSWORD = "Password";
	public static final String LOGIN_DETAILS_LASTSENT = "LASTSENT";
	public static final String LOGIN_DETAILS_ACCOUNT = "Account";
	public static final String LOGIN_DETAILS_LASTJOBID = "LastJobID";
	public static final String LOGIN_DETAILS_TIME = "Time";
	public static final String LOGIN_DETAILS_LATITUDE = "Latitude";
	public static final String LOGIN_DETAILS_LONGITUDE = "Longitude";
	public static final String LOGIN_DETAILS_SPEED = "Speed";
	public static final String LOGIN_DETAILS_LASTMESSAGEID = "LastMessageID";
	public static final String LOGIN_DETAILS_COUNTRY = "UK";
	public static final String LOGIN_DETAILS_FTP = "www.fleetserver.example";

	// The fields of a "~" section, those it lacks blank, so that a short section still has count fields
	public static String[] padfields(String[] fields, int count) {
		// A count below the array's length returns an unchanged copy, since nothing is cut; for
		// ["a","b"] and 4 the copy is ["a","b",null,null].
		String[] padded = java.util.Arrays.copyOf(fields, Math.max(count, fields.length));
		// The new slots hold null after copyOf, so they are filled with empty strings, giving
		// ["a","b","",""].
		java.util.Arrays.fill(padded, fields.length, padded.length, "");
		return padded;
	}

	// Shows a message on the UI thread, whichever thread an upload runs on
	protected void showmessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
