/*
 * Shows a list of items fetched from a server, with an info panel that can be opened and closed.
 * onCreate wires the views and creates an empty list that it shares with the adapter, then starts
 * FetchSomeThingToKnowList. That task posts to a fixed URL off the UI thread and parses the JSON
 * array into that same list. It then sets the info text from the first item's group info, opens
 * the panel and refreshes the adapter. A failed fetch or parse ends in a dialog that reports no
 * connection, and back, by button or key, returns to Main.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.Main;
import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.SomeThingToKnowAdapter;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.QuizProgressDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SomeThingToKnow extends Activity {

	ListView someThingToKnowListView;
	Button someThingToKnowBackBtn, someThingToKnowInfoBtn;
	Activity activity;
	SharedPreferences file;
	SharedPreferences.Editor edit;
	/**
	 * The adapter holds this same list object, and the task refills it in place, so every change
	 * must be followed by notifyDataSetChanged.
	 */
	ArrayList<norrelio.GuessWhat352.model.SomeThingToKnow> SOME_THING_TO_KNOW;
	SomeThingToKnowAdapter someThingToKnowAdapter;
	Dialog pDialog;

	LinearLayout infoLayout, helpLayout;
	TextView infoTxt;
	String INFO = "";

	/**
	 * isInfoShown drives the info button's toggle, and flag records whether the help section has
	 * been shown yet: only the first opening of the panel shows it.
	 */
	Boolean isInfoShown = false;
	int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_some_thing_to_know);

		// Register BugSense
		Mint.initAndStartSession(SomeThingToKnow.this, STRINGS.BUGSENSE_ID);

		someThingToKnowBackBtn = (Button) findViewById(R.id.someThingToKnowBackBtn);
		someThingToKnowInfoBtn = (Button) findViewById(R.id.someThingToKnowInfoBtn);
		someThingToKnowListView = (ListView) findViewById(R.id.someThingToKnowListView);
		infoTxt = (TextView) findViewById(R.id.infoTxt);
		infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
		helpLayout = (LinearLayout) findViewById(R.id.helpLayout);

		activity = this;

		file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE,
				Context.MODE_PRIVATE);
		edit = file.edit();

		// The progress dialog cannot be dismissed by the user, so it stays up until the task's
		// onPostExecute dismisses it.
		pDialog = new QuizProgressDialog(activity, R.style.DialogTheme);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);

		SOME_THING_TO_KNOW = new ArrayList<norrelio.GuessWhat352.model.SomeThingToKnow>();

		someThingToKnowAdapter = new SomeThingToKnowAdapter(activity,
				SOME_THING_TO_KNOW);
		someThingToKnowListView.setAdapter(someThingToKnowAdapter);

		someThingToKnowBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The empty listener makes the panel clickable, so taps on it are consumed and do not
		// reach the list underneath.
		infoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		someThingToKnowInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInfoShown) {
					showInfo(false);
				} else {
					showInfo(true);
				}
			}
		});

		// The argument is ignored by doInBackground; only the fixed URL is used.
		new FetchSomeThingToKnowList().execute("");
	}

	/**
	 * Opening slides the panel in and replays the text animation each time; closing hides help at
	 * once but hides the panel only when its exit animation ends.
	 */
	public void showInfo(Boolean show) {
		isInfoShown = show;
		if (show) {
			infoLayout.setVisibility(View.VISIBLE);
			Animation show_info = AnimationUtils.loadAnimation(activity,
					R.anim.show_some_thing_to_know_info);
			infoLayout.startAnimation(show_info);

			if (flag == 0) {
				flag = 1;
				helpLayout.setVisibility(View.VISIBLE);
			} else {
				helpLayout.setVisibility(View.GONE);
			}

			Animation hyperspace = AnimationUtils.loadAnimation(activity,
					R.anim.hyperspace);
			infoTxt.startAnimation(hyperspace);
		} else {
			helpLayout.setVisibility(View.GONE);
			Animation hide_info = AnimationUtils.loadAnimation(activity,
					R.anim.hide_some_thing_to_know_info);
			// Setting GONE in onAnimationEnd rather than right away lets the slide-out play;
			// hiding it first would cut the animation off.
			hide_info.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					infoLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			infoLayout.startAnimation(hide_info);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// onBackPressed exists only from Eclair (API 5) on, so older releases route the back key
		// to it here, ignoring key repeats from a held key; the event still goes to super
		// afterwards.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back always opens Main rather than returning to whatever came before, and finish removes
		// this activity from the stack.
		Intent i = new Intent(SomeThingToKnow.this, Main.class);
		startActivity(i);
		overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
		finish();
	}

	// FetchSomeThingToKnowList AsyncTask
	class FetchSomeThingToKnowList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection linkConnection = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.SOME_THING_TO_KNOW);
				HttpResponse response;
				response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// Any exception from the request or from reading the body falls through to the
				// "NULL" marker below.
				return EntityUtils.toString(entity);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (linkConnection != null) {
					linkConnection.disconnect();
				}
			}
			// onPostExecute treats this exact string as failure, so a server body that is
			// literally NULL would be handled the same way.
			return "NULL";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (result.equals("NULL")) {
				try {
					new MaterialDialog.Builder(activity)
							.title(getResources().getString(R.string.dialog_title))
							.titleColorRes(R.color.dialog_title)
							.backgroundColorRes(R.color.dialog_background)
							.content(R.string.no_internet_connection)
							.contentColorRes(R.color.dialog_content)
							.positiveText("OK")
							.positiveColorRes(R.color.dialog_positive_text)
							.cancelable(true)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// The list is cleared before parsing. If a later JSON error is thrown, it
					// stays half filled; the catch tells the adapter and shows the failure.
					SOME_THING_TO_KNOW.clear();

					// trim drops surrounding whitespace before parsing; getString throws when any
					// of the six keys is missing, which sends the whole result to the catch.
					JSONArray jsonArray = new JSONArray(result.trim());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						norrelio.GuessWhat352.model.SomeThingToKnow someThingToKnow = new norrelio.GuessWhat352.model.SomeThingToKnow();
						someThingToKnow.setTitle(jsonObject.getString("title"));
						someThingToKnow.setId(jsonObject.getString("id"));
						someThingToKnow.setDescription(jsonObject.getString("description"));
						someThingToKnow.setGroup_id(jsonObject.getString("group_id"));
						someThingToKnow.setGroup_info(jsonObject.getString("group_info"));
						someThingToKnow.setGroup_title(jsonObject.getString("group_title"));
						SOME_THING_TO_KNOW.add(someThingToKnow);
					}

					// With an empty array the info text keeps its previous value, but the panel
					// still opens.
					if (SOME_THING_TO_KNOW.size() > 0) {
						infoTxt.setText(SOME_THING_TO_KNOW.get(0).getGroup_info());
					}

					showInfo(true);
					someThingToKnowAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					someThingToKnowAdapter.notifyDataSetChanged();
					// Re-entering with "NULL" takes the dialog branch; the progress dialog is
					// already dismissed, so its guard just skips.
					onPostExecute("NULL");
				}
			}
		}
	}
}
