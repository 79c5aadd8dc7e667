/*
 * Runs the login screen: the username, password and account fields are filled from the
 * LoginDetails preferences on start and saved upper-cased on pause. onLoginClick sends the
 * credentials with device, version and push-token details to a SOAP login service. It then parses
 * the pipe-delimited reply, stores its fields, and reports an on-shift or off-shift login status
 * through uploadstatus. Next it fetches tilde-delimited security questions. If there are any, it
 * fills the static arrays and waits for LoginQuestions to return result code 1. Otherwise it goes
 * straight to gotojobspage, which may show an update notice before opening JobActivity.
 */
package com.rensario.RensaRio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SplashActivity extends MainActivity {

    /**
     * Public and static so the questions screen can read them after this activity starts it; the
     * fixed size of 10 limits how many questions a reply can carry.
     */
    public static String[] questions = new String[10];
    public static String[] answers = new String[10];

    /**
     * Holds the credentials, shift flag, update intervals and service base address that other
     * screens read.
     */
    SharedPreferences mLoginDetails;

    /**
     * Latest version number from field 4 of the login reply, compared with the installed version
     * in gotojobspage.
     */
    double thisversionnumber = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before the init methods look up their EditText views.
        setContentView(R.layout.splash);

        // Create automatic Shared Preference file to hold the login details
        mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE);

        // Keep screen on
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Retrieve login details from the Preferences file
        initUserName();
        // Each init method sets its field only when the key exists, so a first run leaves the
        // fields empty.
        initPassword();
        initAccount();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Store values between instances here
        // Get the login details from the layout and save to the Preferences file
        EditText UserNameText = (EditText)findViewById(R.id.EditText_UserName);
        EditText PasswordText = (EditText)findViewById(R.id.EditText_Password);
        EditText AccountText = (EditText)findViewById(R.id.EditText_Account);

        // The fields are saved upper-cased on every pause, even without a successful login, so
        // they reappear next time in that form.
        String strUserName  = UserNameText.getText().toString().toUpperCase();
        String strPassword  = PasswordText.getText().toString().toUpperCase();
        String strAccount  = AccountText.getText().toString().toUpperCase();

        SharedPreferences.Editor editor = mLoginDetails.edit();
        editor.putString("Username", strUserName);
        editor.putString("Password", strPassword);
        editor.putString("Account", strAccount);
        // commit writes synchronously, so the values are stored before the activity can be
        // stopped.
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        Log.d("ActivityLog", "SHARED PREFERENCES");
        Log.d("ActivityLog", "UserName is: " + mLoginDetails.getString("Username", "Not set"));
        // The password is only reported as set or not set; its value is never written to the log.
        Log.d("ActivityLog", "Password is: " + (mLoginDetails.contains("Password") ? "****" : "Not set"));
        Log.d("ActivityLog", "Account is: " + mLoginDetails.getString("Account", "Not set"));

        super.onDestroy();
    }

    /**
     * Populates the username text control
     */
    private void initUserName()
     {
      EditText usernameText = (EditText) findViewById(R.id.EditText_UserName);
     if(mLoginDetails.contains("Username"))
     {
       // "Username".trim() is the same key as "Username", so this reads the value checked just
       // above.
       usernameText.setText(mLoginDetails.getString("Username".trim(), ""));
     }
    }
    /**
    * Populates the password text control
    */
    private void initPassword()
    {
    EditText passwordText = (EditText) findViewById(R.id.EditText_Password);
    if(mLoginDetails.contains("Password"))
    {
      passwordText.setText(mLoginDetails.getString("Password".trim(), ""));
    }
    }
    /**
    * Populates the account text control
    */
    private void initAccount()
    {
    EditText accountText = (EditText) findViewById(R.id.EditText_Account);
    if(mLoginDetails.contains("Account"))
    {
      accountText.setText(mLoginDetails.getString("Account".trim(), ""));
      // The logo is only switched when an account is already stored, so a first run keeps the
      // layout's default image.
      ImageView imageView = (ImageView) findViewById(R.id.logoimage);  

		imageView.setImageResource(R.drawable.plussystemslogo);
    }
    }
    /**
    * click on the login button
    */
    public void onLoginClick(View view) {
        SoapObject request;
    	// get the account details, username, and password from the input fields
        EditText accountText = (EditText) findViewById(R.id.EditText_Account);
        // Upper-casing and trimming here match what onPause saves, so the stored and sent
        // credentials agree.
        String strAccount = accountText.getText().toString().toUpperCase().trim();
        EditText usernameText = (EditText) findViewById(R.id.EditText_UserName);
        String strUsername = usernameText.getText().toString().toUpperCase().trim();
        EditText passwordText = (EditText) findViewById(R.id.EditText_Password);

        String strPassword = passwordText.getText().toString().toUpperCase().trim();
        // set up call to the webservice, checkunitloginwithshiftandurl, and start the call
        request = new SoapObject("http://www.tracker.example/", "checkunitloginwithshiftandurl");
        request.addProperty("account", strAccount);
        request.addProperty("username", strUsername);
        request.addProperty("password", strPassword);
        String whichdetails = "Error getting details";            
        try{
  		   // Display metrics and device model go to the server as free text; on failure the
  		   // placeholder text is kept.
  		   whichdetails = "Android - " + this.getResources().getDisplayMetrics().toString() + " Model : " + Build.MODEL;
         }
	    catch(Exception e) {} 
        try {
    	    // Appends every non-loopback address of every interface; with no such address the
    	    // details string stays as built above.
    	    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
    	        NetworkInterface intf = en.nextElement();
    	        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
    	            InetAddress inetAddress = enumIpAddr.nextElement();
    	            if (!inetAddress.isLoopbackAddress()) {
    	            	whichdetails =whichdetails + " IP Address : " + inetAddress.getHostAddress().toString();
    	            }
    	        }
    	    }
    	} catch (SocketException ex) {
    	    Log.e("ServerActivity", ex.toString());
    	}

         String whichversion = "Error getting details";            
         try{
        	 PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
          	 // The installed versionName is sent as reported; a lookup failure keeps the
          	 // placeholder.
          	 whichversion = pInfo.versionName;
          }
 	    catch(Exception e) {} 
        
		String whichipaddress="";
		
		try{
		
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			// Sends the registration id already stored (possibly empty), and register then asks
			// for one asynchronously, so a fresh id shows up only on a later login.
			final String regId = GCMRegistrar.getRegistrationId(this);
			whichipaddress = "Device Token=<" + regId+ ">";
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		catch(Exception e){
		     whichipaddress = "Error getting details";  }	
		
		
        request.addProperty("details", whichdetails);
        request.addProperty("version", whichversion);
        request.addProperty("ipaddress", whichipaddress);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The login call always uses this fixed address, unlike the status uploads, which use the
        // base address stored from field 5 of this reply.
        HttpTransportSE androidHttpTransport = new HttpTransportSE("http://www.tracker.example/tracker/newservice.asmx",3000);
        try {
            androidHttpTransport.call("http://www.tracker.example/checkunitloginwithshiftandurl", envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            Log.i("myApp", response.toString());
            String delimiter="\\|";
            // A reply such as OK|Y|60|300|2.5|A|B gives temp[0] "OK", temp[1] "Y" for on shift and
            // temp[4] 2.5 as the latest version.
            String[] temp = response.toString().split(delimiter);
            String thistemp0=temp[0];
            // This is parsed before the OK check, so a reply with fewer than five fields or a
            // non-numeric field 4 throws and ends in the "Login Failed - " toast below.
            thisversionnumber = Double.parseDouble(temp[4]); 
            if (thistemp0.contains("OK"))	{

                //store account details, username, and password in the Preferences
                SharedPreferences.Editor editor = mLoginDetails.edit();
                editor.putString("Account", strAccount.trim());
                editor.putString("Username", strUsername.trim());
                editor.putString("Password", strPassword.trim());
    		// Fields 1 to 3 go under the constant keys defined in MainActivity; field 5 becomes
    		// the base address that both uploadstatus methods read.
    		editor.putString(LOGIN_DETAILS_ONSHIFT, temp[1]);
    		editor.putString(LOGIN_DETAILS_GPSUPDATETIME, temp[2]);
    		editor.putString(LOGIN_DETAILS_UPDATETIME, temp[3]);
    		editor.putString("http://www.plustrak.com/", temp[5]);
    		editor.putString("www.plustrak.com", temp[6]);
                editor.commit();
    		// report the login status depending on whether a shift is on (Y)
    		
    		if (temp[1].contains("Y")){
    			// Runs after commit, so uploadstatus reads the credentials just saved.
    			uploadstatus("Login On Shift");
    		}else{
    			uploadstatus("Login Off Shift");
    		}
                request = new SoapObject("http://www.tracker.example/", "checkunitquestions");
                request.addProperty("account", strAccount);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                androidHttpTransport = new HttpTransportSE("http://www.tracker.example/tracker/newservice.asmx",3000);
                try {
               	androidHttpTransport.call("http://www.tracker.example/checkunitquestions", envelope);
                SoapPrimitive response2 = (SoapPrimitive)envelope.getResponse();
                Log.i("myApp", response2.toString());
                String delimiter2="~";
                // Questions arrive separated by "~"; a first field containing NONEQUESTION means
                // there are none.
                String[] temp2 = response2.toString().split(delimiter2);
                String thistemp02=temp2[0];
                if (!(thistemp02.contains("NONEQUESTION"))){
                	
	//                	HOLD THE RECEIVED QUESTIONS AND ANSWERS IN A STATIC VARIABLE SO IT CAN BE RETRIEVED IN LOGIN SCREEN
		   	        for (int i=0; i<10; i++) {
		   	        	// Clearing all ten slots first stops questions from an earlier login from
		   	        	// showing when this reply has fewer.
		   	        	questions[i] = "";
		   	        }
		   	     // More than ten fields would run past the arrays and throw, which is caught below
		   	     // and shown as a toast.
		   	     for (int i=0; i<temp2.length; i++) {
		   	        	questions[i] = temp2[i];
		   	        	answers[i] = "";
		   	        }
		   	     
		   	     	int requestCode = 0;
			        Intent hascomplete = new Intent(this, LoginQuestions.class);
			        // The questions screen's result comes back in onActivityResult, where only
			        // result code 1 moves on to the jobs page.
			        startActivityForResult(hascomplete, requestCode);
                }else{
                	gotojobspage();
                }
              } catch (Exception e) {
            	Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
              }                          
            }
            else	{
                Toast.makeText(this, "Login Failed - Please Try Again", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Login Failed - " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Opens JobActivity and closes this screen, first showing an update notice when the server's
     * version is higher than the installed one.
     */
    private void gotojobspage()
    {
    	String versionName = "";
    	try {
		versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	} catch (PackageManager.NameNotFoundException e) {}
    	// With versionName "1.4" and a server value of 2.5 the notice is shown; equal or lower
    	// values go straight to JobActivity.
    	if (thisversionnumber>Double.parseDouble(versionName))
	    {
	    	
		    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int which) {
		    	        switch (which){
		    	        // The positive and negative cases both open JobActivity, so the notice
		    	        // never blocks the user.
		    	        case DialogInterface.BUTTON_POSITIVE:
		    	            startActivity(new Intent(SplashActivity.this, JobActivity.class));
		    			    finish();
		    	            break;

		    	        case DialogInterface.BUTTON_NEGATIVE:
		    	        	startActivity(new Intent(SplashActivity.this, JobActivity.class));
		    			    finish();
		    	            break;
		    	        }
		    	    }
		    	};
	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	// Only an OK button is set, and JobActivity opens once it is pressed.
		    	builder.setMessage("There is an updated version of this app available. You are advised to download it from the google play store.").setPositiveButton("OK", dialogClickListener).show();
	    	
	    	
	    }else{
	    	startActivity(new Intent(this, JobActivity.class));
		    finish();
	    }

    }
    /**
     * Reports a login status with the saved credentials. Any failure of the SOAP call is shown as
     * a toast and the record goes to a spool file; no result is returned to the caller.
     */
    private void uploadstatus( String whichstatus)
    {
    	try{	
     String strUsername = mLoginDetails.getString("Username", "Enter User Name");
     String strAccount = mLoginDetails.getString("Account", "Enter Account");
     String strPassword = mLoginDetails.getString("Password", "Enter Password");
     // Falls back to a default address until a login reply has stored field 5 under this key.
     String strPlusTrakURL = mLoginDetails.getString("http://www.plustrak.com/", "http://www.tracker.example/");
     
		Time now = new Time();
	    now.setToNow();
		
	    	// For "Login On Shift" this builds
	    	// ID||LOGIN|DRIVER||BOB|BOOKINGNUMBER||LOGIN|STATUS||Login On
	    	// Shift|GPS||latitude||0|longitude||0|speed||0|DATETIMESTAMP||...|, with zero
	    	// coordinates since no position is used at login.
	    	String updatedatastring  = "ID||LOGIN" +"|" 
			+ "DRIVER||" + strUsername+"|" 
			+ "BOOKINGNUMBER||LOGIN" +"|" 
			+ "STATUS||" + whichstatus + "|"
			+ "GPS||" + "latitude||0|longitude||0|speed||0" +"|"
			+ "DATETIMESTAMP||" +  now +"|";
	      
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
	      HttpTransportSE androidHttpTransport = new HttpTransportSE(strPlusTrakURL + "tracker/newservice.asmx",3000);
   	      androidHttpTransport.call("http://www.tracker.example/databasereceivejobupdates", envelope);  
   	      // The response value is not inspected; reaching here without an exception counts as
   	      // delivered.
   	      envelope.getResponse();
   
	      }
	      catch(Exception e){
	    	  Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); 

//		stuff for writing to spool file
		    	String totalwrite = strAccount + "~~" + strUsername+ "~~" + strPassword + "~~" + updatedatastring + "~~" + whichstatus + "~~" +  "0" + "~~";
				String whichstatus1 = whichstatus.replace(" ", "");
		    	String path = getApplicationContext().getFilesDir() + "/NuEcoExportStatus/";
		    	File file =new File(path);
	        	// Unlike the scan screen there is no "0" before the dash, so "Login On Shift" for
	        	// BOB gives a name ending in "BOB-LoginOnShift.txt".
	        	String ReceiptName = "jobsnueco" + strUsername.trim() +"-" + whichstatus1 + ".txt";
	        	file.mkdirs();
	        	path = path + ReceiptName;
			    File myFile = new File(path);
		        // Deleting first means the append below leaves only the latest record for this
		        // username and status.
		        myFile.delete();
	        		
	        		try {
	        			OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(path,true));
	        			try {
	        				myOutput.write(totalwrite.getBytes());
	        				myOutput.flush();
	        			} finally {
	        				// Closing in finally releases the file even when write or flush
	        				// throws.
	        				myOutput.close();
	        			}
	        		  
	        		} catch (FileNotFoundException e2) {
	        			e2.printStackTrace();
	            	} catch (IOException e1) {
	            	e1.printStackTrace();
	        		}
		      
		    }
    }catch(Exception f) { 
	}  
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
   
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only result code 1 from the questions screen proceeds; any other result leaves the user
    	// on the login screen.
    	if (resultCode == 1) {
    		gotojobspage();
	    }
    }
}
