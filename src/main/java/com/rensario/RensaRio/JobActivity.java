/*
 * Shows the driver's outstanding jobs and keeps them, the GPS position and queued uploads in step
 * with a SOAP web service. A Handler runs onRefreshClick 500 ms after creation and then every
 * mUpdateTime seconds. Each refresh downloads the job list and passes it to splitstring, which
 * fills the list view and rewrites the cached job files; it then sends the files waiting in
 * NuEcoExportSign (by FTP) and NuEcoExportStatus (by SOAP), and deletes each one that went
 * through. When the download throws, those sends are skipped and the list is rebuilt from the
 * cached file. GPS fixes go into the static last* fields and the LoginDetails preferences, which
 * uploadgps reads when it posts a position.
 */
package com.rensario.RensaRio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One refresh timer and one GPS listener belong to each instance, and onDestroy releases both.
 */
public class JobActivity extends MainActivity 
{
		int thistime;
        /**
         * Refresh period in seconds, parsed by run each time it reschedules; "60" gives 60000 ms.
         */
        String mUpdateTime;    
        /**
         * GPS minimum update interval in seconds; onCreate multiplies it by 1000 for
         * requestLocationUpdates.
         */
        String mGPSUpdateTime;    
        int mProgressCounter = 0;
        /**
         * Last fix, shared by every instance because it is static. onCreate seeds it from the
         * preferences, calculateCurrentCoordinates and MyLocationListener replace it, and
         * uploadgps reads it. Speed is in km/h.
         */
        static float lastlat;
        static float lastlong;
        static float lastspeed;
        static long lasttime;
        
        long startrefreshtime = 0;
        int thisupdate = 0;
        /**
         * LoginDetails preferences hold the credentials, the server address, the last fix and
         * LastJobID, which the list click sets to the job picked.
         */
        SharedPreferences mLoginDetails;
        LocationListener locationListener;
        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.job);
		
		// Both periods are fixed here at 60 seconds, before the timer or the GPS request reads
		// them.
		mUpdateTime = "60";
		mGPSUpdateTime = "60";
		mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE); 
		
	
		startrefreshtime = System.currentTimeMillis();
		
		// The values are stored as strings and each is parsed only when its key exists, so a
		// missing key leaves the static as it was (0 on first use).
		if (mLoginDetails.contains("Latitude"))
    	{
			lastlat = Float.parseFloat(mLoginDetails.getString("Latitude","0"));
    	}
		if (mLoginDetails.contains("Longitude"))
    	{
			lastlong = Float.parseFloat(mLoginDetails.getString("Longitude","0"));
    	}
		if (mLoginDetails.contains("Speed"))
    	{
			lastspeed = Float.parseFloat(mLoginDetails.getString("Speed","0"));
    	}
		
		// Stores and uploads the last known GPS fix at once, before the listener's first callback.
		calculateCurrentCoordinates();
		// First refresh 500 ms from now; run then reschedules itself.
		handler.postDelayed(run,500);
		thistime = (int) System.currentTimeMillis();
		locationListener = new MyLocationListener();
	    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // minTime 60 * 1000 = 60000 ms and minDistance 0, so updates are paced by time only;
	    // callbacks come on this thread's looper, the main one.
	    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, Integer.valueOf(mGPSUpdateTime)*1000, 0, locationListener);	
	    
		ListView listView1 = (ListView) findViewById(R.id.listView1);
		
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id)
			{
				// Each row is a plain TextView whose text splitstring built as a 100-character
				// description followed by the job id.
				TextView textView = (TextView) itemClicked;
				
				// The job id follows the 100 character padded description
				String strText = textView.getText().toString().substring(100);
				// A row built from description "Deliver" and id "42" is 102 characters long, and
				// substring(100) gives "42". The id is committed before the job screen opens.
				SharedPreferences.Editor editor = mLoginDetails.edit();
				editor.putString("LastJobID", strText);	
				editor.commit();
				
				clickedonjob();
			}
		});
	}
	
	/**
	 * Empty body: the back key no longer closes this screen; the Yes button of the logout dialog
	 * finishes it.
	 */
	@Override  
	public void onBackPressed() 
	{
	}
	
	@Override
	protected void onDestroy()
	{
		// the screen is gone: no more refreshes or GPS fixes for it
		handler.removeCallbacks(run);
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}
	
	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	private boolean isOnline()
	{
		ConnectivityManager	cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
		{
			return true;
		}
		return false;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.jobactivitymenu, menu);
	    return true;
	}
	
	/**
	 * Unknown items fall through to the superclass, and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) 
	    {	
	    case R.id.menulogout:
			menulogout();  
	    	break;
	    case R.id.menuviewlastjob:
	    	startActivity(new Intent(this, JobReview.class));
	    	break;
	    case R.id.menusettings:
	    	startActivity(new Intent(this, systemSettings.class));
	    	break;
	    case R.id.menuviewcompletedjobs:
	    	startActivity(new Intent(this, CompletedJobActivity.class));
	    	break;
	    default:
	        result = super.onOptionsItemSelected(item);	        
	        break;
	    }
	    return result;
	}

    
    /**
     * Asks for confirmation first. Only Yes sends the Logout status and closes the screen; No just
     * dismisses the dialog.
     */
    protected  void menulogout()
	{
	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            switch (which)
	            {
	            case DialogInterface.BUTTON_POSITIVE:
	            // uploadstatuslogout returns, having either sent the status or queued it to a
	            // file, before finish runs.
	            uploadstatuslogout("Logout");
	    		finish();
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	            	// do nothing
	                break;
	            }
	        }
	    };
	
	    new AlertDialog.Builder(this).setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
	        .setNegativeButton("No", dialogClickListener).show();
	}
    
    protected void clickedonjob()
	{
		// Request code 0; onActivityResult checks only the result code.
		int requestCode = 0;
			Intent hascomplete = new Intent(this, OneJobActivity.class);
			startActivityForResult(hascomplete, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // A result code of 1 triggers an immediate refresh outside the timer; any other code,
	    // including 0, does nothing extra.
	    if(resultCode == 1)
	    {
	    	onRefreshClick(null);
	    }
	}
	
	
	/**
	 * Created on the main thread, so run executes there as well.
	 */
	Handler handler = new Handler();
	 Runnable run = new Runnable() {
	    @Override
	    public void run() 
	    {	
	    	onRefreshClick(null);
	    	
	    	// Reread on every cycle, so a changed mUpdateTime applies from the next repost; "60"
	    	// reposts after 60000 ms.
	    	long updatetime = Long.parseLong(mUpdateTime);
	        handler.postDelayed(this,(1000*updatetime));
	     }
	  };
	

	/**
	 * view is never read, so the timer and onActivityResult pass null.
	 */
	public void onRefreshClick(View view)
	{
		TextView textView = (TextView)findViewById(R.id.TextViewTopTitle);
		// "Downloading" stays until refreshScreen sets a jobs title. It remains when the reply is
		// empty, or when both the download and the cached file fail.
		String whichsettext = "Downloading";
		textView.setText(whichsettext);	
		
		// A new task is made on every call because an AsyncTask can execute only once; the real
		// work happens in its onPostExecute.
		refreshscreenclass allrefreshscreenclass = new refreshscreenclass();
		allrefreshscreenclass.execute();
		
	}
	
	public void onMenuClick(View v)
    {
		openOptionsMenu();
    }
	
	public void onMessageClick(View v)
    {
		startActivity(new Intent(this, MessageActivity.class));
    }
	
	public void onScanClick(View v)
    {
		startActivity(new Intent(this, ScanActivity.class));
    }
	
	/**
	 * Acts only when the GPS provider is enabled. It takes the last known GPS fix, converts the
	 * speed, saves the fix the way MyLocationListener does and then uploads it synchronously. With
	 * no last known fix, the null location throws and the empty catch leaves everything unchanged.
	 */
	private void calculateCurrentCoordinates()
	{
     boolean		canGetLocation;
     isOnline();
	
	thistime = (int) System.currentTimeMillis();
	
     LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
     boolean hasGps = true;
	 if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
     {
       	hasGps = false;
     }
	
     canGetLocation = hasGps;
     
     if( canGetLocation )
     {           	
         	try
         	{
         		LocationManager currentLocation = (LocationManager) getSystemService(Context.LOCATION_SERVICE);         		

            	Location recentLoc = currentLocation.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            	float lat = (float) (recentLoc.getLatitude());
            	float lon = (float) (recentLoc.getLongitude());
            	// Converts m/s to km/h: 10 m/s * 3600 / 1000 = 36 km/h.
            	float speed = ((recentLoc.getSpeed()*3600)/1000);
            	long time = recentLoc.getTime();
            	
            	SharedPreferences.Editor editor = mLoginDetails.edit();	
            	editor.putString("Latitude", Float.toString(lat));	
            	editor.putString("Longitude", Float.toString(lon));	
            	editor.putString("Speed", Float.toString(speed));	
            	editor.putString("Time", Long.toString(time));	
            	// The preferences are written first and the statics second, then the upload runs,
            	// so uploadgps sends the fix just read.
            	editor.commit();
            	
            	lastlat = lat;
            	lastlong = lon;
            	lastspeed = speed;            	
            	lasttime = time;
            	
            	uploadgps();
            }
            catch(Exception specificexception)	
            {}
        }
	}

	/**
	 * Receives GPS fixes from requestLocationUpdates on the main thread. Each fix replaces the
	 * statics and the stored preferences, then a background task sends it. The provider and status
	 * callbacks are left empty.
	 */
	private final class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location locFromGps)
		{
	    	thistime = (int) System.currentTimeMillis();

	    	lastlat = (float) (locFromGps.getLatitude());
        	lastlong = (float) (locFromGps.getLongitude());
        	lastspeed = ((locFromGps.getSpeed()*3600)/1000);
        	lasttime = locFromGps.getTime();

        	SharedPreferences.Editor editor = mLoginDetails.edit();	
        	editor.putString("Latitude", Float.toString(lastlat));	
        	editor.putString("Longitude", Float.toString(lastlong));	
        	editor.putString("Speed", Float.toString(lastspeed));	
        	editor.putString("Time", Long.toString(lasttime));	
        	editor.commit();
        	

			new uploadgpsclass().execute();	
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}	
	}
	
	/**
	 * Posts lastlat, lastlong, lastspeed and lasttime as one formatted string to the service's GPS
	 * method. Credentials missing from LoginDetails go as empty strings. Any network or SOAP
	 * failure is swallowed, so a lost fix is not retried; the next fix replaces it.
	 */
	private void uploadgps()
	{
		// Send the current GPS coordinates
        
        String strUserName = "";
    	String strAccount = "";
    	String strPassword = "";
    	String strPlusTrakURL = "";
    	
    	// For example "latitude=10.5, longitude=20.25, speed=36.0, timestamp=..." with the fix
    	// time in milliseconds.
    	String whichgpsdetail = "latitude="+Float.toString(lastlat)+", longitude="+Float.toString(lastlong)+", speed="+Float.toString(lastspeed)+", timestamp="+Long.toString(lasttime);

    	if (mLoginDetails.contains("Username"))
    	{
    	strUserName = mLoginDetails.getString("Username", "Enter User Name");
    	}
    	if (mLoginDetails.contains("Account"))
    	{
    	strAccount = mLoginDetails.getString("Account", "Enter Account");
    	}
    	if (mLoginDetails.contains("Password"))
    	{
    	strPassword = mLoginDetails.getString("Password", "Enter Password");
    	}
    	// The base address is read from LoginDetails under this key, with this default. The
    	// service path is appended directly, so the stored value has to end with "/".
    	strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracksvc.example/");

    	// GPSUpdate
    	final String NAMESPACE = "http://www.tracksvc.example/";
    	final String URL = strPlusTrakURL+"plustrak/newservice.asmx";
    	final String METHOD_NAME = "databasereceivegpsupdates";
    	final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
    
    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);        
        request.addProperty("account", strAccount);
        request.addProperty("username", strUserName);
        request.addProperty("password", strPassword);
        request.addProperty("gpsdetail", whichgpsdetail);  
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        
        // The HTTP call times out after 3000 ms.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,3000);        
        
        
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// The response value is not used.
			envelope.getResponse();
		}
		catch(Exception e)
		{}
	}
	


	
	// Sends a GPS fix from a background thread, not the UI thread that delivers it
	private class uploadgpsclass extends AsyncTask<Object, String, Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... params)
		{
			uploadgps();
			return true;
		}
	}
	
	/**
	 * doInBackground returns false at once. All refresh work runs in onPostExecute on the UI
	 * thread, where findViewById and setText may be called.
	 */
	private class refreshscreenclass extends AsyncTask<Object, String, Boolean>
    {
		@Override
        protected void onPreExecute()
        {
        }
		
		@Override
        protected Boolean doInBackground(Object... params)
        {
			boolean success = false;
			return success;
            
        }
		
		@Override
        protected void onCancelled()
        {
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
        	refreshScreen();
        }
    	private void refreshScreen()
		{
		String whichsettext = "";
		
		thisupdate++;
		
		isOnline();
		
		thistime = (int) System.currentTimeMillis();
		
		String strUserName = "";
    	String strAccount = "";
    	String strPlusTrakURL = "";
    	
    	if (mLoginDetails.contains("Username"))
    	{
    	strUserName = mLoginDetails.getString("Username", "Enter User Name");
    	}
    	if (mLoginDetails.contains("Account"))
    	{
    	strAccount = mLoginDetails.getString("Account", "Enter Account");
    	}
    	
    	strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracksvc.example/");
	    
	    // The outer catch gets whatever the offline fallback throws, such as no cached file yet,
	    // and shows it as a toast.
	    try 
		{	
	
	    	try
	    	{
	    	// Download the outstanding jobs
	    	final String NAMESPACE = "http://www.tracksvc.example/";
	    	final String URL = strPlusTrakURL+"plustrak/newservice.asmx";
	    	final String METHOD_NAME = "sendjobstopda";
	    	final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

	    	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);        
	        request.addProperty("account", strAccount);
	        request.addProperty("username", strUserName);
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);
	        
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,3000);        
	        // Blocking call with a 3000 ms timeout. Any failure from here to the end of the
	        // uploads jumps to the offline branch.
	        androidHttpTransport.call(SOAP_ACTION, envelope);
	        SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
	        
			// An empty reply leaves the list, the cache and the "Downloading" title untouched, but
			// the file uploads below still run.
			if (response.toString().length() > 0)
    		{
    			splitstring(response.toString(), strUserName);	
    			
    			whichsettext = "Outstanding Jobs";
    			TextView theTitle = (TextView) findViewById(R.id.TextViewTopTitle);
    			theTitle.setText(whichsettext);
    		 }
	    	
	    	// try to see if there is any files to send
			String myDirectoryPath = getApplicationContext().getFilesDir()+"/NuEcoExportSign/";
			File dir = new File(myDirectoryPath);
			  // A missing folder means there is nothing to send.
			  if( dir.isDirectory() )
			  {
			            File[] files = dir.listFiles();
			              for (File child : files)
			              {				            	  
			            	  String whichfilename = child.getName();
			            	  File whichfilefull = child.getAbsoluteFile();

			            	  // A file is deleted only when its upload reports success, so failed
			            	  // files stay for the next refresh.
			            	  boolean wascreateok = sendoutstandingsignaturefiles(whichfilefull.toString(), whichfilename);
			            	  if (wascreateok == true)
			            	  {
			            	          child.delete();
			            	  }
			              }
			  }
				
			myDirectoryPath = getApplicationContext().getFilesDir()+"/NuEcoExportStatus/";
			dir = new File(myDirectoryPath);
			  if( dir.isDirectory() )
			  {
			            File[] files = dir.listFiles();
			              for (File child : files)
			              {				            	  
			            	  File whichfilefull = child.getAbsoluteFile();
			            	  
			            	  // Queued status records follow the same rule: each is kept until
			            	  // sendoutstandingtextfiles returns true for it.
			            	  boolean wascreateok = sendoutstandingtextfiles(whichfilefull.toString());
			            	  if (wascreateok == true)
			            	  {
			            	          child.delete();
			            	  }
			              }
			              
			  }
	    }
	    	catch(Exception e)
		 {
	    		// Offline: show the jobs saved by the last download
	    		String whichfile = getApplicationContext().getFilesDir()+"/NuEcoFiles/jobsnueco"+strUserName.trim()+".txt";
				File file = new File(whichfile);
				FileInputStream fis;
				fis = new FileInputStream(file); 

				StringBuffer storedString = new StringBuffer();
				DataInputStream dataIO = new DataInputStream(fis);
				
				// Only the first line is read, which holds the whole list because splitstring
				// writes it without line breaks. An empty file gives null, and splitstring then
				// throws into the outer catch.
				String strLine = dataIO.readLine();

				if (strLine != null) {
					storedString.append(strLine);
				}
				
				dataIO.close();
				fis.close();
				
				splitstring(strLine, strUserName);	
    			
    			whichsettext = "Offline - Outstanding Jobs";
    			TextView theTitle = (TextView) findViewById(R.id.TextViewTopTitle);
    			theTitle.setText(whichsettext);
	    }
		      
	} 
	catch (Exception f)
	 {
		Toast.makeText(JobActivity.this, "Not OK "+ f.getMessage(), Toast.LENGTH_LONG).show();
	 }
		}
    	
    	/**
    	 * Parses the "~//~"-separated records, each with 11 "|"-separated fields (0 is the id, 1
    	 * the description, 2 the status). It fills the list and the jobs-left counter, then
    	 * rewrites the cached list file and one file per job. Record 0 is counted and cached but
    	 * never listed and gets no job file. A record with fewer than 11 fields throws
    	 * ArrayIndexOutOfBoundsException out of this method.
    	 */
    	private void splitstring(String thesedetails, String strUserName)
    	{
    			int[] arraysize = new int[2];

    			String delims = "~//~";
    			String[] tokens = thesedetails.toString().split(delims);

    			int jobsize = tokens.length;
    			int numberfields = 11;
    			
    			int newjobs = 0;
    			
    			arraysize[0] = jobsize;
    			arraysize[1] = numberfields;
    			String[][] listjobs = new String[jobsize][numberfields];
    			int i; 
    			
    			for (i=0;i<tokens.length;i++)
    			{
    				delims = "\\|";
    				String[] tokens1 = tokens[i].toString().split(delims);

    				listjobs[i][0] = tokens1[0];
    				listjobs[i][1] = tokens1[1];
    				listjobs[i][2] = tokens1[2];
    				listjobs[i][3] = tokens1[3];
    				listjobs[i][4] = tokens1[4];
    				listjobs[i][5] = tokens1[5];
    				listjobs[i][6] = tokens1[6];
    				listjobs[i][7] = tokens1[7];
    				listjobs[i][8] = tokens1[8];
    				listjobs[i][9] = tokens1[9];
    				listjobs[i][10] = tokens1[10];
    				
    				// Counts records whose status field is exactly "Not Started", record 0
    				// included.
    				if (listjobs[i][2].equals("Not Started"))
    				{
    					newjobs++;
    				}
    				
    			}
    		
		
    			ListView listView1 = (ListView) findViewById(R.id.listView1);
    			listView1.setClickable(true);

    			// Makes tokens.length - 1 rows, so a reply holding a single record gives an empty
    			// list.
    			String[] items = new String[arraysize[0]-1];

			// The first entry is skipped; each item is the description, padded or cut to 100 characters, followed by the job id
			for(i=1;i<tokens.length;i++)
	    	{
		           		String firstpart = listjobs[i][1];
		           		// A 7-character description gets 93 spaces, so the id always starts at
		           		// index 100, which onItemClick relies on.
		           		if (firstpart.length() > 100)
		           		{
		           			firstpart = firstpart.substring(0, 100);
		           		}
		           		String secondpart = listjobs[i][0];
		           		
		           		int firstpartsize = firstpart.length();
		      			
		           		while (firstpartsize<100)
		           		{
		           			firstpart = firstpart + " ";
		           			firstpartsize = firstpart.length();
		           		}
		           		
			    	items[i-1] = firstpart + secondpart;
	    	}
			
			 // origjoblayout must have a TextView as its root, since ArrayAdapter fills one and
			 // onItemClick casts each row to one.
			 ArrayAdapter<String> adapter = new ArrayAdapter<String>(JobActivity.this, R.layout.origjoblayout, items);

    			listView1.setAdapter(adapter);

    			  TextView theTitle = (TextView) findViewById(R.id.TextViewJobsLeft);

    			  // With 5 records this reads "Jobs - 4 - New n".
    			  String numberjobsleft = "Jobs - "+ (arraysize[0]-1);
    			  
    			  numberjobsleft = numberjobsleft + " - New "+String.valueOf(newjobs);
    			  
    			  theTitle.setText(numberjobsleft);

    			  String totalwrite = "";
    				// A delimiter follows every record, the last one included. split drops the
    				// trailing empty piece when the cache is read back, so the same records come
    				// out.
    				for(i=0;i<tokens.length;i++)
    				{
    					totalwrite = totalwrite + tokens[i] + "~//~";
    				}
    				
    				try 
    				{
    					String path = getApplicationContext().getFilesDir()+"/NuEcoFiles/";
    					File file = new File(path);
    					file.mkdirs();
    					
    					path = path + "jobsnueco"+strUserName.trim()+".txt";
    					file = new File(path);
    					// The old file is deleted before it is opened in append mode, so it holds
    					// only this write.
    					file.delete();
    					
    					OutputStream myOutput;
    					try {
    						myOutput = new BufferedOutputStream(new FileOutputStream(path, true));
    						myOutput.write(totalwrite.getBytes());    		
    						myOutput.flush();
    						myOutput.close();
    					} catch (FileNotFoundException e) {
    						e.printStackTrace();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}

    				// One file per listed job, with the fields rejoined by "|"; JobComplete reads
    				// field 5 of it.
    				for(i=1;i<tokens.length;i++)
    				{
    			    	String thisjobid = listjobs[i][0];
    			    	
    			    	totalwrite = listjobs[i][0] + "|" + listjobs[i][1] + "|" + listjobs[i][2] + "|" + listjobs[i][3] + "|" + listjobs[i][4] + "|" + listjobs[i][5] + "|" + listjobs[i][6] + "|" + listjobs[i][7] + "|" + listjobs[i][8] + "|" + listjobs[i][9] + "|" + listjobs[i][10];
    			   
    		    	String path1 = getApplicationContext().getFilesDir()+"/NuEcoJobs/";
    				File file1 = new File(path1);
    				file1.mkdirs();
    				File jobsDir = file1;
    				path1 = path1 + "jobid"+thisjobid+".txt";
    				file1 = new File(path1);
    				// Skips any id that would resolve outside NuEcoJobs, such as one containing
    				// "../".
    				if (!isInsideFolder(jobsDir, file1))
    				{
    					continue;
    				}
    				file1.delete();

    				try 
    				{
    					OutputStream myOutput1 = new BufferedOutputStream(new FileOutputStream(path1, true));
    					myOutput1.write(totalwrite.getBytes());
    					myOutput1.flush();
    					myOutput1.close();
    				} catch (FileNotFoundException e) {
    				} catch (IOException e) {
    				} catch (Exception e)
    				{
    				}

    				}	 
    				} 
    			catch (Exception g)
    	    	{
    	    		Toast.makeText(JobActivity.this, "Not OK "+ g.getMessage(), Toast.LENGTH_LONG).show();
    	    	}
    	}

	}	
	
	
	/**
	 * Renders rows at text size 20; the layout it inflates must hold a TextView with id job.
	 */
	public class MySimpleAdapter extends SimpleAdapter {

        public MySimpleAdapter(Context context,
                           List<? extends Map<String, ?>> data,
                           int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View returnView = super.getView(position, convertView, parent);

            // customize your view here
            TextView textView = (TextView) returnView.findViewById(R.id.job);
            textView.setTextSize(20);

            return returnView;
        }
    }
	
	/**
	 * Resends one queued status record. It reads the file's first line, splits it on "~~" into
	 * account, username, password, update data, status and job id (fields 0-5), and calls
	 * databasereceivejobupdates. It returns true only when the call and the response read succeed.
	 * A missing file, a short record or a network error each give false, and the caller then keeps
	 * the file.
	 */
	public boolean sendoutstandingtextfiles(String whichfilename)
	{
		String whichfile = whichfilename;
		File file = new File(whichfile);
		FileInputStream fis;
		boolean whatreturn = false;

		try 
		{
		    fis = new FileInputStream(file); 

		    // Store full data for a page
		    StringBuffer storedString = new StringBuffer();

		    // Connect given input stream to dataIO
		    DataInputStream dataIO = new DataInputStream(fis);
		 
		        String wholejobdetails = dataIO.readLine();

		        if (wholejobdetails != null) 
		        {
		        	storedString.append(wholejobdetails);
		        }
		
		        String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracksvc.example/");

		    try 
		    {
		    	// Close correctly before processing
		    	dataIO.close();
		    	
		    	fis.close();
		    	// uploadstatuslogout writes "acct~~user~~pw~~data~~Logout~~0~~ ~~", so field 4 is
		    	// "Logout" and field 5 is "0".
		    	String delimiter = "~~";
				String[] eachjob = wholejobdetails.toString().split(delimiter);
		    	
		        final String NAMESPACE = "http://www.tracksvc.example/";
		        final String URL = strPlusTrakURL+"plustrak/newservice.asmx";
		        final String METHOD_NAME = "databasereceivejobupdates";
		        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		        
		        String strUsername = eachjob[1];
		        String strAccount = eachjob[0];
		        String strPassword = eachjob[2];
		        
		        String updatedatastring = eachjob[3];
		        String whichstatus = eachjob[4];
		        String whichjobid = eachjob[5];
		        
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
		        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,3000);    
		    	androidHttpTransport.call(SOAP_ACTION, envelope);
		    	envelope.getResponse();
	        	whatreturn = true;
		   } 
		   catch (Exception ex) 
		   {
		   }
		} 
		catch (Exception ex) 
		{
		}
		return whatreturn;
	}

	/**
	 * Uploads one local file by FTP into the nuecouploads folder, under the name
	 * whichuploadedfilename. It returns true only when the folder change gets a reply containing
	 * "250" and storeFile succeeds; otherwise it returns false and the caller keeps the file. The
	 * connect, command and data steps each time out after 10 s.
	 */
	public boolean sendoutstandingsignaturefiles(String whichfilename, String whichuploadedfilename)
	{
		
		FTPClient ftpClient = new FTPClient();
		
		boolean whatreturn = false;

			try 
			{
	            
				// The host name is read from LoginDetails under this key, with this default.
				String strPlusTrakFTP = mLoginDetails.getString("www.plustrak.com", "www.tracksvc.example");

				ftpClient.setConnectTimeout(10000);
				ftpClient.setDefaultTimeout(10000);
	            ftpClient.setDataTimeout(10000);
	          
	            ftpClient.connect(InetAddress.getByName(strPlusTrakFTP));
	           
	            ftpClient.login("FTP_USERNAME", "FTP_PASSWORD");
	         
	            //Changing Directory
	            ftpClient.changeWorkingDirectory("nuecouploads");
	               
	            // The upload happens only when the reply to the folder change contains "250";
	            // otherwise the session is just disconnected in finally.
	            if (ftpClient.getReplyString().contains("250")) 
	            {
	            	ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
	            	BufferedInputStream buffIn = null; 
	            	buffIn = new BufferedInputStream(new FileInputStream(whichfilename)); 
	            	// Passive mode is set before the transfer, so the client opens the data
	            	// connection.
	            	ftpClient.enterLocalPassiveMode();
	            	boolean result;
	            	try
	            	{
	            		result = ftpClient.storeFile(whichuploadedfilename, buffIn);
	            	}
	            	finally
	            	{
	            		// Closes the local stream even when storeFile throws.
	            		buffIn.close();
	            	}

	            	// Logout from the FTP Server and disconnect
	            	ftpClient.logout();
	            	ftpClient.disconnect();
	            	
	                
	            	if (result)
	            	{
	                	whatreturn = true;
	            	}
	            	
	            }
			}
			catch(Exception e)
			{
				
			}
			finally
			{
				try
				{
					// Runs after the explicit disconnect and on every failure path, so no
					// connection outlives the call.
					ftpClient.disconnect();
				}
				catch (IOException e)
				{
				}
			}
			return whatreturn;

	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
	 * keeps a sibling such as NuEcoJobsX from matching. Any IOException counts as outside.
	 */
	private boolean isInsideFolder(File baseDir, File candidate)
	{
		try
		{
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return candidate.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Sends a status record for the current user with job id 0 and zero GPS values, and returns
	 * silently if reading the preferences or building the record fails. If the send fails, the
	 * same fields are written "~~"-separated to NuEcoExportStatus, where the next refresh retries
	 * them through sendoutstandingtextfiles.
	 */
	private void uploadstatuslogout(String whichstatus)
	{
		String strPlusTrakURL;
		String strUsername;
		String strAccount;
		String strPassword;
		String updatedatastring;
			
		try 
		{	
			strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracksvc.example/");
			strUsername = mLoginDetails.getString("Username", "Enter User Name");
			strAccount = mLoginDetails.getString("Account", "Enter Account");
			strPassword = mLoginDetails.getString("Password", "Enter Password");
			
		    Time now = new Time();
		    now.setToNow();
		    // The timestamp is the toString of the Time set to now.
		    updatedatastring = "ID||LOGOUT|DRIVER||" +strUsername+ "|BOOKINGNUMBER||LOGOUT|STATUS||"+whichstatus+"|GPS||latitude||0|longitude||0|speed||0|DATETIMESTAMP||"+now+"|";
		}
		catch (Exception ex)
		{
			return;
		}
		
		try 
		{	
			final String NAMESPACE = "http://www.tracksvc.example/";
			final String URL = strPlusTrakURL+"plustrak/newservice.asmx";
			final String METHOD_NAME = "databasereceivejobupdates";
			final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			    
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);        
			request.addProperty("account", strAccount);
			request.addProperty("username", strUsername);
			request.addProperty("password", strPassword);
			request.addProperty("updatedata", updatedatastring);
			request.addProperty("status", whichstatus);
			request.addProperty("jobid", 0);
			    
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
				
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL,3000);    		
			androidHttpTransport.call(SOAP_ACTION, envelope);
			envelope.getResponse();	 	
			} 
			catch (Exception ex) 
			{
				// Sending failed: save the status so it is sent on a later refresh
				try
				{

						String outputstatus = strAccount + "~~"+strUsername + "~~"+strPassword + "~~"+updatedatastring + "~~"+whichstatus + "~~0~~ ~~";
						                
						// Spaces are removed for the file name: status "Logout" gives
						// jobsnueco<user>-Logout.txt. There is one file per user and status, so a
						// newer record replaces an older one.
						String whichstatus1 = whichstatus.replace(" ", "");
						String path = getApplicationContext().getFilesDir()+"/NuEcoExportStatus/";
						File file = new File(path);
						    		    
						file.mkdirs();
						path = path + "jobsnueco"+strUsername.trim()+"-"+whichstatus1+".txt";
						file = new File(path);
						file.delete();

						OutputStream myOutput;
						try 
						{
							myOutput = new BufferedOutputStream(new FileOutputStream(path, true));
							myOutput.write(outputstatus.getBytes());
							myOutput.flush();
							myOutput.close();
						} 
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
												    	 
				}
				catch(Exception e)
				{
				}
		}    		    		
	}	
	
}
