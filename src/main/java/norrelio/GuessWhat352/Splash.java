/*
 * Shows a splash image, posts the package id to a remote config endpoint, and stores the reply's
 * settings in private shared preferences before opening Main. onCreate starts crash reporting,
 * opens the preference file and its editor, and sets up the image loader. It starts ConfigApp as
 * its last step, so the editor field is ready when the task's result arrives. ConfigApp's
 * background step returns the raw response body or the marker "NULL", and its UI-thread step
 * parses a JSON array of rows into preference keys. Every outcome ends by scheduling Main after a
 * delay and finishing the splash.
 */
package norrelio.GuessWhat352;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.URLS;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen activity; the fields below are filled in onCreate and read later by the inner
 * task.
 */
public class Splash extends Activity {
    public String applicationId;

    ImageView splashImageView;
    ImageLoader imageLoader;

    /**
     * file is the private preference store and edit its single editor; ConfigApp writes through
     * edit and only commits on a fully parsed reply.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //bugsense
        Mint.initAndStartSession(Splash.this, STRINGS.BUGSENSE_ID);



        // MODE_PRIVATE limits the file to this app; readers of these keys must open the same
        // SHARED_PREFERENCE.PREFERENCE name to see the stored config.
        file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE,
                Context.MODE_PRIVATE);
        edit = file.edit();

        // Disc caching with RGB_565 bitmaps, which take two bytes per pixel instead of four, makes
        // the full-screen splash image cheaper in memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .memoryCache(new WeakMemoryCache())
                .build();

        // getInstance returns a shared singleton, so the configuration set here applies to later
        // uses of the loader; both caches are cleared right after init and again before leaving
        // the splash.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

        splashImageView = (ImageView) findViewById(R.id.splashImageView);
        imageLoader.displayImage("drawable://" + R.drawable.splash_image, splashImageView);

        // Configuration Method
        new ConfigApp().execute("");
    }


    /**
     * Delegates unchanged to the platform's package name.
     */
    @Override
    public String getPackageName() {
        return super.getPackageName();
    }



    /**
     * Runs the config request off the main thread; the string doInBackground returns becomes
     * onPostExecute's argument on the UI thread.
     */
    class ConfigApp extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        };



        @Override
        protected String doInBackground( String... params) {
            HttpURLConnection urlConnection = null;

            // The passed argument is replaced, so the app_id sent is always this fixed package
            // string whatever execute received.
            params[0] = "norrelio.GuessWhat352";


            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("app_id", params[0]));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.CONFIG_APP);
                // Form-encodes the pair, giving the body app_id=norrelio.GuessWhat352, sent as a
                // POST to the config URL.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // The whole response body is returned as text whatever the HTTP status code is.
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as no network or an I/O error, returns the marker "NULL",
                // which onPostExecute treats as the no-config path.
                return "NULL";
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Analysing to get JSON

            if(!result.equals("NULL") && result!=null) {
                try {
                    // The reply must be a top-level JSON array; an object or malformed text throws
                    // JSONException and falls to the 3-second path below. Rows are handled in
                    // order, so for keys written by several rows the last row wins: with rows
                    // whose category is "a" then "b", category ends as "b".
                    JSONArray JArray = new JSONArray(result.trim());
                    for (int i = 0; i < JArray.length(); i++) {
                        JSONObject JObject = JArray.getJSONObject(i);

                        // Category
                        edit.putString(SHARED_PREFERENCE.category,
                                JObject.getString("category"));

                        // AdMob App ID
                        edit.putString(SHARED_PREFERENCE.admob_id,
                                JObject.getString("admob_id"));

                        // Link 1
                        edit.putString(SHARED_PREFERENCE.link_1,
                                JObject.getString("link_1"));

                        JObject.getString("admob_id");




                        // MCQ
                        String type_id = JObject.getString("type_id");
                        // The first row writes every type flag, setting the ones that do not match
                        // to "0"; each later row writes only its own type's flag, so rows "mcq"
                        // then "do_you_know" keep both.
                        if (type_id.equals("mcq")) {
                            edit.putString(SHARED_PREFERENCE.MCQ,
                                    JObject.getString("status"));
                            edit.putString(SHARED_PREFERENCE.category,JObject.getString("category"));
                        } else if (i == 0) {
                            edit.putString(SHARED_PREFERENCE.MCQ, "0");
                        }

                        // DO_YOU_KNOW
                        if (type_id.equals("do_you_know")) {
                            edit.putString(SHARED_PREFERENCE.DO_YOU_KNOW,
                                    JObject.getString("status"));
                            edit.putString(SHARED_PREFERENCE.category,JObject.getString("category"));
                        } else if (i == 0) {
                            edit.putString(SHARED_PREFERENCE.DO_YOU_KNOW, "0");
                        }

                        // INTERVIEW_QUESTIONS
                        if (type_id.equals("interview_question")) {
                            edit.putString(SHARED_PREFERENCE.INTERVIEW_QUESTIONS,
                                    JObject.getString("status"));
                            edit.putString(SHARED_PREFERENCE.category,JObject.getString("category"));
                        } else if (i == 0) {
                            edit.putString(SHARED_PREFERENCE.INTERVIEW_QUESTIONS, "0");
                        }
                        // INTERVIEW_MCQ_QUESTIONS
                        if (type_id.contains("interview_mcq_questions")) {
                            edit.putString(SHARED_PREFERENCE.INTERVIEW_MCQ_QUESTIONS,
                                    JObject.getString("status"));
                        } else if (i == 0) {
                            edit.putString(SHARED_PREFERENCE.INTERVIEW_MCQ_QUESTIONS, "0");
                        }
                        // 10_THINGS_YOU_WANT_TO_KNOW
                        if (type_id.equals("_10_THINGS_YOU_WANT_TO_KNOW")) {
                            edit.putString(
                                    SHARED_PREFERENCE._10_THINGS_YOU_WANT_TO_KNOW,
                                    JObject.getString("status"));
                            edit.putString(SHARED_PREFERENCE.category,JObject.getString("category"));
                        } else if (i == 0) {
                            edit.putString(
                                    SHARED_PREFERENCE._10_THINGS_YOU_WANT_TO_KNOW, "0");
                        }

                        // 4_PIC_1_WORD
                        if (type_id.equals("_4_PIC_1_WORD")) {
                            edit.putString(SHARED_PREFERENCE._4_PIC_1_WORD,
                                    JObject.getString("status"));
                            edit.putString(SHARED_PREFERENCE.category,JObject.getString("category"));
                        } else if (i == 0) {
                            edit.putString(SHARED_PREFERENCE._4_PIC_1_WORD, "0");
                        }
                        if (type_id.equals("IDENTIFY_IMAGE")) {
                            edit.putString(SHARED_PREFERENCE.IDENTIFY_IMAGE,
                                    JObject.getString("status"));
                            edit.putString(SHARED_PREFERENCE.category,JObject.getString("category"));
                        } else if (i == 0) {
                            edit.putString(SHARED_PREFERENCE.IDENTIFY_IMAGE, "0");
                        }


                    }
                    // Committing only here means a row missing any key read above, such as status,
                    // throws before this line, and the loop's writes are not saved by this method.
                    edit.commit();
                    // Success waits 1 second before opening Main; the error paths below wait 3
                    // seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //This method will be executed once the timer is over
                            // Start your app main activity
                            Intent i = new Intent(Splash.this, Main.class);
                            startActivity(i);
                            // Main gets the zoom entry and exit animations; the loader caches are
                            // emptied and the splash is finished so Back does not return to it.
                            overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiskCache();
                            finish();
                        }
                    }, 1000);



                } catch (JSONException e) {
                    e.printStackTrace();


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //This method will be executed once the timer is over
                            // Start your app main activity
                            Intent i = new Intent(Splash.this, Main.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                            imageLoader.clearMemoryCache();
                            imageLoader.clearDiskCache();
                            finish();
                        }
                    }, 3000);

                }
            }

            else{

                // Reached when the request returned "NULL"; no preference is written, and Main
                // opens after 3 seconds with whatever values were stored before.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //This method will be executed once the timer is over
                        // Start your app main activity
                        Intent i = new Intent(Splash.this, Main.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                        imageLoader.clearMemoryCache();
                        imageLoader.clearDiskCache();
                        finish();
                    }
                }, 3000);
            }

        }
    }

}
