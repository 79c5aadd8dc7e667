/*
 * Shows the user's job list of one type, fetched over SOAP from a tracking service, and keeps a
 * local copy for offline use. onCreate loads display settings from a per-user, tilde-separated
 * settings file. It then schedules a Runnable that calls onRefreshClick after 500 ms and every six
 * minutes after that. refreshScreen tries the service when isOnline allows and otherwise falls
 * back to refreshoffline, which reads the saved list; both hand the raw text to splitstring, which
 * fills the ListView through MySimpleAdapter and rewrites the saved list plus one file per job.
 * Tapping a row stores its job id as LastJobID in the LoginDetails preferences and opens
 * OldJobReview, and logging out first sends or queues a Logout status.
 */
package com.rensario.RensaRio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * LOGIN_DETAILS_DATAONOROFF and the base activity behaviour come from the superclass chain; the
 * list type, title and layout fields below decide which list is fetched and shown.
 */
public class CompletedJobActivity extends MainActivity {
	
	SharedPreferences mLoginDetails;
	String mAccount;
	int mProgressCounter = 0;
	
	/**
	 * Raw settings index from field 4 of the settings line; only the text size it maps to, held in
	 * qJoblistsize, reaches the adapter.
	 */
	String mJoblistsize = "25";

	/**
	 * Raw spacing from field 6, copied unchanged into qJoblistspacing, which the adapter uses as
	 * top and bottom padding.
	 */
	String mJoblistspacing = "5";
	String qJoblistsize = "25";

	/**
	 * mJobListRows "1" hides the status cell and second row of each item; mDataOnOrOff "1" makes
	 * isOnline report false, so every refresh uses the saved file.
	 */
	String mJobListRows = "1", mDataOnOrOff = "0", qJoblistspacing = "5";
	long startrefreshtime = 0;
	// What PreviousJobActivity changes to list the previous jobs
	String mListType = "Complete", mListTitle = "Completed Jobs";
	int mListLayout = R.layout.completedjoblist;
	float lastlong, lastlat, lastspeed;
	long lasttime;
	int thisupdate = 0, thistime;

	/**
	 * Main-thread handler that drives the periodic refresh; onDestroy removes the pending run so
	 * no refresh fires after the screen is gone.
	 */
	Handler h2 = new Handler();

	// Refreshes the job list and reschedules itself
	Runnable run = new Runnable() {

		// Refreshes, reloads the preferences, then posts itself again 360000 ms (six minutes)
		// later, so after the first post from onCreate it repeats until its callbacks are removed.
		public void run() {
			onRefreshClick(null);			
 		
			mLoginDetails = getSharedPreferences("LoginDetails",
					MODE_PRIVATE);
			h2.postDelayed(this, 360000);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(mListLayout);

		mLoginDetails = getSharedPreferences("LoginDetails",MODE_PRIVATE);
		startrefreshtime = System.currentTimeMillis();
		
		// The stored preference is only a starting value: if the settings file parses below, field
		// 10 replaces it.
		if (mLoginDetails.contains(LOGIN_DETAILS_DATAONOROFF)) {
			mDataOnOrOff = mLoginDetails.getString(LOGIN_DETAILS_DATAONOROFF, "0");
		}else{
			mDataOnOrOff = "0";
		}

		String strUsername = mLoginDetails.getString("Username", "Enter User Name");

		if (mLoginDetails.getString("Account".trim(), "").equals( "BCUOMA")) {
			ImageView i = (ImageView)findViewById(R.id.logoimage); 
			i.setImageResource(R.drawable.plussystemslogo);
		}else {
			ImageView i = (ImageView)findViewById(R.id.logoimage); 
			i.setImageResource(R.drawable.plussystemslogo);	
		}		

		// Settings are per user, with the trimmed user name in the file name, e.g. user " bob "
		// reads systemsettingsbob.txt.
		String whichfile = getApplicationContext().getFilesDir() + "/systemsettings"
				+ strUsername.trim() + ".txt";

		File file = new File(whichfile);

		// Create a default settings file for this user if none exists
		if (!file.exists()) {

			// Split on ~, this default line gives field 4 "4" (size 25), field 6 "4", field 8 "2"
			// (two rows) and field 10 "0" (data allowed).
			String totalwrite = "2~ ~5~ ~4~ ~4~ ~2~1~0~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ";

			String path = getApplicationContext().getFilesDir() + "/";
			File f = new File(path);
			f.mkdirs();
			path = path + "systemsettings" + strUsername.trim() + ".txt";
			File f2 = new File(path);
			// Deleting first and then opening in append mode makes the write replace any earlier
			// contents.
			f2.delete();
			OutputStream myOutput = null;
			try {
				myOutput = new BufferedOutputStream(new FileOutputStream(
						path, true));
				myOutput.write(totalwrite.getBytes());
				myOutput.flush();
				myOutput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		String strLine = null;
		mAccount = mLoginDetails.getString("Account", "0");

		try {

			InputStream fis = new FileInputStream(file);
			StringBuffer storedString = new StringBuffer();
			final DataInputStream dataIO = new DataInputStream(fis);

			String thisline = "";
			// Only the first line is read; all settings sit on that one line.
			strLine = dataIO.readLine();

			if (strLine != null) {
				thisline = strLine;
				storedString.append(thisline);
			}

			dataIO.close();
			fis.close();

		} catch (Exception e) {
		}

		// If the file could not be read, strLine is still null and the split throws, so every
		// field keeps its declared default.
		try {

			String delimiter = "~";
			String[] eachvariable = strLine.toString().split(delimiter);

			mJoblistsize = eachvariable[4].toString();
			mJoblistspacing = eachvariable[6].toString();
			mJobListRows = eachvariable[8].toString();
			mDataOnOrOff = eachvariable[10].toString();

			// An empty rows field picks one row for the BCUOMA account and two rows for any other
			// account.
			if (mJobListRows.trim().length() == 0) {
				if (mAccount.trim().toUpperCase().equals("BCUOMA")) {
					mJobListRows = "1";
				} else {
					mJobListRows = "2";
				}

			}

			// Maps index n to size 5 × (n + 1), e.g. "3" gives "20"; any other value leaves
			// qJoblistsize at its default "25".
			if (mJoblistsize.equals("0")){qJoblistsize = "5";}
			if (mJoblistsize.equals("1")){qJoblistsize = "10";}
			if (mJoblistsize.equals("2")){qJoblistsize = "15";}
			if (mJoblistsize.equals("3")){qJoblistsize = "20";}
			if (mJoblistsize.equals("4")){qJoblistsize = "25";}
			if (mJoblistsize.equals("5")){qJoblistsize = "30";}
			if (mJoblistsize.equals("6")){qJoblistsize = "35";}
			if (mJoblistsize.equals("7")){qJoblistsize = "40";}
			if (mJoblistsize.equals("8")){qJoblistsize = "45";}
			if (mJoblistsize.equals("9")){qJoblistsize = "50";}
			qJoblistspacing = mJoblistspacing;

		} catch (Exception e) {
		}

		// First refresh 500 ms after creation; the runnable reschedules itself from then on.
		h2.postDelayed(run, 500);

		ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemClicked,
					int position, long id) {
				String U_id;
				String strText;

				U_id = ((TextView) itemClicked.findViewById(R.id.job))
						.getText().toString();

				// The job id follows the name, which is padded to 100 characters
				strText = U_id;
				// Rows built by splitstring are at least 100 characters long, so this never throws
				// for them, and an empty id gives an empty string.
				strText = strText.substring(100);

				// commit writes synchronously, so LastJobID is stored before clickedonjob opens
				// the review screen.
				SharedPreferences.Editor theseDetails = mLoginDetails.edit();
				theseDetails.putString("LastJobID", strText);
				theseDetails.commit();

				clickedonjob();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// disable going back
	}

	@Override
	protected void onDestroy() {
		// the screen is gone: no more refreshes for it
		h2.removeCallbacks(run);
		super.onDestroy();
	}

	/**
	 * True only when the data switch is not "1" and an active network exists and is connected;
	 * refreshScreen and uploadstatuslogout use it to choose between the service and local files.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (mDataOnOrOff.equals("1")) {
			return false;
		} else {

			if (netInfo != null && netInfo.isConnected()) {
				// Im connected to web
				return true;
			}
			// No internet.
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.previouscompletedactivitymenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case R.id.menulogout:
			menulogout();
			break;

		case R.id.menuviewlastjob:
			startActivity(new Intent(this, OldJobReview.class));
			break;

		// Moving to another list or to settings finishes this screen, which runs onDestroy and
		// stops the timer; viewing the last job keeps this screen open underneath.
		case R.id.menusettings:
			startActivity(new Intent(this, systemSettings.class));
			finish();
			break;
			
		case R.id.menuviewpreviousjobs:
			startActivity(new Intent(this, PreviousJobActivity.class));
			finish();
			break;

		case R.id.menuviewoutstandingjobs:
			startActivity(new Intent(this, JobActivity.class));
			finish();
			break;

		// Already on this list, so nothing happens.
		case R.id.menuviewcompletedjobs:
			
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	/**
	 * Only Yes acts: it sends or queues the Logout status, then opens SplashActivity and finishes;
	 * No just dismisses the dialog.
	 */
	protected void menulogout() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					uploadstatuslogout("Logout");

					startActivity(new Intent(CompletedJobActivity.this, SplashActivity.class));
					CompletedJobActivity.this.finish();

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure?")
				.setPositiveButton("Yes", dialogClickListener)
				.setNegativeButton("No", dialogClickListener).show();
	}
	
	/**
	 * Request code 0; the review screen's result comes back through onActivityResult.
	 */
	protected void clickedonjob() {
		int requestCode = 0;

		Intent hascomplete = new Intent(CompletedJobActivity.this,
				OldJobReview.class);

		startActivityForResult(hascomplete, requestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 1 from the review screen triggers a fresh download of the list.
		if (resultCode == 1) {
			onRefreshClick(null);
		}

	}

	/**
	 * Shows "Downloading" in the title until refreshScreen replaces it with the list title or the
	 * offline title; the view argument is not read, which is why the timer and onActivityResult
	 * pass null.
	 */
	public void onRefreshClick(View view) {

		TextView tv = (TextView) findViewById(R.id.TextViewTopTitle);
		tv.setText("Downloading");

		refreshScreen();

	}

	public void onMenuClick(View v) {

		openOptionsMenu();

	}
	
	private void refreshScreen() {

		thisupdate++;
		boolean isonline = isOnline();
		thistime = (int) System.currentTimeMillis();

		String strUserName = "";
		String strAccount = "";
		String strPassword = "";

		// A missing credential stays an empty string rather than taking the getString default.
		if (mLoginDetails.contains("Username")) {
			strUserName = mLoginDetails.getString("Username", "Enter User Name");
		}

		if (mLoginDetails.contains("Account")) {
			strAccount = mLoginDetails.getString("Account", "Enter Account");
		}

		if (mLoginDetails.contains("Password")) {
			strPassword = mLoginDetails.getString("Password", "Enter Password");
		}

		final String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/","http://www.tracker.example/");

		if (isonline) {
			try {

				String METHOD_NAME = "sendjobstopda";
				String NAMESPACE = "http://www.tracker.example/";
				String SOAP_ACTION = NAMESPACE + METHOD_NAME;

				// The request carries the credentials and mListType, so the same call returns
				// whichever list this screen shows.
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("account", strAccount);
				request.addProperty("username", strUserName);
				request.addProperty("password", strPassword);
				request.addProperty("type", mListType);

				SoapSerializationEnvelope envelope;
				envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				// 3000 ms timeout; a timeout, transport error or non-primitive response throws and
				// lands in the catch, which shows the saved copy instead.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						strPlusTrakURL + "tracker/newservice.asmx", 3000);
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();

				// An empty response leaves the list as it was, with the title still reading
				// Downloading.
				if (response.toString().length() > 0) {

					// splitstring can also throw on malformed data, which sends this refresh to
					// the offline copy as well.
					splitstring(response.toString(), strUserName);

					String whichsettext = mListTitle;

					TextView tv = (TextView) findViewById(R.id.TextViewTopTitle);
					tv.setText(whichsettext);

				}

			} catch (Exception e) {
				refreshoffline(strUserName);

			}

		} else {
			refreshoffline(strUserName);
		}

	}

	/**
	 * Reads the first line of the list saved by the last successful splitstring and shows it under
	 * an Offline title; a missing file, or a null line that makes splitstring throw, ends in a
	 * toast.
	 */
	private void refreshoffline(String strUserName) {
		try {

			String whichfile = getApplicationContext().getFilesDir()
					+ "/NuEcoFiles/jobsnueco" + strUserName.trim() + ".txt";

			File file = new File(whichfile);

			InputStream fis = new FileInputStream(file);
			StringBuffer storedString = new StringBuffer();
			final DataInputStream dataIO = new DataInputStream(fis);

			String thisline = "";
			String strLine = dataIO.readLine();

			if (strLine != null) {
				thisline = strLine;
				storedString.append(thisline);
			}

			dataIO.close();
			fis.close();

			splitstring(strLine, strUserName);

			TextView tv = (TextView) findViewById(R.id.TextViewTopTitle);
			tv.setText("Offline - " + mListTitle);

		} catch (Exception f) {
			Toast.makeText(this, "Not OK " + f.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Jobs are separated by ~//~ and each job's fields by |; every job needs at least 11 fields,
	 * or the copy below throws ArrayIndexOutOfBoundsException before the list or any file changes.
	 */
	private void splitstring(String thesedetails, String strUserName) {

		String delimiter = "~//~";
		String[] eachjob = thesedetails.toString().split(delimiter);

		Integer newjobs = 0;

		String[][] listjobs = new String[eachjob.length][11];

		int i, jobCount = eachjob.length;

		// Every entry is parsed, index 0 included, and newjobs counts Not Started over all of
		// them, while the lists below use entries from index 1 on.
		for (i = 0; i < eachjob.length; i++) {

			String delimiter2 = "\\|";
			String[] eachline = eachjob[i].toString().split(delimiter2);

			listjobs[i][0] = eachline[0];
			listjobs[i][1] = eachline[1];
			listjobs[i][2] = eachline[2];
			listjobs[i][3] = eachline[3];
			listjobs[i][4] = eachline[4];
			listjobs[i][5] = eachline[5];
			listjobs[i][6] = eachline[6];
			listjobs[i][7] = eachline[7];
			listjobs[i][8] = eachline[8];
			listjobs[i][9] = eachline[9];
			listjobs[i][10] = eachline[10];

			
			if (listjobs[i][2].equals("Not Started")) {
				newjobs++;
			}

		}

		ListView listView1 = (ListView) findViewById(R.id.listView1);
		listView1.setClickable(true);

		// Create our list and custom adapter

		String[] items = new String[jobCount - 1];
		for (i = 1; i < eachjob.length; i++) {
			// Field 1 is the name shown on the row and field 0 the job id appended after it.
			String firstpart = listjobs[i][1];
			String secondpart = listjobs[i][0];

			// cut to 100 characters, so that the job id always follows at 100
			if (firstpart.length() > 100) {
				firstpart = firstpart.substring(0, 100);
			}
			while (firstpart.length() < 100) {
				firstpart = firstpart + " ";
			}

			// For name "Smith" and id "1234", 95 spaces are added, giving a 104-character row
			// whose substring(100) in the click handler is "1234".
			items[i - 1] = firstpart + secondpart;
		}

		String[] items2 = new String[jobCount - 1];
		for (i = 1; i < eachjob.length; i++) {
			items2[i - 1] = listjobs[i][2];
		}

		String[] items3 = new String[jobCount - 1];

		for (i = 1; i < eachjob.length; i++) {

			// Field 9 "Y" adds *UPDATED* and field 10 "Y" adds *RECALLED*; both can appear
			// together, and with neither the badge is empty.
			if (listjobs[i][9].equals("Y")) {
				items3[i - 1] = "*UPDATED*  ";
			} else {
				items3[i - 1] = "";
			}

			if (listjobs[i][10].equals("Y")) {
				items3[i - 1] = items3[i - 1] + "*RECALLED*";

			}

			boolean shallishow = false;


			if (shallishow == true) {
				items3[i - 1] = "N";
			}

		}

		String[] jobNames = items;
		String[] jobStatuses = items2;
		String[] jobUpdated = items3;

		ArrayList<HashMap<String, String>> jobInfos = new ArrayList<HashMap<String, String>>();
		for (i = 0; i < jobNames.length; i++) {
			HashMap<String, String> jobInfo = new HashMap<String, String>();

			jobInfo.put("job", jobNames[i]);
			jobInfo.put("jobstatus", jobStatuses[i]);
			jobInfo.put("jobisupdated", jobUpdated[i]);
			
			System.out.println(i + " " + jobNames[i] + " " + jobStatuses[i] + " " + jobUpdated[i]);
			
			jobInfos.add(jobInfo);
			
		}

		MySimpleAdapter adapter;
	
		// Binds the three map keys to the job, status and badge TextViews in joblayout;
		// MySimpleAdapter then styles each row.
		adapter = new MySimpleAdapter(this, jobInfos,
				R.layout.joblayout, new String[] { "job", "jobstatus",
						"jobisupdated" }, new int[] { R.id.job,
						R.id.jobstatus, R.id.jobisupdated });

		listView1.setAdapter(adapter);
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Handle the part for the updated jobs display

		String numberjobsleft = "Jobs - " + (jobCount - 1);
		
		// The shown count excludes entry 0 but the new count does not, e.g. entries 1 and 2 Not
		// Started and entry 0 otherwise gives "Jobs - 2 - New 2".
		numberjobsleft = numberjobsleft + " - New " + String.valueOf(newjobs);

		TextView tv = (TextView) findViewById(R.id.TextViewJobsLeft);
		tv.setText(numberjobsleft);

		String totalwrite = "";

		// ~//~ is appended after every entry, and split drops the trailing empty piece, so
		// refreshoffline parses exactly the same entries back.
		for (i = 0; i < eachjob.length; i++) {
			totalwrite = totalwrite + eachjob[i] + "~//~";
		}

		try {

			String path = getApplicationContext().getFilesDir()
					+ "/NuEcoFiles/";
			File f = new File(path);
			f.mkdirs();
			path = path + "jobsnueco" + strUserName.trim() + ".txt";
			File f2 = new File(path);
			// Delete, then append, so the saved list holds only this download.
			f2.delete();
			OutputStream myOutput = null;
			try {
				myOutput = new BufferedOutputStream(new FileOutputStream(path,
						true));
				myOutput.write(totalwrite.getBytes());
				myOutput.flush();
				myOutput.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// Store each job in its own file
			for (i = 1; i < eachjob.length; i++) {
				// The job id from field 0 becomes part of the file name, and the 11 fields are
				// joined back with |.
				String thisjobid = listjobs[i][0];

				totalwrite = listjobs[i][0] + "|" + listjobs[i][1] + "|"
						+ listjobs[i][2] + "|" + listjobs[i][3] + "|"
						+ listjobs[i][4] + "|" + listjobs[i][5] + "|"
						+ listjobs[i][6] + "|" + listjobs[i][7] + "|"
						+ listjobs[i][8] + "|" + listjobs[i][9] + "|"
						+ listjobs[i][10];

				String path1 = getApplicationContext().getFilesDir()
						+ "/NuEcoJobs/";
				File f1 = new File(path1);
				f1.mkdirs();
				path1 = path1 + "jobid" + thisjobid + ".txt";
				File f3 = new File(path1);
				// A job whose resolved file path falls outside the job folder is skipped, so
				// nothing outside that folder is deleted or written.
				if (!isInsideFolder(f1, f3)) {
					continue;
				}
				f3.delete();
				OutputStream myOutput1 = null;
				// A failure writing one job file is ignored so the loop goes on to the next job.
				try {
					myOutput1 = new BufferedOutputStream(new FileOutputStream(
							path1, true));
					myOutput1.write(totalwrite.getBytes());
					myOutput1.flush();
					myOutput1.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} catch (Exception e) {

				}

			}

		} catch (Exception g) {
			Toast.makeText(this, "Not OK " + g.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
	
	/**
	 * Compares canonical paths, so .. segments and links are resolved first; the separator after
	 * the base stops a sibling folder whose name merely starts with the same text from matching,
	 * and any IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends a status line for the pseudo-job LOGOUT with zero GPS values and the current time; it
	 * counts as sent only when data is allowed, the device is online and the call returns,
	 * otherwise the same data is queued in a file.
	 */
	private void uploadstatuslogout(String whichstatus) {

		boolean isonline = isOnline();

		int mJobID = 0;

		String strUsername = mLoginDetails.getString("Username",
				"Enter User Name");
		String strAccount = mLoginDetails.getString("Account", "Enter Account");
		String strPassword = mLoginDetails
				.getString("Password", "Enter Password");

		String strJobNumber = "LOGOUT";

		final String strPlusTrakURL = mLoginDetails.getString(
				"http://www.plustrak.com/", "http://www.tracker.example/");

		Time now = new Time();
		now.setToNow();

		String updatedatastring;

		// Pairs are key||value joined by |, e.g. user bob gives
		// ID||LOGOUT|DRIVER||bob|BOOKINGNUMBER||LOGOUT|STATUS||Logout|GPS||latitude||0|..., ending
		// with the string form of the Time.
		updatedatastring = "ID||" + strJobNumber + "|DRIVER||" + strUsername
				+ "|BOOKINGNUMBER||" + strJobNumber + "|STATUS||" + whichstatus
				+ "|GPS||latitude||0|longitude||0|speed||0|DATETIMESTAMP||"
				+ now + "|";

		boolean caniconnect = false;

		try {

			if (mDataOnOrOff.equals("0")) {

				if (isonline) {

					String METHODNAME = "databasereceivejobupdates";
					String NAMESPACE = "http://www.tracker.example/";
					String SOAP_ACTION2 = NAMESPACE + METHODNAME;

					SoapObject request = new SoapObject(NAMESPACE, METHODNAME);

					request.addProperty("account", strAccount);
					request.addProperty("username", strUsername);
					request.addProperty("password", strPassword);
					request.addProperty("updatedata", updatedatastring);
					request.addProperty("status", whichstatus);
					request.addProperty("jobid", mJobID);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							strPlusTrakURL + "tracker/newservice.asmx", 3000);

					androidHttpTransport.call(SOAP_ACTION2, envelope);
					envelope.getResponse();

					// Reached only after the call and getResponse complete without throwing.
					caniconnect = true;
				}
			}

		} catch (Exception e) {

		}

		// Could not send: store the status for a later upload
		if (caniconnect == false) {

			try {

				// Queued fields are joined with ~~ in the order account, user, password, update
				// data, status, job id.
				String totalwrite = strAccount + "~~" + strUsername + "~~"
						+ strPassword + "~~" + updatedatastring + "~~"
						+ whichstatus + "~~" + mJobID + "~~ " + "~~";
	
				// Spaces are removed from the status for the file name, so "Logout" becomes
				// jobsnueco<user>-Logout.txt and a later queued status with the same name replaces
				// it.
				String whichstatus1 = whichstatus.replace(" ", "");

				String path = getApplicationContext().getFilesDir()
						+ "/NuEcoExportStatus/";
				File f = new File(path);
				f.mkdirs();
				path = path + "jobsnueco" + strUsername.trim() + "-"
						+ whichstatus1 + ".txt";
				File f2 = new File(path);
				f2.delete();
				OutputStream myOutput = null;

				myOutput = new BufferedOutputStream(new FileOutputStream(path,
						true));
				myOutput.write(totalwrite.getBytes());
				myOutput.flush();
				myOutput.close();

			} catch (Exception e) {

			}

		}
	}
	
	
	/**
	 * Colours and sizes each row after SimpleAdapter has filled in its text, reading the outer
	 * activity's settings fields.
	 */
	public class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View returnView = super.getView(position, convertView, parent);

			TextView job = (TextView) returnView.findViewById(R.id.job);
			TextView job2 = (TextView) returnView.findViewById(R.id.jobstatus);

			TextView job3 = (TextView) returnView
					.findViewById(R.id.jobisupdated);

			TableRow row = (TableRow) returnView
					.findViewById(R.id.firstjobrow);
			TableRow row2 = (TableRow) returnView
					.findViewById(R.id.secondjobrow);

			String thislistsize = qJoblistsize;

			// 25 is treated as the layout's own size, so only other sizes are applied to the three
			// cells.
			float thislistsize1 = Float.parseFloat(thislistsize);
			if (thislistsize1 != 25) {

				job.setTextSize(thislistsize1);
				job2.setTextSize(thislistsize1);
				job3.setTextSize(thislistsize1);

			}

			String thislistsize2 = qJoblistspacing;
			// Spacing becomes top and bottom padding unless it is 25; a non-numeric settings value
			// makes valueOf throw NumberFormatException here.
			int thislistsize3 = Integer.valueOf(thislistsize2);
			if (thislistsize3 == 25) {
			} else {

				job.setPadding(0, thislistsize3, 0, thislistsize3);
				job2.setPadding(0, thislistsize3, 0, thislistsize3);
				job3.setPadding(0, thislistsize3, 0, thislistsize3);

			}

			mAccount = mLoginDetails.getString("Account", "0");

			// Not Started rows are white with black text, Complete rows red with white text, and
			// any other status green with black text.
			if (job2.getText().equals("Not Started")) {

				job3.setBackgroundColor(Color.WHITE);
				job3.setTextColor(Color.BLACK);

				job2.setBackgroundColor(Color.WHITE);
				job2.setTextColor(Color.BLACK);

				job.setBackgroundColor(Color.WHITE);
				job.setTextColor(Color.BLACK);

			} else if (job2.getText().equals("Complete")) {

				job3.setBackgroundColor(Color.RED);
				job3.setTextColor(Color.WHITE);

				job2.setBackgroundColor(Color.RED);
				job2.setTextColor(Color.WHITE);

				job.setBackgroundColor(Color.RED);
				job.setTextColor(Color.WHITE);

			} else {
				job3.setBackgroundColor(Color.GREEN);
				job3.setTextColor(Color.BLACK);

				job2.setBackgroundColor(Color.GREEN);
				job2.setTextColor(Color.BLACK);

				job.setBackgroundColor(Color.GREEN);
				job.setTextColor(Color.BLACK);
			}

			// "N" hides the badge cell; any other text, the empty string included, is drawn red.
			if (job3.getText().equals("N")) {
				job3.setVisibility(View.INVISIBLE);
			} else {
				job3.setTextColor(Color.RED);
			}

			// "1" hides the status cell and the whole second row, leaving a single row per item.
			if (mJobListRows.equals("1")) {
				job2.setVisibility(View.GONE);
				row2.setVisibility(View.GONE);
			}

			return returnView;

		}

	}

}
