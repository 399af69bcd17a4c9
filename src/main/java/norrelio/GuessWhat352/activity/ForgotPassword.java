/*
 * Requests a password-reset email for an address that is typed in or passed in the "email" extra.
 * A text watcher keeps isEmailValid current and resets the messages and button label on every
 * edit. The reset button rejects empty or invalid input with a shake before starting a background
 * POST of the trimmed address. The JSON reply drives the UI: result "0" shows the server message
 * as an error, and result "1" swaps in the sent text and marks the button SENT. Back always
 * returns to SignIn.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.QuizProgressDialog;

import java.net.HttpURLConnection;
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

public class ForgotPassword extends Activity {

	Activity activity;
	SharedPreferences file;
	SharedPreferences.Editor edit;
	/**
	 * Modal and non-cancellable, so no second request can be started from this screen while one is
	 * pending.
	 */
	QuizProgressDialog pDialog;
	Animation shake;
	EditText emailEdt;
	TextView errorTextView;
	TextView msgTextView;
	Button resetBtn;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z.]+";
	/**
	 * Updated only in afterTextChanged. An email filled in from the intent extra triggers that
	 * watcher too, because the watcher is attached before setText runs.
	 */
	Boolean isEmailValid = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// Keeps the keyboard closed when the screen opens, even if the email field takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);

		errorTextView = (TextView) findViewById(R.id.forgotPasswordErrorTextView);
		msgTextView = (TextView) findViewById(R.id.forgotPasswordMsgTextView);
		emailEdt = (EditText) findViewById(R.id.forgotPasswordEmailEdt);
		resetBtn = (Button) findViewById(R.id.resetBtn);

		activity = this;

		file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, MODE_PRIVATE);
		edit = file.edit();
		shake = AnimationUtils.loadAnimation(activity, R.anim.shake);

		pDialog = new QuizProgressDialog(activity, R.style.DialogTheme);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);

		resetBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The keyboard is hidden before validation, so the shake and error text are not
                // covered.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(emailEdt.getWindowToken(), 0);

				// Empty input is checked first so it gets its own message; otherwise isEmailValid,
				// already false, would report it as malformed.
				if (TextUtils.isEmpty(emailEdt.getText().toString())) {
					emailEdt.startAnimation(shake);
					errorTextView.setText("Email can't be empty.");
				} else if (!isEmailValid) {
					emailEdt.startAnimation(shake);
					errorTextView.setText("Not a well formed email address.");
				} else {
					new SendResetPasswordLink().execute(emailEdt.getText().toString().trim());
				}
			}
		});

		emailEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit clears the old error and restores the default text and the "SEND"
				// label, undoing a previous "SENT" state.
				errorTextView.setText("");
				msgTextView.setText(getResources().getString(R.string.forgot_password_text));
				resetBtn.setText("SEND");
				String tempemail = emailEdt.getText().toString().trim();
				// The pattern is checked against the trimmed text, so leading or trailing spaces
				// do not fail validation. The text sent is trimmed the same way.
				if (tempemail.matches(emailPattern) && s.length() > 0) {
					isEmailValid = true;
				} else {
					isEmailValid = false;
				}
			}
		});

		// The watcher is already attached, so a prefilled address is validated at once.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("email") != null)
			emailEdt.setText(getIntent().getExtras().getString("email"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back always opens SignIn with a slide transition and finishes this screen.
		Intent i = new Intent(this, SignIn.class);
		startActivity(i);
		overridePendingTransition(R.anim.slidex__100_0, R.anim.slidex_0_100);
		finish();
	}

	class SendResetPasswordLink extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				pDialog.show();
				errorTextView.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection linkConnection = null;
			try {
				//url encode the email
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The address is sent as a form-encoded "email" field.
				nameValuePairs.add(new BasicNameValuePair("email", params[0]));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.FORGOT_PASSWORD);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				HttpResponse response = httpclient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (linkConnection != null) {
					linkConnection.disconnect();
				}
			}
			// The "NULL" sentinel marks any failure to reach or read the server.
			return "NULL";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// The sentinel, or a body that is literally "NULL", shows the no-connection dialog.
			if (result.equals("NULL") || result == null) {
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
					// Expects an object with "result" and "message"; a malformed reply only prints
					// the stack trace and leaves the screen unchanged, with the dialog already
					// dismissed.
					JSONObject obj = new JSONObject(result.trim());
                    String response = obj.getString("result");
					String message = obj.getString("message");

					// Result values other than "0" and "1" leave the UI as it was.
					if (response.equals("0")) {
						emailEdt.startAnimation(shake);
						errorTextView.setText(message);
					} else if (response.equals("1")) {
                        msgTextView.setText(getResources().getString(R.string.forgot_password_sent_text));
						resetBtn.setText("SENT");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
