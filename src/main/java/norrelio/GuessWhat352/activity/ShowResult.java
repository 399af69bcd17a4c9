/*
 * Loads and shows one finished game's result. onCreate binds the views and starts GameResult with
 * the three ids from the launching intent. Its background step posts them as a form to
 * URLS.GAME_RESULT and returns the body, or the marker "NULL" on any exception. onPostExecute then
 * runs on the UI thread and either fills the name, points and outcome views or shows a dialog.
 * Back opens Quiz and finishes this activity.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.ProgressWheel;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown by PlayGame when a game ends (extras "game_id", "player_id", "opponent_player_id").
 * Fetches the game's result from URLS.GAME_RESULT and shows both players' points and the outcome;
 * Back returns to Quiz.
 */
public class ShowResult extends Activity {

	/**
	 * Kept so the inner task can build its dialog against this activity.
	 */
	Activity activity;
	TextView playerNameTxt, playerPointsTxt, opponentPlayerNameTxt, opponentPlayerPointsTxt, resultTxt;
	/**
	 * Visible only while GameResult runs: shown in onPreExecute and hidden first thing in
	 * onPostExecute.
	 */
	ProgressWheel showResultProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_result);
		Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);

		activity = this;
		playerNameTxt = (TextView) findViewById(R.id.playerNameTxt);
		playerPointsTxt = (TextView) findViewById(R.id.playerPointsTxt);
		opponentPlayerNameTxt = (TextView) findViewById(R.id.opponentPlayerNameTxt);
		opponentPlayerPointsTxt = (TextView) findViewById(R.id.opponentPlayerPointsTxt);
		resultTxt = (TextView) findViewById(R.id.resultTxt);
		showResultProgressBar = (ProgressWheel) findViewById(R.id.showResultProgressBar);

		Intent intent = getIntent();
		// The order here must match params[0] game_id, params[1] player_id and params[2]
		// opponent_player_id in GameResult.
		new GameResult().execute(intent.getStringExtra("game_id"), intent.getStringExtra("player_id"), intent.getStringExtra("opponent_player_id"));
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Quiz.class);
		startActivity(i);
		overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
		finish();
	}

	// params[0]: game_id, params[1]: player_id, params[2]: opponent_player_id
	class GameResult extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showResultProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("game_id", params[0]));
				nameValuePairs.add(new BasicNameValuePair("player_id", params[1]));
				nameValuePairs.add(new BasicNameValuePair("opponent_player_id", params[2]));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.GAME_RESULT);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only when building the request, executing it or reading the body threw;
			// onPostExecute treats this marker as no connection.
			return "NULL";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("GAME RESULT RESPONSE", result);
			showResultProgressBar.setVisibility(View.GONE);

			try {
				// The no-connection text is the default and stays only when result is the marker.
				String content = getResources().getString(R.string.no_internet_connection);
				if (!result.equals("NULL")) {
					JSONObject obj = new JSONObject(result.trim());
					// Any result value other than "1" falls through, and the server's message
					// field becomes the dialog text.
					if (obj.getString("result").equals("1")) {
						JSONObject msgObj = obj.getJSONObject("message");
						JSONObject player = msgObj.getJSONObject("player");
						JSONObject opponentPlayer = msgObj.getJSONObject("opponent_player");
						String winner = msgObj.getString("winner_id");
						playerNameTxt.setText(player.getString("name"));
						playerPointsTxt.setText(player.getString("points"));
						opponentPlayerNameTxt.setText(opponentPlayer.getString("name"));
						opponentPlayerPointsTxt.setText(opponentPlayer.getString("points"));
						// An empty winner_id means a draw; otherwise it is compared with this
						// player's id. For example, winner "12" with player id "12" gives You won,
						// and winner "15" gives You lost.
						resultTxt.setText(winner.equals("") ? "Draw" : winner.equals(player.getString("id")) ? "You won" : "You lost");
						// Returning here skips the dialog, so a successful result shows no dialog.
						return;
					}
					content = obj.getString("message");
				}
				new MaterialDialog.Builder(activity)
						.title(getResources().getString(R.string.dialog_title))
						.titleColorRes(R.color.dialog_title)
						.backgroundColorRes(R.color.dialog_background)
						.content(content)
						.contentColorRes(R.color.dialog_content)
						.positiveText("OK")
						.positiveColorRes(R.color.dialog_positive_text)
						.cancelable(true)
						.show();
			} catch (JSONException e) {
				// A body that is not JSON, or that lacks a field read above, ends here with no
				// dialog. Any views already set before the failing read keep their new text.
				e.printStackTrace();
			}
		}
	}
}
