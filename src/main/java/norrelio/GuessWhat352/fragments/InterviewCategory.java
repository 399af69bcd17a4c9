/*
 * A fragment that lists interview question categories read from a local InterviewDatabase and can
 * push to and pull from a server. The New Category button opens a dialog, and a non-empty name is
 * posted by CreateNewCategory. A prompt shown on every view creation lets SyncDatabase fetch
 * categories, rewrite the database and refresh the list. onCreateView must run first, because both
 * tasks use the progress dialog, list, adapter, database and preferences it sets up. Each task
 * does its HTTP work in doInBackground and touches the UI only in onPreExecute and onPostExecute.
 */
package norrelio.GuessWhat352.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.InterviewQuestionCategoryAdapter;
import norrelio.GuessWhat352.database.InterviewDatabase;
import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.model.InterviewQuestionCategory;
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

public class InterviewCategory extends Fragment {

    /**
     * Takes no arguments and puts nothing in a Bundle, so the new fragment carries no state of its
     * own.
     */
    public static InterviewCategory newInstance() {
        return new InterviewCategory();
    }

    ListView interviewQuestionCategoryListView;
    Button newCategoryBtn;

    /**
     * Read by SyncDatabase for the stored category id; the editor is created here but nothing in
     * this class writes through it.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;

    Button allCategoryQuestionBtn;

    /**
     * One progress dialog shared by both tasks: each shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    Dialog pDialog;
    TextView tView;
    RelativeLayout bg_layout;

    InterviewDatabase interviewDatabase;
    InterviewQuestionCategoryAdapter interviewQuestionCategoryAdapter;
    /**
     * The backing list for the category ListView, rebuilt from the database after a sync.
     */
    ArrayList<InterviewQuestionCategory> INTERVIEW_QUESTION_CATEGORY;

    ListView interviewMcqQuestionCategoryListView;

    ArrayList<InterviewQuestion> INTERVIEW_QUESTION;

    public InterviewCategory() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_interview_category, container, false);

        interviewQuestionCategoryListView = (ListView) rootView.findViewById(R.id.interviewQuestionCategoryListView);

        newCategoryBtn = (Button) rootView.findViewById(R.id.newCategoryBtn);

        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);//Create a file  in Mobile Memory and then open the file
        edit = file.edit();

        // Made non-cancelable so the user cannot close it while a request is running; only the
        // tasks' onPostExecute dismisses it.
        pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        tView = (TextView) pDialog.findViewById(R.id.secondProgressDispaly);
        bg_layout = (RelativeLayout) pDialog.findViewById(R.id.bg_layout);

        interviewDatabase = new InterviewDatabase(getActivity());

        INTERVIEW_QUESTION_CATEGORY = new ArrayList<InterviewQuestionCategory>();

        // Fills the list with what the database already holds, so categories appear at once,
        // before any sync.
        INTERVIEW_QUESTION_CATEGORY.addAll(interviewDatabase.GET_CATEGORY());

        // SyncDatabase later clears and refills INTERVIEW_QUESTION_CATEGORY and then calls
        // notifyDataSetChanged on this adapter.
        interviewQuestionCategoryAdapter = new InterviewQuestionCategoryAdapter(getActivity(), INTERVIEW_QUESTION_CATEGORY);

        interviewQuestionCategoryListView.setAdapter(interviewQuestionCategoryAdapter);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Opens a dialog with a text field; only the Create button leads to a network call.
        newCategoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getResources().getString(R.string.new_interview_category_title))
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
                                EditText newCategoryEdt = ((EditText) dialog.getCustomView().findViewById(R.id.textEdt));
                                // Only an empty string is skipped: a name of just spaces, such as
                                // "  ", is not empty and is sent to the server as it is.
                                if (!newCategoryEdt.getText().toString().isEmpty())
                                    new CreateNewCategory().execute(new String[]{newCategoryEdt.getText().toString()});
                            }
                        })
                        .build().show();

            }
        });

        // This sync prompt appears every time the view is created. Only OK starts SyncDatabase,
        // and Cancel or tapping outside does nothing. The try keeps a failure to build or show the
        // dialog from stopping the view being returned.
        try {
            new MaterialDialog.Builder(getActivity())
                    .dividerColorRes(R.color.red)
                    .iconRes(R.drawable.logo_small)
                    .title(getResources().getString(R.string.dialog_title))
                    .titleColorRes(R.color.dialog_title)
                    .backgroundColorRes(R.color.dialog_background)
                    .content(R.string.sync_interview_databse)
                    .contentColorRes(R.color.dialog_content)
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText("OK")
                    .positiveColorRes(R.color.dialog_positive_text)
                    .negativeText("CANCEL")
                    .negativeColorRes(R.color.dialog_negative_text)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The empty-string argument is only a placeholder, because
                            // doInBackground overwrites input[0] with the stored category id.
                            new SyncDatabase().execute(new String[]{""});
                        }
                    }).cancelable(true).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * An inner class, so it reads the fragment's pDialog and getActivity() directly. It takes the
     * category name as input[0] and returns the raw server reply or "NULL".
     */
    class CreateNewCategory extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Any exception from showing the dialog is printed, and the task still goes on to
                // doInBackground.
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... input) {

            HttpURLConnection linkConnection = null;

            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The name is sent as a URL-encoded form field named "name".
                nameValuePairs.add(new BasicNameValuePair("name", input[0]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.CREATE_NEW_CATEGORY);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // The status code is not checked, so any reply body reaches onPostExecute, and
                // JSON parsing there decides whether it counts as success.
                return EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
                // "NULL" is the marker onPostExecute tests for. Any exception here, such as a
                // timeout or an unknown host, becomes the no-connection dialog.
                return "NULL";
            } finally {
                try {
                    if (linkConnection != null) {
                        linkConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The dialog is dismissed first so it never stays up behind a result dialog. A reply such
         * as {"message":"Category created"} shows that text; "NULL" shows the no-connection
         * message.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // A non-JSON body or one without "message" raises JSONException below and is shown
            // as the no-connection dialog.
            if (result == null || result.equals("NULL")) {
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
                try {
                    // trim removes surrounding whitespace that would otherwise stop the JSON from
                    // parsing.
                    final JSONObject categoryLog = new JSONObject(result.trim());
                    String info = categoryLog.getString("message");
                    try {
                        new MaterialDialog.Builder(getActivity())
                                .title(getResources().getString(R.string.dialog_title))
                                .titleColorRes(R.color.dialog_title)
                                .backgroundColorRes(R.color.dialog_background)
                                .content(info)
                                .contentColorRes(R.color.dialog_content)
                                .positiveText("OK")
                                .positiveColorRes(R.color.dialog_positive_text)
                                .cancelable(true)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Re-enters this method with "NULL" to reuse the no-connection branch. pDialog
                    // is already dismissed, so the isShowing check is false the second time.
                    onPostExecute("NULL");
                }
            }
        }
    }

    /**
     * Downloads the category list for the id saved in preferences. It replaces the database table
     * with it and reloads the ListView from the database.
     */
    class SyncDatabase extends AsyncTask<String, Void, String> {

        int myProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                myProgress = 0;
                pDialog.show();
                // Looks up the dialog's views again after show(), so both references point into
                // the dialog currently on screen.
                bg_layout = (RelativeLayout) pDialog.findViewById(R.id.bg_layout);
                bg_layout.setBackgroundColor(Color.parseColor("#22c3f1"));
                tView = (TextView) pDialog.findViewById(R.id.secondProgressDispaly);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... input) {

            HttpURLConnection linkConnection = null;

            // If no category id has been saved, the default "" is posted as the category_id.
            String category_id = file.getString(SHARED_PREFERENCE.category, "");
            // Replaces whatever argument execute received; the value posted is always the one from
            // preferences.
            input[0] = category_id;

            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("category_id", input[0]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.INTERVIEW_QUESTIONS_CATEGORY);

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                try {
                    if (linkConnection != null) {
                        linkConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // doInBackground always returns a non-null string here, the body or "NULL", so logging
            // it is safe.
            Log.i("INTERVIEW QUESTION", result);

            // On failure the dialog is dismissed before the message is shown, the same as in
            // CreateNewCategory.
            if (result.equals("NULL")) {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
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
                try {
                    // The table is cleared only once the reply holds a "category" array, so bad
                    // JSON leaves it as it was; an item failing midway keeps the rows written
                    // before it. Either failure shows the no-connection dialog.
                    INTERVIEW_QUESTION_CATEGORY.clear();
                    JSONObject jObject = new JSONObject(result.trim());
                    // A missing or non-array "category" key throws here, before the table is
                    // touched.
                    JSONArray quizArray = jObject.getJSONArray("category");
                    // The existing rows are wiped before any new row is written, so a sync
                    // replaces data rather than merging with it.
                    interviewDatabase.CLEAR_TABLE();
                    for (int i = 0; i < quizArray.length(); i++) {
                        JSONObject l = quizArray.getJSONObject(i);
                        InterviewQuestionCategory category = new InterviewQuestionCategory();
                        category.setId(l.getString("id"));
                        category.setName(l.getString("name"));
                        // Rows are written one at a time. If item 3 of 5 lacks "name", items 1 and
                        // 2 stay in the table and items 3 to 5 are dropped.
                        interviewDatabase.PUT_CATEGORY(category);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shows the no-connection dialog, which dismisses pDialog. The method then
                    // carries on below, so the list is still reloaded from whatever the database
                    // now holds.
                    onPostExecute("NULL");
                }
                // The ListView is filled from the database rather than from the parsed JSON, so it
                // always matches what was actually stored, including after a partial failure.
                INTERVIEW_QUESTION_CATEGORY.addAll(interviewDatabase.GET_CATEGORY());
                // Needed because the list was changed in place; without it the ListView would keep
                // showing the old rows.
                interviewQuestionCategoryAdapter.notifyDataSetChanged();
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }
        }
    }
}
