/*
 * Shows a read-only review of one stored job: on creation it looks up "LastJobID" in the
 * "LoginDetails" preferences and, unless that id is "0", hands it to showjobdetails.
 * showjobdetails reads the first line of that job's text file and splits it into '|' fields, then
 * '~' subfields. It makes two passes over the file, each in its own try block. The first fills the
 * address strings, the coordinates and the static job number. The second fills the screen's text
 * views and then lists extras and a signature from static fields that this class only reads. The
 * back button is ignored, so onReviewCompleteClick's finish() is how this class itself closes the
 * screen.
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
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class OldJobReview extends MainActivity {
	
	SharedPreferences mLoginDetails;
	static String whichjobid;
	/**
	 * Set from field 8 of the record in the first pass; being static, it outlives this screen and
	 * is shared by every instance and any other class that reads it.
	 */
	public static String whichjobnumber;
	static boolean hasuploadedfile=false;
	/**
	 * These are ten parallel slots: the title at index i is shown beside the amount at index i.
	 * An empty title shows no row; a completed job from the server comes with none.
	 */
	public static String[] whichextrastitles= {"","","","","","","","","",""};
	/**
	 * Read only at the indexes whose title is non-empty, and such a slot must be non-null because
	 * toString() is called on it.
	 */
	public static String[] whichextrasamounts= {"","","","","","","","","",""};
	public static String whichsignname="";
	public static String whichsignfile="";
	public static String whichpicturefile="";
	/**
	 * Consulted only when whichsignfile is non-empty; it must then be non-null, or exists() throws
	 * and the second pass's catch hides the signature image.
	 */
	public static File whichsignfilename;
	public static File whichpicturefilename;
    /**
     * The four coordinates come from subfields 11 and 12 of the pickup record and the delivery
     * record. They stay at their previous values (0 on a fresh instance) when a record has twelve
     * subfields or fewer.
     */
    public  float startlong;
    public  float startlat ;
    public  float endlong;
    public  float endlat ;
    /**
     * Built by the first pass by joining address subfields with '+'.
     */
    public  String endaddress;
    public  String startaddress;
	
    boolean hasalteredjob;
    boolean hasupdatedconfirm=false;
    boolean hasrecallconfirm=false;
	 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobreview);
		mLoginDetails =getSharedPreferences("LoginDetails",MODE_PRIVATE);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		// check if last jobid exists
		
		if (mLoginDetails.contains("LastJobID")){
			String thislastjobid=mLoginDetails.getString("LastJobID", "0");
			// A stored "0" means there is no job to show, so the layout keeps its default
			// contents.
			if (!"0".equals(thislastjobid)) 
				showjobdetails(thislastjobid);
			
			
		}
		
		
			
    
	} 
	  public void onBackPressed() {
			// do nothing, can't use back button to get back
		    return;
		}
	  
	/**
	 * Has the public void (View) form that layout onClick attributes need; back is ignored, so
	 * this finish() closes the screen.
	 */
	public void onReviewCompleteClick (View view )
	{
		finish();
	}
	
	/**
	 * Reads the job file twice. A failure in the first pass shows a toast and still lets the
	 * second pass run, so the screen is filled even if address or coordinate parsing fails.
	 */
	private void showjobdetails(String thisjobid)
	{
		try{
	       StringBuffer storedString;
	        								
	         // The id is trimmed before building the path, e.g. " 42 " gives
	         // <filesDir>/NuEcoJobs/jobid42.txt; a missing file throws FileNotFoundException into
	         // the catch below.
	         String whichfile = ""+getApplicationContext().getFilesDir()+"/NuEcoJobs/jobid"+thisjobid.trim()+".txt";
	        
	        
	        
	        File file = new File(whichfile);
	        InputStream  fis = new FileInputStream(file);                  
			storedString = new StringBuffer();
	        DataInputStream dataIO = new DataInputStream(fis);
			  // Only the first line is read, so the whole record must be on one line. An empty
			  // file gives null, and the split below then throws NullPointerException.
			  String wholejobdetails  = dataIO.readLine();
	    	
	    	if((wholejobdetails )!= null){
	    		storedString.append(wholejobdetails );
	    	}
	    		dataIO.close();
	    		fis.close();
	    		
	    	
	    	String[] eachjob,jobdetails,jobextras;
	    	
	    	// The pipe is escaped because split takes a regex, where a bare "|" would split
	    	// between every character. split also drops trailing empty fields, so a record needs a
	    	// non-empty field at index 8 or later, or reading field 8 throws.
	    	eachjob=wholejobdetails.toString().split("\\|");
	    	
	    	jobdetails=eachjob[3].toString().split("~");
	    	
	    
	    	
	    	String delimiterextra = "~";
	        jobextras=null;
	       whichjobnumber =eachjob[8];
	        
	       if(eachjob[4].contains(delimiterextra))
	        { 
	        	jobextras=eachjob[4].toString().split(delimiterextra);
	        }
	        else
	        { 
	    
	        	jobextras=new String[ 1 ];
	        	jobextras[0]=eachjob[4];
	        
	        }
	        
	    	delimiterextra = "~";
	        
	       if(eachjob[5].contains(delimiterextra))
	        { 
	        	jobextras=eachjob[5].toString().split(delimiterextra);
	          
	        }
	        else
	        { 
	    
	        	jobextras=new String[ 1 ];
	  
	        	jobextras[0]=eachjob[5];
	        
	        }
	    	
	    	// A record with three or more fields is taken as complete; the fields 0 to 10 that it
	    	// lacks are blank, and without fields 11 and 12 the coordinates stay as they are.
	    	if (jobdetails.length > 2) {
	    	jobdetails = padfields(jobdetails, 11);
	    	// This splits on the two characters '/' and 'n', not on a newline, so "Gate/nRing
	    	// bell" yields two pieces.
	    	String delimiter = "/n";
			String[] extradetails = jobdetails[10].toString().split(delimiter);
			if (jobdetails.length > 12) {
				startlat=Float.parseFloat (jobdetails[11]);
				startlong = Float.parseFloat (jobdetails[12]);
			}
			
			// Each piece is followed by "\n", so "a/nb" becomes "a\nb\n", ending with a trailing
			// newline.
			String totalextradetails = "";
			for (int i = 0; i < extradetails.length; i++) {
				totalextradetails = totalextradetails + extradetails[i]
						+ "\n";
			}
			// Empty subfields 0 to 9 become a single space. The address checks below need more
			// than one character, so these placeholders and any one-character field are left out.
			for (int i = 0; i < 10; i++) {
				if (jobdetails[i].length() == 0)
					jobdetails[i] = " ";
			}
			if (totalextradetails.length() == 0)
				totalextradetails = " ";
			
			{
				// Uses subfields 1 to 4 and 6 but not 0 or 5. For example, "12 Main St", blank,
				// blank, "Toronto" and "M5V 1A1" give "12 Main St+Toronto+M5V 1A1". trim() only
				// touches the ends, so inner spaces stay.
				startaddress =  "";
				
				if(jobdetails[1].length()>1)
				{ startaddress =startaddress + jobdetails[1].trim()+"+";
				}
				if(jobdetails[2].length()>1)
				{ startaddress =startaddress +jobdetails[2].trim()+"+";
				}
				if(jobdetails[3].length()>1)
				{ startaddress =startaddress + jobdetails[3].trim()+"+";
				}
				if(jobdetails[4].length()>1)
				{ startaddress =startaddress + jobdetails[4].trim()+"+";
				}
				
				if (( jobdetails[6].length()>1))
					startaddress =startaddress + jobdetails[6].trim();
				
			}
			
	    	}
		
			
			//now do the other address
	    	
	    	String[] extradetails;
	    	String totalextradetails ;
	    	 delimiterextra = "~";
		    
	    	// The delivery record in field 6 follows the same rules, except that its empty
	    	// subfields are not replaced by a space. Their length is 0, so the length check still
	    	// skips them.
	    	String[] jobdetails2=eachjob[6].toString().split(delimiterextra);
	    	
	    	if (jobdetails2.length > 2) {
		    	jobdetails2 = padfields(jobdetails2, 11);
		    	String delimiter = "/n";
				extradetails = jobdetails2[10].toString().split(delimiter);
				totalextradetails = "";
				// A non-numeric value makes parseFloat throw NumberFormatException; this stops
				// only the first pass, because the second pass never parses coordinates.
				if (jobdetails2.length > 12) {
					endlat=Float.parseFloat (jobdetails2[11]);
					endlong = Float.parseFloat (jobdetails2[12]);
				}
				
				totalextradetails = "";
				for (int i = 0; i < extradetails.length; i++) {
					totalextradetails = totalextradetails + extradetails[i]
							+ "\n";
				}
			
				
					// Example: subfields 1 = "5 King Rd", 4 = "Ottawa" and 6 = "K1A 0B1", with 2
					// and 3 empty, give "5 King Rd+Ottawa+K1A 0B1".
					endaddress =  "";
					
					if(jobdetails2[1].length()>1)
					{ endaddress =endaddress + jobdetails2[1].trim()+"+";
					}
					if(jobdetails2[2].length()>1)
					{ endaddress =endaddress +jobdetails2[2].trim()+"+";
					}
					if(jobdetails2[3].length()>1)
					{ endaddress =endaddress + jobdetails2[3].trim()+"+";
					}
					if(jobdetails2[4].length()>1)
					{ endaddress =endaddress + jobdetails2[4].trim()+"+";
					}
					
					if (( jobdetails2[6].length()>1))
						endaddress =endaddress + jobdetails2[6].trim();
					
		    	}
		}
			catch(Exception f)
			{
				// Whatever was assigned before the failure stays in place, and control goes on to
				// the second pass.
				Toast.makeText(this, "Not OK "+f.getMessage(), Toast.LENGTH_LONG).show();
			}

       // read the job file again and fill in the screen

	       try{
	    	   // Cleared at the start of every display, before any read can fail.
	    	   whichpicturefile="";
	    	   
		       StringBuffer storedString;
		         String whichfile = ""+getApplicationContext().getFilesDir()+"/NuEcoJobs/jobid"+thisjobid.trim()+".txt";
		        File file = new File(whichfile);
		        InputStream   fis = new FileInputStream(file);                  
				storedString = new StringBuffer();
		        DataInputStream dataIO = new DataInputStream(fis);
				  String wholejobdetails  = dataIO.readLine();
		    	if((wholejobdetails )!= null){
		    		storedString.append(wholejobdetails );
		    	}
		    		dataIO.close();
		    		fis.close();

		    	String[] eachjob,jobdetails;
		    	String delimiterextra = "\\|";
		    	// Same format rules as the first pass. A failure here jumps to the catch at the
		    	// end, which hides the signature image and says what went wrong.
		    	eachjob=wholejobdetails.toString().split(delimiterextra);
		    	 delimiterextra = "~";
		    	// The header line set next combines field 8 and the id, e.g. job number A17 and id
		    	// 42 show as "A17 - 42".
		    	jobdetails=eachjob[3].toString().split(delimiterextra);
		    	
		    	((TextView) findViewById(R.id.onejobid)).setText(eachjob[8]+" - "+ thisjobid);
		    	
		    	// A pickup record with two or fewer '~' subfields (after split drops trailing
		    	// empty ones) has its values and labels set to GONE, so the section takes no space
		    	// instead of showing blanks.
		    	if (jobdetails.length > 2) {
		    		jobdetails = padfields(jobdetails, 11);

					String delimiter = "/n";
					String[] extradetails = jobdetails[10].toString().split(
							delimiter);
					String totalextradetails = "";
					for (int i = 0; i < extradetails.length; i++) {
						totalextradetails = totalextradetails
								+ extradetails[i] + "\n";
					}
					// Only the pickup section turns empty subfields into a space; the delivery
					// section below shows them as empty text.
					for (int i = 0; i < 10; i++) {
						if (jobdetails[i].length() == 0)
							jobdetails[i] = " ";
					}
					if (totalextradetails.length() == 0)
						totalextradetails = " ";
					
					((TextView) findViewById(R.id.onejobcompany)).setText(jobdetails[0]); 
					 ((TextView) findViewById(R.id.onejobaddress1)).setText(jobdetails[1]);
					 ((TextView) findViewById(R.id.onejobaddress2)).setText(jobdetails[2]);
						((TextView) findViewById(R.id.onejobaddress3)).setText(jobdetails[3]);
						((TextView) findViewById(R.id.onejobcity)).setText(jobdetails[4]);
						((TextView) findViewById(R.id.onejobprovince)).setText( jobdetails[5]);
						((TextView) findViewById(R.id.onejobpostalcode)).setText( jobdetails[6]);
						((TextView) findViewById(R.id.onejobtel)).setText(jobdetails[7]);
						((TextView) findViewById(R.id.onejobfax)).setText( jobdetails[8]);
						((TextView) findViewById(R.id.onejobcontact)).setText(jobdetails[9]);

						((TextView) findViewById(R.id.onejobextradetails)).setText(totalextradetails);
						
				}
		    	
		    	else
		    	{
		    		((TextView) findViewById(R.id.onejobcompany)).setVisibility(View.GONE); 
					 ((TextView) findViewById(R.id.onejobaddress1)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobaddress2)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobaddress3)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobcity)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobprovince)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobpostalcode)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobtel)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobfax)).setVisibility(View.GONE);
					 ((TextView) findViewById(R.id.onejobcontact)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobextradetails)).setVisibility(View.GONE);
							
							((TextView) findViewById(R.id.onejobcompanylabel)).setVisibility(View.GONE); 
							 ((TextView) findViewById(R.id.onejobaddress1label)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobaddress2label)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobaddress3label)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobcitylabel)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobprovincelabel)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobpostalcodelabel)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobtellabel)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobfaxlabel)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobcontactlabel)).setVisibility(View.GONE);
							
							((TextView) findViewById(R.id.onejobpickuplabel)).setVisibility(View.GONE);
					
		    	}
		    	
		    	 delimiterextra = "~";
			    	 jobdetails=eachjob[6].toString().split(delimiterextra);

			    	 // The delivery section follows the same rule, hiding its values, labels and
			    	 // heading when the record has too few subfields; subfields 11 and 12 are not
			    	 // shown.
			    	 if (jobdetails.length > 2) {
			    		 jobdetails = padfields(jobdetails, 11);

							String delimiter = "/n";
							String[] extradetails = jobdetails[10].toString().split(
									delimiter);
							String totalextradetails = "";
							for (int i = 0; i < extradetails.length; i++) {
								totalextradetails = totalextradetails
										+ extradetails[i] + "\n";
							}
				
								((TextView) findViewById(R.id.onejobdeliverycompany)).setText(jobdetails[0]);
								 ((TextView) findViewById(R.id.onejobdeliveryaddress1)).setText(jobdetails[1]);
								 ((TextView) findViewById(R.id.onejobdeliveryaddress2)).setText(jobdetails[2]);
									((TextView) findViewById(R.id.onejobdeliveryaddress3)).setText(jobdetails[3]);
									((TextView) findViewById(R.id.onejobdeliverycity)).setText(jobdetails[4]);
									((TextView) findViewById(R.id.onejobdeliveryprovince)).setText( jobdetails[5]);
									((TextView) findViewById(R.id.onejobdeliverypostalcode)).setText( jobdetails[6]);
									((TextView) findViewById(R.id.onejobdeliverytel)).setText(jobdetails[7]);
									((TextView) findViewById(R.id.onejobdeliveryfax)).setText( jobdetails[8]);
									((TextView) findViewById(R.id.onejobdeliverycontact)).setText(jobdetails[9]);

									((TextView) findViewById(R.id.onejobdeliveryextradetails)).setText(totalextradetails);
									
						}
				    	
				    	else
				    	{
				    		((TextView) findViewById(R.id.onejobdeliverycompany)).setVisibility(View.GONE); 
							 ((TextView) findViewById(R.id.onejobdeliveryaddress1)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliveryaddress2)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliveryaddress3)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliverycity)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliveryprovince)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliverypostalcode)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliverytel)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliveryfax)).setVisibility(View.GONE);
							 ((TextView) findViewById(R.id.onejobdeliverycontact)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliveryextradetails)).setVisibility(View.GONE);
								
							((TextView) findViewById(R.id.onejobdeliverycompanylabel)).setVisibility(View.GONE); 
							((TextView) findViewById(R.id.onejobdeliveryaddress1label)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliveryaddress2label)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliveryaddress3label)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliverycitylabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliveryprovincelabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliverypostalcodelabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliverytellabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliveryfaxlabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliverycontactlabel)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.onejobdeliverylabel)).setVisibility(View.GONE);
							
				    	}
		
		    	
		    	 // now do extra details
		    	 String		whichextrastitle ="";
		    	// Two parallel columns are built line by line, so the label at line n sits beside
		    	// the value at line n. For example, titles {"Wait time", "", ...} with amounts
		    	// {"10.00", ...} and sign name "signed" give "Wait time\nSignature\n" beside
		    	// "10.00\nsigned\n".
		    	String		whichextrasamount="";
		    	
		    		
		    			// Each of the ten slots is checked in index order; a slot with an empty
		    			// title adds nothing to either column, even if its amount is set.
		    			if (whichextrastitles[0].toString().length()>0)
		    			{
		    				whichextrastitle = whichextrastitle  + whichextrastitles[0].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[0].toString() + "\n";
		 
		    		
		    			}
		    			
		    			if (whichextrastitles[1].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[1].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[1].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[2].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[2].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[2].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[3].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[3].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[3].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[4].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[4].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[4].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[5].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[5].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[5].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[6].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[6].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[6].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[7].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[7].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[7].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[8].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[8].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[8].toString() + "\n";
		       		}
		    			
		    			if (whichextrastitles[9].toString().length()>0)
		    			{ 
		    				whichextrastitle = whichextrastitle  + whichextrastitles[9].toString() + "\n";
		    				whichextrasamount = whichextrasamount + whichextrasamounts[9].toString() + "\n";
		       		}
 
		    			// The signature row is always added last, after every extras row, and only
		    			// when a sign name is present.
		    			if (whichsignname.length()>0)
		    			{
				    		whichextrastitle = whichextrastitle  + "Signature" + "\n";
				    			whichextrasamount = whichextrasamount +whichsignname + "\n"; 
				    			
		    			}
		    			((TextView) findViewById(R.id.itemslabel)).setText(whichextrastitle);
		    			((TextView) findViewById(R.id.itemsvalue)).setText(whichextrasamount);
		    			// The image stays visible only when a signature file is named and exists
		    			// on disk; otherwise the view is set to GONE.
		    			if (whichsignfile.length()>0)
		    			{
		    				if (whichsignfilename.exists()) {
		    				    // decodeFile returns null for a file it cannot decode, and setting
		    				    // that leaves the view visible but empty.
		    				    Bitmap myBitmap = BitmapFactory.decodeFile(whichsignfilename.getAbsolutePath());
		    				    ImageView myImage = (ImageView) findViewById(R.id.podImage);
		    				    myImage.setImageBitmap(myBitmap);
		    				}  
		    				
		    				else
						    	((ImageView) findViewById(R.id.podImage)).setVisibility(View.GONE);

		    				
		    			}
		    			
		    			
		    			else
		    				((ImageView) findViewById(R.id.podImage)).setVisibility(View.GONE);
		    			
		    			
		    		
		    			            			
			  }
		
		    	catch (Exception e)
		    	{
		    		((ImageView) findViewById(R.id.podImage)).setVisibility(View.GONE);
		    		// Any failure in the second pass, such as a missing file, a short record or a
		    		// null slot, hides the signature image. The text views already set keep their
		    		// values.
		    		Toast.makeText(this, "Not OK "+e.getMessage(), Toast.LENGTH_LONG).show();
		
		    	}

			
			
	}
	
}
