package com.rensario.RensaRio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The settings screen. The settings file holds one line of "~" separated slots; each spinner
 * keeps the position chosen in its list in its own slot, and the other slots stay as they are.
 */
public class systemSettings extends MainActivity {

	SharedPreferences mLoginDetails;
	String whichfile;
	String[] eachvariable;

	// The spinners in the order of their slots 0, 2, 4, 6, 8 and 10
	int[] spinners = { R.id.Spinner_updatetime, R.id.Spinner_gpsupdatetime, R.id.Spinner_joblistsize,
			R.id.Spinner_joblistspacing, R.id.Spinner_joblistnumberofrows, R.id.Spinner_dataonoroff };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.systemsettings);

		mLoginDetails = getSharedPreferences("LoginDetails", MODE_PRIVATE);
		String strUsername = mLoginDetails.getString("Username", "Enter User Name");
		whichfile = getApplicationContext().getFilesDir() + "/systemsettings" + strUsername.trim() + ".txt";

		// Create a default settings file for this user if none exists
		if (!new File(whichfile).exists()) {
			writesettings("2~ ~5~ ~4~ ~4~ ~2~1~0~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ~ ");
		}

		try {
			DataInputStream dataIO = new DataInputStream(new FileInputStream(whichfile));
			eachvariable = dataIO.readLine().split("~");
			dataIO.close();

			for (int i = 0; i < spinners.length; i++) {
				((Spinner) findViewById(spinners[i])).setSelection(Integer.parseInt(eachvariable[i * 2].trim()));
			}
		} catch (Exception e) {
		}
	}

	public void onAcceptSettingsClick(View view) {
		for (int i = 0; i < spinners.length; i++) {
			eachvariable[i * 2] = String.valueOf(((Spinner) findViewById(spinners[i])).getSelectedItemPosition());
		}
		writesettings(TextUtils.join("~", eachvariable));
		finish();
	}

	private void writesettings(String totalwrite) {
		try {
			OutputStream myOutput = new BufferedOutputStream(new FileOutputStream(whichfile));
			myOutput.write(totalwrite.getBytes());
			myOutput.flush();
			myOutput.close();
		} catch (Exception e) {
		}
	}
}
