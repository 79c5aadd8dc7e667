/*
 * Walks one job from opening to completion: the status button is pressed through its stages with a
 * barcode scan between them, a cancelled completion is checked to leave the job open, and then
 * extras, a camera picture, a name and a drawn signature are entered. The review that follows must
 * show them, ignore back and finish on its button, and the final update must carry every piece.
 * Last, the result is passed back up to the job list, which uploads the signature and picture
 * files and deletes the local signature.
 */
package com.rensario.RensaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class JobCompleteTest extends RensaRioTestBase {

    @Test
    public void completingAJobSendsItsExtrasAndSignature() throws Exception {
        // The scanner is installed before login so the scan step between status presses has
        // something to answer it.
        installScanner();
        JobActivity jobs = loginToJobs();
        OneJobActivity job = openJob(jobs, 0);
        // Two presses, a scan of BC123, then a third press bring the button to "Complete"; the
        // scan sits between the presses that need it.
        pressStatus(job);
        pressStatus(job);
        scan(job, "BC123");
        pressStatus(job);
        assertEquals("Complete", text(job, R.id.statusbutton));

        pressStatus(job);
        // The fourth press asks for the completion screen for a result; the test builds that
        // screen itself from the requested intent.
        ShadowActivity.IntentForResult asked = shadowOf(job).getNextStartedActivityForResult();
        JobComplete cancelled = Robolectric.buildActivity(JobComplete.class, asked.intent).setup().get();
        cancelled.findViewById(R.id.acceptextrasbutton).performClick();
        cancelled.findViewById(R.id.cancel).performClick();
        // Accepting the extras and then cancelling returns a result code that must leave the job
        // open and send no Complete status.
        shadowOf(job).receiveResult(asked.intent, shadowOf(cancelled).getResultCode(), null);
        assertFalse("cancel leaves the job open", job.isFinishing());
        assertFalse(sent("databasereceivejobupdates", "status").contains("Complete"));

        pressStatus(job);
        asked = shadowOf(job).getNextStartedActivityForResult();
        JobComplete complete = Robolectric.buildActivity(JobComplete.class, asked.intent).setup().get();
        assertEquals("Pallets", text(complete, R.id.textView1));
        assertEquals("Boxes", text(complete, R.id.textView2));
        // Only two extras are labelled for this job, so the third row is hidden.
        assertEquals(View.GONE, complete.findViewById(R.id.tableRow3).getVisibility());
        ((EditText) complete.findViewById(R.id.editText1)).setText("2");
        ((EditText) complete.findViewById(R.id.editText2)).setText("5");
        complete.findViewById(R.id.takepicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(complete).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result returns a 4x4 bitmap under the "data" extra, standing in for a photo
        // taken on the device.
        shadowOf(complete).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        complete.findViewById(R.id.acceptextrasbutton).performClick();
        // Accepting the extras moves to the signature stage; 100 ms of clock let that stage settle
        // before its name field is filled.
        idleFor(100);
        ((EditText) complete.findViewById(R.id.yourName)).setText("J SMITH");
        View pad = ((ViewGroup) complete.findViewById(R.id.linearLayout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down at (10,10) and a move to (60,40) on the first child of the signature layout draw
        // one stroke, so the signature is not blank.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        complete.findViewById(R.id.getsign).performClick();
        // Taking the signature finishes the screen with result code 1, which the job screen must
        // be given for the review to open.
        assertEquals(1, shadowOf(complete).getResultCode());

        shadowOf(job).receiveResult(asked.intent, 1, null);
        JobReview review = next(job, JobReview.class);
        // Labels and values are joined by newlines, each line ending in one, with the typed name
        // listed as the signature value.
        assertEquals("Pallets\nBoxes\nSignature\n", text(review, R.id.itemslabel));
        assertEquals("2\n5\nJ SMITH\n", text(review, R.id.itemsvalue));
        assertNotNull(((ImageView) review.findViewById(R.id.podImage)).getDrawable());
        // Back is ignored on the review; only the review button finishes it.
        review.onBackPressed();
        assertFalse("back does nothing on the review", review.isFinishing());
        review.findViewById(R.id.reviewbutton).performClick();
        assertTrue(review.isFinishing());
        List<String> updates = sent("databasereceivejobupdates", "updatedata");
        String completed = updates.get(updates.size() - 1);
        assertTrue(completed, completed.contains("STATUS||Complete|"));
        // The extras go as label and value pairs joined by "|", followed by the name and the
        // signature and picture file names, each built from job id 1001.
        assertTrue(completed, completed.contains("EXTRAS||Pallets|2|Boxes|5|||SIGN||J SMITH||SIGNFILE||sign1001.png||PICTUREFILE||picture1001.jpg|"));
        // Slot 2 of the server's record holds the job status, now Complete.
        assertEquals("Complete", server.record("1001")[2]);
        assertTrue(job.isFinishing());

        File signature = new File(job.getFilesDir(), "NuEcoExportSign/sign1001.png");
        assertTrue(signature.exists());
        // The signature stays on disk until the job list receives the job's result; that is when
        // both files are uploaded and the local signature removed.
        shadowOf(jobs).receiveResult(shadowOf(jobs).getNextStartedActivityForResult().intent, shadowOf(job).getResultCode(), null);
        idle();
        assertTrue(new File(server.uploads, "sign1001.png").exists());
        assertTrue(new File(server.uploads, "picture1001.jpg").exists());
        assertFalse(signature.exists());
    }
}
