/*
 * Shows the player's conversation list and lets them filter it. When the view is created it starts
 * a background task that posts the stored user id to the chat-list URL, parses the JSON array
 * reply into message models and binds them to the list through a new adapter. Tapping the search
 * label reveals a text field whose edits, and whose search key, filter that adapter; clearing the
 * field animates it out and hides the keyboard. The task shares the fragment's fields: the
 * progress dialog is shown before the request and dismissed after it, and the string "NULL" marks
 * a failed request, which opens an error dialog instead. Filtering does nothing until a successful
 * fetch has created the adapter.
 */
package norrelio.GuessWhat352.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.MessageAdapter;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are assigned in onCreateView and then read by the listeners and the fetch task, so
 * they must not be used before the view exists.
 */
public class Message extends Fragment {

    TextView messageSearchTxt;
    EditText messageSearchEdt;
    ListView messageListView;
    /**
     * Holds the user id that doInBackground sends as player_id, read on the background thread.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;
    /**
     * Built not cancelable, so it stays up until onPostExecute dismisses it.
     */
    QuizProgressDialog pDialog;

    /**
     * Its contents are cleared and refilled on each successful parse, and the same list instance
     * is handed to every new adapter.
     */
    ArrayList<norrelio.GuessWhat352.model.Message> MESSAGE_LIST;
    /**
     * Stays null until the first reply parses, which is why both search listeners check it before
     * filtering.
     */
    MessageAdapter messageAdapter;

    public static Message newInstance() {
        return new Message();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment layout
        final View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        messageSearchTxt = (TextView) rootView.findViewById(R.id.messageSearchTxt);
        messageSearchEdt = (EditText) rootView.findViewById(R.id.messageSearchEdt);
        messageListView = (ListView) rootView.findViewById(R.id.messsgeListView);

        // Must be the same preference file where the signed-in user's USER_ID was saved, or the
        // request goes out with an empty player_id.
        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();
        pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        MESSAGE_LIST = new ArrayList<norrelio.GuessWhat352.model.Message>();

        // An empty listener still makes the root clickable, so taps on blank areas are consumed
        // here instead of reaching views layered beneath this fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        messageSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied field triggers the exit animation; the filter call below still
                // runs afterwards with the empty text.
                if (TextUtils.isEmpty(messageSearchEdt.getText().toString())) {
                    Animation search_exit = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.search_exit);

                    search_exit.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden when the animation starts, so it is gone
                            // while the field slides out.
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // INVISIBLE rather than GONE keeps the field's space in the layout
                            // while it is hidden.
                            messageSearchEdt.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    messageSearchEdt.startAnimation(search_exit);
                }

                // When user changed the Text
                if (messageAdapter != null) {
                    // Runs after every edit, so the list follows each keystroke.
                    messageAdapter.filter(messageSearchEdt
                            .getText().toString());
                }
            }
        });

        messageSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(messageSearchEdt.getText().toString())) {
                        Animation search_exit = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.search_exit);

                        search_exit.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                messageSearchEdt.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        messageSearchEdt.startAnimation(search_exit);
                    }

                    if (messageAdapter != null) {
                        messageAdapter.filter(messageSearchEdt.getText().toString());
                    }
                    // Returning true tells the editor the search action was handled here.
                    return true;
                }
                return false;
            }
        });

        messageSearchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation search_entry = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.search_entry);

                // The field must be visible before the entry animation starts, otherwise the
                // animation would run on a hidden view.
                messageSearchEdt.setVisibility(View.VISIBLE);

                messageSearchEdt.startAnimation(search_entry);

                // Focus comes first because showSoftInput attaches the keyboard to the focused
                // view.
                messageSearchEdt.requestFocus();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageSearchEdt, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // A new fetch starts every time the view is recreated, so returning to this screen reloads
        // the list; doInBackground ignores the "" argument.
        new FetchMessageList().execute("");

        return rootView;
    }

    /**
     * An inner, non-static task, so it reads and writes the fragment's fields directly from both
     * threads.
     */
    class FetchMessageList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If the dialog fails to show, the error is printed and the request still runs.
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            // "NULL" is the failure marker that onPostExecute compares against, so a server body
            // that is exactly NULL is handled as a failed request.
            String finalResult = "NULL";
            HttpURLConnection urlConnection = null;

            try {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // Sends an empty player_id when no user id is stored.
                nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.CHATING_LIST);

                // The body is form-encoded, for example player_id=42.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                // The whole response body is read into one string; the status code is not checked
                // here.
                finalResult = EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, whether network or encoding, collapses to the same marker, which
                // the UI reports as no internet connection.
                finalResult = "NULL";
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return finalResult;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // result is never null here, because doInBackground returns either the body or the
            // marker.
            Log.d("MESSAGE LIST RESPONSE", result);

            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();

            }

            // Failure path: show the error dialog and keep any list already on screen.
            if (result.equals("NULL")) {

                // SHOW DIALOG
                try {
                    // Dialog errors are caught and printed so that a failure to show it does not
                    // crash onPostExecute.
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

                try {

                    // The reply must be a top-level JSON array; anything else throws before
                    // clear(), which leaves the earlier list in place.
                    JSONArray array = new JSONArray(result.trim());
                    MESSAGE_LIST.clear();

                    for (int i = 0; i < array.length(); i++) {
                        // Each element must contain all seven keys; a missing one throws mid-loop
                        // and skips building the adapter.
                        JSONObject c = array.getJSONObject(i);

                        norrelio.GuessWhat352.model.Message e = new norrelio.GuessWhat352.model.Message();
                        e.setDate_time(c.getString("date_time"));
                        e.setFriend_id(c.getString("friend_id"));
                        e.setFriend_name(c.getString("friend_name"));
                        e.setFriend_pic(c.getString("friend_pic").replace("\\", ""));
                        e.setLast_msg(c.getString("last_msg"));
                        e.setPlayer_id(c.getString("player_id"));
                        e.setUnread_count(c.getString("unread_count"));

                        MESSAGE_LIST.add(e);
                    }

                    // A fresh adapter is bound on each success, and from here on the search
                    // listeners can filter.
                    messageAdapter = new MessageAdapter(getActivity(), MESSAGE_LIST);
                    messageListView.setAdapter(messageAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } // Check null result
        } // OnPostExecute Ends
    }

}
