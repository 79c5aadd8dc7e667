package com.rensario.RensaRio;

import android.content.Intent;
import android.view.MenuItem;

/**
 * The previous jobs list: the completed jobs screen asking the server for type "Previous".
 */
public class PreviousJobActivity extends CompletedJobActivity {

	{
		mListType = "Previous";
		mListTitle = "Previous Jobs";
		mListLayout = R.layout.previousjoblist;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuviewcompletedjobs) {
			startActivity(new Intent(this, CompletedJobActivity.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
