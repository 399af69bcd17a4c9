/*
 * Shows the 4 pics 1 word layout and starts a Mint session. Back opens Main with the zoom
 * transition and finishes this activity, so it leaves the back stack.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.splunk.mint.Mint;

import norrelio.GuessWhat352.Main;
import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.utils.STRINGS;

/**
 * 4 pics 1 word mode: a plain screen with its heading; Back returns to Main.
 */
public class FourPicOneWord extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four_pic_one_word);
		Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Main.class);
		startActivity(i);
		// Called right after startActivity so the zoom animations apply to this switch.
		overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
		finish();
	}
}
