/*
 * Runs a barcode scan screen that launches the ZXing scanner, shows the result, and reports the
 * scanned value as a SCANGOB job status to a SOAP web service, using the credentials and base
 * address kept in the LoginDetails preferences. The typeofscan field picks the mode: a single scan
 * only displays its result until Confirm is pressed, while a continuous scan uploads each result
 * at once and reopens the scanner. uploadstatus is the shared upload path for both. When the
 * device is offline or the SOAP call throws, it writes the record to a spool file in the app's
 * files directory instead.
 */
package com.rensario.RensaRio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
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

public class ScanActivity extends MainActivity implements View.OnClickListener{
	//declare variables
	private TextView formatTxt, contentTxt; 
	/**
	 * All four buttons are wired to this activity in onCreate, and onClick tells them apart by
	 * view id.
	 */
	private Button scanBtn,contscanBtn,confirmBtn,returnBtn;
	/**
	 * Same preference file the login screen writes, so the username, account, password and base
	 * address used in uploadstatus come from the last successful login.
	 */
	SharedPreferences mLoginDetails; 
	/**
	 * 0 until the first scan, 1 for a single scan whose result is only shown, 2 for continuous
	 * scanning where each non-empty result is uploaded and the scanner is reopened.
	 */
	int typeofscan=0;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		 
		// The layout must be set before the findViewById calls below, or they find no views.
		setContentView(R.layout.scanactivity); 
		mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE);
		// Keep screen on
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		scanBtn = (Button)findViewById(R.id.scan_button); 
		contscanBtn = (Button)findViewById(R.id.contscan_button); 
		confirmBtn = (Button)findViewById(R.id.confirmbutton);
		returnBtn = (Button)findViewById(R.id.returnbutton); 
		formatTxt = (TextView)findViewById(R.id.scan_format); 
		contentTxt = (TextView)findViewById(R.id.scan_content); 
		// Starting empty means Confirm before any scan makes no upload, because statusupdateclick
		// only calls uploadstatus for non-empty text.
		contentTxt.setText("");
		
		scanBtn.setOnClickListener(this); 
		contscanBtn.setOnClickListener(this); 
		returnBtn.setOnClickListener(this); 
		confirmBtn.setOnClickListener(this); 
		// Opens the scanner straight away in single-scan mode, since the scan_button branch sets
		// typeofscan to 1.
		scanBtn.performClick(); 
	} 
  
	@Override
	public void onClick(View v) { 
		if(v.getId()==R.id.scan_button){ 
			typeofscan = 1;
			// The scanner runs as a separate activity, so its result arrives later in
			// onActivityResult rather than here.
			IntentIntegrator scanIntegrator = new IntentIntegrator(this); 
			scanIntegrator.initiateScan(); 
		} 
		if(v.getId()==R.id.returnbutton){ 
			finish();
		} 
		if(v.getId()==R.id.confirmbutton){ 
			// Uploads whatever contentTxt currently shows, which is the last scanned value.
			if (statusupdateclick()=="Y"){
			Toast.makeText(this, "Scan Confirmed", Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(this, "SCAN CANNOT BE UPLOADED. PLEASE TRY AGAIN", Toast.LENGTH_LONG).show();
			}
		} 
		//on click event of continuous scan
		if(v.getId()==R.id.contscan_button){ 
			typeofscan = 2;
			
			IntentIntegrator scanIntegrator = new IntentIntegrator(this); 
			scanIntegrator.initiateScan(); 
		} 
	} 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		//get values
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent); 
		// parseActivityResult returns null when the returning request is not the scanner's, and
		// that case only gets the toast below.
		if (scanningResult != null) { 
			String scanContent = scanningResult.getContents(); 
			String scanFormat = scanningResult.getFormatName(); 
			formatTxt.setText("FORMAT: " + scanFormat); 
			// The text set here is what statusupdateclick later reads as the booking number.
			contentTxt.setText(scanContent);
			
			try{
				// A single scan (typeofscan 1) stops after the result is displayed; the user must
				// press Confirm to upload it.
				if (typeofscan == 2)
				{
					// a cancelled scan has no contents and ends the continuous scan
					if (scanContent != null && scanContent.length()>0)
					{
						if (statusupdateclick()=="Y"){
						Toast.makeText(this, "Scan Confirmed", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(this, "SCAN CANNOT BE UPLOADED. PLEASE TRY AGAIN", Toast.LENGTH_LONG).show();
						}
						// Relaunching from inside the result handler forms the continuous loop,
						// which ends only when the user cancels and no contents come back.
						IntentIntegrator scanIntegrator = new IntentIntegrator(ScanActivity.this); 
						scanIntegrator.initiateScan(); 
					}				
				}
			}
			catch	(Exception e){
				// Any exception during the upload or the relaunch closes the screen instead of
				// continuing the loop.
				finish();
			}
			

		} 
		else{ 
			Toast toast = Toast.makeText(getApplicationContext(), "No scan data received!", Toast.LENGTH_SHORT); 
			toast.show();
		} 
	} 
	/**
	 * Returns "Y" only when uploadstatus confirms; an empty contentTxt or an exception leaves the
	 * initial "N".
	 */
	public String statusupdateclick()
	{
		String isConfirmed ="N";
		try{
			String thislastjobid = "" + contentTxt.getText();
			if  (thislastjobid.length()>0){
				isConfirmed = uploadstatus("SCANGOB",thislastjobid);
			}
    		}catch(Exception f) { 
    			Toast.makeText(this, "Stat Not OK " + f.getMessage(), Toast.LENGTH_LONG).show();
    		} 
    	
		
		return isConfirmed;
    }
	/**
	 * True only when an active network exists and reports connected; this decides whether the SOAP
	 * call is attempted at all.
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
	/**
	 * Sends one status record for a booking number and returns "Y" or "N". It tries the SOAP call
	 * when online and falls back to the spool file when the call is skipped or fails.
	 */
	public String uploadstatus( String whichstatus,String whichlastjobid)
	{
		String hasConfirmed ="N";
    	
		try{	
			boolean isonline=isOnline();
		
			String strUsername="";
			String strAccount="";
			String strPassword="";
		     // Each value is read only when its key exists, so a missing key leaves an empty
		     // string and the getString default is never used.
		     if(mLoginDetails.contains("Username"))
		     {
		    	 strUsername = mLoginDetails.getString("Username", "Enter User Name");
		     }
		     if(mLoginDetails.contains("Account"))
		     {
		    	 strAccount = mLoginDetails.getString("Account", "Enter Account");
		     }
		     if(mLoginDetails.contains("Password"))
		     {
		    	 strPassword = mLoginDetails.getString("Password", "Enter Password");
		     }
		// The base address stored by the login screen from its response; the default applies only
		// before a login has saved one.
		String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracker.example/");
		
			Time now = new Time();
		    now.setToNow();
			
		    	// Reads the last position, speed and time held in static fields of JobActivity, so
		    	// the values are whatever that screen last recorded.
		    	String whichgpsdetail = "latitude||" + Float.toString(JobActivity.lastlat)+ "|longitude||" + Float.toString(JobActivity.lastlong)+ "|speed||" + Float.toString(JobActivity.lastspeed) + "|timestamp||" + Long.toString(JobActivity.lasttime); 
		    	
		    	// For username BOB and scan 12345 this builds
		    	// ID||0|DRIVER||BOB|BOOKINGNUMBER||12345|STATUS||SCANGOB|GPS||latitude||...|timestamp||...|,
		    	// with the GPS part using the same delimiters.
		    	String updatedatastring  = "ID||0" +"|" 
				+ "DRIVER||" + strUsername+"|" 
				+ "BOOKINGNUMBER||" + whichlastjobid +"|" 
				+ "STATUS||" + whichstatus + "|"
				+ "GPS||" + whichgpsdetail +"|";
		      
		      boolean caniconnect=false;
		      if (isonline){
			      try{
			      SoapObject request = new SoapObject("http://www.tracker.example/", "databasereceivejobupdates");
			      request.addProperty("account", strAccount);
			      request.addProperty("username", strUsername);
			      request.addProperty("password", strPassword);
			      request.addProperty("updatedata", updatedatastring);
			      request.addProperty("status", whichstatus);
			      request.addProperty("jobid", 0);
			      SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			      envelope.dotNet = true;
			      envelope.setOutputSoapObject(request);
			      // Timeout is 3000 ms; the service path is appended directly, so the stored base
			      // must end with a slash.
			      HttpTransportSE androidHttpTransport = new HttpTransportSE(strPlusTrakURL + "tracker/newservice.asmx",3000);
		   	      androidHttpTransport.call("http://www.tracker.example/databasereceivejobupdates", envelope);  
		   	      envelope.getResponse();
		   	      // Reached only when the call and getResponse return without an exception; any
		   	      // exception is swallowed and leaves caniconnect false, which sends the record to
		   	      // the spool.
		   	      caniconnect=true;
		   	      hasConfirmed = "Y";
			      }
			      catch(Exception e) {}
		      }
		      if (!caniconnect){
		      //			stuff for writing to spool file
			    	String totalwrite = strAccount + "~~" + strUsername+ "~~" + strPassword + "~~" + updatedatastring + "~~" + whichstatus + "~~" +  "0" + "~~";
					String whichstatus1 = whichstatus.replace(" ", "");
			    	String path = getApplicationContext().getFilesDir() + "/NuEcoExportStatus/";
			    	File file =new File(path);
		        	// For username " BOB" and status SCANGOB the name ends in "BOB0-SCANGOB.txt",
		        	// since the username is trimmed and spaces are removed from the status.
		        	String ReceiptName = "jobsnueco" + strUsername.trim() +"0"+ "-" + whichstatus1+  ".txt";
		        	file.mkdirs();
		        	path = path + ReceiptName;
				    File myFile = new File(path);
			    	// Deleting before opening in append mode leaves only this latest record for
			    	// each username and status pair.
			    	myFile.delete();
		        		
		        		try {
		        			OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(path,true));
		        			myOutput.write(totalwrite.getBytes());
		    				
		        			myOutput.flush();
		        			myOutput.close();
		        		  
		        		} catch (FileNotFoundException e) {
		        			e.printStackTrace();
		            	} catch (IOException e) {
		            	e.printStackTrace();
		        		}
		        	
		        		try{		        			
		        			// hasConfirmed becomes "Y" once this per-user file opens and its first
		        			// line is read, whether or not the spool write above succeeded.
		        			String whichfile = getApplicationContext().getFilesDir() + "/NuEcoFiles/jobsnueco" + strUsername.trim() + ".txt";
		        			File file2 = new File(whichfile);
		        		    InputStream fis = new FileInputStream(file2);
		        		    StringBuffer storedString = new StringBuffer();

		        	    	DataInputStream dataIO = new DataInputStream(fis);
		        	    	String strLine = null;
		        	    if ((strLine = dataIO.readLine()) != null) {
		        	    	storedString.append(strLine);
		             	}

		        	    dataIO.close();

		        	    fis.close();           		    	 
		        		 hasConfirmed = "Y";
			        	}
		        	
		        	catch (Exception f)
		    		{ 
		    			// A read failure, such as the file not existing, keeps "N" and shows the
		    			// exception message.
		    			Toast.makeText(this, "Not OK " + f.getMessage(), Toast.LENGTH_LONG).show();
		    		} 
		        	//end of stuff for writing to spool file
		    }
		}catch(Exception f) { 
			
		} 

    	
	return hasConfirmed;
    }
}
