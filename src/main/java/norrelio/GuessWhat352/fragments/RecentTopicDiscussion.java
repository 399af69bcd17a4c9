/*
 * Shows the discussions posted under one topic and lets the player start a new one. newInstance
 * packs the topic id, name and icon URL into the fragment arguments, onCreate reads them back, and
 * onCreateView wires the views, starts FetchRecentDiscussion and shows the icon and name. Both
 * AsyncTask subclasses POST form fields to a server URL off the main thread and return either the
 * response body or the "NULL" sentinel. Their onPostExecute runs on the main thread and either
 * shows a dialog or acts on the JSON. They share the progress dialog and TOPIC_ID;
 * FetchRecentDiscussion refills the list the adapter reads, while CreateNewDiscussionTopic opens
 * the created discussion through the host Quiz activity.
 */
package norrelio.GuessWhat352.fragments;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.adapter.RecentTopicDiscussionAdapter;
import norrelio.GuessWhat352.model.RecentDiscussion;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.TAG;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.ProgressWheel;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This fragment will display the recent discussion under a topic.
 * We will also have an option to add a new discussion under a topic.
 */
public class RecentTopicDiscussion extends Fragment {

    /*
     * Recent discussion array list.
     */
    ArrayList<RecentDiscussion> RECENT_TOPIC_DISCUSSION;

    /*
     * Shared preference variables.
     */
    SharedPreferences.Editor edit;
    /**
     * Read in CreateNewDiscussionTopic for the player id; it is only assigned in onCreateView, so
     * the tasks must not start before the view exists.
     */
    SharedPreferences file;

    /*
     * Topic id, name and icon passed in through newInstance().
     */
    String TOPIC_ID = "";
    /**
     * These keep their empty defaults until onCreate copies the arguments, so reading them earlier
     * yields "".
     */
    String TOPIC_NAME = "";
    /**
     * Passed unchanged to the image loader as the icon URI.
     */
    String TOPIC_ICON = "";

    /*
     * Quiz progress dialog.
     */
    QuizProgressDialog pDialog;
    /*
     * This application layout components.
     */
    ImageView topicIconImageView;
    /**
     * View references are assigned only in onCreateView and are used by the tasks' onPostExecute
     * after the response arrives.
     */
    TextView topicNameTxt;
    ImageLoader imageLoader;
    Button newDiscussionBtn;
    ProgressWheel recentDiscussionProgressBar;
    /**
     * Built over the same RECENT_TOPIC_DISCUSSION instance, so the list is edited in place and
     * notifyDataSetChanged is called afterwards rather than handing over a new list.
     */
    RecentTopicDiscussionAdapter recentDiscussionAdapter;
    ListView recentTopicDiscussionListView;
    /*
     * Creates the fragment with the topic data passed as arguments.
     */
    public static RecentTopicDiscussion newInstance(String topic_id,String topic_name,String topic_icon) {

        /*
         * Creating new Content fragment.
         */
        RecentTopicDiscussion contentFragment = new RecentTopicDiscussion();

        /*
         * Sending the data to the bundle.
         */
        Bundle bundle = new Bundle();
        // The keys must match the ones onCreate reads; a mismatch silently yields the "" default
        // there.
        bundle.putString("topic_id",topic_id);
        bundle.putString("topic_name", topic_name);
        bundle.putString("topic_icon",topic_icon);

        /*
         * Attaching the bundle and returning the content fragment.
         */
        contentFragment.setArguments(bundle);
        // Arguments survive fragment re-creation by the system, which is why the data travels in
        // the bundle and not in fields set here.
        return contentFragment;

    }

    /**
     * getArguments returns null for an instance not made by newInstance, so the first getString
     * would throw; creating the fragment through newInstance is a precondition.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Retrieving the bundle data here.
         */
        Bundle bundle = this.getArguments();
        // A missing key falls back to "", so a null topic id from the caller is posted as an empty
        // string.
        TOPIC_ID = bundle.getString("topic_id","");
        TOPIC_NAME = bundle.getString("topic_name","");
        TOPIC_ICON = bundle.getString("topic_icon","");
    }

    /**
     * Each call rebuilds the list and adapter and starts a new fetch, so returning to this
     * fragment reloads the discussions from the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recent_topic_discussion, container, false);

        /*
    	 * This application layout components.
    	 */
        topicIconImageView = (ImageView) rootView.findViewById(R.id.topicIconImageView);
        topicNameTxt = (TextView) rootView.findViewById(R.id.topicNameTxt);
        recentDiscussionProgressBar = (ProgressWheel) rootView.findViewById(R.id.recentDiscussionProgressBar);
        newDiscussionBtn = (Button) rootView.findViewById(R.id.newDiscussionBtn);
        recentTopicDiscussionListView = (ListView) rootView.findViewById(R.id.recentTopicDiscussionListView);

	/*
         * Shared preference.
	     */
        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, getActivity().MODE_PRIVATE);
        // The preferences supply the player id that CreateNewDiscussionTopic posts; when no id is
        // stored, an empty string is sent.
        edit = file.edit();

		/*
         * Initialize ImageLoader
		 */
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The display defaults above cache images on disk, scale each one to exactly fill its view
        // and decode as RGB_565, two bytes per pixel with no alpha, so a 100x100 icon takes 20,000
        // bytes instead of 40,000 in ARGB_8888.
        ImageLoaderConfiguration.Builder builder;
        builder = new ImageLoaderConfiguration.Builder(getActivity())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();

        // getInstance returns the library's process-wide loader, so clearing its memory and disk
        // caches here also empties them for every other screen that uses it, and the topic icon is
        // downloaded again each time this view is built.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();


        /*
         * Initializing Quiz progress dialog.
         */
        pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
        // With both cancel paths off, the dialog stays up until a task's onPostExecute dismisses
        // it, which blocks input for the length of the request.
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        /*
         * Recent discussion array list and its adapter.
         */
        RECENT_TOPIC_DISCUSSION = new ArrayList<RecentDiscussion>();
        // The list starts empty, so the list view shows no rows until FetchRecentDiscussion adds
        // entries and notifies the adapter.
        recentDiscussionAdapter = new RecentTopicDiscussionAdapter(getActivity(), RECENT_TOPIC_DISCUSSION);
        /*
         * Setting the adapter in the listview.
         */
        recentTopicDiscussionListView.setAdapter(recentDiscussionAdapter);

        /*
         * Consumes clicks on the root view so they do not reach views underneath.
         */
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
      /*
       * When clicking on the new discussion we will display a dailog to enter new discussion name.
       */
        newDiscussionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
                 * This is a new discussion dialog.
                 */
                MaterialDialog newDiscussionDialog = new MaterialDialog.Builder(getActivity())
                        .title(getResources().getString(R.string.new_discussion_title))
                        .titleColorRes(R.color.dialog_title)
                        .btnStackedGravity(GravityEnum.CENTER)
                        .customView(R.layout.dialog_new_discussion, true)
                        .backgroundColorRes(R.color.dialog_background)
                        .positiveText("Create")
                        .positiveColorRes(R.color.dialog_positive_text)
                        .negativeText("Cancel")
                        .negativeColorRes(R.color.dialog_negative_text)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                /*
                                 * Getting the new discussion topic name.
                                 */
                                EditText newDiscussionEdt = (EditText) dialog.getCustomView().findViewById(R.id.textEdt);
                                // Only an empty field is skipped; the text is not trimmed, so a
                                // title of just spaces is still sent to the server.
                                if(!newDiscussionEdt.getText().toString().isEmpty()){
                                    /*
                                     * We will call this task to create a new discussion topic.
                                     */
                                    new CreateNewDiscussionTopic().execute(newDiscussionEdt.getText().toString());
                                }
                            }
                        })
                        .build();
                // The dialog is rebuilt on each tap, so the text field always starts blank.
                newDiscussionDialog.show();
            }
        });
        /*
         * Fetching all the recent discussions under this topic.
         */
        new FetchRecentDiscussion().execute("");
        /*
         * Displaying the topic icon and name.
         */
        imageLoader.displayImage(TOPIC_ICON, topicIconImageView);
        // toUpperCase uses the device's default locale, so casing rules can differ between
        // languages.
        topicNameTxt.setText(TOPIC_NAME.toUpperCase());

        // The fetch started above is still running when the view is returned; its onPostExecute
        // fills the list later.
        return  rootView;
    }

    /*********************************************************************************************
     *********************************************************************************************
     *                                   Create new discussion topic.
     /*********************************************************************************************
     ********************************************************************************************/
    class CreateNewDiscussionTopic extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
         * doInBackground returns, to name the discussion that gets opened.
         */
        String title = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /*
             * Show the progress dialog.
             */
            try {
                pDialog.show();
            } catch (Exception e) {
            	/*
            	 * Catching the exception.
            	 */
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // "NULL" is the failure sentinel: it stays in place when any step below throws, for
            // example with no network, and onPostExecute treats it as a connection problem.
            String result = "NULL";
            HttpURLConnection linkConnection = null;
            try {
                
                // Only the first argument is used; execute is called with exactly one title.
                title = params[0];

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("topic_id", TOPIC_ID));
                nameValuePairs.add(new BasicNameValuePair("title", params[0]));
                // The server receives three form fields: topic, title and player.
                nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID,"")));

                /*
                 * Sending the parameters.
                 */
                HttpClient httpclient = new DefaultHttpClient();
                // A new client is built per request and nothing is reused between calls.
                HttpPost httppost = new HttpPost(URLS.CREATE_NEW_DISCUSSION_TOPIC);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);

                /*
                 * Getting the response.
                 */
                result = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            // Either the raw response body or the sentinel; it is never parsed here.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // pDialog is shared with FetchRecentDiscussion, so whichever task finishes first
            // dismisses it for both.
            super.onPostExecute(result);
            /*
             * Hide the progress dialog.
             */
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

			/*
             * Process the response.
			 */
            if (result.equals("NULL") || result==null) {
                try {
                    new MaterialDialog.Builder(getActivity())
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
                /*
                 * Parsing the JSON response.
                 */
                try {
                    // Trimming drops whitespace around the body, which the JSONObject parser would
                    // otherwise reject as trailing text.
                    JSONObject obj = new JSONObject(result.trim());
                    String response = obj.getString("result");
                    String message = obj.getString("message");
                    // A result of "0" carries an error text in message, and "1" carries the new
                    // discussion id; any other value is ignored without feedback.
                    if (response.equals("0")) {
                        try {
                            /*
                             * Displaying the message.
                             */
                            new MaterialDialog.Builder(getActivity())
                                    .title(getResources().getString(R.string.dialog_title))
                                    .titleColorRes(R.color.dialog_title)
                                    .backgroundColorRes(R.color.dialog_background)
                                    .content(message)
                                    .contentColorRes(R.color.dialog_content)
                                    .positiveText("OK")
                                    .positiveColorRes(R.color.dialog_positive_text)
                                    .cancelable(true)
                                    .show();

                        } catch (Exception e) {
                			/*
                			 * Catching the exception.
                			 */
                            e.printStackTrace();
                        }
                    } else if (response.equals("1")) {
                        // Example: {"result":"1","message":"42"} opens discussion 42 with the
                        // typed title; a message of "0" or "abc" opens nothing, since parseInt
                        // throws on "abc" and the catch only logs it.
                        try {
                            /*
                             * Opening this discussion.
                             */
                            if(!TextUtils.isEmpty(message) && Integer.parseInt(message)>0){
                                ((Quiz) getActivity()).addFragment(TopicDiscussion.newInstance(message,title), TAG.DISCUSSION_CHAT, true, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    /*
                     * Catching the exception.
                     */
                    e.printStackTrace();
                }
            }
        }
    }


    /*********************************************************************************************
     *********************************************************************************************
     *                                   Fetch recent discussion under a topic.
     /*********************************************************************************************
     ********************************************************************************************/
    class FetchRecentDiscussion extends AsyncTask<String, Void, String> {

        /**
         * Runs on the main thread before the request, so the dialog is already showing when the
         * network call starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /*
             * Show the progress dialog.
             */
            try {
                pDialog.show();
            } catch (Exception e) {
            	/*
            	 * Catching the exception.
            	 */
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Same sentinel scheme as CreateNewDiscussionTopic; the "" passed to execute is never
            // read.
            String result = "NULL";
            HttpURLConnection linkConnection = null;
            try {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Only the topic id is sent, so the server alone decides which and how many
                // discussions come back.
                nameValuePairs.add(new BasicNameValuePair("topic_id", TOPIC_ID));

                /*
                 * Sending the parameters.
                 */
                HttpClient httpclient = new DefaultHttpClient();
                // A fresh client per fetch, so each call to onCreateView opens a new connection.
                HttpPost httppost = new HttpPost(URLS.FETCH_RECENT_DISCUSSION);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);

                /*
                 * Getting the response.
                 */
                result = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            // Returns the unparsed body or "NULL" to onPostExecute on the main thread.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so editing RECENT_TOPIC_DISCUSSION and notifying the
            // adapter here cannot race the list view.
            super.onPostExecute(result);
            /*
             * Hide the progress dialog.
             */
            if (pDialog != null && pDialog.isShowing()) {
                // Dismissed before any result dialog, so only one dialog is ever on screen.
                pDialog.dismiss();
            }

			/*
             * Process the response.
			 */
            if (result.equals("NULL")) {
                try {
                    new MaterialDialog.Builder(getActivity())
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
                /*
                 * Parsing the JSON response.
                 */
                try {
                    // The body must be a JSON array; an object or plain text throws and goes to
                    // the catch with the list untouched.
                    JSONArray array = new JSONArray(result.trim());
                    // A non-empty array replaces all rows, while an empty one leaves the old rows
                    // showing and only displays a message.
                    if (array.length() > 0) {
                        /*
                         * Clearing the existing array list.
                         */
                        RECENT_TOPIC_DISCUSSION.clear();
						/*
						 * Building a discussion item from each entry.
						 */
                        for (int i = 0; i < array.length(); i++) {
                            // Every key below is required. getString throws JSONException on a
                            // missing key, which leaves the loop before notifyDataSetChanged. The
                            // entries added up to that point stay in the list, and the catch
                            // tells the adapter of them.
                            JSONObject c = array.getJSONObject(i);
                            RecentDiscussion topicDiscussion = new RecentDiscussion();
                            topicDiscussion.setDate_time(c.getString("date_time"));
                            topicDiscussion.setDiscussion_topic_id(c.getString("discussion_topic_id"));
                            topicDiscussion.setDiscussion_topic_title(c.getString("discussion_topic_title"));
                            topicDiscussion.setMsg(c.getString("msg"));
                            topicDiscussion.setPlayer_display_name(c.getString("player_display_name"));
                            topicDiscussion.setPlayer_id(c.getString("player_id"));
                            // Every backslash character is removed from the picture URL string,
                            // for example "a\b.png" becomes "ab.png".
                            topicDiscussion.setPlayer_profile_pic(c.getString("player_profile_pic").replace("\\",""));
                            // Each entry is added in array order, so the rows keep the server's
                            // ordering.
                            topicDiscussion.setTopic_id(c.getString("topic_id"));
                            /*
                             * Added to array list.
                             */
                            RECENT_TOPIC_DISCUSSION.add(topicDiscussion);
                        }
                        /*
                         * Notify the adapter.
                         */
                        recentDiscussionAdapter.notifyDataSetChanged();
                    } else {
                        /*
                         * Displaying message.
                         */
                        try {
                            // Shown only for an empty array; on a later refresh the previously
                            // listed rows remain on screen under this message.
                            new MaterialDialog.Builder(getActivity())
                                    .title(getResources().getString(R.string.dialog_title))
                                    .titleColorRes(R.color.dialog_title)
                                    .backgroundColorRes(R.color.dialog_background)
                                    .content(R.string.no_recent_discussion)
                                    .contentColorRes(R.color.dialog_content)
                                    .positiveText("OK")
                                    .positiveColorRes(R.color.dialog_positive_text)
                                    .cancelable(true)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    /*
                     * Catching the exception.
                     */
                    e.printStackTrace();
                    // This also runs when the body is not an array at all; then nothing was
                    // cleared and the call only redraws the rows already there.
                    recentDiscussionAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
