/*
 * Lists the interview MCQ categories kept in the local database and lets the user either create a
 * new category or replace the list with the server's. onCreateView loads the stored categories
 * into INTERVIEW_QUESTION_CATEGORY, which the adapter displays, then offers a sync prompt.
 * Confirming the prompt runs SyncDatabase, which posts the saved category id, rewrites the
 * category table from the reply and reloads the shared list. The new-category button posts a
 * non-empty name through CreateNewCategory and shows the server's reply message. Both tasks share
 * pDialog, showing it before the request and dismissing it afterwards, and both use the string
 * "NULL" to mark a failed request.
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
import norrelio.GuessWhat352.adapter.InterviewMcqQuestionCategoryAdapter;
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

public class InterviewMcqCategory extends Fragment {

    Button newCategoryBtn;
    RelativeLayout bg_layout;
    TextView tView;

    ListView interviewMcqQuestionCategoryListView;
    ListView interviewQuestionCategoryListView;
    ListView interviewQuestionListView;
    SharedPreferences file;
    SharedPreferences.Editor edit;
    /**
     * The adapter is built over this list in onCreateView, and SyncDatabase clears and refills
     * this same instance before calling notifyDataSetChanged. Assigning a new list here would
     * leave the adapter pointing at the old one.
     */
    ArrayList<InterviewQuestionCategory> INTERVIEW_QUESTION_CATEGORY;
    ArrayList<InterviewQuestion> INTERVIEW_QUESTION;
    InterviewDatabase interviewDatabase;
    /**
     * A single progress dialog is shared by both tasks. It is built once per view and then shown
     * and dismissed around each request.
     */
    Dialog pDialog;
    Button allCategoryQuestionBtn;
    InterviewMcqQuestionCategoryAdapter interviewMcqQuestionCategoryAdapter;

    public static InterviewMcqCategory newInstance() {
        return new InterviewMcqCategory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interview_category, container, false);

        interviewMcqQuestionCategoryListView = (ListView) rootView.findViewById(R.id.interviewQuestionCategoryListView);
        newCategoryBtn = (Button) rootView.findViewById(R.id.newCategoryBtn);

        newCategoryBtn.setBackgroundResource(R.drawable.new_interview_mcq_question_category_unpressed);

        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();
        // The dialog cannot be cancelled by back or by an outside touch, so it stays up until a
        // task's onPostExecute dismisses it.
        pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);


        tView = (TextView) pDialog.findViewById(R.id.secondProgressDispaly);
        bg_layout = (RelativeLayout) pDialog.findViewById(R.id.bg_layout);

        interviewDatabase = new InterviewDatabase(getActivity());
        INTERVIEW_QUESTION_CATEGORY = new ArrayList<>();
        INTERVIEW_QUESTION_CATEGORY.addAll(interviewDatabase.GET_CATEGORY());
        interviewMcqQuestionCategoryAdapter = new InterviewMcqQuestionCategoryAdapter(getActivity(), INTERVIEW_QUESTION_CATEGORY);
        interviewMcqQuestionCategoryListView.setAdapter(interviewMcqQuestionCategoryAdapter);


        // Setting a listener makes the root view clickable, so taps on its empty areas are
        // consumed here rather than passed to whatever lies behind the fragment.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        newCategoryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(getResources().getString(R.string.new_interview_category_title))
                        .titleColorRes(R.color.dialog_title)
                        .btnStackedGravity(GravityEnum.CENTER)
                        .customView(R.layout.dialog_new_discussion, true)
                        .backgroundColorRes(R.color.dialog_background)
                        .positiveText("Create").positiveColorRes(R.color.dialog_positive_text)
                        .negativeText("Cancel")
                        .negativeColorRes(R.color.dialog_negative_text)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                final EditText newCategoryEdt = (EditText) dialog.getCustomView().findViewById(R.id.textEdt);

                                // An empty name sends nothing. Only emptiness is checked, so a
                                // name made only of spaces is still posted.
                                if (!newCategoryEdt.getText().toString().isEmpty()) {
                                    new CreateNewCategory().execute(new String[]{newCategoryEdt.getText().toString()});
                                }
                            }
                        }).build().show();
            }
        });


        // The sync prompt appears every time the view is created. Only OK starts SyncDatabase;
        // cancelling keeps the list loaded from the local table.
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
                            // The argument is not used as sent, because doInBackground overwrites
                            // params[0] with the category id saved in preferences.
                            new SyncDatabase().execute(new String[]{""});

                        }

                    })
                    .cancelable(true)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }


    /**
     * Posts the new name as the form field "name" and reports the server's answer. It does not
     * touch the database or the displayed list, so a new category appears only after a later sync.
     */
    class CreateNewCategory extends AsyncTask<String, Void, String> {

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
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("name", params[0]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.CREATE_NEW_MCQ_CATEGORY);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // The whole response body is returned whatever the HTTP status, so an error page
                // also reaches onPostExecute and goes through the JSON parse.
                return EntityUtils.toString(response.getEntity());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            // This is reached only when building or executing the request threw.
            return "NULL";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress dialog is dismissed first so that the result dialog is not left
            // underneath it.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();


            if (result.equals("NULL") || result == null) {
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


                // A body that is not JSON, or has no "message" key, is shown as the
                // no-connection dialog.
                try {
                    JSONObject JOBJ = new JSONObject(result.trim());
                    // For example, a body of {"message":"Category created"} shows "Category
                    // created" as the dialog text.
                    final String message = JOBJ.getString("message");
                    try {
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
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse failure reuses the "NULL" branch. Because pDialog is already
                    // dismissed, the second call only shows the no-connection dialog.
                    onPostExecute("NULL");
                }


            }
        }
    }

    /**
     * Downloads the category list for the saved category id and makes it the new contents of both
     * the local table and the on-screen list.
     */
    class SyncDatabase extends AsyncTask<String, Void, String> {

        int myProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                myProgress = 0;
                pDialog.show();
                bg_layout = (RelativeLayout) pDialog.findViewById(R.id.bg_layout);
                bg_layout.setBackgroundColor(Color.parseColor("#ff742f"));
                tView = (TextView) pDialog.findViewById(R.id.secondProgressDispaly);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;

            // This reads the category id stored under SHARED_PREFERENCE.category. When nothing is
            // stored, the default given here is sent as category_id.
            String category_id = file.getString(SHARED_PREFERENCE.category, "");
            params[0] = category_id;

            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("category_id", params[0]));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.INTERVIEW_MCQ_QUESTIONS_CATEGORY);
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
            return "NULL";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The raw body, or the "NULL" marker, is logged before it is checked.
            Log.i("INTERVIEW QUESTION", result);


            // Only the exact marker counts as a failure here. Any other text, including a server
            // error page, goes on to the JSON parse.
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
                    // JSON leaves it as it was. If one item fails to parse, only the items before
                    // it are kept. Either failure shows the no-connection dialog.
                    INTERVIEW_QUESTION_CATEGORY.clear();
                    // The expected reply looks like {"category":[{"id":"3","name":"Java"}]}. Each
                    // array item becomes one row through PUT_CATEGORY, in array order.
                    JSONObject JOBJ = new JSONObject(result.trim());
                    JSONArray categoryArray = JOBJ.getJSONArray("category");
                    interviewDatabase.CLEAR_TABLE();

                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject l = categoryArray.getJSONObject(i);
                        InterviewQuestionCategory category = new InterviewQuestionCategory();
                        category.setId(l.getString("id"));
                        category.setName(l.getString("name"));
                        interviewDatabase.PUT_CATEGORY(category);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch does not return, so after the failure dialog, execution still
                    // continues to the reload below.
                    onPostExecute("NULL");
                }

                // The list is refilled from the table on both paths. After success it holds the
                // new rows; after a failure it holds the old rows if parsing failed before
                // CLEAR_TABLE, or else only the rows written before the failure.
                INTERVIEW_QUESTION_CATEGORY.addAll(interviewDatabase.GET_CATEGORY());

                // The adapter is told to redraw only after the shared list has been refilled.
                interviewMcqQuestionCategoryAdapter.notifyDataSetChanged();
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();

            }
        }
    }
}
