/*
 * Shows the driver's message list. On start it loads per-user display settings from a
 * tilde-separated file, creating that file with defaults if it is absent, then fetches messages
 * from a SOAP service. When the device is offline or the call fails, it uses the cached copy
 * instead. splitstring parses the "~//~"-separated records into rows for a custom SimpleAdapter,
 * rewrites the cache and per-message files, and reports first-seen unread messages as "Received"
 * through uploadstatus. uploadstatus sends status updates and new outgoing messages to the
 * service, queuing each failed send as its own file. Tapping a row stores the message id under
 * LastMessageID before opening OneMessageActivity, whose result code 1 triggers a reload.
 */
package com.rensario.RensaRio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class MessageActivity extends MainActivity {

	String mAccount;
	
	/**
	 * Holds the Username, Account and Password read for every request, plus the LastMessageID
	 * written when a row is tapped. It is assigned in onCreate, so no other method may use it
	 * before that.
	 */
	SharedPreferences mLoginDetails;
	
	int mProgressCounter = 0;
	int thistime;
	long lasttime;
	
	/**
	 * Defaults kept when the settings file is missing a field or cannot be parsed; onCreate
	 * overwrites them from fields 0, 2, 4, 6 and 8 of the file's first line.
	 */
	String mUpdateTime = "60";
	String mGPSUpdateTime = "300";
	String mJoblistsize = "25";
	String mJoblistspacing = "5";
	String mJobListRows = "1";
	
	/**
	 * Values the row adapter reads for text size and padding. qJoblistsize and qJoblistspacing are
	 * derived in onCreate, and a value of 25 means the layout's own size or padding is left alone.
	 */
	String qUpdateTime = "60";
	String qGPSUpdateTime = "300";
	String qJoblistsize = "25";
	String qJoblistspacing = "5";
	
    static final int DATE_DIALOG_ID = 0;
    static final int MESSAGE_DIALOG_ID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be requested before setContentView, otherwise the window throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.messagelayout);
        
        // Update Upload GPS
        
        mGPSUpdateTime = "60"; // so it uploads right away ...
    
        mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE);
  	
  	startrefreshtime = System.currentTimeMillis();
  	  	  	
   	String strUsername = mLoginDetails.getString("Username", "Enter User Name"); 
	  
	  ImageView i = (ImageView)findViewById(R.id.logoimage);
	  i.setImageResource(R.drawable.plussystemslogo);
	   
	// load all settings from file
		String totalwrite;
		String thissetting;
		
		// Settings are kept per user, so the trimmed username from preferences is part of the file
		// name; with no stored username, the default text forms the name.
		String whichfile = getApplicationContext().getFilesDir()+"/systemsettings"+strUsername.trim()+".txt";
		File file = new File(whichfile);  		

		if (!file.exists()) {
			// Defaults written on first run. Split on "~", this gives "2" at index 0, "5" at index
			// 2, "4" at indexes 4 and 6, and "2" at index 8, the positions read below.
			totalwrite = "2~ ~5~ ~4~ ~4~ ~2~1~0~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ";
			String path=getApplicationContext().getFilesDir()+"/";
	
			File f = new File(path);
			f.mkdirs();
		
			path = path + "systemsettings"+strUsername.trim()+".txt";
			
			// Deleting first makes the append-mode stream below start from an empty file.
			File file2 = new File(path);file2.delete();
			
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
				
		}
		
		thissetting = null;
		
		// Only the first line is read. Any failure leaves thissetting null, so the parse below
		// throws and every default stays in place.
		try {
			InputStream fis = new FileInputStream(file);
			StringBuffer storedString = new StringBuffer();
			DataInputStream dataIO = new DataInputStream(fis);
			String strLine = dataIO.readLine();
			thissetting = strLine;
			if ( strLine != null ) {
				storedString.append(strLine);
			}
			dataIO.close();
			fis.close();
		} catch (Exception e) {
		}
		
		// One failure aborts the rest of this block, so fields assigned before the failing index
		// keep their new values while later ones keep their defaults.
		try {
			String delimiter="~";
			String[] eachvariable = thissetting.toString().split(delimiter);
			mUpdateTime = eachvariable[0].toString();
			mGPSUpdateTime = eachvariable[2].toString();
			mJoblistsize = eachvariable[4].toString();
			mJoblistspacing = eachvariable[6].toString();
			mJobListRows = eachvariable[8].toString();
			// OverRide old list style
			mJobListRows = "2";
			// the list's text size is 5 for the first choice and 5 more for each next one
			qJoblistsize = String.valueOf(5 * (Integer.parseInt(mJoblistsize.trim()) + 1));
			// With the default file, mJoblistsize "4" gives 5*(4+1) = 25 above, the value the
			// adapter treats as leaving text size unchanged. Spacing "4" becomes 4 pixels of top
			// and bottom padding.
			qJoblistspacing = mJoblistspacing;
				 
		} catch (Exception e) {
		}
	
	// Loads the list once during creation, before the click listener below is attached.
	refreshScreen();
     
    final ListView listView1 = (ListView) findViewById(R.id.listView1);
    
    	listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   
	    @Override
	    public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
	    	
	    	// Reads the displayed text of the row's job view, which splitstring built as the
	    	// padded message text followed by the id.
	    	String U_id = ((TextView) itemClicked.findViewById(R.id.job)).getText().toString();
	    	
	    	// the message id follows the text padded to 100 characters
	    	String strText = U_id;
	    	// splitstring pads every row to at least 100 characters before appending the id, so
	    	// this index is in range. For example, "<<< Hi" padded to 100 and followed by "42"
	    	// yields "42".
	    	strText = strText.substring(100);
		     
	    	SharedPreferences.Editor editor = mLoginDetails.edit();
			editor.putString("LastMessageID", strText);
			// commit writes synchronously, so the value is in the preferences before the next
			// activity is started.
			editor.commit();

	    	clickedonjob();
	    }
    	});
  }
    
    @Override
    public void onBackPressed() {
    	// Make sure people can't go back:
    	return;
    }
    
    /**
     * Leaves with result code 1, the same code this class's onActivityResult treats as a request
     * to reload.
     */
    public void onBackClick(View v) {
        Intent in = new Intent();
        this.setResult(1, in);
        finish();
    }
    
    /**
     * showDialog calls onCreateDialog only the first time for an id. Both dialog buttons call
     * removeDialog, so the next tap builds a fresh, empty dialog.
     */
    public void onNewClick(View v) {
    	// brings up the new dialog box for a new message
        showDialog(MESSAGE_DIALOG_ID);
    }
    
	/**
	 * Returns true only when an active network exists and reports itself connected; having no
	 * active network counts as offline.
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
	 * The request code is never checked in onActivityResult; only the result code matters.
	 */
	protected void clickedonjob() {
		int requestCode=0;
		Intent hascomplete = new Intent(this, OneMessageActivity.class);
		startActivityForResult(hascomplete, requestCode);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a reload. Other codes, including a cancelled activity's 0,
		// leave the list as shown.
		if (resultCode == 1) {
			onRefreshClick(null);
		}
	}
    
    int thisupdate = 0;
    long startrefreshtime = 0;
    
    /**
     * Called with a null view from code as well as from the layout, so the view argument is not
     * used. The title reads "Downloading" until refreshScreen replaces it, and an empty server
     * reply leaves it that way.
     */
    public void onRefreshClick(View view) {
	    TextView textview=(TextView)findViewById(R.id.TextViewTopTitle);  
	    String whichtext;
	    whichtext = "Downloading";
	    textview.setText(whichtext);
	    
	    refreshScreen();
    }

	private void refreshScreen() {
		thisupdate++;
        
        boolean isonline  = isOnline();
        
        thistime = (int)System.currentTimeMillis();
        
    	String strUserName = "";
    	String strAccount = "";
    	String strPassword = "";

        // Each credential stays empty when its key is absent, so the getString defaults below
        // never apply.
        if (mLoginDetails.contains("Username")) { 
        	strUserName = mLoginDetails.getString("Username", "Enter User Name"); 
        }   
        
        if (mLoginDetails.contains("Account")) { 
        	strAccount = mLoginDetails.getString("Account", "Enter Account"); 
        }  
        
        if (mLoginDetails.contains("Password")) { 
        	strPassword = mLoginDetails.getString("Password", "Enter Password"); 
        }   
        
        // The base URL is read from preferences under a URL-shaped key, with a default. The
        // service path is appended directly, so the stored value must end with a slash.
        String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracker.example/");  
        
        if (isonline) {
	         SoapObject request = new SoapObject("http://www.tracker.example/", "sendjobstopda");
	         
	         request.addProperty("account", strAccount);
	         request.addProperty("username", strUserName);
	         request.addProperty("password", strPassword); 
	         request.addProperty("type", "Message");

	         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	         // dotNet makes ksoap2 qualify the parameters with the request namespace, as ASP.NET
	         // services expect.
	         envelope.dotNet = true;
	         envelope.setOutputSoapObject(request);
	           
	        try {
	    	  // 3000 is the transport timeout in milliseconds.
	    	  HttpTransportSE androidHttpTransport = new HttpTransportSE(strPlusTrakURL+"tracker/newservice.asmx", 3000);
	    	  androidHttpTransport.call("http://www.tracker.example/sendjobstopda", envelope);

		        SoapPrimitive  result;
		        // A reply that is not a SoapPrimitive throws a ClassCastException here. Like a
		        // network failure or a malformed record inside splitstring, it ends in the offline
		        // fallback.
		        result = (SoapPrimitive)envelope.getResponse();
		        // An empty reply neither redraws the list nor changes the title, so the previous
		        // list stays on screen.
		        if(result.toString().length() > 0) {
		        
		        	splitstring(result.toString(), strUserName);

				    String whichsettext;
				    whichsettext = "Messages";
				    
				    TextView textview=(TextView)findViewById(R.id.TextViewTopTitle);  
				    textview.setText(whichsettext);
				}
	    	 
			} catch (Exception e) {
				// fall back to the stored copy
				refreshoffline(strUserName);
			}	        	
	        
	    	  }  else	 refreshoffline(strUserName);
		}
	
	/**
	 * Reads only the first line of the cache that splitstring writes, where records are joined by
	 * "~//~" with no line breaks of their own. A missing file or a malformed record shows a toast
	 * with the error instead of changing the list.
	 */
	private void refreshoffline(String strUserName) {
		try {            
            
            String whichfile = getApplicationContext().getFilesDir()+"/NuEcoFiles/messagenueco"+strUserName.trim()+".txt";
			File file = new File(whichfile);  		

			InputStream fis = new FileInputStream(file);
			StringBuffer storedString = new StringBuffer();
			DataInputStream dataIO = new DataInputStream(fis);
			String strLine = dataIO.readLine();
			if ( strLine != null ) {
				storedString.append(strLine);
			}
			dataIO.close();
			fis.close();
			
			// Passing the cached data back through splitstring rewrites the same files. It may
			// report "Received" for messages whose per-message file is absent; uploadstatus then
			// tries the network itself and queues the update if that fails.
			splitstring(strLine, strUserName);
		    
			TextView textview=(TextView)findViewById(R.id.TextViewTopTitle);  
		    String whichtext;
		    whichtext = "Offline - Messages";
		    textview.setText(whichtext);
				            
        } catch(Exception f) {
        	Toast.makeText(this, "Not OK "+f.getMessage(), Toast.LENGTH_LONG).show();
        }   
       }

	/**
	 * Each record is split on "|" and must have at least 11 fields, or the
	 * ArrayIndexOutOfBoundsException propagates to the caller's catch. Record 0 is parsed but
	 * never shown or stored as a per-message file; records 1 onward become list rows.
	 */
	private void splitstring(String thesedetails, String strUserName) {
		int hasnewjobs = 0;
		
	    int[] dimensions = new int[2];
	    
		String delimiter="~//~";
		
			// split drops trailing empty strings, so the "~//~" that ends the cached text does not
			// add an empty record.
			String[] eachjob = thesedetails.toString().split(delimiter);
			int jobCount = eachjob.length;
			
			int newjobs = 0;
			
			dimensions[0] = jobCount;
			dimensions[1] = 11;
			
			// how many columns are there
			String[][] listjobs = new String[dimensions[0]][dimensions[1]];
	        
	        for (int i=0; i<eachjob.length; i++)  { 
	        	
				// The pipe must be escaped because split takes a regular expression.
				String delimiter2="\\|";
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
				
				// The count happens before the arrow prefix is added below, so an exact match
				// works here; later checks use endsWith or contains instead.
				if (listjobs[i][2].equals("Not Read")) {
					newjobs = newjobs + 1;
				}
				
				// Field 8 sets the prefixes. Records marked "Message From PDA" get ">>> " on the
				// text and "<<< " on the status, and all others get the reverse.
				if (listjobs[i][8].equals("Message From PDA")) {
					listjobs[i][1] = ">>> "+listjobs[i][1];
					listjobs[i][2] = "<<< "+listjobs[i][2];
					
				} else {
					listjobs[i][1] = "<<< "+listjobs[i][1];
					listjobs[i][2] = ">>> "+listjobs[i][2];
	
				}
				
			}
         
        ListView listView1 = (ListView) findViewById(R.id.listView1);
        		
        listView1.setClickable(true);
        
        // the first entry is skipped
        String[] items = new String[jobCount-1];
        // Index i-1 maps record i to row i-1 because record 0 is skipped; with 4 records this
        // gives 3 rows.
        for (int i=1; i<eachjob.length; i++)  {
        	String firstpart = listjobs[i][1];
        	String secondpart = listjobs[i][0];
        	// cut to 100 characters, so that the message id always follows at 100
        	if (firstpart.length() > 100) {
        		firstpart = firstpart.substring(0, 100);
        	}
        	// For example, "<<< Hi" (6 characters) gets 94 spaces, then the id "42" is appended,
        	// giving 102 characters.
        	while (firstpart.length() < 100) {
        		firstpart = firstpart+" ";
        	}
        	items[i-1] = firstpart+secondpart;
        }
        
         String[] items2 = new String[jobCount-1];
         for (int i=1; i<eachjob.length; i++)  {
        	 items2[i-1] = listjobs[i][2];
         }
         
         String[] items3 = new String[jobCount-1];
        	 
        	 for (int i=1; i<eachjob.length; i++) {
        		 // A field 9 of "Y" adds the updated marker and a field 10 of "Y" appends the
        		 // recalled marker, so both can show together.
        		 if (listjobs[i][9].equals("Y")) items3[i-1] = "*UPDATED*  ";
        		 else  items3[i-1] = "";
        	        	 
                 if (listjobs[i][10].equals("Y")) items3[i-1] = items3[i-1] + "*RECALLED*";
               
        		 boolean shallishow = false;
        		 if (shallishow) {
        			 items3[i-1] = "N";
        		 }
        	 }
        
         ArrayList<HashMap<String, String>> jobInfos = new ArrayList<HashMap<String, String>>();
         
         String[] jobNames = items;
         String[] jobStatuses = items2;
         String[] jobUpdated = items3;

         // The three arrays share one index, so entry i of each describes the same message.
         for (int i = 0; i < jobNames.length; i++) {
         	HashMap<String, String> jobInfo = new HashMap<String, String>();
         	jobInfo.put("job", jobNames[i]);
         	jobInfo.put("jobstatus", jobStatuses[i]);
         	jobInfo.put("jobisupdated", jobUpdated[i]);
         	
         	 System.out.println(i+" "+jobNames[i]+" "+jobStatuses[i]+" "+jobUpdated[i]);
         	jobInfos.add(jobInfo);
         }

                    // Using your own ListAdapter implementation           
        MySimpleAdapter2 adapter = new MySimpleAdapter2(this, jobInfos, R.layout.joblayout, 
                new String[] { "job" , "jobstatus", "jobisupdated" }, 
        		new int[] { R.id.job  , R.id.jobstatus , R.id.jobisupdated});
        
        listView1.setAdapter(adapter);
        
        listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
       
        // The total excludes record 0, while the new count covers every record including it.
        String numberjobsleft = "Messages - "+(jobCount-1);
        numberjobsleft = numberjobsleft + " - New "+String.valueOf(newjobs);
        TextView textview9=(TextView)findViewById(R.id.TextViewJobsLeft);  
        textview9.setText(numberjobsleft);
        
        String totalwrite = "";
        // Rebuilds the raw text with a trailing "~//~" after each record, which the split above
        // ignores when the cache is read back.
        for (int i=0; i<eachjob.length; i++) {
        	totalwrite = totalwrite + eachjob[i] + "~//~" ;
        }
            
		try {
            
            String path=getApplicationContext().getFilesDir()+"/NuEcoFiles/";

			File f = new File(path);
			f.mkdirs();
		
			path = path + "messagenueco"+strUserName.trim()+".txt";
			
			// Deleted first so the append-mode stream writes a fresh file rather than adding to
			// the old cache.
			File file = new File(path);file.delete();
			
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
			
			// Each shown record is also stored as NuEcoJobs/jobid<id>.txt, with the arrow prefixes
			// now part of fields 1 and 2.
			for (int i=1; i<eachjob.length; i++)  {
				String thisjobid = listjobs[i][0];
				
				totalwrite = listjobs[i][0] + "|" +listjobs[i][1] + "|" + listjobs[i][2] + "|" + listjobs[i][3] + "|" + listjobs[i][4] + "|" + listjobs[i][5] + "|" + listjobs[i][6] + "|" + listjobs[i][7] + "|" + listjobs[i][8] + "|" + listjobs[i][9] + "|" + listjobs[i][10];
		        String path2=getApplicationContext().getFilesDir()+"/NuEcoJobs/";

				File g = new File(path2);
				g.mkdirs();
				
				path2 = path2 + "jobid"+thisjobid+".txt";
				
				File f1 = new File(path2);
				
				// The id comes from the reply. A value such as "/../../x", which would resolve
				// outside NuEcoJobs, skips the record entirely: no file is written and no
				// "Received" update is sent.
				if (!isInsideFolder(g, f1)) {
					continue;
				}
				
        		// A missing file is how a message counts as first seen; the file written below
        		// marks it as seen for later refreshes.
        		if (!f1.exists()) {
        			 
        			// if file doesn't exist then this is the first time the message is seen
        				if (listjobs[i][2].endsWith("Not Read")) {
        					uploadstatus("Received",listjobs[i][0], listjobs[i][8]);
							hasnewjobs++;
        				}  
        				
        				}
        		
				f1.delete();
				
				try {  
					OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(path2,true));  
			        myOutput.write(totalwrite.getBytes());  
			        myOutput.flush();  
			        myOutput.close();  
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				} catch (Exception e) {
				}
			}			
            
        } catch ( Exception g) {
        	Toast.makeText(this, "Not OK "+g.getMessage(), Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * stops a sibling such as NuEcoJobsX from matching the NuEcoJobs prefix. An IOException while
	 * resolving counts as outside.
	 */
	private boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * whichstatus is either a status word or, from the message dialog, the message text itself,
	 * and whichjobnumber fills the BOOKINGNUMBER field. The update is sent once, blocking the
	 * calling thread, and only a skipped or failed send is queued to a file.
	 */
	public void uploadstatus(String whichstatus, String whichjobid, String whichjobnumber) {
		boolean isonline  = isOnline();
		
		boolean caniconnect = false;
		
		String strUsername;
		String strAccount;
		String strPassword;
		String updatedatastring;
		
		try {
			strUsername = "";
			strAccount = "";
			strPassword = "";
						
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
        	
        	// The position comes from static fields of JobActivity, so it is whatever was last
        	// stored there.
        	String whichgpsdetail = "latitude||" + Float.toString(JobActivity.lastlat) + "|longitude||" + Float.toString(JobActivity.lastlong) + "|speed||" + Float.toString(JobActivity.lastspeed) + "|timestamp||" + Long.toString(JobActivity.lasttime);
        	
        	// Keys and values are joined by "||" and each pair ends with "|". The GPS value holds
        	// its own pairs, giving for example
        	// "ID||0|DRIVER||...|STATUS||Hello|GPS||latitude||...".
        	updatedatastring = "ID||" + whichjobid + "|DRIVER||"+strUsername+"|BOOKINGNUMBER||"+whichjobnumber+"|STATUS||"+ whichstatus + "|GPS||" + whichgpsdetail + "|";
			
			String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracker.example/");  
	        
	        if (isonline) {
		        
		         SoapObject request = new SoapObject("http://www.tracker.example/", "databasereceivejobupdates");    
		         request.addProperty("account", strAccount);  
		         request.addProperty("username", strUsername);
		         request.addProperty("password", strPassword);
		         
		         request.addProperty("updatedata", updatedatastring);
		         request.addProperty("status", whichstatus);
		         request.addProperty("jobid", whichjobid);
		         
		         SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		         envelope.dotNet = true;  
		         envelope.setOutputSoapObject(request);  
		         HttpTransportSE androidHttpTransport = new HttpTransportSE(strPlusTrakURL+"tracker/newservice.asmx", 3000);  
		         
		         try { 
		           	androidHttpTransport.call("http://www.tracker.example/databasereceivejobupdates", envelope);  
		           	// Only the absence of an exception counts as success; the response content is
		           	// not examined.
		           	envelope.getResponse(); 
		           	
		           	caniconnect = true;
		         } catch (Exception e) { 
		        	// the connection didn't work 
		         }
	        }
	        
	        // store the update for a later upload when it could not be sent
	        if (!caniconnect) {
	        	// A queued record holds the account, username, password, update string, status, a
	        	// "0" and a blank, each followed by "~~".
	        	String totalwrite = strAccount + "~~" + strUsername + "~~" + strPassword + "~~" + updatedatastring + "~~" + whichstatus + "~~"+"0~~ ~~";
			      
	        		
				String path=getApplicationContext().getFilesDir()+"/NuEcoExportStatus/";
				
				File f = new File(path);
				f.mkdirs();
			
				// a name of its own, as a message may repeat another or hold any character
				path = File.createTempFile("jobsnueco"+strUsername.trim()+"-", ".txt", f).getPath();
				
				// createTempFile has already created the file empty. Deleting it lets the append
				// stream below create it again under the same unique name.
				File file = new File(path);file.delete();
				
				try {  
					OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(path,true));  
			        myOutput.write(totalwrite.getBytes());  
			        myOutput.flush();  
			        myOutput.close();  
				} catch (Exception e) {
					Toast.makeText(this, "Not OK "+e.getMessage(), Toast.LENGTH_LONG).show();
				}
	        }
	        
		} catch (Exception e) {
		}
	}	

	/**
	 * Builds the compose dialog the first time showDialog asks for MESSAGE_DIALOG_ID.
	 * DATE_DIALOG_ID and unknown ids return null, so no dialog is created for them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater inflater;
		View layout;
		final EditText messageField;

	    switch (id) {
	    case DATE_DIALOG_ID:
	    	break;
	    case MESSAGE_DIALOG_ID:
	    	inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    	layout = inflater.inflate(R.layout.message_dialog,
	    	                               (ViewGroup) findViewById(R.id.root));
	    	
	    	messageField = (EditText) layout.findViewById(R.id.EditMessage);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setView(layout);
	    	builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int whichButton) {
	    	    removeDialog(MESSAGE_DIALOG_ID);
	    	}
	    	});
	    	builder.setPositiveButton(R.string.sendmessage, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    	String completemessage = "";
	    	    	String editmessage = messageField.getText().toString();
	    	    	// Line breaks become ", "; for example, "Late\nat depot" is sent as "Late, at
	    	    	// depot".
	    	    	for (int i=0; i<editmessage.length(); i++) {
	    	    		char d = editmessage.charAt(i);
	    	    		if (d == '\n') {
	    	    			completemessage += ", ";
	    	    			// LINE FEED
	    	    		} else {
	    	    			completemessage += d;
	    	    		}
	    	    	}
	    	    	// The message text travels as the status, with job id "0" and "Message From
	    	    	// PDA" as the booking number, the same text splitstring compares field 8
	    	    	// against.
	    	    	uploadstatus(completemessage, "0", "Message From PDA");
	    	    	removeDialog(MESSAGE_DIALOG_ID);
	    	    	// Reloads the list right after the send attempt, whether the message was sent
	    	    	// or queued.
	    	    	onRefreshClick(null);
	    	    }
	    	    	    	});
	    	AlertDialog messagedialog = builder.create();
			return messagedialog;
	    }
	    return null;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	    
	    switch (id) {
	        case DATE_DIALOG_ID:
	            
	            break;
	    }
	}
		
	/**
	 * An inner class, so getView can read qJoblistsize, qJoblistspacing and mLoginDetails of the
	 * enclosing activity.
	 */
	public class MySimpleAdapter2 extends SimpleAdapter {
			
		public MySimpleAdapter2(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// super.getView binds the three map values to their TextViews and may reuse
			// convertView. That is why colors are set on every call, so a recycled row does not
			// keep its old look.
			View resultView = super.getView(position, convertView, parent);
			
			boolean showgetview = true;

			if (showgetview) {

				TextView textView = (TextView) resultView.findViewById(R.id.job);
				TextView textView2 = (TextView) resultView.findViewById(R.id.jobstatus);
				TextView textView3 = (TextView) resultView.findViewById(R.id.jobisupdated);
				TableRow firstrow = (TableRow) resultView.findViewById(R.id.firstjobrow);
				TableRow secondrow = (TableRow) resultView.findViewById(R.id.secondjobrow);
				
				String thislistsize = qJoblistsize;
				float thislistsize2 = Float.parseFloat(thislistsize);
				// 25 is treated as the layout's own size, and default settings give exactly 25, so
				// they leave the text size alone.
				if (thislistsize2 != 25) {
					textView.setTextSize(thislistsize2);
					textView2.setTextSize(thislistsize2);
					textView3.setTextSize(thislistsize2);
				}
				
				String thislistsize3 = qJoblistspacing;
				int thislistsize4 = Integer.valueOf(thislistsize3);
				// Spacing also uses 25 as its skip value, so the default "4" applies 4 pixels
				// above and below each text.
				if (thislistsize4 != 25) {
					textView.setPadding(0, thislistsize4, 0, thislistsize4);
					textView2.setPadding(0, thislistsize4, 0, thislistsize4);
					textView3.setPadding(0, thislistsize4, 0, thislistsize4);
				}
				
				mAccount = mLoginDetails.getString("Account", "0"); 
				
				// The red test must come first because "Not Read" also contains "Read". Statuses
				// with "Not Read" or "Received" are red, those with "Viewed" or "Read" are green,
				// and anything else is white.
				if (!textView2.getText().toString().contains("Not Read") && !textView2.getText().toString().contains("Received")) {
					if (!textView2.getText().toString().contains("Viewed") && !textView2.getText().toString().contains("Read")) {
						textView3.setBackgroundColor(Color.WHITE);
						textView3.setTextColor(Color.BLACK);
						textView2.setBackgroundColor(Color.WHITE);
						textView2.setTextColor(Color.BLACK);
						textView.setBackgroundColor(Color.WHITE);
						textView.setTextColor(Color.BLACK);
					} else {
						textView3.setBackgroundColor(Color.GREEN);
						textView3.setTextColor(Color.BLACK);
						textView2.setBackgroundColor(Color.GREEN);
						textView2.setTextColor(Color.BLACK);
						textView.setBackgroundColor(Color.GREEN);
						textView.setTextColor(Color.BLACK);
					}
				} else {
					textView3.setBackgroundColor(Color.RED);
					textView3.setTextColor(Color.WHITE);
					textView2.setBackgroundColor(Color.RED);
					textView2.setTextColor(Color.WHITE);
					textView.setBackgroundColor(Color.RED);
					textView.setTextColor(Color.WHITE);
				}
					
			// A text of exactly "N" hides the markers view; any other text, including an empty
			// one, is drawn in red over the row color.
			if (textView3.getText().equals("N")) {
					textView3.setVisibility(View.INVISIBLE);
				} else {
					textView3.setTextColor(Color.RED);
				}
			}

			return resultView;
				}
		
	}

}
