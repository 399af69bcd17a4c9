/*
 * Shows and updates the chat thread for one discussion topic whose id and title come from the
 * arguments bundle. When the view is created, FetchDiscussionMessage loads the topic's whole
 * history and replaces the shared DISCUSSION_MESSAGE list. InsertNewDiscussionMessage posts the
 * typed text and appends the server's copy of the stored message. Receiver appends messages
 * delivered by local broadcast, but only between onResume and onPause. All three paths change the
 * same list the adapter holds, call notifyDataSetChanged, and then post a scroll to the last row.
 */
package norrelio.GuessWhat352.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.TopicDiscussionAdapter;
import norrelio.GuessWhat352.model.DiscussionMessage;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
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

/**
 * Each instance is bound to a single topic: every request and every appended message uses the id
 * read in onCreate.
 */
public class TopicDiscussion extends Fragment {
    /**
     * The same list instance is handed to topicDiscussionAdapter, so mutating it and calling
     * notifyDataSetChanged redraws the ListView. The fetch task replaces its contents, while the
     * send task and the receiver append to it.
     */
    ArrayList<DiscussionMessage> DISCUSSION_MESSAGE;
    EditText topicDiscussionMsgEdt;
    TextView discussionTitleTxt;
    /**
     * The private preferences file whose USER_ID entry identifies the sender of new messages.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;
    LinearLayout sendLayout;
    ProgressWheel topicDiscussionProgressBar;
    ImageButton topicDiscussionSendBtn;
    QuizProgressDialog pDialog;
    ListView topicDiscussionListView;
    Receiver topicDiscussionReceiver;
    TopicDiscussionAdapter topicDiscussionAdapter;
    /**
     * Empty-string defaults, so a missing argument gives an empty id or title rather than null.
     */
    String DISCUSSION_TOPIC_ID = "", DISCUSSION_TOPIC_TITLE = "";

    /**
     * Stores the id and title under the same keys onCreate reads back. A fragment built without
     * this has no arguments bundle, and onCreate would fail when reading from it.
     */
    public static TopicDiscussion newInstance(String discussion_topic_id, String discussion_topic_title) {
        TopicDiscussion contentFragment = new TopicDiscussion();
        Bundle bundle = new Bundle();
        bundle.putString("discussion_topic_id", discussion_topic_id);
        bundle.putString("discussion_topic_title", discussion_topic_title);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // An absent key falls back to "", which is then sent as the topic id in both requests.
        this.DISCUSSION_TOPIC_ID = bundle.getString("discussion_topic_id", "");
        this.DISCUSSION_TOPIC_TITLE = bundle.getString("discussion_topic_title", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_topic_discussion, container, false);
        discussionTitleTxt = (TextView) rootView
                .findViewById(R.id.discussionTitleTxt);
        topicDiscussionProgressBar = (ProgressWheel) rootView
                .findViewById(R.id.topicDiscussionProgressBar);
        topicDiscussionSendBtn = (ImageButton) rootView
                .findViewById(R.id.topicDiscussionSendBtn);
        topicDiscussionListView = (ListView) rootView
                .findViewById(R.id.topicDiscussionListView);
        topicDiscussionMsgEdt = (EditText) rootView
                .findViewById(R.id.topicDiscussionMsgEdt);
        sendLayout = (LinearLayout) rootView
                .findViewById(R.id.sendLayout);
        // Read again on every view creation because it needs the attached activity as its Context.
        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();

        // The dialog can be dismissed neither by back nor by touching outside. It covers only the
        // initial fetch, and onPostExecute dismisses it whatever the outcome.
        pDialog = new QuizProgressDialog(getActivity(),
                R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        DISCUSSION_MESSAGE = new ArrayList<DiscussionMessage>();
        // The adapter is built from the list instance created just above. Replacing
        // DISCUSSION_MESSAGE with a new list later would detach it from the adapter.
        topicDiscussionAdapter = new TopicDiscussionAdapter(getActivity(), DISCUSSION_MESSAGE);
        topicDiscussionListView.setAdapter(topicDiscussionAdapter);

        // Created once per view but registered only in onResume, so no broadcast is handled before
        // the fragment is resumed.
        topicDiscussionReceiver = new Receiver();

        // Setting a click listener makes the root view clickable, so taps on empty areas are
        // consumed here instead of reaching views behind this layout.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        topicDiscussionSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check does not trim, so text made only of spaces, for example " " with
                // length 1, is still sent.
                if (!topicDiscussionMsgEdt.getText().toString().isEmpty())
                    new InsertNewDiscussionMessage().execute(topicDiscussionMsgEdt.getText().toString());
            }
        });

        // The single argument is never read by doInBackground. The history is fetched again each
        // time the view is recreated.
        new FetchDiscussionMessage().execute("");
        discussionTitleTxt.setText(DISCUSSION_TOPIC_TITLE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts with this action are expected to carry a JSON message string under
        // "message_details".
        IntentFilter filter = new IntentFilter("norrelio.GuessWhat101.fragments.TopicDiscussionMessage");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(topicDiscussionReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This balances the registration made in onResume, so each resume/pause cycle registers
        // the receiver exactly once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(topicDiscussionReceiver);
    }

    /**
     * Sends params[0] as the message text for this topic and the stored player. On success it
     * clears the input and appends the message object the server returns.
     */
    class InsertNewDiscussionMessage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Sending stays disabled while the request is in flight, so repeated taps cannot post
            // the same text twice. onPostExecute re-enables it on every outcome.
            sendLayout.setEnabled(false);
            topicDiscussionSendBtn.setEnabled(false);
            topicDiscussionProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            try {
                // Creating HTTP client
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("discussion_topic_id", DISCUSSION_TOPIC_ID));
                nameValuePairs.add(new BasicNameValuePair("msg", params[0]));
                // If no user id has been stored, player_id is sent as an empty string.
                nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(
                        URLS.INSERT_NEW_DISCUSSION_MESSAGE);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);

                // The raw body is returned unparsed, and JSON handling happens on the UI thread in
                // onPostExecute.
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or executing the request collapses to the sentinel
                // "NULL", which onPostExecute reports as a connection problem.
                return "NULL";
            } finally {
                if (linkConnection != null)
                    // Disconnect and release resources
                linkConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("TOPIC CHAT", result);
            sendLayout.setEnabled(true);
            topicDiscussionSendBtn.setEnabled(true);
            topicDiscussionProgressBar.setVisibility(View.GONE);
            // The "NULL" sentinel from doInBackground selects the no-connection dialog. Any other
            // text is parsed as JSON below.
            if (result.equals("NULL") || result == null) {
                // getResources() throws if the fragment is no longer attached when the task ends.
                // The exception is caught and only printed, so no dialog appears.
                try {
                    new MaterialDialog.Builder(getActivity())
                            .title(getResources().getString(
                                    R.string.dialog_title))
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
                    // The reply is expected as an object with "result" and "message". If "result"
                    // is "0", the message is shown in a dialog; if it is "1", the message is read
                    // as an object describing the stored message. Any other value changes nothing,
                    // and a parse error is only printed.
                    JSONObject obj = new JSONObject(result.trim());
                    String response = obj
                            .getString("result");
                    final String message = obj
                            .getString("message");
                    if (response.equals("0")) {
                        try {
                            new MaterialDialog.Builder(getActivity())
                                    .title(getResources().getString(
                                            R.string.dialog_title))
                                    .titleColorRes(
                                            R.color.dialog_title)
                                    .backgroundColorRes(
                                            R.color.dialog_background)
                                    .content(message)
                                    .contentColorRes(
                                            R.color.dialog_content)
                                    .positiveText("OK")
                                    .positiveColorRes(
                                            R.color.dialog_positive_text)
                                    .cancelable(true).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.equals("1")) {
                        // The input is cleared only after the server confirms success, so text
                        // from a failed attempt stays in the box for a retry.
                        topicDiscussionMsgEdt.setText("");
                        try {
                            JSONObject msg = obj.getJSONObject("message");
                            DiscussionMessage discussionMessage = new DiscussionMessage();
                            discussionMessage.setId(msg
                                    .getString("id"));
                            discussionMessage.setDate_time(msg
                                    .getString("date_time"));
                            discussionMessage.setDiscussion_topic_id(msg
                                    .getString("discussion_topic_id"));
                            discussionMessage
                                    .setMsg(msg.getString("msg"));
                            discussionMessage.setPlayer_display_name(msg
                                    .getString("player_display_name"));
                            discussionMessage.setPlayer_id(msg
                                    .getString("player_id"));
                            // All backslashes are removed from the picture path, so an escaped
                            // value such as "a\/b.png" becomes "a/b.png".
                            discussionMessage
                                    .setPlayer_profile_pic(msg
                                            .getString(
                                                    "player_profile_pic")
                                            .replace("\\", ""));

                            // Appended at the end without checking for duplicates. If the same
                            // message also arrives by broadcast, it appears twice.
                            DISCUSSION_MESSAGE.add(discussionMessage);
                            topicDiscussionAdapter.notifyDataSetChanged();

                            // Posted so that setSelection runs after the ListView has taken the
                            // new count. With 5 rows, getCount() - 1 selects index 4, the newest
                            // message.
                            topicDiscussionListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Select the last row so it will scroll into view...
                                    topicDiscussionListView
                                            .setSelection(topicDiscussionAdapter.getCount() - 1);
                                }
                            });
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads every message of the current topic and replaces the list contents with them.
     */
    class FetchDiscussionMessage extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Showing the dialog can throw if the activity is no longer in a state to display
                // it. The fetch continues either way.
                pDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            try {
                // Creating HTTP client
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("discussion_topic_id", DISCUSSION_TOPIC_ID));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(
                        URLS.FETCH_DISCUSSION_MESSAGES);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null)
                    // Disconnect and release resources
                linkConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the result is examined, so it never stays up after a
            // failure.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // Unlike the send task, this path compares only against the "NULL" sentinel.
            if (result.equals("NULL")) {
                try {
                    new MaterialDialog.Builder(getActivity())
                            .title(getResources().getString(
                                    R.string.dialog_title))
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
                    // The reply is expected as a top-level JSON array whose elements carry the
                    // same seven fields as the send reply and the broadcast payload.
                    JSONArray array = new JSONArray(result.trim());

                    // The list is cleared only after the array parses. A reply that is not an
                    // array keeps the old list, but a bad element partway through leaves only the
                    // elements before it.
                    DISCUSSION_MESSAGE.clear();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject c = array.getJSONObject(i);
                        DiscussionMessage discussionMessage = new DiscussionMessage();
                        discussionMessage.setId(c.getString("id"));
                        discussionMessage.setDate_time(c.getString("date_time"));
                        discussionMessage.setDiscussion_topic_id(c.getString("discussion_topic_id"));
                        discussionMessage.setMsg(c.getString("msg"));
                        discussionMessage.setPlayer_display_name(c.getString("player_display_name"));
                        discussionMessage.setPlayer_id(c.getString("player_id"));
                        // The same backslash removal as the other two paths, so picture paths look
                        // alike whichever route delivered the message.
                        discussionMessage.setPlayer_profile_pic(c.getString("player_profile_pic").replace("\\", ""));

                        DISCUSSION_MESSAGE.add(discussionMessage);
                    }

                    topicDiscussionAdapter.notifyDataSetChanged();
                    topicDiscussionListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Select the last row so it will scroll into view...
                            topicDiscussionListView.setSelection(topicDiscussionAdapter.getCount() - 1);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Refreshes the view so that a list cleared and partly refilled before the
                    // error is shown as it now stands.
                    topicDiscussionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Turns each pushed message into a DiscussionMessage and appends it, using the same field
     * names and backslash removal as the send reply. It runs on the main thread, so it can change
     * the adapter's list directly.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The payload must be a JSON object string. If it is malformed or a field is
                // missing, JSONException is caught and nothing is appended.
                JSONObject msg = new JSONObject(intent.getExtras().getString(
                        "message_details"));
                DiscussionMessage discussionMessage = new DiscussionMessage();
                discussionMessage.setId(msg
                        .getString("id"));
                discussionMessage.setDate_time(msg
                        .getString("date_time"));
                discussionMessage.setDiscussion_topic_id(msg
                        .getString("discussion_topic_id"));
                discussionMessage
                        .setMsg(msg.getString("msg"));
                discussionMessage.setPlayer_display_name(msg
                        .getString("player_display_name"));
                discussionMessage.setPlayer_id(msg
                        .getString("player_id"));
                discussionMessage
                        .setPlayer_profile_pic(msg
                                .getString(
                                        "player_profile_pic")
                                .replace("\\", ""));

                // Appended in arrival order, whatever its date_time value, so the list order
                // follows when messages were delivered.
                DISCUSSION_MESSAGE.add(discussionMessage);
                topicDiscussionAdapter.notifyDataSetChanged();

                // As in the other paths, the scroll is posted so it uses the count after
                // notifyDataSetChanged has been applied.
                topicDiscussionListView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Select the last row so it will scroll into view...
                        topicDiscussionListView
                                .setSelection(topicDiscussionAdapter.getCount() - 1);
                    }
                });
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
