/*
 * Shows one job read from a per-job file on the device, lets the driver step it through its list
 * of statuses, and reports each status to a SOAP web service. onCreate takes the current job id
 * from shared preferences and calls showjobdetails, which splits the job's single line on "|" and
 * "~" into pickup, delivery and status-list fields and fills the views. A status click runs
 * statusupdateclick, which moves the status button along the job's status list and hands the
 * finished status to uploadstatus through an AsyncTask. uploadstatus and confirmupdate post to the
 * service; when the device is offline or the call throws, they write a pending export file and
 * rewrite the local job list through splitstring. The caller learns through setResult whether the
 * job changed: 1 if it did, 0 if not.
 */
package com.rensario.RensaRio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OneJobActivity extends MainActivity {

	/**
	 * The "LoginDetails" preferences: the source of LastJobID, Username, Account, Password and the
	 * service base address.
	 */
	SharedPreferences mLoginDetails;
	/**
	 * These four coordinates are set only when a section carries a thirteenth field (indexes 11
	 * and 12); otherwise they stay 0.
	 */
	public float startlat;
	public float startlong;
	public float endlat;
	public float endlong;
	/**
	 * Built by showjobdetails as address parts joined with '+'; stays null when the pickup section
	 * is hidden, and the pickup navigate buttons are hidden in that case.
	 */
	public String startaddress;
	public String endaddress;
	/**
	 * Booking number taken from field 8 of the job line and sent as BOOKINGNUMBER in every update.
	 */
	public static String whichjobnumber;
	/**
	 * Decides the result code given back to the caller: 1 when a recall, update, status click or
	 * first view touched the job in this session, 0 otherwise.
	 */
	boolean hasalteredjob;
	/**
	 * Set to 1 while a barcode scan started by onStatusUpdateClick is waiting for its result;
	 * onActivityResult uses it to send the returning result to the scan parser instead of the
	 * completion path, then sets it back to 0.
	 */
	int shouldiscan = 0;
	/**
	 * Both flags are set by splitstring when an Update or Recall confirmation is written into the
	 * local job list.
	 */
	boolean hasupdatedconfirm = false;
	boolean hasrecallconfirm = false;

	/**
	 * Ten extras slots, read by uploadstatus when the status is "Complete". Every element starts
	 * as null, so all ten titles must be set before a Complete upload; a null title throws, and
	 * the outer catch in uploadstatus shows the message.
	 */
	public static String[] whichextrastitles = new String[10];
	public static String[] whichextrasamounts = new String[10];
	public static String whichsignname = "";
	public static File whichsignfilename;
	public static File whichpicturefilename;
	/**
	 * Sent as SIGNFILE and PICTUREFILE in a Complete upload when not empty.
	 */
	public static String whichsignfile = "";
	public static String whichpicturefile = "";
	/**
	 * The last barcode, taken either from a scan result or from the "$" suffix of the job's stored
	 * status. uploadstatus appends it after '$' to any SCAN status, and it holds back a SCAN
	 * status entirely while this is empty.
	 */
	public static String whichbarcodelast = "";
	
	/**
	 * Back does nothing, so the screen closes only through onStatusReturn or the completion path;
	 * both set a result code before calling finish.
	 */
	@Override
	public void onBackPressed() {
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onejoblayout);
		mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE);

		hasalteredjob = false;
		
		// Keeps the display on for as long as this screen is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A missing LastJobID, or a value of "0", leaves every view at its layout defaults and
		// whichjobid unchanged.
		if (mLoginDetails.contains("LastJobID")) {
			
			String thislastjobid = mLoginDetails.getString("LastJobID", "0");
			if (!"0".equals(thislastjobid)) {
				// The static whichjobid must be set before showjobdetails runs, because the
				// "Viewed" upload it may trigger sends whichjobid as the job ID.
				whichjobid = thislastjobid;
				showjobdetails(thislastjobid);
			}
		
		}

	}

	/**
	 * Gives code 1 if hasalteredjob was set anywhere in this session, so the caller can tell
	 * whether to reload, then closes the screen.
	 */
	public void onStatusReturn(View view) {
		// obtain an intent object to return to parent
		if (hasalteredjob) {
			Intent in = new Intent();

			setResult(1, in);
		} else {

			Intent in = new Intent();

			setResult(0, in);
		}
		// close the second activity... will go back to first
		finish();
	}

	/**
	 * Checks only that the GPS provider is enabled, not that a fix exists. The '+'-joined
	 * startaddress has its remaining spaces replaced as well: "12 High St+Leeds+LS1 1AA" becomes
	 * the query "geo:0,0?q=12+High+St+Leeds+LS1+1AA", which a maps app treats as a search.
	 */
	public void onPickupNavigateClick(View view) {
		// Build the intent
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = mlocManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (enabled) {

			String newstartaddress = startaddress.replace(' ', '+');

			Uri geostartaddress = Uri.parse("geo:0,0?q=" + newstartaddress);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, geostartaddress);
			startActivity(mapIntent);
		} else {
			Toast.makeText(this, "No GPS Available", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Builds a navigation-app URI from the text now shown in the pickup city, postal code and
	 * first address line views, in the form "address||city|postcode|address1||drive". Any failure,
	 * such as no app handling the URI, appears as a toast.
	 */
	public void onPickupNavigateSygicClick(View view) {
		try {
			String whichpickupcity = ((TextView) findViewById(R.id.onejobcity))
					.getText().toString();
			String whichpickuppostalcode = ((TextView) findViewById(R.id.onejobpostalcode))
					.getText().toString();
			String whichpickupaddress1 = ((TextView) findViewById(R.id.onejobaddress1))
					.getText().toString();

			// This local hides the startaddress field, so the field built by showjobdetails is
			// left untouched.
			String startaddress = "http://com.sygic.aura/address||"
					+ whichpickupcity + "|" + whichpickuppostalcode + "|"
					+ whichpickupaddress1 + "||drive";

			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(startaddress));

			startActivity(intent);
		} catch (Exception f) {
			Toast.makeText(this, f.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as the pickup version but uses endaddress, built from the delivery section.
	 */
	public void onDeliveryNavigateClick(View view) {
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = mlocManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (enabled) {

			String newendaddress = endaddress.replace(' ', '+');

			Uri geoendaddress = Uri.parse("geo:0,0?q=" + newendaddress);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoendaddress);

			startActivity(mapIntent);
		} else {
			Toast.makeText(this, "No GPS Available", Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Same URI form as the pickup version, read from the delivery views; the local endaddress
	 * hides the field of the same name.
	 */
	public void onDeliveryNavigateSygicClick(View view) {
		try {
			String whichpickupcity = ((TextView) findViewById(R.id.onejobdeliverycity))
					.getText().toString();
			String whichpickuppostalcode = ((TextView) findViewById(R.id.onejobdeliverypostalcode))
					.getText().toString();
			String whichpickupaddress1 = ((TextView) findViewById(R.id.onejobdeliveryaddress1))
					.getText().toString();

			String endaddress = "http://com.sygic.aura/address||"
					+ whichpickupcity + "|" + whichpickuppostalcode + "|"
					+ whichpickupaddress1 + "||drive";

			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(endaddress));

			startActivity(intent);
		} catch (Exception f) {
			Toast.makeText(this, f.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sends "Recall Confirmed" through confirmupdate, which returns only after the post or its
	 * offline fallback has finished. The button is then hidden so the recall cannot be confirmed
	 * twice on this screen.
	 */
	public void onIsRecalledReturn(View view) {
		hasalteredjob = true;
		confirmupdate("Recall");
		
		 ((TextView)
				 findViewById(R.id.isrecalledbutton)).setVisibility(View.GONE);
	}
	
	/**
	 * Same as the recall handler but confirms "Update"; splitstring then clears flag 9 instead of
	 * flag 10 in the local list.
	 */
	public void onIsUpdatedClick(View view) {
		hasalteredjob = true;
		confirmupdate("Update");
		
		 ((TextView)
				 findViewById(R.id.isupdatedbutton)).setVisibility(View.GONE);
	}

	/**
	 * The status advances at once even when a scan is started. The SCAN status uploaded now is
	 * held back by uploadstatus while whichbarcodelast is empty, and onActivityResult uploads
	 * "SCAN ON BOARD" with the barcode once the scanner returns.
	 */
	public void onStatusUpdateClick(View view) {
		// check to see if the status is scan, if it is display scan screen
		// first
		if ((((TextView) findViewById(R.id.statusbutton)).getText().toString()
				.contains("SCAN"))
				&& shouldiscan == 0) {
			// Set before the scan starts so that the result is recognised, and so that a second
			// click while the scan is pending does not open another scanner.
			shouldiscan = 1;
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		}
		// The dialog is dismissed only after statusupdateclick has run on the UI thread, since the
		// Runnable posts both steps back there.
		final ProgressDialog progressnew = ProgressDialog.show(
				OneJobActivity.this, "Please Wait", "Processing Data", true);
		Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						statusupdateclick();
						progressnew.dismiss();
					}
				});
			}
		});
		backgroundThread.start();
	}

	/**
	 * Treats the status button's current text as the status just finished. With the list
	 * "Viewed~SCAN ON BOARD~Delivered" and the button showing "SCAN ON BOARD", it matches index 1,
	 * sets the button to "Delivered" and uploads "SCAN ON BOARD". With "Delivered" at the last
	 * index, the button becomes "Complete" and "Delivered" is uploaded.
	 */
	public void statusupdateclick() {
		if (mLoginDetails.contains("LastJobID")) {
			String thislastjobid = mLoginDetails.getString("LastJobID", "0");
			if (!"0".equals(thislastjobid)) {
				hasalteredjob = true;
				try {

					String whichfile = getApplicationContext()
							.getFilesDir()
							+ "/NuEcoJobs/jobid"
							+ thislastjobid.trim()
							+ ".txt";

					File file = new File(whichfile);
					InputStream fis = new FileInputStream(file);
					StringBuffer storedString = new StringBuffer();

					DataInputStream dataIO = new DataInputStream(fis);
					// Only the first line of the job file is read; the whole job is stored on one
					// line.
					String whichjobdetails = dataIO.readLine();
					if (whichjobdetails != null) {
						storedString.append(whichjobdetails);
					}
					// Close input streams
					dataIO.close();
					fis.close();

					String delimiter = "\\|";
					String[] eachjob = whichjobdetails.toString()
							.split(delimiter);

					delimiter = "~";

					((TextView) findViewById(R.id.onejobblank)).setText(eachjob[2]);

					String[] jobbuttons;
					// Field 4 is the ordered list of statuses; a list with no "~" becomes a single
					// entry.
					if (eachjob[4].contains(delimiter)) {
						jobbuttons = eachjob[4].toString().split(delimiter);

					} else {

						jobbuttons = new String[] { eachjob[4] };
					}

					boolean hasfound = false;

					// Read once, before the loop, so changing the button inside the loop cannot
					// make a later entry match. If a status appears twice in the list, each
					// occurrence matches and uploads again, and the button ends on the successor
					// of the last one.
					String laststatus = ((TextView) findViewById(R.id.statusbutton))
							.getText().toString();

					// "Complete" is never in the list, so it is checked first and opens
					// JobComplete for a result (request code 0) instead of uploading.
					if (laststatus.equals("Complete")) {
						// we are now completed
						int requestCode = 0;
						Intent hascomplete = new Intent(this, JobComplete.class);
						startActivityForResult(hascomplete, requestCode);
					} else {
						// If no entry equals the button text (for example, the blank text set for
						// a recall), nothing is uploaded and the button keeps its text.
						for (int i = 0; i < jobbuttons.length; i++) {

							if (laststatus.equals(jobbuttons[i])) {
								hasfound = true;
								((TextView) findViewById(R.id.onejobblank))
										.setText(jobbuttons[i].toString());
								if (i == (jobbuttons.length - 1)) {
									((TextView) findViewById(R.id.statusbutton))
											.setText("Complete");
									
									new uploadstatusclass().execute(jobbuttons[i].toString());
								} else {
									((TextView) findViewById(R.id.statusbutton))
											.setText(jobbuttons[i + 1]);
									
									new uploadstatusclass().execute(jobbuttons[i].toString());
								}

							}

						}

					}

				} catch (Exception f) {

					// A missing job file, or a line with fewer than five fields, ends here as a
					// toast with the button unchanged.
					Toast.makeText(this, f.getMessage(), Toast.LENGTH_LONG)
							.show();
				}

			}
		}

	}

	/**
	 * Checked before the "Complete" upload in onActivityResult; while it is false, that upload is
	 * sent.
	 */
	static boolean hasuploadedfile = false;

	/**
	 * The scan check comes first, whatever the request code, so while a scan is pending any
	 * returning result is parsed as a scan. Otherwise only result code 1 is acted on; any other
	 * code leaves the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// this is the upload details from jobcomplete
		if (shouldiscan >= 1) {
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(
					requestCode, resultCode, data);
			// a cancelled scan comes back without contents
			if (scanningResult != null && scanningResult.getContents() != null) {

				String scanContent = scanningResult.getContents();

				whichbarcodelast = scanContent;
				new uploadstatusclass().execute("SCAN ON BOARD");

			}
			// Reset even when the scan is cancelled, so the next result takes the completion path.
			shouldiscan = 0;
		} else if (resultCode == 1) {

			// JobReview is started before finish, so it opens once this screen has closed.
			showfinaldetails();

			if (hasalteredjob) {
				Intent in = new Intent();

				setResult(1, in);
				if (!hasuploadedfile) {
					new uploadstatusclass().execute("Complete");
				}
			} else {

				Intent in = new Intent();

				setResult(0, in);
			}
			finish();
		}

	}

	// Sends a status from a background thread, as the network may not be used on the UI thread
	private class uploadstatusclass extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			uploadstatus(params[0]);
			return true;
		}
	}

	private void showfinaldetails() {
		// we are now completed
		Intent hascomplete = new Intent(this, JobReview.class);
		startActivity(hascomplete);

	}

	static String whichjobid;
	
	/**
	 * Field layout of the job line split on "|": 2 is the current status, 3 the pickup section, 4
	 * the status list, 5 the extras, 6 the delivery section, 8 the booking number, 9 the update
	 * flag and 10 the recall flag. A line with too few fields throws and ends in the "Not OK"
	 * toast, leaving the later views unfilled.
	 */
	private void showjobdetails(String thisjobid) {
		
		((TextView) findViewById(R.id.onejobid)).setText(thisjobid);
		try {
			
			// Read the job file to the screen
			String whichfile = getApplicationContext().getFilesDir()
					+ "/NuEcoJobs/jobid" + thisjobid.trim() + ".txt";

			File file = new File(whichfile);
			InputStream fis = new FileInputStream(file);
			StringBuffer storedString = new StringBuffer();

			DataInputStream dataIO = new DataInputStream(fis);
			String whichjobdetails = dataIO.readLine();
			if (whichjobdetails != null) {
				storedString.append(whichjobdetails);
			}
			// Close input streams
			dataIO.close();
			fis.close();

			String delimiter = "\\|";
			String[] eachjob = whichjobdetails.toString().split(delimiter);

			delimiter = "~";
			String[] jobdetails;

			jobdetails = eachjob[3].toString().split(delimiter);

			delimiter = "~";
			// if there is an update available
			if (eachjob[9].equals("N")) {
				((TextView) findViewById(R.id.isupdatedbutton)).setVisibility(View.GONE);
			}

			if (eachjob[10].equals("N")) {
				// not recalled can hide the button
				((TextView) findViewById(R.id.isrecalledbutton)).setVisibility(View.GONE);
			}

			whichjobnumber = eachjob[8];

			((TextView) findViewById(R.id.onejobid))
					.setText(eachjob[8] + " - " + thisjobid);

			// this bit deals with barcodes; a barcode scanned on another job is not this job's
			whichbarcodelast = "";
			// The status keeps its first 13 characters and the barcode starts at index 14, so this
			// holds only for a 13-character status before the '$'. For example, "SCAN ON
			// BOARD$12345" gives the status "SCAN ON BOARD" and the barcode "12345", which is the
			// form uploadstatus produces.
			if (eachjob[2].contains("$")) {
				whichbarcodelast = eachjob[2].substring(14);
				eachjob[2] = eachjob[2].substring(0, 13);
				
			}

			((TextView) findViewById(R.id.onejobblank)).setText(eachjob[2]);

			String[] jobbuttons;
			if (eachjob[4].contains(delimiter)) {
				jobbuttons = eachjob[4].toString().split(delimiter);

			} else {

				jobbuttons = new String[] { eachjob[4] };
			}
			// If this is a recall
			if (jobbuttons[0].equals("Recall")) {
				((TextView) findViewById(R.id.statusbutton))
						.setText("");
			} else {

				// check if we have been viewed or not
				if (eachjob[2].contains("Not Started")
						|| eachjob[2].contains("Viewed")
						|| eachjob[2].contains("Received")) {

					if (jobbuttons[0].equals("Recall")) {
						((TextView) findViewById(R.id.statusbutton))
								.setText("");
					} else {
						((TextView) findViewById(R.id.statusbutton))
								.setText(jobbuttons[0]);
					}
					// lets change the name here just so we can get it started,

					if (eachjob[2].contains("Not Started")
							|| eachjob[2].contains("Received")) {

						// "Not Started" and "Received" are moved to "Viewed" and uploaded directly
						// on this thread. When offline, this also rewrites the local job list, and
						// it makes the screen return code 1.
						eachjob[2] = "Viewed";
						uploadstatus("Viewed");
						// now we have viewed

						hasalteredjob = true;
						
					}
				} else {

					// For any other status, the button shows the next entry in the list, or
					// "Complete" after the last one. A status not found in the list leaves the
					// button at its layout text.
					for (int i = 0; i < jobbuttons.length; i++) {

						if (eachjob[2].equals(jobbuttons[i])) {
							if (i == (jobbuttons.length - 1)) {
								((TextView) findViewById(R.id.statusbutton))
										.setText("Complete");
							} else {
								((TextView) findViewById(R.id.statusbutton))
										.setText(jobbuttons[i + 1]);
							}

						}

					}
				}
			}
			delimiter = "~";
			// let set the extras then get the view set

			if (eachjob[5].contains(delimiter)) {
				String[] jobextras = eachjob[5].toString()
						.split(delimiter);

			} else {

				String[] jobextras = new String[] { eachjob[5] };
			}

			// if pickup has no content then hide its fields and buttons
			if (jobdetails.length > 2) {
				jobdetails = padfields(jobdetails, 11);
				// Splits on the two characters "/n", not on a newline, and rejoins the pieces with
				// real newlines: "Gate code/nRing bell" becomes "Gate code\nRing bell\n".
				delimiter = "/n";
				String[] extradetails = jobdetails[10].toString()
						.split(delimiter);

				// a section without its coordinates leaves them at 0
				if (jobdetails.length > 12) {
					startlat = Float.parseFloat(jobdetails[11]);
					startlong = Float.parseFloat(jobdetails[12]);
				}
				String totalextradetails = "";

				for (int i = 0; i < extradetails.length; i++) {
					totalextradetails = totalextradetails + extradetails[i]
							+ '\n';

				}

				// Empty text fields become a single space. The address builder below needs a
				// length greater than 1, so these spaces are skipped.
				for (int i = 0; i < 10; i++) {
					if (jobdetails[i].length() == 0) {
						jobdetails[i] = " ";
					}
				}

				if (totalextradetails.length() == 0) {
					totalextradetails = " ";
				}

				((TextView) findViewById(R.id.onejobcompany))
						.setText(jobdetails[0]);
				((TextView) findViewById(R.id.onejobaddress1))
						.setText(jobdetails[1]);
				((TextView) findViewById(R.id.onejobaddress2))
						.setText(jobdetails[2]);
				((TextView) findViewById(R.id.onejobaddress3))
						.setText(jobdetails[3]);
				((TextView) findViewById(R.id.onejobcity))
						.setText(jobdetails[4]);
				((TextView) findViewById(R.id.onejobprovince))
						.setText(jobdetails[5]);
				((TextView) findViewById(R.id.onejobpostalcode))
						.setText(jobdetails[6]);
				((TextView) findViewById(R.id.onejobtel)).setText(jobdetails[7]);
				((TextView) findViewById(R.id.onejobfax)).setText(jobdetails[8]);
				((TextView) findViewById(R.id.onejobcontact))
						.setText(jobdetails[9]);

				((TextView) findViewById(R.id.onejobextradetails))
						.setText(totalextradetails);

				startaddress = "";
				// start address
				if (jobdetails[1].length() > 1) {
					startaddress = startaddress + jobdetails[1].trim() + "+";
				}

				if (jobdetails[2].length() > 1) {
					startaddress = startaddress + jobdetails[2].trim() + "+";
				}

				if (jobdetails[3].length() > 1) {
					startaddress = startaddress + jobdetails[3].trim() + "+";
				}
				if (jobdetails[4].length() > 1) {
					startaddress = startaddress + jobdetails[4].trim() + "+";
				}

				if (jobdetails[6].length() > 1) {
					startaddress = startaddress + jobdetails[6].trim();
				}
			} else {

				((TextView) findViewById(R.id.onejobcompany))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobaddress1))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobaddress2))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobaddress3))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobcity))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobprovince))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobpostalcode))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobtel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobfax))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobcontact))
						.setVisibility(View.GONE);

				((TextView) findViewById(R.id.onejobextradetails))
						.setVisibility(View.GONE);

				((TextView) findViewById(R.id.onejobcompanylabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobaddress1label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobaddress2label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobaddress3label))

						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobcitylabel))

						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobprovincelabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobpostalcodelabel))

						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobtellabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobfaxlabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobcontactlabel)).setVisibility(View.GONE);

				((TextView) findViewById(R.id.onejobpickuplabel)).setVisibility(View.GONE);
				
				View button = findViewById(R.id.navigatepickupbutton);
				button.setVisibility(View.GONE);
				 View buttonsygic = findViewById(R.id.navigatepickupbuttonsygic);
			        buttonsygic.setVisibility(View.GONE);


			}

			// Now for delivery
			delimiter = "~";
			String[] jobdetails2;

			// The delivery section uses the same field layout as pickup. It has no blank-to-space
			// step, so an empty delivery field shows as empty and is also skipped by the address
			// length check.
			jobdetails2 = eachjob[6].toString().split(delimiter);

			if (jobdetails2.length > 2) {
				jobdetails2 = padfields(jobdetails2, 11);

				delimiter = "/n";
				String[] extradetails2 = jobdetails2[10].toString().split(
						delimiter);

				String totalextradetails2 = "";
				if (jobdetails2.length > 12) {
					endlat = Float.parseFloat(jobdetails2[11]);
					endlong = Float.parseFloat(jobdetails2[12]);
				}
				for (int i = 0; i < extradetails2.length; i++) {
					totalextradetails2 = totalextradetails2
							+ extradetails2[i] + '\n';

				}
				((TextView) findViewById(R.id.onejobdeliverycompany))
						.setText(jobdetails2[0]);
				((TextView) findViewById(R.id.onejobdeliveryaddress1))
						.setText(jobdetails2[1]);
				((TextView) findViewById(R.id.onejobdeliveryaddress2))
						.setText(jobdetails2[2]);
				((TextView) findViewById(R.id.onejobdeliveryaddress3))
						.setText(jobdetails2[3]);
				((TextView) findViewById(R.id.onejobdeliverycity))
						.setText(jobdetails2[4]);
				((TextView) findViewById(R.id.onejobdeliveryprovince))
						.setText(jobdetails2[5]);
				((TextView) findViewById(R.id.onejobdeliverypostalcode))
						.setText(jobdetails2[6]);
				((TextView) findViewById(R.id.onejobdeliverytel))
						.setText(jobdetails2[7]);
				((TextView) findViewById(R.id.onejobdeliveryfax))
						.setText(jobdetails2[8]);
				((TextView) findViewById(R.id.onejobdeliverycontact))
						.setText(jobdetails2[9]);
				((TextView) findViewById(R.id.onejobdeliveryextradetails))
						.setText(totalextradetails2);

				// Built the same way as startaddress, from the delivery address lines, city and
				// postal code.
				endaddress = "";
				// end address
				if (jobdetails2[1].length() > 1) {
					endaddress = endaddress + jobdetails2[1].trim() + "+";
				}

				if (jobdetails2[2].length() > 1) {
					endaddress = endaddress + jobdetails2[2].trim() + "+";
				}

				if (jobdetails2[3].length() > 1) {
					endaddress = endaddress + jobdetails2[3].trim() + "+";
				}
				if (jobdetails2[4].length() > 1) {
					endaddress = endaddress + jobdetails2[4].trim() + "+";
				}

				if (jobdetails2[6].length() > 1) {
					endaddress = endaddress + jobdetails2[6].trim();
				}

			} else {

				((TextView) findViewById(R.id.onejobdeliverycompany))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryaddress1))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryaddress2))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryaddress3))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverycity))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryprovince))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverypostalcode))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverytel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryfax))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverycontact))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryextradetails))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverycompanylabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryaddress1label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryaddress2label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryaddress3label))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverycitylabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryprovincelabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverypostalcodelabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverytellabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliveryfaxlabel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.onejobdeliverycontactlabel))
						.setVisibility(View.GONE);

				((TextView) findViewById(R.id.onejobdeliverylabel))
						.setVisibility(View.GONE);

				
				View button = findViewById(R.id.navigatedeliverybutton);
				button.setVisibility(View.GONE);
				 View buttonsygic = findViewById(R.id.navigatedeliverybuttonsygic);
			        buttonsygic.setVisibility(View.GONE);
			}

		} catch (Exception f) {

			// Any parse or view failure in this method lands here; views already filled keep their
			// new values.
			Toast.makeText(
					this,
					"Not OK "
							+ f.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * True only when the active network reports connected. This says nothing about whether the
	 * server can be reached, so the SOAP call can still fail, and the fallback covers that.
	 */
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Posts one status to the service and, if the device is offline or the call throws, saves it
	 * for later and updates the local job list. It is called both from uploadstatusclass in the
	 * background and directly from showjobdetails.
	 */
	public void uploadstatus(String whichstatus) {
		try {
		// A SCAN status with no barcode yet is neither sent nor saved.
		if ((whichstatus.contains("SCAN")) && (whichbarcodelast.length() <= 0)){
			// we aren't actually uploading this as it is not ready
		} else {

			// If this contains a SCAN notification then lets add the barcode to
			// the end here after a $
			if (whichstatus.contains("SCAN") ) {
				
				// For example, "SCAN ON BOARD" becomes "SCAN ON BOARD$12345". This changed value
				// is what is sent as the status, used in the export file name and written into the
				// local list.
				whichstatus = whichstatus + '$' + whichbarcodelast;
			
			}
			
			// check if we are online
			boolean isonline = isOnline();

			String strUsername = "";
			String strAccount = "";
			String strPassword = "";

			// Each read is guarded by contains, so the getString defaults are never returned; a
			// missing key leaves the empty string in the request.
			if (mLoginDetails.contains("Username")) {

				strUsername = mLoginDetails.getString("Username",
						"Enter User Name");

			}

			if (mLoginDetails.contains("Account")) {

				strAccount = mLoginDetails.getString("Account",
						"Enter Account");

			}

			if (mLoginDetails.contains("Password")) {

				strPassword = mLoginDetails.getString("Password",
						"Enter Password");

			}
			// The base address is read from a preference whose key is itself a URL, with a
			// fallback value. The service path is appended directly, so the stored value must end
			// with a slash.
			String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/",
					"http://www.tracking.example/");

			// now to get all the info out
			String whichgpsdetail;
			Time now = new Time();
			now.setToNow();
			// Uses the last fix held in JobActivity's static fields, in the form
			// "latitude||51.5|longitude||-0.1|speed||0.0|timestamp||<ms>".
			whichgpsdetail = "latitude||" + Float.toString(JobActivity.lastlat)
					+ "|" + "longitude||" + Float.toString(JobActivity.lastlong)
					+ "|" + "speed||" + Float.toString(JobActivity.lastspeed)
					+ "|" + "timestamp||" + Long.toString(JobActivity.lasttime);

			String updatedatastring;
			// Pairs are written as "KEY||value" and separated by single "|" characters, with a
			// trailing "|".
			updatedatastring = "ID||" + whichjobid
					+ "|" + "DRIVER||" + strUsername.toString()
					+ "|" + "BOOKINGNUMBER||" + whichjobnumber
					+ "|" + "STATUS||" + whichstatus + "|"
					+ "GPS||" + whichgpsdetail + "|";

			// With only "Wait"/"5.00" set and the sign name "Signer", the tail becomes
			// "EXTRAS||Wait|5.00|||SIGN||Signer|". The extra "|" closes the extras list, and each
			// optional entry adds its own leading "|".
			if (whichstatus.equals("Complete")) {
				// we need to add the extras and the signature to this

				updatedatastring = updatedatastring + "EXTRAS||";

				if (!whichextrastitles[0].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[0].toString() + "|"
							+ whichextrasamounts[0] + "|";
				}

				if (!whichextrastitles[1].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[1].toString() + "|"
							+ whichextrasamounts[1] + "|";
				}

				if (!whichextrastitles[2].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[2].toString() + "|"
							+ whichextrasamounts[2] + "|";
				}

				if (!whichextrastitles[3].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[3].toString() + "|"
							+ whichextrasamounts[3] + "|";
				}

				if (!whichextrastitles[4].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[4].toString() + "|"
							+ whichextrasamounts[4] + "|";
				}

				if (!whichextrastitles[5].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[5].toString() + "|"
							+ whichextrasamounts[5] + "|";
				}

				if (!whichextrastitles[6].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[6].toString() + "|"
							+ whichextrasamounts[6] + "|";
				}

				if (!whichextrastitles[7].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[7].toString() + "|"
							+ whichextrasamounts[7] + "|";
				}

				if (!whichextrastitles[8].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[8].toString() + "|"
							+ whichextrasamounts[8] + "|";
				}

				if (!whichextrastitles[9].isEmpty()) {
					updatedatastring = updatedatastring
							+ whichextrastitles[9].toString() + "|"
							+ whichextrasamounts[9] + "|";
				}
				updatedatastring = updatedatastring + "|";

				if (!whichsignname.isEmpty()) {
					updatedatastring = updatedatastring + "|SIGN||"
							+ whichsignname.trim()
							+ "|";
				}
				if (!whichsignfile.isEmpty()) {
					updatedatastring = updatedatastring + "|SIGNFILE||"
							+ whichsignfile.toString() + "|";
				}

				if (!whichpicturefile.isEmpty()) {
					updatedatastring = updatedatastring + "|PICTUREFILE||"
							+ whichpicturefile.toString() + "|";
				}

			}

			// Stays false unless the whole SOAP call returns, so any failure falls through to the
			// offline save below.
			boolean caniconnect;
			caniconnect = false;
			if (isonline) {

				try {

					// lets get the data and send it before we start doing
					// anything
					final String NAMESPACE = "http://www.tracking.example/";
					final String URL = strPlusTrakURL + "tracking/newservice.asmx";
					final String METHOD_NAME = "databasereceivejobupdates";

					final String SOAP_ACTION = "http://www.tracking.example/databasereceivejobupdates";

					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

					request.addProperty("account", strAccount);
					request.addProperty("username", strUsername);
					request.addProperty("password", strPassword);
					request.addProperty("updatedata", updatedatastring);
					request.addProperty("status", whichstatus);

					request.addProperty("jobid", whichjobid);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					// The dotNet flag makes ksoap2 serialise the request the way an ASP.NET
					// service expects.
					envelope.dotNet = true;

					// The timeout is 3000 ms. A timeout, a connection error or a SOAP fault from
					// getResponse all land in the catch below.
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL, 3000);

					// Call WebService
					androidHttpTransport.call(SOAP_ACTION, envelope);
					envelope.getResponse();

					caniconnect = true;

				} catch (Exception f) {
					caniconnect = false;

					// if we can't connect the data is saved to the device below
				}

			}

			// The local job list is rewritten only when the upload did not go through. After a
			// successful post, the local status stays as it was.
			if (!caniconnect) {

				String totalwrite;
				// we write the file to the device.

				// This is where we save our details
				totalwrite = "" + strAccount + "~~" + strUsername + "~~"
						+ strPassword + "~~" + updatedatastring + "~~"
						+ whichstatus + "~~" + whichjobid + "~~";

				// Spaces are removed for the file name, for example
				// "jobsnuecoDRIVER42-SCANONBOARD$12345.txt". Each status gets its own file, and a
				// repeated status replaces the earlier file.
				String whichstatus1 = whichstatus.replace(" ", "");

				// first we save a separate file for the status

				String path1 = getApplicationContext().getFilesDir()
						+ "/NuEcoExportStatus/";
				File folder1 = new File(path1);
				folder1.mkdirs();
				path1 = path1 + "jobsnueco" + strUsername.trim() + whichjobid
						+ "-" + whichstatus1 + ".txt";

				File file1 = new File(path1);
				// Deleting first means the append-mode write leaves only this record in the file.
				file1.delete();

				try {
					OutputStream myOutput1 = new BufferedOutputStream(
							new FileOutputStream(path1, true));

					myOutput1.write(totalwrite.getBytes());
					myOutput1.flush();
					myOutput1.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// now for the bit that updates the file with the new status
				// etc so we can see it
				try {
					// Reads the user's whole job list, stored on its first line, and hands it to
					// splitstring to set this job's status.
					String whichfile = getApplicationContext().getFilesDir()
							+ "/NuEcoFiles/jobsnueco" + strUsername.trim()
							+ ".txt";

					File file = new File(whichfile);
					InputStream fis = new FileInputStream(file);
					StringBuffer storedString = new StringBuffer();

					DataInputStream dataIO = new DataInputStream(fis);

					String whichjobdetails = dataIO.readLine();
					if (whichjobdetails != null) {
						storedString.append(whichjobdetails);
					}

					// Close input streams
					dataIO.close();
					fis.close();

					// Passing the content of the file as an argument
					splitstring(whichjobdetails, strUsername, whichstatus);

				} catch (Exception f) {

					showmessage("Not OK " + f.getMessage());
				}

			}

		}
		} catch (Exception f) {
			// Any failure outside the network call, including a null extras title, ends as a
			// message and nothing is saved.
			showmessage("Not OK " + f.getMessage());
		}
	}

	/**
	 * The job list holds jobs separated by "~//~", each with at least 11 "|" fields, field 0 being
	 * the job ID. The row for whichjobid gets the new status in field 2, except for confirmations,
	 * which instead set flag 9 (update) or 10 (recall) to "N". Fields beyond index 10 are dropped
	 * on rewrite.
	 */
	private void splitstring(String thesedetails, String strUserName,
			String whichstatus) {

		int[] dimension = { 0, 11 };

		String delimiter = "~//~";
		// The trailing "~//~" written below does not produce an empty job on the next read,
		// because String.split discards trailing empty strings.
		String[] eachjob = thesedetails.toString().split(delimiter);

		try {
			dimension[0] = eachjob.length;

			String[][] listjobs = new String[dimension[0]][dimension[1]];

			for (int i = 0; i < eachjob.length; i++) {
				// each line is a job separated by ~//~
				// each position within that is separated by a | and [0] is
				// the jobid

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

				// Every row with this ID is changed, so duplicate rows are all updated.
				if (listjobs[i][0].equals(whichjobid)) {

					// If this is an update or a recall we dont want to update
					// the status with that
					if (!whichstatus.equals("Update Confirmed") && !whichstatus.equals("Recall Confirmed")) { 
						listjobs[i][2] = whichstatus;
					}
					// only a confirmation clears its notice
					if (whichstatus.equals("Update Confirmed")) {
						hasupdatedconfirm = true;
						listjobs[i][9] = "N";
					}
					if (whichstatus.equals("Recall Confirmed")) {
						hasrecallconfirm = true;
						listjobs[i][10] = "N";
					}
				}
			}

			// now we recreate the string and set it as the latest details...
			// other data is left the same but with isupdated in place.
			String totalwrite = "";

			// This is where we save our details

			for (int i = 0; i < eachjob.length; i++) {
				totalwrite = totalwrite + listjobs[i][0] + "|" + listjobs[i][1]
						+ "|" + listjobs[i][2] + "|" + listjobs[i][3] + "|"
						+ listjobs[i][4] + "|" + listjobs[i][5] + "|"
						+ listjobs[i][6] + "|" + listjobs[i][7] + "|"
						+ listjobs[i][8] + "|" + listjobs[i][9] + "|"
						+ listjobs[i][10] + "~//~";

			}

			// The delete and write come after the loop, so a row with too few fields throws first,
			// and the empty catch leaves the existing file untouched.
			String path = getApplicationContext().getFilesDir()
					+ "/NuEcoFiles/";
			File folder = new File(path);
			folder.mkdirs();
			path = path + "jobsnueco" + strUserName.trim() + ".txt";

			File file = new File(path);
			file.delete();

			try {
				OutputStream myOutput = new BufferedOutputStream(
						new FileOutputStream(path, true));

				myOutput.write(totalwrite.getBytes());
				myOutput.flush();
				myOutput.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception f) {
			
		}

	}

	/**
	 * Works like uploadstatus but sends "<status> Confirmed" to the databaseupdateconfirmed
	 * method, running on the caller's thread. Every failure is ignored silently.
	 */
	public void confirmupdate(String whichstatus) {
		try {
			
			// check if we are online
			boolean isonline = isOnline();

			String strUsername = "";
			String strAccount = "";
			String strPassword = "";

			if (mLoginDetails.contains("Username")) {

				strUsername = mLoginDetails.getString("Username",
						"Enter User Name");

			}

			if (mLoginDetails.contains("Account")) {

				strAccount = mLoginDetails.getString("Account",
						"Enter Account");

			}

			if (mLoginDetails.contains("Password")) {

				strPassword = mLoginDetails.getString("Password",
						"Enter Password");

			}

			// now to get all the info out
			String whichgpsdetail;
			Time now = new Time();
			now.setToNow();
			whichgpsdetail = "latitude||" + Float.toString(JobActivity.lastlat)
					+ "|" + "longitude||" + Float.toString(JobActivity.lastlong)
					+ "|" + "speed||" + Float.toString(JobActivity.lastspeed)
					+ "|" + "timestamp||" + Long.toString(JobActivity.lasttime);

			String updatedatastring;
			// The STATUS pair carries the confirmed form, for example "Recall Confirmed".
			updatedatastring = "ID||" + whichjobid
					+ "|" + "DRIVER||" + strUsername.toString()
					+ "|" + "BOOKINGNUMBER||" + whichjobnumber

					+ "|" + "STATUS||" + whichstatus + " Confirmed" + "|"
					+ "GPS||" + whichgpsdetail + "|";

			boolean caniconnect;
			caniconnect = false;
			String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/",
					"http://www.tracking.example/");
			if (isonline) {

				try {

					// lets get the data and send it before we start doing
					// anything
					final String NAMESPACE = "http://www.tracking.example/";
					final String URL = strPlusTrakURL + "tracking/newservice.asmx";
					final String METHOD_NAME = "databaseupdateconfirmed";

					final String SOAP_ACTION = "http://www.tracking.example/databaseupdateconfirmed";

					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

					request.addProperty("account", strAccount);
					request.addProperty("username", strUsername);
					request.addProperty("password", strPassword);
					request.addProperty("updatedata", updatedatastring);
					request.addProperty("status", whichstatus + " Confirmed");
					request.addProperty("jobid", whichjobid);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							URL, 3000);

					// Call WebService
					androidHttpTransport.call(SOAP_ACTION, envelope);
					envelope.getResponse();

					caniconnect = true;

				} catch (Exception f) {
					caniconnect = false;

					// if we can't connect the data is saved to the device below
				}

			}

			if (!caniconnect) {

				try {
					String totalwrite;
					// we write the file to the device.

					// This is where we save our details
					totalwrite = "" + strAccount + "~~" + strUsername + "~~"
							+ strPassword + "~~" + updatedatastring + "~~"
							+ whichstatus + " Confirmed" + "~~" + whichjobid
							+ "~~";

					// The export file name uses the status plus "Complete", for example
					// "jobsnueco<user><id>-RecallComplete.txt", so a confirmation does not
					// overwrite a normal status file.
					String whichstatus1 = whichstatus + "Complete";

					// first we save a separate file for the status

					String path1 = getApplicationContext().getFilesDir()
							+ "/NuEcoExportStatus/";
					File folder1 = new File(path1);
					folder1.mkdirs();
					path1 = path1 + "jobsnueco" + strUsername.trim() + whichjobid
							+ "-" + whichstatus1 + ".txt";

					File file1 = new File(path1);
					file1.delete();

					try {
						OutputStream myOutput1 = new BufferedOutputStream(
								new FileOutputStream(path1, true));

						myOutput1.write(totalwrite.getBytes());
						myOutput1.flush();
						myOutput1.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// now for the bit that updates the file with the new status
					// etc so we can see it
					String whichfile = getApplicationContext().getFilesDir()
							+ "/NuEcoFiles/jobsnueco" + strUsername.trim()
							+ ".txt";

					File file = new File(whichfile);
					InputStream fis = new FileInputStream(file);
					StringBuffer storedString = new StringBuffer();

					DataInputStream dataIO = new DataInputStream(fis);

					String whichjobdetails = dataIO.readLine();
					if (whichjobdetails != null) {
						storedString.append(whichjobdetails);
					}

					// Close input streams
					dataIO.close();
					fis.close();

					// Passing the content of the file as an argument
					splitstring(whichjobdetails, strUsername, whichstatus
							+ " Confirmed");

				} catch (Exception f) {

				}

			}

		} catch (Exception f) {
		}
	}

}
