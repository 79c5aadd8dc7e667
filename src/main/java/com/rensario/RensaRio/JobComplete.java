/*
 * Completes one job on a single screen in three steps. onCreate loads the selected job's extras
 * titles from its cached record and hides the rows without one. onAcceptExtrasClick copies the
 * titles and amounts into OneJobActivity's static arrays and swaps in a layout holding the
 * signature view. onGetSignClick renders that view to a PNG. A camera result is saved the same way
 * through savebitmap, into the export folder under a name built from LastJobID. The activity
 * finishes with result 1 after a saved signature and with 0 on cancel.
 */
package com.rensario.RensaRio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Completing a job: the amounts of the job's extras, an optional picture, then the signature.
 * What is taken is left in OneJobActivity's statics for its "Complete" upload and for JobReview;
 * the image files go to NuEcoExportSign, which JobActivity's refresh sends by FTP.
 */
public class JobComplete extends MainActivity {

	/**
	 * Request code that tells the camera result apart in onActivityResult.
	 */
	static final int TAKE_PICTURE = 1;

	SharedPreferences mLoginDetails;
	/**
	 * LastJobID, trimmed and defaulting to "0", names the cached record and the picture and
	 * signature files.
	 */
	String thislastjobid;
	// The job's ten extras titles, "" where it has none
	String[] jobtitles = { "", "", "", "", "", "", "", "", "", "" };
	signature mSignature;

	/**
	 * rows, titles and amounts run parallel to jobtitles, slot i in each belonging together.
	 */
	int[] rows = { R.id.tableRow1, R.id.tableRow2, R.id.tableRow3, R.id.tableRow4, R.id.tableRow5,
			R.id.tableRow6, R.id.tableRow7, R.id.tableRow8, R.id.tableRow9, R.id.tableRow10 };
	int[] titles = { R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5,
			R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10 };
	int[] amounts = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5,
			R.id.editText6, R.id.editText7, R.id.editText8, R.id.editText9, R.id.editText10 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobcomplete);
		mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE);
		thislastjobid = mLoginDetails.getString("LastJobID", "0").trim();

		// The extras titles are field 5 of the job's record, split on "~"
		try {
			String whichfile = getApplicationContext().getFilesDir() + "/NuEcoJobs/jobid" + thislastjobid + ".txt";
			DataInputStream dataIO = new DataInputStream(new FileInputStream(whichfile));
			String whichjobdetails = dataIO.readLine();
			dataIO.close();
			// A field 5 of "Pallets~Boxes" gives the titles "Pallets" and "Boxes", and the other
			// eight stay "". A missing file or a record with fewer than six fields throws; all
			// titles then stay "" and every row is hidden.
			String[] jobextras = whichjobdetails.split("\\|")[5].split("~");
			for (int i = 0; i < 10 && i < jobextras.length; i++) {
				jobtitles[i] = jobextras[i].trim();
			}
		} catch (Exception f) {
			Toast.makeText(this, "Not OK " + f.getMessage(), Toast.LENGTH_LONG).show();
		}

		for (int i = 0; i < 10; i++) {
			if (jobtitles[i].length() > 0) {
				((TextView) findViewById(titles[i])).setText(jobtitles[i]);
			} else {
				findViewById(rows[i]).setVisibility(View.GONE);
			}
		}
	}

	public void onTakePictureClick(View view) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
			// the camera app hands back the picture in the "data" extra
			String whichfile = "picture" + thislastjobid + ".jpg";
			// The file name repeats for the same job and FileOutputStream truncates, so a new
			// picture replaces the old one. The statics are set only when the save succeeds.
			if (savebitmap((Bitmap) data.getExtras().get("data"), whichfile, Bitmap.CompressFormat.JPEG)) {
				OneJobActivity.whichpicturefile = whichfile;
				OneJobActivity.whichpicturefilename = new File(exportfolder(), whichfile);
			}
		}
	}

	public void onAcceptExtrasClick(View view) {
		// all ten slots are set, empty where the job has no title
		for (int i = 0; i < 10; i++) {
			OneJobActivity.whichextrastitles[i] = jobtitles[i];
			// The amounts must be read here, because setContentView below replaces these
			// EditTexts.
			OneJobActivity.whichextrasamounts[i] = jobtitles[i].length() > 0 ? ((EditText) findViewById(amounts[i])).getText().toString() : "";
		}

		setContentView(R.layout.jobsignature);
		mSignature = new signature(this);
		((LinearLayout) findViewById(R.id.linearLayout)).addView(mSignature,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void onGetSignClick(View view) {
		// The bitmap takes the view's current size and includes its white background along with
		// the strokes.
		Bitmap bitmap = Bitmap.createBitmap(mSignature.getWidth(), mSignature.getHeight(), Bitmap.Config.ARGB_8888);
		mSignature.draw(new Canvas(bitmap));
		String whichfile = "sign" + thislastjobid + ".png";
		// The result and finish come only after a successful save; a failed save leaves the
		// signature screen open.
		if (savebitmap(bitmap, whichfile, Bitmap.CompressFormat.PNG)) {
			OneJobActivity.whichsignname = ((EditText) findViewById(R.id.yourName)).getText().toString();
			OneJobActivity.whichsignfile = whichfile;
			OneJobActivity.whichsignfilename = new File(exportfolder(), whichfile);
			setResult(1, new Intent());
			finish();
		}
	}

	public void onClearClick(View view) {
		mSignature.clear();
	}

	public void onCancelClick(View view) {
		setResult(0, new Intent());
		finish();
	}

	private File exportfolder() {
		File folder = new File(getApplicationContext().getFilesDir() + "/NuEcoExportSign/");
		folder.mkdirs();
		return folder;
	}

	private boolean savebitmap(Bitmap bitmap, String whichfile, Bitmap.CompressFormat format) {
		try {
			OutputStream myOutput = new FileOutputStream(new File(exportfolder(), whichfile));
			// Quality 90 applies to JPEG; PNG is lossless and ignores it.
			bitmap.compress(format, 90, myOutput);
			myOutput.flush();
			myOutput.close();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, "Not OK " + e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	// The pad the driver signs on
	public static class signature extends View {
		private final Paint paint = new Paint();
		private final Path path = new Path();

		public signature(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5f);
			paint.setAntiAlias(true);
		}

		public void clear() {
			path.reset();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN starts a new stroke and every other action extends it, so all strokes
			// build up in one Path until clear.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				path.lineTo(event.getX(), event.getY());
			}
			invalidate();
			// Returning true consumes the gesture, so the move events that follow keep arriving.
			return true;
		}
	}
}
