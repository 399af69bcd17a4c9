/*
 * Signs a player in with email and password. The submit listener shakes the first empty field, or
 * else starts SignInPlayer. SignInPlayer disables submit and shows the wheel, then posts both
 * values as a form to URLS.SIGN_IN off the UI thread. Afterwards it re-enables submit and handles
 * the reply in one of three ways: a no-connection dialog, the server's error text, or storing the
 * player's profile in shared preferences and opening Quiz. Forgot password and Back each open
 * another screen and finish this one.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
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
 * Email and password sign-in. Posts both to URLS.SIGN_IN and, on success, stores the player as
 * Login does and opens Quiz. Back returns to Login.
 */
public class SignIn extends Activity {

	Activity activity;
	SharedPreferences file;
	/**
	 * The single editor on the preferences file; onPostExecute fills it and commits on success.
	 */
	SharedPreferences.Editor edit;
	Animation shake;
	EditText emailEdt, passwordEdt;
	TextView errorTextView;
	Button submitBtn, forgotPasswordBtn;
	ProgressWheel signInProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);

		activity = this;
		file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, MODE_PRIVATE);
		edit = file.edit();
		shake = AnimationUtils.loadAnimation(activity, R.anim.shake);

		emailEdt = (EditText) findViewById(R.id.signInEmailEdt);
		passwordEdt = (EditText) findViewById(R.id.signInPasswordEdt);
		errorTextView = (TextView) findViewById(R.id.signInErrorTextView);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		forgotPasswordBtn = (Button) findViewById(R.id.forgotPasswordBtn);
		signInProgressBar = (ProgressWheel) findViewById(R.id.signInProgressBar);

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Email is checked first, so with both fields empty only the email field shakes
				// and no request is sent.
				if (TextUtils.isEmpty(emailEdt.getText().toString())) {
					emailEdt.startAnimation(shake);
				} else if (TextUtils.isEmpty(passwordEdt.getText().toString())) {
					passwordEdt.startAnimation(shake);
				} else {
					// The argument order matches params[0] email and params[1] password in
					// SignInPlayer.
					new SignInPlayer().execute(emailEdt.getText().toString(), passwordEdt.getText().toString());
				}
			}
		});

		forgotPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SignIn.this, ForgotPassword.class);
				// Hands over the current email text, empty or not, as the email extra.
				i.putExtra("email", emailEdt.getText().toString());
				startActivity(i);
				overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, Login.class);
		startActivity(i);
		overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
		finish();
	}

	// params[0]: email, params[1]: password
	class SignInPlayer extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling submit keeps a second tap from starting a parallel request until
			// onPostExecute re-enables it.
			submitBtn.setEnabled(false);
			signInProgressBar.setVisibility(View.VISIBLE);
			// Hides the error from an earlier attempt before the new one starts.
			errorTextView.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email", params[0]));
				nameValuePairs.add(new BasicNameValuePair("password", params[1]));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.SIGN_IN);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The marker for any failure of the request; onPostExecute shows the no-connection
			// dialog for it.
			return "NULL";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("SIGN IN RESPONSE", result);
			submitBtn.setEnabled(true);
			signInProgressBar.setVisibility(View.GONE);

			if (result.equals("NULL")) {
				// A failure while building or showing the dialog is caught and only logged.
				try {
					new MaterialDialog.Builder(activity)
							.title(SignIn.this.getResources().getString(R.string.dialog_title))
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
					JSONObject obj = new JSONObject(result.trim());
					String response = obj.getString("result");

					// A result of "0" shows the server's message inline and "1" stores the
					// profile; any other value leaves the screen as it is.
					if (response.equals("0")) {
						errorTextView.setVisibility(View.VISIBLE);
						errorTextView.setText(obj.getString("message"));
					} else if (response.equals("1")) {
						JSONObject msgObj = obj.getJSONObject("message");
						// Not a Facebook or Google login: clear any value left from an earlier one.
						edit.putString(SHARED_PREFERENCE.LOGIN_WITH, 	"");
						// Every key is read with getString before commit, so a missing key throws
						// JSONException and nothing is committed here.
						edit.putString(SHARED_PREFERENCE.USER_ID, 		msgObj.getString("id"));
						edit.putString(SHARED_PREFERENCE.GOOGLE_ID, 	msgObj.getString("google_id"));
						edit.putString(SHARED_PREFERENCE.FACEBOOK_ID, 	msgObj.getString("facebook_id"));
						edit.putString(SHARED_PREFERENCE.TWITTER_ID, 	msgObj.getString("twitter_id"));
						edit.putString(SHARED_PREFERENCE.EMAIL_ID, 		msgObj.getString("email"));
						edit.putString(SHARED_PREFERENCE.NAME, 			msgObj.getString("display_name"));
						edit.putString(SHARED_PREFERENCE.TITLE, 		msgObj.getString("title"));
						edit.putString(SHARED_PREFERENCE.COUNTRY_ID, 	msgObj.getString("country_id"));
						edit.putString(SHARED_PREFERENCE.COUNTRY_NAME, 	msgObj.getString("country_name"));
						edit.putString(SHARED_PREFERENCE.COUNTRY_FLAG, 	msgObj.getString("country_flag"));
						// Strips every backslash character from the picture value before it is
						// stored.
						edit.putString(SHARED_PREFERENCE.PROFILE_PIC, 	msgObj.getString("profile_picture").replace("\\", ""));
						// commit writes the values synchronously, so they are saved before Quiz is
						// started.
						edit.commit();

						Intent i = new Intent(SignIn.this, Quiz.class);
						startActivity(i);
						overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
						finish();
					}
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks result, message or a profile key,
					// ends here with only a stack trace; submit was already re-enabled above.
					e.printStackTrace();
				}
			}
		}
	}
}
