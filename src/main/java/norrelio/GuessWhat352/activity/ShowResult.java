package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.splunk.mint.Mint;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.utils.STRINGS;

/**
 * Shown by PlayGame when a game ends (extras "game_id", "player_id", "opponent_player_id").
 * Says the game is over; Back returns to Quiz.
 */
public class ShowResult extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_result);
		Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Quiz.class);
		startActivity(i);
		overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
		finish();
	}
}
