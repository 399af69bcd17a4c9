/*
 * Lets a new player register by collecting names, email, password, date of birth, city, gender,
 * country and language, checking them, and posting them as a form to the sign-up URL. Each time
 * the screen resumes it loads the country list from the server. Only after that reply arrives does
 * it load the language list. Both spinners start with a placeholder entry at index 0. Submit
 * copies the checked fields into the shared PLAYER object, and the background sign-up task reads
 * it. A reply with result 1 shows a success dialog whose OK closes the screen, while result 0
 * shows the server's message. A nested picker fragment fills the date field, and back leads to the
 * Login screen.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.CountrySpinnerAdapter;
import norrelio.GuessWhat352.adapter.GenderSpinnerAdapter;
import norrelio.GuessWhat352.adapter.LanguageSpinnerAdapter;
import norrelio.GuessWhat352.model.Country;
import norrelio.GuessWhat352.model.Language;
import norrelio.GuessWhat352.model.Player;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.ProgressWheel;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in package-level fields shared by the click handlers, the three background
 * tasks and the date picker fragment. Of the tasks' background work, only the sign-up task touches
 * this state, and it only reads PLAYER.
 */
public class SignUpppp extends FragmentActivity {
    SharedPreferences file;
    SharedPreferences.Editor edit;
    EditText firstNameEdt, lastNameEdt, displayNameEdt, emailEdt, passwordEdt, confirmPasswordEdt, cityEdt;
    Spinner genderSpinner, countryListSpinner, languageSpinner;
    TextView dobTextView, errorTextView;
    ProgressWheel signUpProgressBar;
    Button submitBtn;
    /**
     * Filled from the form only after every check in the submit handler passes, then read by
     * SignUpNewPlayer when it builds the request.
     */
    Player PLAYER;
    /**
     * Once a country fetch has started, index 0 holds the placeholder and server countries follow
     * in reply order, so a spinner position is also a list index.
     */
    ArrayList<Country> COUNTRY_LIST;
    ArrayList<Language> LANGUAGE_LIST;
    ArrayList<String> GENDER_LIST;
    CountrySpinnerAdapter countrySpinnerAdapter;
    LanguageSpinnerAdapter languageSpinnerAdapter;
    GenderSpinnerAdapter genderSpinnerAdapter;
    Activity activity;
    /**
     * Singleton loader configured in onCreate and handed to the country spinner adapter.
     */
    ImageLoader imageLoader;
    /**
     * Played on whichever field fails validation, instead of showing an error text.
     */
    Animation shake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signuppppp);
        // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        activity = this;
        file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, MODE_PRIVATE);
        edit = file.edit();
        // Images are cached on disk and stretched to the exact target size; RGB_565 stores 2 bytes
        // per pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Both caches are emptied every time this screen is created, so images are downloaded
        // again.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        PLAYER = new Player();
        COUNTRY_LIST = new ArrayList<>();
        LANGUAGE_LIST = new ArrayList<>();
        GENDER_LIST = new ArrayList<>();
        shake = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.shake);
        //linking view components with thier IDs
        firstNameEdt = (EditText) findViewById(R.id.signUpFirstNameEdt);
        lastNameEdt = (EditText) findViewById(R.id.signUpLastNameEdt);
        displayNameEdt = (EditText) findViewById(R.id.signUpDisplayNameEdt);
        emailEdt = (EditText) findViewById(R.id.signUpEmailEdt);
        passwordEdt = (EditText) findViewById(R.id.signUpPasswordEdt);
        confirmPasswordEdt = (EditText) findViewById(R.id.signUpConfrimPasswordEdt);
        cityEdt = (EditText) findViewById(R.id.signUpCityEdt);
        countryListSpinner = (Spinner) findViewById(R.id.signUpCountryListSpinner);
        genderSpinner = (Spinner) findViewById(R.id.signUpGenderSpinner);
        languageSpinner = (Spinner) findViewById(R.id.signUpLanguageSpinner);
        dobTextView = (TextView) findViewById(R.id.signUpDOBTextView);
        errorTextView = (TextView) findViewById(R.id.signUpErrorTextView);
        signUpProgressBar = (ProgressWheel) findViewById(R.id.signUpProgressBar);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        //clickListeners for buttons.........
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run top to bottom and stop at the first failure, so one click shakes one
                // field. An exception is a password mismatch, which shakes both password fields.
                // City is never checked and may be sent empty.
                if (TextUtils.isEmpty(firstNameEdt.getText().toString())) {
                    firstNameEdt.startAnimation(shake);
                } else if (TextUtils.isEmpty(lastNameEdt.getText().toString())) {
                    lastNameEdt.startAnimation(shake);
                } else if (TextUtils.isEmpty(displayNameEdt.getText().toString())) {
                    displayNameEdt.startAnimation(shake);
                } else if (TextUtils.isEmpty(emailEdt.getText().toString())) {
                    emailEdt.startAnimation(shake);
                } else if (TextUtils.isEmpty(passwordEdt.getText().toString())) {
                    passwordEdt.startAnimation(shake);
                } else if (TextUtils.isEmpty(confirmPasswordEdt.getText().toString())) {
                    confirmPasswordEdt.startAnimation(shake);
                } else if (!confirmPasswordEdt.getText().toString().equals(passwordEdt.getText().toString())) {
                    passwordEdt.startAnimation(shake);
                    confirmPasswordEdt.startAnimation(shake);
                } else if (TextUtils.isEmpty(dobTextView.getText().toString())) {
                    dobTextView.startAnimation(shake);
                } else if (countryListSpinner.getSelectedItemPosition() == 0) {
                    countryListSpinner.startAnimation(shake);
                } else if (languageSpinner.getSelectedItemPosition() == 0) {
                    languageSpinner.startAnimation(shake);
                } else if (genderSpinner.getSelectedItemPosition() == 0) {
                    genderSpinner.startAnimation(shake);
                } else {
                    // The gender is sent as its spinner position: Male gives "1", Female "2" and
                    // Other "3".
                    PLAYER.setGender(genderSpinner.getSelectedItemPosition() + "");
                    PLAYER.setCity(cityEdt.getText().toString());
                    // Works because COUNTRY_LIST keeps the placeholder at index 0. For example,
                    // spinner position 3 reads the third country from the server reply.
                    PLAYER.setCountry(COUNTRY_LIST.get(countryListSpinner.getSelectedItemPosition()));
                    PLAYER.setDisplay_name(displayNameEdt.getText().toString());
                    PLAYER.setDob(dobTextView.getText().toString());
                    PLAYER.setF_name(firstNameEdt.getText().toString());
                    PLAYER.setEmail(emailEdt.getText().toString());
                    PLAYER.setL_name(lastNameEdt.getText().toString());
                    PLAYER.setLanguage(LANGUAGE_LIST.get(languageSpinner.getSelectedItemPosition()));
                    PLAYER.setPassword(passwordEdt.getText().toString());
                    // The string argument is not read by the task.
                    new SignUpNewPlayer().execute("");
                }
            }
        });
        dobTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment writes the chosen date straight back into dobTextView through
                // onDateSet.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "Date of Birth");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume; the language fetch is chained from this task's reply, not
        // started here.
        new FetchCountryList().execute("");
        // Cleared first so that returning to the screen does not append a second set of genders.
        GENDER_LIST.clear();
        GENDER_LIST.add("Choose Gender");
        GENDER_LIST.add("Male");
        GENDER_LIST.add("Female");
        GENDER_LIST.add("Other");
        genderSpinnerAdapter = new GenderSpinnerAdapter(activity, R.id.textView, GENDER_LIST);
        genderSpinner.setAdapter(genderSpinnerAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair (API 5) the framework did not route the back key to onBackPressed, so the
        // first press, with repeat count 0, calls it by hand. Later versions call it themselves.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        // Back opens Login with a zoom transition and finishes this screen, so it is not left on
        // the back stack.
        Intent i = new Intent(this, Login.class);
        startActivity(i);
        overridePendingTransition(R.anim.zoom_entry,
                R.anim.zoom_exit);
        finish();

    }

    /**
     * Posts PLAYER to the sign-up URL and turns the JSON reply into an error line or a success
     * dialog.
     */
    class SignUpNewPlayer extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled while the request runs so repeated taps cannot send duplicate sign-ups;
            // onPostExecute re-enables it.
            submitBtn.setEnabled(false);
            signUpProgressBar.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            String responseBody;
            try {
                // Country and language are sent as the ids of the chosen list entries, not their
                // names.
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("email", PLAYER.getEmail()));
                nameValuePairs.add(new BasicNameValuePair("password", PLAYER.getPassword()));
                nameValuePairs.add(new BasicNameValuePair("f_name", PLAYER.getF_name()));
                nameValuePairs.add(new BasicNameValuePair("l_name", PLAYER.getL_name()));
                nameValuePairs.add(new BasicNameValuePair("display_name", PLAYER.getDisplay_name()));
                nameValuePairs.add(new BasicNameValuePair("gender", PLAYER.getGender()));
                nameValuePairs.add(new BasicNameValuePair("dob", PLAYER.getDob()));
                nameValuePairs.add(new BasicNameValuePair("city", PLAYER.getCity()));
                nameValuePairs.add(new BasicNameValuePair("country", PLAYER.getCountry().getId()));
                nameValuePairs.add(new BasicNameValuePair("language", PLAYER.getLanguage().getId()));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.SIGN_UP);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // The body is read as text whatever the HTTP status is; only the JSON "result"
                // field decides the outcome.
                HttpResponse response = httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("SIGN UP RESPONSE", result);
            // The button comes back on every outcome, so the user can retry after an error.
            submitBtn.setEnabled(true);
            signUpProgressBar.setVisibility(View.GONE);
            if (!result.equals("NULL") && result != null) {
                JSONObject obj = null;
                String response = "", message = "";
                // If the body is not JSON or lacks "result", response stays empty and neither
                // branch below runs. The user then sees only the bar disappear.
                try {
                    obj = new JSONObject(result.trim());
                    response = obj.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Result "0" means the server refused the sign-up. Its "message" is shown, and if
                // the message is missing an empty error line becomes visible.
                if (response.equals("0")) {
                    try {
                        message = obj.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(message);
                } else if (response.equals("1")) {
                    new MaterialDialog.Builder(activity)
                            .title(getResources().getString(R.string.dialog_title))
                            .titleColorRes(R.color.dialog_title)
                            .backgroundColorRes(R.color.dialog_background)
                            .content(getResources().getString(R.string.successfully_signed_up))
                            .contentColorRes(R.color.dialog_content)
                            .positiveText("OK")
                            .positiveColorRes(R.color.dialog_positive_text)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // OK closes this screen; a cancel by back or an outside tap
                                    // only dismisses the dialog.
                                    finish();
                                }
                            })
                            .cancelable(true)
                            .show();
                }
            } else {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText("No Internet Connection");
            }
        }
    }

    class FetchLanguageList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is reset to just the placeholder before fetching, so index 0 stays the
            // "Choose" entry and the server entries follow it. The spinner goes back to that
            // entry at once, so a submit before the reply never looks past the list's end.
            LANGUAGE_LIST.clear();
            Language l = new Language();
            l.setId("0");
            l.setName("Choose a Language");
            LANGUAGE_LIST.add(l);
            languageSpinner.setSelection(0);
            // Shares the one progress bar with the other tasks, so each task shows it on start and
            // hides it on finish.
            signUpProgressBar.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            String responseBody;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // The language list is requested by a POST with no body.
                HttpPost httppost = new HttpPost(URLS.LANGUAGE_LIST);
                HttpResponse response = httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("LANGUAGE LIST RESPONSE", result);
            signUpProgressBar.setVisibility(View.GONE);
            // The "NULL" marker from doInBackground means the request failed, and the list keeps
            // only its placeholder.
            if (result.equals("NULL")) {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText("No Internet Connection");
            } else {
                try {
                    // Entries are appended after the placeholder. For example, a reply of two
                    // languages gives a list of size 3, with the languages at spinner positions 1
                    // and 2.
                    JSONArray array = new JSONArray(result.trim());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject l = array.getJSONObject(i);
                        Language language = new Language();
                        language.setId(l.getString("id"));
                        language.setName(l.getString("name"));
                        LANGUAGE_LIST.add(language);
                    }
                    // A new adapter is built over the same list on every fetch, which makes the
                    // spinner show the refilled list.
                    languageSpinnerAdapter = new LanguageSpinnerAdapter(activity, R.id.textView, LANGUAGE_LIST);
                    languageSpinner.setAdapter(languageSpinnerAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class FetchCountryList extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset to the placeholder alone before each fetch, for the same index alignment the
            // language list keeps.
            COUNTRY_LIST.clear();
            Country c = new Country();
            c.setId("0");
            c.setName("Choose a Country");
            c.setFlag("");
            COUNTRY_LIST.add(c);
            // Selection goes back to the placeholder so a submit before the reply cannot read past
            // the list's end.
            countryListSpinner.setSelection(0);
            signUpProgressBar.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            String responseBody;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.COUNTRY_LIST);
                HttpResponse response = httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("COUNTRY LIST RESPONSE", result);
            // Hidden here, but the language task's onPreExecute runs inside execute below on this
            // same thread and shows it again. The bar therefore stays up until the languages
            // arrive.
            signUpProgressBar.setVisibility(View.GONE);
            if (result.equals("NULL")) {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText("No Internet Connection");
            } else {
                // Languages are fetched only after a successful country reply, and before the
                // countries are parsed, so a malformed country body still loads languages. If the
                // country request fails, the language task never starts and its spinner is left
                // unchanged.
                new FetchLanguageList().execute("");
                try {
                    JSONArray array = new JSONArray(result.trim());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject c = array.getJSONObject(i);
                        Country country = new Country();
                        country.setId(c.getString("id"));
                        country.setName(c.getString("name"));
                        // Each server entry must carry "id", "name" and "flag"; one missing key
                        // throws and skips the adapter update below.
                        country.setFlag(c.getString("flag"));
                        COUNTRY_LIST.add(country);
                    }
                    // The image loader is passed in so the country adapter can load images through
                    // the shared, configured instance.
                    countrySpinnerAdapter = new CountrySpinnerAdapter(activity, R.id.countryNameTextView, COUNTRY_LIST, imageLoader);
                    countryListSpinner.setAdapter(countrySpinnerAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the date of birth and writes it to the sign-up screen's dobTextView. The picker opens on
     * today's date. It is static, so the system can re-create it with the screen.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, and DatePickerDialog takes them in that form, so no
            // adjustment is needed.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Formats the picked date as day, full month name and year in the device's default locale.
         * For example, year 1990, month 4 and day 7 become "07 May 1990" in an English locale. The
         * cast requires the hosting activity to be SignUpppp.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            String formattedDate = sdf.format(c.getTime());
            ((SignUpppp) getActivity()).dobTextView.setText(formattedDate);
        }
    }
}
