/*
 * Shows up to ten login questions from SplashActivity.questions, requires an answer to every
 * non-blank one, and on accept sends each question and answer pair as a status message before
 * closing with result code 1. onCreate runs showquestions, which resets the shared answers array.
 * onAcceptExtrasClick then fills that array from the edit fields, and a background task passes
 * each pair to uploadstatus. uploadstatus posts the pair, with the stored login details and last
 * GPS fix, in one SOAP call. When offline, or when the call fails, it writes the same data to a
 * file named by user and status under the app's files folder.
 */
package com.rensario.RensaRio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginQuestions extends MainActivity {
	
	static String whichjobid;
	/**
	 * Login preferences, opened in onCreate; uploadstatus reads them, so it must not run before
	 * onCreate.
	 */
	SharedPreferences mLoginDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginquestions);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
	    mLoginDetails = getSharedPreferences(LOGIN_DETAILS, MODE_PRIVATE);
	
		// Must follow setContentView, as it looks up the rows and fields of that layout.
		showquestions();
	}

	/**
	 * Both arrays in SplashActivity need at least ten entries, none null, or the fixed indexing
	 * below throws.
	 */
	public void onAcceptExtrasClick (View v) {		
		SplashActivity.answers[0] = ((EditText) findViewById(R.id.editText1)).getText().toString();
		SplashActivity.answers[1] = ((EditText) findViewById(R.id.editText2)).getText().toString();
		SplashActivity.answers[2] = ((EditText) findViewById(R.id.editText3)).getText().toString();
		SplashActivity.answers[3] = ((EditText) findViewById(R.id.editText4)).getText().toString();
		SplashActivity.answers[4] = ((EditText) findViewById(R.id.editText5)).getText().toString();
		SplashActivity.answers[5] = ((EditText) findViewById(R.id.editText6)).getText().toString();
		SplashActivity.answers[6] = ((EditText) findViewById(R.id.editText7)).getText().toString();
		SplashActivity.answers[7] = ((EditText) findViewById(R.id.editText8)).getText().toString();
		SplashActivity.answers[8] = ((EditText) findViewById(R.id.editText9)).getText().toString();
		SplashActivity.answers[9] = ((EditText) findViewById(R.id.editText10)).getText().toString();
		
		// A blank question needs no answer; an answer of only spaces has length above zero and so
		// passes this check.
		Boolean cancontinue = true;
		for (int i=0;i<10;i++){
			if (SplashActivity.questions[i].length() > 0) {
				if (SplashActivity.answers[i].length() == 0) {
					cancontinue = false;
				}
			}
		}
		
		if (cancontinue) {
			// the answers are sent from a background thread, as the network may not be used on the UI thread
			new AsyncTask<Object, String, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					for (int i = 0; i < 10; i++) {
						// Pairs are sent in question order, one blocking uploadstatus call each,
						// trimmed on both sides, so "Fuel ok " and " yes" go out as status "Fuel
						// ok - yes".
						if (SplashActivity.questions[i].length() > 0 && SplashActivity.answers[i].length() > 0) {
							uploadstatus(SplashActivity.questions[i].trim() + " - " + SplashActivity.answers[i].trim(),"0","Message From PDA");
						}
					}
					return true;
				}
			}.execute();
			
			// The activity finishes at once without waiting for the task, so the caller gets
			// result 1 while uploads may still run; the task reads only the static arrays, not the
			// views.
			Intent in = new Intent();
			setResult(1, in);
			finish();
			
		} else {
			// The activity stays open with the entered text so the missing answers can be filled
			// in.
			Toast.makeText(this, "Please Answer All Login Questions", Toast.LENGTH_LONG).show();
		}
	}
	
	private void showquestions() {
		// All ten rows start hidden; the checks below reveal only those that have a question.
		findViewById(R.id.tableRow1).setVisibility(View.GONE);
		findViewById(R.id.tableRow2).setVisibility(View.GONE);
		findViewById(R.id.tableRow3).setVisibility(View.GONE);
		findViewById(R.id.tableRow4).setVisibility(View.GONE);
		findViewById(R.id.tableRow5).setVisibility(View.GONE);
		findViewById(R.id.tableRow6).setVisibility(View.GONE);
		findViewById(R.id.tableRow7).setVisibility(View.GONE);
		findViewById(R.id.tableRow8).setVisibility(View.GONE);
		findViewById(R.id.tableRow9).setVisibility(View.GONE);
		findViewById(R.id.tableRow10).setVisibility(View.GONE);
		// Answers from an earlier round are cleared so they cannot be sent again;
		// onAcceptExtrasClick refills them from the fields.
		SplashActivity.answers[0]="";
		SplashActivity.answers[1]="";
		SplashActivity.answers[2]="";
		SplashActivity.answers[3]="";
		SplashActivity.answers[4]="";
		SplashActivity.answers[5]="";
		SplashActivity.answers[6]="";
		SplashActivity.answers[7]="";
		SplashActivity.answers[8]="";
		SplashActivity.answers[9]="";
		
		// jobextras is the same array as SplashActivity.questions, so the assignments back into
		// questions below leave it unchanged.
		String[] jobextras = SplashActivity.questions;
		int maxLength = 100;
		InputFilter[] fArray = new InputFilter[1];
		// One shared filter caps every shown answer field at 100 characters.
		fArray[0] = new InputFilter.LengthFilter(maxLength);
		// Row one is shown whenever the array has an entry, even a blank one; rows two to ten also
		// need non-empty question text, and entries past the tenth are never shown.
		int numlines = jobextras.length;
		if (numlines > 0) {
			findViewById(R.id.tableRow1).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView1)).setText(jobextras[0]);
			SplashActivity.questions[0] = jobextras[0];
			((TextView) findViewById(R.id.editText1)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText1)).setFilters(fArray);
		}
		if (numlines > 1 && SplashActivity.questions[1].length() > 0) {
			findViewById(R.id.tableRow2).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView2)).setText(jobextras[1]);
			SplashActivity.questions[1] = jobextras[1];
			((TextView) findViewById(R.id.editText2)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText2)).setFilters(fArray);
		}
		if (numlines > 2 && SplashActivity.questions[2].length() > 0) {
			findViewById(R.id.tableRow3).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView3)).setText(jobextras[2]);
			SplashActivity.questions[2] = jobextras[2];
			((TextView) findViewById(R.id.editText3)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText3)).setFilters(fArray);
		}
		if (numlines > 3 && SplashActivity.questions[3].length() > 0) {
			findViewById(R.id.tableRow4).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView4)).setText(jobextras[3]);
			SplashActivity.questions[3] = jobextras[3];
			((TextView) findViewById(R.id.editText4)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText4)).setFilters(fArray);
		}
		if (numlines > 4 && SplashActivity.questions[4].length() > 0) {
			findViewById(R.id.tableRow5).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView5)).setText(jobextras[4]);
			SplashActivity.questions[4] = jobextras[4];
			((TextView) findViewById(R.id.editText5)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText5)).setFilters(fArray);
		}
		if (numlines > 5 && SplashActivity.questions[5].length() > 0) {
			findViewById(R.id.tableRow6).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView6)).setText(jobextras[5]);
			SplashActivity.questions[5] = jobextras[5];
			((TextView) findViewById(R.id.editText6)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText6)).setFilters(fArray);
		}
		if (numlines > 6 && SplashActivity.questions[6].length() > 0) {
			findViewById(R.id.tableRow7).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView7)).setText(jobextras[6]);
			SplashActivity.questions[6] = jobextras[6];
			((TextView) findViewById(R.id.editText7)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText7)).setFilters(fArray);
		}
		if (numlines > 7 && SplashActivity.questions[7].length() > 0) {
			findViewById(R.id.tableRow8).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView8)).setText(jobextras[7]);
			SplashActivity.questions[7] = jobextras[7];
			((TextView) findViewById(R.id.editText8)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText8)).setFilters(fArray);
		}
		if (numlines > 8 && SplashActivity.questions[8].length() > 0) {
			findViewById(R.id.tableRow9).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView9)).setText(jobextras[8]);
			SplashActivity.questions[8] = jobextras[8];
			((TextView) findViewById(R.id.editText9)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText9)).setFilters(fArray);
		}
		if (numlines > 9 && SplashActivity.questions[9].length() > 0) {
			findViewById(R.id.tableRow10).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.textView10)).setText(jobextras[9]);
			SplashActivity.questions[9] = jobextras[9];
			((TextView) findViewById(R.id.editText10)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			((TextView) findViewById(R.id.editText10)).setFilters(fArray);
		}
	}

	/**
	 * True only when an active network exists and reports connected; a connected network can still
	 * fail the call, which uploadstatus handles on its own.
	 */
	private boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}

	// Sends a status update to the server, or saves it to a file for later if that fails.
	public void uploadstatus(String whichstatus, String whichjobid, String whichjobnumber) {
		// When false, no SOAP call is tried and the data goes straight to the file.
		boolean isonline = isOnline();
		
		String soapmethodlocal="";
		String OUT_SOAP_ACTION_LOCAL="";
		String strUsername = "";
		String strAccount = "";
		String strPassword = "";
		String strPlusTrakURL = "";
		String updatedatastring;
	
		try {
			// A missing key leaves the value empty rather than the placeholder default, since
			// getString is only reached when the key exists.
			if (mLoginDetails.contains(LOGIN_DETAILS_USERNAME)) {
				strUsername = mLoginDetails.getString(LOGIN_DETAILS_USERNAME, "Enter User Name");
			}
			if (mLoginDetails.contains(LOGIN_DETAILS_ACCOUNT)) {
				strAccount = mLoginDetails.getString(LOGIN_DETAILS_ACCOUNT, "Enter Account");
			}
			if (mLoginDetails.contains(LOGIN_DETAILS_PASSWORD)) {
				strPassword = mLoginDetails.getString(LOGIN_DETAILS_PASSWORD, "Enter Password");
			}
			strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", LOGIN_DETAILS_URL);

		Time now = new Time();
		now.setToNow();
		// Reads static fields of JobActivity, giving e.g.
		// latitude||51.5|longitude||-0.1|speed||0.0|timestamp||0, which nests inside the GPS entry
		// using the same separators.
		String whichgpsdetail = "latitude||"
				+ Float.toString(JobActivity.lastlat)
				+ "|longitude||" 
				+ Float.toString(JobActivity.lastlong)
				+ "|speed||" 
				+ Float.toString(JobActivity.lastspeed)
				+ "|timestamp||"
				+ Long.toString(JobActivity.lasttime);


		boolean caniconnect = false;

		// Each pair is key||value closed by |, e.g. ID||0|DRIVER||driver1|BOOKINGNUMBER||Message
		// From PDA|STATUS||Fuel ok - yes|GPS||latitude||...|.
		updatedatastring = 
				"ID||"
				+ whichjobid
				+ "|DRIVER||"
				+ strUsername 
				+ "|BOOKINGNUMBER||" 
				+ whichjobnumber
				+ "|STATUS||" 
				+ whichstatus
				+ "|GPS||"
				+ whichgpsdetail
				+ "|";

			if (isonline) {
				try {
					// The SOAP action is the namespace followed by the method name.
					soapmethodlocal = "databasereceivejobupdates";
					OUT_SOAP_ACTION_LOCAL = 
							"http://www.fleetserver.example/" + soapmethodlocal;
					SoapObject request = new SoapObject(
							"http://www.fleetserver.example/", soapmethodlocal);

					request.addProperty("account", strAccount);
					request.addProperty("username", strUsername);
					request.addProperty("password", strPassword);
					request.addProperty("updatedata", updatedatastring);
					request.addProperty("status", whichstatus);
					request.addProperty("jobid", whichjobid);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);

					// The endpoint is the stored base URL plus the service path, so the base URL
					// must end with a slash; 3000 is the timeout in milliseconds.
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							strPlusTrakURL + "fleetserver/newservice.asmx", 3000);
					androidHttpTransport.call(OUT_SOAP_ACTION_LOCAL, envelope);

					// Success is set only after both the call and reading the response return. Any
					// exception, such as a timeout or SOAP fault, is dropped and leaves
					// caniconnect false, so the file fallback runs.
					envelope.getResponse();
					caniconnect = true;
				} catch (Exception theerr) {
				} // ends try connecting
			} // ends if online

		if (caniconnect == false) {
			try {
				String whichstatus1 = "";
				String totalwrite = "";

				// The record is seven ~~-joined fields plus a trailing ~~: account, username,
				// password, update string, status, a fixed 0 and a single space.
				totalwrite = strAccount + "~~" + strUsername + "~~"
						+ strPassword + "~~" + updatedatastring + "~~"
						+ whichstatus + "~~" + "0" + "~~" + " " + "~~";
				
				// a typed answer may hold the folder separator, which a file name can't
				whichstatus1 = whichstatus.replace(" ", "").replace(File.separator, "");
				OutputStream myOutput;
				String path = getApplicationContext().getFilesDir() + "/NuEcoExportStatus/";

				File file = new File(path);
				file.mkdirs();
				// E.g. user driver1 and status "Fuel ok - yes" give
				// jobsnuecodriver1-Fuelok-yes.txt; the file for the same user and status is
				// deleted first, so repeated sends of one pair leave a single record.
				path = path+"jobsnueco" + strUsername.trim() + "-" + whichstatus1 + ".txt";
				file = new File(path);
				file.delete();
				
				// Append mode changes nothing here, since the file was just deleted; it holds only
				// this record.
				myOutput = new BufferedOutputStream(new FileOutputStream(path, true));
				myOutput.write(totalwrite.getBytes());
				myOutput.flush();
				myOutput.close();
			} catch (Exception e) {
				// uploadstatus runs on a background thread when called from onAcceptExtrasClick,
				// so the message goes through showmessage to reach the UI thread.
				showmessage("Not OK " + e.getMessage());
			}
		} // ends if we have failed to connect and need to write to a text file
				// for later
		} catch (Exception er) {
		}
		
	}// end of sub uploadstatus

}
