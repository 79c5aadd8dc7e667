/*
 * Shows a read-only review of the job whose ID was last saved under "LastJobID" in the
 * "LoginDetails" preferences. onCreate reads that ID and hands it to showjobdetails.
 * showjobdetails reads the job's stored record file and fills the pickup and delivery sections
 * from it. It then lists extras, the signer's name and the signature image taken from static
 * fields of OneJobActivity, so those fields must already hold this job's values. The Back key is
 * swallowed, so onReviewCompleteClick is the path in this class that closes the screen.
 */
package com.rensario.RensaRio;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class JobReview extends MainActivity {
	
	/**
	 * Handle to the private "LoginDetails" preferences, opened in onCreate and read only there.
	 */
	SharedPreferences mLoginDetails;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.jobreview);

		// Open/Create the prefs
		mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE);
		
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// A missing key and a stored "0" both mean there is no job, and the screen then keeps the
		// layout's default contents.
		if (mLoginDetails.contains("LastJobID")) { // Show the last job if one was saved
			String thislastjobid =mLoginDetails.getString("LastJobID", "0");
			if (!"0".equals(thislastjobid)) {
				showjobdetails(thislastjobid);
			}
		}
	}

	// ==================================================
    // Back button
    // ==================================================
	@Override
    public void onBackPressed() {
      // nothing!
    }
	
    // ==================================================
    // Review complete, close this screen
    // ==================================================
	public void onReviewCompleteClick(View view) {
		// Because onBackPressed does nothing, this click handler is the way this class offers to
		// close the screen.
		finish();
	}

    // ==================================================
    // Display job
    // ==================================================
	private void showjobdetails(String thisjobid){
        // Any exception in this block jumps to the catch, which only hides the signature image.
        // Examples are a missing file, too few fields or a short extras array. Views filled before
        // the failure keep their new values, and the rest keep their layout values.
        try {
        	// Clears the picture path held in OneJobActivity's static field before anything else
        	// runs, so it is empty afterwards even if reading fails.
        	OneJobActivity.whichpicturefile = "";
            // The ID is trimmed first, so an ID of " 42 " reads the file jobid42.txt in the
            // NuEcoJobs folder under the app's files directory.
            final String whichfile = getApplicationContext().getFilesDir()+"/NuEcoJobs/jobid" + thisjobid.trim() +".txt";
        	File file = new File(whichfile);
        	InputStream fis = new FileInputStream(file);
        	StringBuffer storedString=new StringBuffer();
        	DataInputStream dataIO = new DataInputStream(fis);
        	// Only the first line of the file is read, so the whole record must sit on that line.
        	String wholejobdetails = dataIO.readLine();
        	if (wholejobdetails!=null) {
        		storedString.append(wholejobdetails);
        	}
        	dataIO.close();
        	fis.close();
        	String delimiter = "\\|";
            // An empty file leaves wholejobdetails null, so this split throws and the catch runs.
            // The pipe is escaped because split takes a regex. Field 3 is the pickup section,
            // field 6 the delivery section and field 8 the text shown before the job ID, so the
            // record needs at least nine fields.
            String[] eachjob = wholejobdetails.toString().split(delimiter);
            delimiter = "~";
            // Sections separate their fields with "~", which split matches literally because it is
            // not a regex metacharacter.
            String[] jobdetails = eachjob[3].toString().split(delimiter);
            ((TextView)findViewById(R.id.onejobid)).setText(eachjob[8]+" - "+thisjobid);
            // More than two fields counts as a full address. This branch then reads fields 0 to
            // 10, those the section lacks being blank. With two or fewer, every pickup field and its
            // label are hidden.
            if (jobdetails.length > 2) {
                // Fields 0 to 9 map in order to company, three address lines, city, province,
                // postal code, phone, fax and contact. Field 10 holds the free-text extra details.
                jobdetails = padfields(jobdetails, 11);
                // This is the two characters slash and n, not a newline escape, so stored text
                // such as "Gate A/nRing bell" splits into two pieces.
                delimiter = "/n";
                String[] extradetails = jobdetails[10].toString().split(delimiter);
                String totalextradetails = "";
           	    int i;
           	    // Each piece gets a real newline after it, so the example above becomes "Gate
           	    // A\nRing bell\n", trailing newline included.
           	    for (i = 0; i < extradetails.length; i++) {
           		   totalextradetails = totalextradetails + extradetails[i] + "\n";
           	    }
           	    // Only fields 0 to 9 become a single space when empty, because field 10 has
           	    // already been turned into totalextradetails.
           	    for (i=0; i < 10; i++) {
           	    	if (jobdetails[i].length() == 0) {
           	    		jobdetails[i] = " ";
           	    	}
           	    }
           	    if (totalextradetails.length() == 0) {
           	    	totalextradetails = " ";
        	    }
                ((TextView)findViewById(R.id.onejobcompany)).setText(jobdetails[0]);
                ((TextView)findViewById(R.id.onejobaddress1)).setText(jobdetails[1]);
                ((TextView)findViewById(R.id.onejobaddress2)).setText(jobdetails[2]);
                ((TextView)findViewById(R.id.onejobaddress3)).setText(jobdetails[3]);
                ((TextView)findViewById(R.id.onejobcity)).setText(jobdetails[4]);
                ((TextView)findViewById(R.id.onejobprovince)).setText(jobdetails[5]);
                ((TextView)findViewById(R.id.onejobpostalcode)).setText(jobdetails[6]);
                ((TextView)findViewById(R.id.onejobtel)).setText(jobdetails[7]);
                ((TextView)findViewById(R.id.onejobfax)).setText(jobdetails[8]);
                ((TextView)findViewById(R.id.onejobcontact)).setText(jobdetails[9]);
                ((TextView)findViewById(R.id.onejobextradetails)).setText(totalextradetails);
            } else {
                ((TextView)findViewById(R.id.onejobcompany)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobaddress1)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobaddress2)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobaddress3)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobcity)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobprovince)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobpostalcode)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobtel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobfax)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobcontact)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobextradetails)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobcompanylabel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobaddress1label)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobaddress2label)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobaddress3label)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobcitylabel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobprovincelabel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobpostalcodelabel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobtellabel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobfaxlabel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobcontactlabel)).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.onejobpickuplabel)).setVisibility(View.GONE);
            }	
            delimiter = "~";
            // The delivery section follows the same eleven-field layout as pickup, but blank
            // fields are not padded with a space here.
            String[] jobdetails2 = eachjob[6].toString().split(delimiter);
            if (jobdetails2.length > 2) {
                jobdetails2 = padfields(jobdetails2, 11);
                delimiter = "/n";
                // Same "/n" splitting and newline joining as for the pickup extra details.
                String[] extradetails2 = jobdetails2[10].toString().split(delimiter);
                String totalextradetails2 = "";
           	    int i;
           	    for (i = 0; i < extradetails2.length; i++) {
           		   totalextradetails2 = totalextradetails2 + extradetails2[i] + "\n";
           	    }
        	   ((TextView)findViewById(R.id.onejobdeliverycompany)).setText(jobdetails2[0]);
               ((TextView)findViewById(R.id.onejobdeliveryaddress1)).setText(jobdetails2[1]);
               ((TextView)findViewById(R.id.onejobdeliveryaddress2)).setText(jobdetails2[2]);
               ((TextView)findViewById(R.id.onejobdeliveryaddress3)).setText(jobdetails2[3]);
               ((TextView)findViewById(R.id.onejobdeliverycity)).setText(jobdetails2[4]);
               ((TextView)findViewById(R.id.onejobdeliveryprovince)).setText(jobdetails2[5]);
               ((TextView)findViewById(R.id.onejobdeliverypostalcode)).setText(jobdetails2[6]);
               ((TextView)findViewById(R.id.onejobdeliverytel)).setText(jobdetails2[7]);
               ((TextView)findViewById(R.id.onejobdeliveryfax)).setText(jobdetails2[8]);
               ((TextView)findViewById(R.id.onejobdeliverycontact)).setText(jobdetails2[9]);
               ((TextView)findViewById(R.id.onejobdeliveryextradetails)).setText(totalextradetails2);
            } else {
               ((TextView)findViewById(R.id.onejobdeliverycompany)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryaddress1)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryaddress2)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryaddress3)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverycity)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryprovince)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverypostalcode)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverytel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryfax)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverycontact)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryextradetails)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverycompanylabel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryaddress1label)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryaddress2label)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryaddress3label)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverycitylabel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryprovincelabel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverypostalcodelabel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverytellabel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliveryfaxlabel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverycontactlabel)).setVisibility(View.GONE);
               ((TextView)findViewById(R.id.onejobdeliverylabel)).setVisibility(View.GONE);
        	}
            // Builds two parallel columns, one row per extra: itemslabel gets the titles and
            // itemsvalue the matching amounts. Rows whose title is empty are skipped. With titles
            // "Boxes", "", "Pallets" and amounts "3", "", "2", the first three checks give
            // "Boxes\nPallets\n" and "3\n2\n". whichextrastitles needs ten non-null entries, and
            // whichextrasamounts needs an entry at each index whose title is non-empty; otherwise
            // the catch is reached and both columns keep their layout text.
            String itemslabel = "";
            String itemsvalue = "";
            if (OneJobActivity.whichextrastitles[0].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[0].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[0].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[1].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[1].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[1].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[2].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[2].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[2].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[3].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[3].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[3].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[4].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[4].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[4].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[5].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[5].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[5].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[6].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[6].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[6].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[7].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[7].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[7].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[8].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[8].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[8].toString()+"\n";
            }
            if (OneJobActivity.whichextrastitles[9].toString().length() > 0) {
            	itemslabel = itemslabel + OneJobActivity.whichextrastitles[9].toString()+"\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichextrasamounts[9].toString()+"\n";
            }
            // A non-empty signer name becomes a last row labelled "Signature", after all the
            // extras.
            if (OneJobActivity.whichsignname.length() > 0) {
            	itemslabel = itemslabel + "Signature" + "\n";
            	itemsvalue = itemsvalue + OneJobActivity.whichsignname + "\n";
            }
            ((TextView)findViewById(R.id.itemslabel)).setText(itemslabel);
            ((TextView)findViewById(R.id.itemsvalue)).setText(itemsvalue);
            // The image is shown only when the signature file string is non-empty and the File in
            // whichsignfilename exists. Both other cases hide it, as does the catch.
            if (OneJobActivity.whichsignfile.length() > 0) {
                if(OneJobActivity.whichsignfilename.exists()){ 
                 // decodeFile returns null for a file it cannot decode, which leaves the image
                 // view visible but empty rather than hidden.
                 Bitmap myBitmap = BitmapFactory.decodeFile(OneJobActivity.whichsignfilename.getAbsolutePath());
                 ImageView myImage = (ImageView) findViewById(R.id.podImage);
                 myImage.setImageBitmap(myBitmap);
                } else {
                 ((ImageView)findViewById(R.id.podImage)).setVisibility(View.GONE);
                }
            } else {
               ((ImageView)findViewById(R.id.podImage)).setVisibility(View.GONE);
            }
        	
          } catch (Exception e) {
        	  ((ImageView)findViewById(R.id.podImage)).setVisibility(View.GONE);
          }
    }
	
}
