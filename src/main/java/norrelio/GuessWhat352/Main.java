/*
 * Main is the home screen. It shows a set of feature sections, hides each one whose preference
 * flag is "0", and opens a feature activity when its button is tapped. Playing a quiz goes through
 * several checks in order. With no stored user id it sends the user to Login. Otherwise it checks
 * Play Services and reuses the stored GCM registration id if it was saved under the current app
 * version; if not, CreateGCMID registers in the background and then chains into
 * CheckPlayerAuthorize. That task posts email, user id and GCM id and routes on the server's
 * "result" value. The preferences file, its single editor, gcm, REG_ID and registerRetries are
 * shared by the listeners and both tasks.
 */
package norrelio.GuessWhat352;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.activity.Interview;
import norrelio.GuessWhat352.activity.InterviewMcq;
import norrelio.GuessWhat352.activity.Login;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.activity.SomeThingToKnow;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.ProgressWheel;
import norrelio.GuessWhat352.view.QuizProgressDialog;
import norrelio.GuessWhat352.view.discrollview.DoYouKnow;
import norrelio.GuessWhat352.view.discrollview.FourPicOneWord;
import norrelio.GuessWhat352.view.discrollview.IdentifyImage;
import norrelio.GuessWhat352.view.discrollview.InterviewLayout;
import norrelio.GuessWhat352.view.discrollview.InterviewMcqLayout;
import norrelio.GuessWhat352.view.discrollview.PlayQuizLayout;
import norrelio.GuessWhat352.view.discrollview.ThingsYouWantToKnow;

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

public class Main extends Activity {


    /**
     * Preference key under which the app version code is saved next to the GCM id, so
     * getRegistrationId can tell whether the id was stored by an older build.
     */
    String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    Activity activity;

    Button playQuizBtn, interviewQuestionBtn, interviewMcqQuestionBtn, identifyImageBtn;
    ImageButton doYouKnowBtn, thingsYouWantToKnowBtn, fourPicOneWordBtn;
    ImageView floatingArrow;
    ProgressWheel playQuizProgressBar;

    /**
     * Shared preferences holding login identity, the GCM id and the per-section visibility flags;
     * every method and task reads this one instance and writes through the single editor below.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;

    GoogleCloudMessaging gcm;
    String SENDER_ID = "";
    /**
     * Current registration id; set on the main thread by the play click and on a background thread
     * by CreateGCMID.doInBackground, then read in onPostExecute.
     */
    String REG_ID = "";
    /**
     * Count of failed registration attempts in the current retry chain; reset to 0 only once the
     * chain gives up.
     */
    int registerRetries = 0;

    Animation up_and_down_float;

    QuizProgressDialog pDialog;

    PlayQuizLayout playQuizLayout;
    DoYouKnow doYouKnowLayout;
    InterviewLayout interviewLayout;
    InterviewMcqLayout interviewMcqLayout;
    ThingsYouWantToKnow thingsYouWantToKnowLayout;
    IdentifyImage identifyImageLayout;
    FourPicOneWord fourPicOneWordLayout;

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        // Any failure, such as a missing package name, is rethrown unchecked, so callers that
        // store or validate the id need no handling of their own.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The crash-reporting session starts before any views are looked up, so failures later in
        // onCreate are already covered.
        Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);

        // Keeps a Context reference that the anonymous listeners and inner tasks use in place of
        // an ambiguous this.
        activity = this;

        file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();

        SENDER_ID = getResources().getString(R.string.google_sender_id);

        // The dialog can't be dismissed with the back key or by touching outside it.
        pDialog = new QuizProgressDialog(activity, R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        playQuizBtn = (Button) findViewById(R.id.playQuizBtn);
        interviewQuestionBtn = (Button) findViewById(R.id.interviewQuestionBtn);
        interviewMcqQuestionBtn = (Button) findViewById(R.id.interviewMcqQuestionBtn);
        identifyImageBtn = (Button) findViewById(R.id.identifyImageBtn);
        doYouKnowBtn = (ImageButton) findViewById(R.id.doYouKnowBtn);
        thingsYouWantToKnowBtn = (ImageButton) findViewById(R.id.thingsYouWantToKnowBtn);
        fourPicOneWordBtn = (ImageButton) findViewById(R.id.fourPicOneWordBtn);

        floatingArrow = (ImageView) findViewById(R.id.floatingArrow);
        playQuizProgressBar = (ProgressWheel) findViewById(R.id.playQuizProgressBar);

        playQuizLayout = (PlayQuizLayout) findViewById(R.id.playQuizLayout);
        doYouKnowLayout = (DoYouKnow) findViewById(R.id.doYouKnowLayout);
        interviewLayout = (InterviewLayout) findViewById(R.id.interviewLayout);
        interviewMcqLayout = (InterviewMcqLayout) findViewById(R.id.interviewMcqLayout);
        thingsYouWantToKnowLayout = (ThingsYouWantToKnow) findViewById(R.id.thingsYouWantToKnowLayout);
        identifyImageLayout = (IdentifyImage) findViewById(R.id.identifyImageLayout);
        fourPicOneWordLayout = (FourPicOneWord) findViewById(R.id.fourPicOneWordLayout);

        playQuizBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty user id counts as logged out. The user goes to Login and Main
                // finishes, so pressing back won't return here.
                if(file.getString(SHARED_PREFERENCE.USER_ID,"").isEmpty()) {
                    Intent i = new Intent(Main.this,Login.class);
                    startActivity(i);
                    overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                    finish();
                }
                else {
                    if(checkPlayServices()) {
                        gcm = GoogleCloudMessaging.getInstance(activity);
                        // An empty result means no id was ever stored or the app version changed
                        // since it was saved. Both cases start a fresh registration, which runs
                        // authorization itself when it succeeds.
                        REG_ID = getRegistrationId(activity);
                        if(REG_ID.isEmpty()) {
                            new CreateGCMID().execute("");
                        }
                        else {
                            // Arguments are ordered email, user id, GCM id to match the params
                            // indexes in CheckPlayerAuthorize. The stored GCM id equals REG_ID
                            // here because getRegistrationId just read it from that key.
                            new CheckPlayerAuthorize().execute(file.getString(SHARED_PREFERENCE.EMAIL_ID,""), file.getString(SHARED_PREFERENCE.USER_ID,""), file.getString(SHARED_PREFERENCE.GCM_ID,""));
                        }
                    }
                    else {
                        // The toast appears both when checkPlayServices shows a resolution dialog
                        // and when it finishes the activity, since both paths return false.
                        Toast.makeText(activity,"No valid Google Play Services APK found.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        interviewQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this,Interview.class);
                startActivity(i);
                overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                // Every launcher finishes Main after starting its screen, so the back stack keeps
                // only the feature activity.
                finish();
            }
        });

        interviewMcqQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this,InterviewMcq.class);
                startActivity(i);
                overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                finish();
            }
        });

        identifyImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this, norrelio.GuessWhat352.activity.IdentifyImage.class);
                startActivity(i);
                overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                finish();
            }
        });

        doYouKnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this, norrelio.GuessWhat352.activity.DoYouKnow.class);
                startActivity(i);
                overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                finish();
            }
        });

        // Tapping the whole DoYouKnow section has the same effect as its image button.
        doYouKnowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this, norrelio.GuessWhat352.activity.DoYouKnow.class);
                startActivity(i);
                overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                finish();
            }
        });

        thingsYouWantToKnowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this, SomeThingToKnow.class);
                startActivity(i);
                overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                finish();
            }
        });

        thingsYouWantToKnowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the section's own listener, so both controls share a single
                // navigation path.
                thingsYouWantToKnowLayout.performClick();
            }
        });

        fourPicOneWordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Main.this, norrelio.GuessWhat352.activity.FourPicOneWord.class);
                startActivity(i);
                overridePendingTransition (R.anim.zoom_entry, R.anim.zoom_exit);
                finish();
            }
        });

        up_and_down_float = AnimationUtils.loadAnimation(activity, R.anim.up_and_down_float);
        // Keeps the pointer arrow floating up and down using the loaded animation resource.
        floatingArrow.setAnimation(up_and_down_float);

        // Only a stored value equal to "0", ignoring case, hides a section. A missing key reads as
        // "" and leaves it visible. For example, MCQ="0" gives GONE, while MCQ="1" or an unset key
        // gives VISIBLE. The same rule applies to every section below.
        if(file.getString(SHARED_PREFERENCE.MCQ, "").equalsIgnoreCase("0")) {
            playQuizLayout.setVisibility(View.GONE);
        }
        else {
            playQuizLayout.setVisibility(View.VISIBLE);
        }

        if(file.getString(SHARED_PREFERENCE.DO_YOU_KNOW, "").equalsIgnoreCase("0")) {
            doYouKnowLayout.setVisibility(View.GONE);
        }
        else {
            doYouKnowLayout.setVisibility(View.VISIBLE);
        }

        if(file.getString(SHARED_PREFERENCE.INTERVIEW_QUESTIONS, "").equalsIgnoreCase("0")) {
            interviewLayout.setVisibility(View.GONE);
        }
        else {
            interviewLayout.setVisibility(View.VISIBLE);
        }

        if(file.getString(SHARED_PREFERENCE.INTERVIEW_MCQ_QUESTIONS, "").equalsIgnoreCase("0")) {
            interviewMcqLayout.setVisibility(View.GONE);
        }
        else {
            interviewMcqLayout.setVisibility(View.VISIBLE);
        }

        if(file.getString(SHARED_PREFERENCE._10_THINGS_YOU_WANT_TO_KNOW, "").equalsIgnoreCase("0")) {
            thingsYouWantToKnowLayout.setVisibility(View.GONE);
        }
        else {
            thingsYouWantToKnowLayout.setVisibility(View.VISIBLE);
        }

        if(file.getString(SHARED_PREFERENCE._4_PIC_1_WORD, "").equalsIgnoreCase("0")) {
            fourPicOneWordLayout.setVisibility(View.GONE);
        }
        else {
            fourPicOneWordLayout.setVisibility(View.VISIBLE);
        }

        if(file.getString(SHARED_PREFERENCE.IDENTIFY_IMAGE, "").equalsIgnoreCase("0")) {
            identifyImageLayout.setVisibility(View.GONE);
        }
        else {
            identifyImageLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only when Play Services reports SUCCESS; every other result code leads to a
        // false return.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // For a user-recoverable code, the system dialog lets the user install or enable Play
            // Services. For any other code, the device is logged as unsupported and Main closes.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("QuizApp", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private String getRegistrationId(Context context) {
        // An empty string is the signal for "register again"; the play click treats it that way.
        String registrationId = file.getString(SHARED_PREFERENCE.GCM_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("QuizApp", "Registration not found.");
            return "";
        }
        // If the app version changed since registering, the stored ID is discarded.
        int registeredVersion = file.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("QuizApp", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private void storeRegistrationId(Context context, String regId) {
        // The version code is saved with the id so a later upgrade invalidates it. commit writes
        // both keys synchronously before authorization reads GCM_ID back.
        final int appVersion = getAppVersion(context);
        Log.i("QuizApp", "Saving regId on app version " + appVersion);
        edit.putString(SHARED_PREFERENCE.GCM_ID, regId);
        edit.putInt(PROPERTY_APP_VERSION, appVersion);
        edit.commit();
    }

    /** The no-internet dialog that a failed registration or authorization shows. */
    private void showNoInternetDialog() {
        // Shows a plain informational dialog that can be dismissed, with only an OK button and no
        // callback.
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
    }

    /**
     * Registers with GCM off the main thread. It returns the new id, or the sentinel "NULL" when
     * registration throws for any reason.
     */
    class CreateGCMID extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try
            {
                // The play click normally sets gcm already; it is fetched again when still null.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(activity);
                }
                REG_ID = gcm.register(SENDER_ID);
                result = REG_ID;
            }
            catch(Exception ex) {
                ex.printStackTrace();
                result = "NULL";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("GCM ID RESPONSE", "Device registered");

            // Compared ignoring case, so any "null" spelling is treated as the failure sentinel.
            if(result.equalsIgnoreCase("NULL")) {
                // A failed registration is tried again at most twice; after that the no-internet
                // dialog shows, and the next tap on play starts over.
                if (++registerRetries <= 2) {
                    // A fresh task instance is needed because an AsyncTask can only execute once.
                    // Trace: the first failure makes registerRetries 1 and retries, the second
                    // makes it 2 and retries, and the third makes it 3, which resets the count and
                    // shows the dialog. That is three attempts in total.
                    new CreateGCMID().execute("");
                }
                else {
                    registerRetries = 0;
                    showNoInternetDialog();
                }
            }
            else if ((result.equalsIgnoreCase(REG_ID)) && (!TextUtils.isEmpty(REG_ID))) {
                storeRegistrationId(activity, REG_ID);
                // GCM_ID is read back from preferences right after the commit above, so it carries
                // the id just stored.
                new CheckPlayerAuthorize().execute(file.getString(SHARED_PREFERENCE.EMAIL_ID,""), file.getString(SHARED_PREFERENCE.USER_ID,""), file.getString(SHARED_PREFERENCE.GCM_ID,""));
            }
        }
    }

    /**
     * Posts the player's email, id and GCM id as a URL-encoded form and returns the raw response
     * body, or "NULL" on any exception.
     */
    class CheckPlayerAuthorize extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The play button is swapped for the progress wheel while the request runs;
                // onPostExecute swaps them back whatever the outcome.
                playQuizProgressBar.setVisibility(View.VISIBLE);
                playQuizBtn.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String jsonResult = "";
            HttpURLConnection urlConnection = null;

            try
            {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Server form field names are email, id and gcm_id, taken from params[0],
                // params[1] and params[2] in that order.
                nameValuePairs.add(new BasicNameValuePair("email", params[0]));
                nameValuePairs.add(new BasicNameValuePair("id", params[1]));
                nameValuePairs.add(new BasicNameValuePair("gcm_id", params[2]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.AUTHORIZATION);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // Any network, encoding or read exception below replaces the body with the "NULL"
                // sentinel.
                jsonResult = EntityUtils.toString(response.getEntity());
            }
            catch(Exception ex) {
                ex.printStackTrace();
                jsonResult = "NULL";
            }
            finally {
                try{if(urlConnection != null) urlConnection.disconnect();} catch(Exception ex) {}
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("AUTHORIZE RESPONSE", result);
            try {
                // The button is restored before the result is checked, so the user can tap play
                // again after any outcome.
                playQuizProgressBar.setVisibility(View.GONE);
                playQuizBtn.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if((result.equals("NULL")) || (result == null)) {
                try {
                    showNoInternetDialog();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else {
                String message = "";
                try {
                    // The body is trimmed before parsing. If parsing fails or there is no "result"
                    // key, message stays "", so neither branch below runs and the user stays on
                    // this screen.
                    JSONObject ser = new JSONObject(result.trim());
                    message = ser.getString("result");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // "0" means the server rejected this player. The stored identity, social ids,
                // country and profile fields are overwritten and committed, and the user is sent
                // back to Login.
                if(message.equals("0")) {
                    edit.putString(SHARED_PREFERENCE.USER_ID, "");
                    edit.putString(SHARED_PREFERENCE.GOOGLE_ID, "");
                    edit.putString(SHARED_PREFERENCE.FACEBOOK_ID, "");
                    edit.putString(SHARED_PREFERENCE.TWITTER_ID, "");
                    edit.putString(SHARED_PREFERENCE.EMAIL_ID, "");
                    edit.putString(SHARED_PREFERENCE.NAME, "");
                    edit.putString(SHARED_PREFERENCE.TITLE, "");
                    edit.putString(SHARED_PREFERENCE.COUNTRY_ID, "");
                    edit.putString(SHARED_PREFERENCE.COUNTRY_NAME, "");
                    edit.putString(SHARED_PREFERENCE.COUNTRY_FLAG, "");
                    edit.putString(SHARED_PREFERENCE.PROFILE_PIC, "s");
                    edit.commit();
                    Intent i = new Intent(Main.this, Login.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                    finish();
                }
                else if(message.equals("1")) {
                    Intent i = new Intent(Main.this, Quiz.class);
                    overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                    startActivity(i);
                    finish();
                }
            }
        }
    }

}
