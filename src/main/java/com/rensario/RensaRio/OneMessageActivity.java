/*
 * Shows one stored message, picked by the "LastMessageID" entry in the "LoginDetails" preferences,
 * and lets the user answer it or mark it read. onCreate reads that ID. showjobdetails reads the
 * first line of that ID's file, splits it on "|", and fills the subject, body, status button and
 * up to twelve reply buttons. Every reply path goes through uploadstatus. It builds a
 * pipe-delimited update string with the last GPS values held statically in JobActivity and posts
 * it by SOAP. If the device is offline or the call throws, the same data goes to a file in an
 * export folder instead. onStatusReturn closes the screen with result 1 once any status upload was
 * attempted here, otherwise 0.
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
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class OneMessageActivity extends MainActivity {
	/**
	 * Static, so it outlives this activity instance. onCreate sets it, and uploadstatus sends it
	 * as the ID and builds it into queued file names.
	 */
	static String whichjobid;
	static boolean hasuploadedfile=false;
	/**
	 * Field 8 of the stored record, or the message ID itself when the record has fewer than nine
	 * fields.
	 */
	static String whichjobnumber;
	SharedPreferences mLoginDetails;
	/**
	 * Chooses the result code in onStatusReturn. It is reset on every onCreate, so it only
	 * reflects uploads attempted on this screen.
	 */
	boolean hasalteredjob;
	boolean hasupdatedconfirm=false;
	boolean hasrecallconfirm=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.onemessagelayout);
    
        // Holds the credentials, the server base URL and the ID of the message to show.
        mLoginDetails = getSharedPreferences("LoginDetails",MODE_PRIVATE);
        
        hasalteredjob=false;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When the key is absent or "0", nothing is loaded: the views keep their layout defaults
        // and whichjobid keeps any earlier static value.
        if (mLoginDetails.contains("LastMessageID")) {
    		String thislastjobid = mLoginDetails.getString("LastMessageID", "0");
    		if (!"0".equals(thislastjobid)) {
    			whichjobid=thislastjobid;
    			showjobdetails(thislastjobid);
    		}
        }        
    }
	
	@Override
    public void onBackPressed() {
    }
	
	public void onStatusReturn(View view) {
		if (hasalteredjob) {		
			Intent in=new Intent();
		       setResult(1,in);
		} else {
			Intent in=new Intent();
			setResult(0,in);
		}
       finish();
    }
	
	/**
	 * Sends "Read" and hides the button but leaves the screen open; the result code becomes 1 when
	 * the user later returns.
	 */
	public void onStatusUpdateClick(View view) {
		uploadstatus("Read");
		((TextView) findViewById(R.id.statusbutton)).setVisibility(View.GONE);
		hasalteredjob=true;
    }
	
	/**
	 * Each numbered handler sends its own button label as the status, then closes the screen with
	 * result 1. showjobdetails put the labels there from the reply-options field.
	 */
	public void messagebutton1(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton1)).getText().toString());		
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton2(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton2)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton3(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton3)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton4(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton4)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton5(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton5)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton6(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton6)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton7(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton7)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton8(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton8)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton9(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton9)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton10(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton10)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton11(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton11)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }
	
	public void messagebutton12(View view) {
		uploadstatus(((TextView) findViewById(R.id.messagebutton12)).getText().toString());
		hasalteredjob=true;
		onStatusReturn(null);
    }

	
	
	/**
	 * Reads only the first line of the message file. A missing file, an empty file or a record
	 * with fewer than five fields throws, lands in the final catch, and leaves the screen partly
	 * filled.
	 */
	private void showjobdetails(String thisjobid) {
		((TextView) findViewById(R.id.onejobid)).setText(thisjobid);
		try {		
			// The ID is trimmed first: ID " 42 " reads NuEcoJobs/jobid42.txt under the app's files
			// directory.
			String whichfile = getApplicationContext().getFilesDir() + "/" + "NuEcoJobs" + "/jobid" + thisjobid.trim() + ".txt";	
			File file = new File(whichfile);			
			InputStream fis = new FileInputStream( file );
	    	  StringBuffer sb = new StringBuffer();
	    	  
	    	  DataInputStream dataIO = new DataInputStream(fis);
	    	  String wholejobdetails = dataIO.readLine();
	    	  
	    	  if (wholejobdetails != null) {				
					sb.append(wholejobdetails);
				}
				// Close resources
				dataIO.close();
                fis.close();
			    
				String delimiter="\\|";
				// Field indexes used: 1 subject, 2 status, 3 body, 4 reply options, 8 job number.
				// Example: "x|Hello|Not Read|Body|Yes~No" gives subject Hello, body Body, and
				// buttons Yes and No.
				String[] eachjobmessage = wholejobdetails.toString().split(delimiter);
				
				delimiter="~";
				eachjobmessage[3].toString().split(delimiter);
	    	  
				
				
				delimiter="~";
				
				// Only the job number is guarded here; a shorter record shows a toast and falls
				// back to the ID.
				try {
					whichjobnumber=eachjobmessage[8];
	            } catch(Exception e) { 
	            	Toast.makeText(this, "No3 OK "+e.getMessage(), Toast.LENGTH_LONG).show(); 
	            	whichjobnumber=thisjobid;
	            } 
				
				((TextView) findViewById(R.id.onejobid)).setText(whichjobnumber+" - "+thisjobid);
				((TextView) findViewById(R.id.onejobblank)).setText(eachjobmessage[2]);
				
				((TextView) findViewById(R.id.messagebutton1)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton2)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton3)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton4)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton5)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton6)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton7)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton8)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton9)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton10)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton11)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.messagebutton12)).setVisibility(View.GONE);
				
				// Reply buttons and the status button only apply to these statuses. Any other
				// status hides the status button, and all twelve replies stay hidden from the
				// reset above.
				if ( (eachjobmessage[2].contains("Not Read")) || (eachjobmessage[2].contains("Viewed")) || (eachjobmessage[2].contains("Received")) || (eachjobmessage[2].contains("Read")) ) {
					((TextView) findViewById(R.id.statusbutton)).setText("Mark As Read");
					// Pieces fill the buttons in order, and pieces beyond the twelfth are ignored.
					// String.split drops trailing empty pieces, so "Yes~No~" gives two buttons,
					// while "Yes~~No" gives three, the second with a blank label.
					if (eachjobmessage[4].contains(delimiter)) {
						String[] jobbuttons2 = eachjobmessage[4].toString().split(delimiter);
						if (jobbuttons2.length>0) {
							((TextView) findViewById(R.id.messagebutton1)).setText(jobbuttons2[0]);
							((TextView) findViewById(R.id.messagebutton1)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>1) {
							((TextView) findViewById(R.id.messagebutton2)).setText(jobbuttons2[1]);
							((TextView) findViewById(R.id.messagebutton2)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>2) {
							((TextView) findViewById(R.id.messagebutton3)).setText(jobbuttons2[2]);
							((TextView) findViewById(R.id.messagebutton3)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>3) {
							((TextView) findViewById(R.id.messagebutton4)).setText(jobbuttons2[3]);
							((TextView) findViewById(R.id.messagebutton4)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>4) {
							((TextView) findViewById(R.id.messagebutton5)).setText(jobbuttons2[4]);
							((TextView) findViewById(R.id.messagebutton5)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>5) {
							((TextView) findViewById(R.id.messagebutton6)).setText(jobbuttons2[5]);
							((TextView) findViewById(R.id.messagebutton6)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>6) {
							((TextView) findViewById(R.id.messagebutton7)).setText(jobbuttons2[6]);
							((TextView) findViewById(R.id.messagebutton7)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>7) {
							((TextView) findViewById(R.id.messagebutton8)).setText(jobbuttons2[7]);
							((TextView) findViewById(R.id.messagebutton8)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>8) {
							((TextView) findViewById(R.id.messagebutton9)).setText(jobbuttons2[8]);
							((TextView) findViewById(R.id.messagebutton9)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>9) {
							((TextView) findViewById(R.id.messagebutton10)).setText(jobbuttons2[9]);
							((TextView) findViewById(R.id.messagebutton10)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>10) {
							((TextView) findViewById(R.id.messagebutton11)).setText(jobbuttons2[10]);
							((TextView) findViewById(R.id.messagebutton11)).setVisibility(View.VISIBLE);
						}
						if (jobbuttons2.length>11) {
							((TextView) findViewById(R.id.messagebutton12)).setText(jobbuttons2[11]);
							((TextView) findViewById(R.id.messagebutton12)).setVisibility(View.VISIBLE);
						}
						
					} else {
						// With no tilde, the whole field is one option, and a blank field shows no
						// button.
						String[] jobbuttons2 = {eachjobmessage[4]};
						// a single reply option, unless the field is blank
						if (jobbuttons2[0].trim().length() > 0) {
							((TextView) findViewById(R.id.messagebutton1)).setText(jobbuttons2[0]);
							((TextView) findViewById(R.id.messagebutton1)).setVisibility(View.VISIBLE);
						}
						
					}
					
					// Opening an unseen message reports "Viewed" at once. Only the in-memory field
					// changes here; the message file is not rewritten.
					if ( (eachjobmessage[2].contains("Not Read")) || (eachjobmessage[2].contains("Received")) ) {
						//mark the job as seen
						eachjobmessage[2]="Viewed";
						uploadstatus("Viewed");
						hasalteredjob=true;
					}
					// Runs after the switch above, so a "Not Read" message has become "Viewed" and
					// keeps its "Mark As Read" button. Only a message already marked "Read" loses
					// it.
					if (eachjobmessage[2].contains("Read")) {
						((TextView) findViewById(R.id.statusbutton)).setVisibility(View.GONE);
					}
				} else { //Hide the button				
					((TextView) findViewById(R.id.statusbutton)).setVisibility(View.GONE);
					
				}
				
				((TextView) findViewById(R.id.inmessagesubject)).setText(eachjobmessage[1]);
				((TextView) findViewById(R.id.inmessage)).setText(eachjobmessage[3]);
			
	    	  
	     } catch ( Exception e) {
	    	 // Covers any read or parse failure, including a short record.
	    	 Toast.makeText(this, "Not OK "+e.getMessage(), Toast.LENGTH_LONG).show(); 
	     }
		
		
	}
	
	/**
	 * True only when an active network reports connected. It does not prove the server is
	 * reachable; the SOAP catch below handles that case.
	 */
	private boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    else
	        return false;
	} 	
	
	
	
	/**
	 * Never throws to its callers. Every failure ends in a queued file or a toast, so callers set
	 * hasalteredjob even when nothing was sent or saved.
	 */
	public void uploadstatus(String whichstatus) {
		String NAMESPACE;
		String URL;
		String SOAP_ACTION;
		String METHOD_NAME;
		try
	    {

			boolean isonline=isOnline();
			
			boolean caniconnect;
			String strAccount="";
			String strUsername="";
			String strPassword="";
		     
			String strPlusTrakURL;
	    	// The base URL comes from preferences with the default shown. The service path is
	    	// appended directly, so a stored value needs its trailing slash.
	    	strPlusTrakURL=mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracker.example/");
			
	    	// Any credential missing from preferences stays an empty string and is still sent or
	    	// written.
	    	if (mLoginDetails.contains("Username")) {
				strUsername = mLoginDetails.getString("Username", "Enter User Name");
			}
	    	if (mLoginDetails.contains("Account")) {
				strAccount = mLoginDetails.getString("Account", "Enter Account");
			}
	    	if (mLoginDetails.contains("Password")) {
				strPassword = mLoginDetails.getString("Password", "Enter Password");
			}
	    	
	    	
			Time now = new Time(); 
    	    now.setToNow();
    	    
    	
    	  
	    	  //GPS details of the last known position
	    	  String whichgpsdetail="latitude||"+Float.toString(JobActivity.lastlat)+"|longitude||"+Float.toString(JobActivity.lastlong)+"|speed||"+Float.toString(JobActivity.lastspeed)+"|timestamp||"+Long.toString(JobActivity.lasttime);
		  
	    	  // Example: ID 42, driver "driver1", job J7, status "Yes", subject "Hello" gives
	    	  // "ID||42|DRIVER||driver1|BOOKINGNUMBER||J7|STATUS||Yes Hello|GPS||latitude||…|".
	    	  // The GPS values are whatever JobActivity last stored.
	    	  String updatedatastring = "ID||"+whichjobid+"|DRIVER||"+strUsername+"|BOOKINGNUMBER||"+whichjobnumber+"|STATUS||"+whichstatus+" "+((TextView) findViewById(R.id.inmessagesubject)).getText().toString()+"|GPS||"+whichgpsdetail+"|";
		    	    	    	  
		 //send updatedatastring to WS        
	      	if (isonline==true) {
				// Becomes true only when both the call and getResponse return without throwing. A
				// timeout or a SOAP fault leaves it false and sends the data to the file.
				caniconnect=false;
				try {
					NAMESPACE = "http://www.tracker.example/";
					URL = strPlusTrakURL+"tracker/newservice.asmx";
					SOAP_ACTION = "http://www.tracker.example/databasereceivejobupdates";
					METHOD_NAME = "databasereceivejobupdates";
				
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					request.addProperty("account", strAccount);
					request.addProperty("username", strUsername);
					request.addProperty("password", strPassword);
					request.addProperty("updatedata", updatedatastring);
					request.addProperty("status", whichstatus);
					request.addProperty("jobid", whichjobid);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.setOutputSoapObject(request);
				
			        // The timeout is 3000 ms; the response body is fetched but not inspected.
			        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 3000);
			        androidHttpTransport.call(SOAP_ACTION, envelope);
			        envelope.getResponse();
			        caniconnect=true;     
					
				} catch (Exception y) {			
					// upload failed, the status is saved to a file below
				} 
				if (caniconnect==false) {			
					try       
				    {
						// Six fields, each followed by "~~", in the same order as the SOAP
						// properties except the last two; the password is stored in plain text.
						String totalwrite=strAccount+"~~"+strUsername+"~~"+strPassword+"~~"+updatedatastring+"~~"+whichstatus+"~~"+whichjobid+"~~";
						//first save to file
						whichstatus=whichstatus.replace(" ","");
						String path =getApplicationContext().getFilesDir() + "/" + "NuEcoExportStatus" + "/";
						File dir = new File(path);
					    dir.mkdirs();
					    // Example: user " driver1 ", ID 42, status "Not Read" gives
					    // messagenuecodriver142-NotRead.txt. A repeat of the same status for the
					    // same message replaces the earlier file, while different statuses queue
					    // separately.
					    path=path+"messagenueco"+strUsername.trim()+whichjobid+"-"+whichstatus+".txt";
	
					    File fdelete2 = new File(path);
				   		// Deleting first makes the append-mode write leave exactly one record in
				   		// the file.
				   		fdelete2.delete();
				   		
				   		OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(path, true));
						myOutput.write(totalwrite.getBytes());	
						
						myOutput.flush();
						myOutput.close();
		    	     
				    }
				    catch (Exception z)
			        {
						// If saving fails too, the status is neither sent nor queued; only this
						// toast reports it.
						Toast.makeText(this, "Not OK "+z.getMessage(), Toast.LENGTH_LONG).show(); 
				    }
				}
		    		
	    		    
				
			} else {
				// Offline: no network attempt is made, and the same record and file name rules
				// apply as in the failed-call branch.
				try
			    {
					String totalwrite=strAccount+"~~"+strUsername+"~~"+strPassword+"~~"+updatedatastring+"~~"+whichstatus+"~~"+whichjobid+"~~";
					//first save to file
					whichstatus=whichstatus.replace(" ","");
					String path =getApplicationContext().getFilesDir() + "/" + "NuEcoExportStatus" + "/";
					File dir = new File(path);
				    dir.mkdirs();
				    path=path+"messagenueco"+strUsername.trim()+whichjobid+"-"+whichstatus+".txt";
				    
				   
				    File fdelete2 = new File(path);
			   		fdelete2.delete();
		            OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(path,true));
					myOutput.write(totalwrite.getBytes());
					myOutput.flush();
					myOutput.close();
	    	     
			    }
			    catch (Exception e)
		        {
					Toast.makeText(this, "Not OK "+e.getMessage(), Toast.LENGTH_LONG).show(); 
			    }						
			}	
	    	
	    } 
    	catch (Exception e) 
        { 
    		// Catches failures outside the two inner tries, such as reading preferences or the
    		// subject view.
    		Toast.makeText(this, "Not OK "+e.getMessage(), Toast.LENGTH_LONG).show(); 
        } 
	    
		
		
	}
	
	
	
}
