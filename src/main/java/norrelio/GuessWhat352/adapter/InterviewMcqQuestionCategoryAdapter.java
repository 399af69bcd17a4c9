/*
 * Lists interview question categories; tapping a row downloads that category's questions, stores
 * them in the local InterviewDatabase and opens the question list. The tap starts a
 * Questionspercategory task, which shows the shared progress dialog and POSTs the category id as a
 * form field. Back on the UI thread, the task either shows a no-connection dialog, or replaces the
 * table's contents with the parsed questions and pushes an InterviewMcqQuestionListing fragment.
 * All tasks share one progress dialog and the bg_layout and tView fields. The activity must be an
 * InterviewMcq for the final fragment step.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.InterviewMcq;
import norrelio.GuessWhat352.database.InterviewDatabase;
import norrelio.GuessWhat352.fragments.InterviewMcqQuestionListing;
import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.model.InterviewQuestionCategory;
import norrelio.GuessWhat352.utils.TAG;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.QuizProgressDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InterviewMcqQuestionCategoryAdapter extends BaseAdapter {
    SharedPreferences.Editor edit;
    SharedPreferences file;
    private Activity activity;
    ArrayList<InterviewQuestionCategory> INTERVIEW_QUESTION_CATEGORY;
    private LayoutInflater inflater = null;
    InterviewDatabase interviewDatabase;
    /**
     * Built once per adapter and reused by every task. It cannot be closed by back or by an
     * outside tap, so only the task's onPostExecute dismisses it.
     */
    Dialog pDialog;

    public InterviewMcqQuestionCategoryAdapter(Activity inputActivity, ArrayList<InterviewQuestionCategory> INTERVIEW_QUESTION_CATEGORY) {
        activity = inputActivity;
        this.INTERVIEW_QUESTION_CATEGORY = INTERVIEW_QUESTION_CATEGORY;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        interviewDatabase = new InterviewDatabase(inputActivity);
        pDialog = new QuizProgressDialog(activity, R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getCount() {
        return INTERVIEW_QUESTION_CATEGORY.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position; the category itself is read from INTERVIEW_QUESTION_CATEGORY.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call with convertView ignored, and each row plays the
        // hyperspace animation.
        View vi = inflater.inflate(R.layout.listview_interview_category, null);

        TextView categoryNameTextView = (TextView) vi.findViewById(R.id.categoryNameTextView);

        categoryNameTextView.setText(INTERVIEW_QUESTION_CATEGORY.get(position).getName());

        Animation hyperspace = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
        vi.startAnimation(hyperspace);

        vi.setOnClickListener(new View.OnClickListener() {
            // Copies the row index into the listener so the click looks up the category shown in
            // this row.
            int pos = position;

            @Override
            public void onClick(View v) {
                String id = INTERVIEW_QUESTION_CATEGORY.get(pos).getId();
                // Each tap starts a new task; the non-cancelable dialog shown in onPreExecute
                // covers the list once it appears.
                new Questionspercategory().execute(id);
            }
        });

        return vi;
    }

    RelativeLayout bg_layout;
    TextView tView;

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * cat_id is set in the background step and read in onPostExecute to name the category to open.
     */
    public class Questionspercategory extends AsyncTask<String, Void, String> {
        String cat_id;
        int myProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                myProgress = 0;
                pDialog.show();
                // The colour and status text are set on every run because the dialog is shared
                // between tasks; a missing view throws here and is only printed.
                bg_layout = (RelativeLayout) pDialog.findViewById(R.id.bg_layout);
                bg_layout.setBackgroundColor(Color.parseColor("#ff742f"));
                tView = (TextView) pDialog.findViewById(R.id.secondProgressDispaly);
                tView.setText("Syncing...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The single argument is the category id passed from the click listener.
            cat_id = params[0];
            HttpURLConnection linkConnection = null;
            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("category_id", cat_id));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.INTERVIEW_MCQ_QUESTIONS);
                // The id is sent as a URL-encoded form body under the key category_id.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // Only status 200 counts as success; the body is returned unparsed for
                // onPostExecute to handle.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) return "NULL";
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            // "NULL" is the sentinel onPostExecute checks to show the no-connection dialog; any
            // exception in the request or an error status yields it.
            return "NULL";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.i("INTERVIEW QUESTION", result);
            // Through the recursive call below, this branch also handles responses that could not
            // be parsed.
            if (result.equals("NULL")) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    // The alert closes with OK or by cancelling; no fragment is added, so the user
                    // stays on the category list.
                    new MaterialDialog.Builder(activity)
                            .title(activity.getResources().getString(R.string.dialog_title))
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
                    // The table is emptied before parsing, so a malformed response leaves it empty
                    // rather than holding the previous category; it is then reported as a failure.
                    interviewDatabase.CLEAR_TABLE();
                    JSONObject jb = new JSONObject(result.trim());
                    // The expected shape is an object whose "questions" array holds objects with
                    // string fields id, category_id, name, email, question, answer_1 to answer_5,
                    // correct_answer and refrence. A missing key throws and sends the response to
                    // the failure path. For {"questions":[]} the table is cleared, nothing is
                    // stored and the listing still opens.
                    JSONArray questionArray = jb.getJSONArray("questions");
                    for (int i = 0; i < questionArray.length(); i++) {
                        JSONObject l = questionArray.getJSONObject(i);
                        InterviewQuestion question = new InterviewQuestion();
                        question.setId(l.getString("id"));
                        question.setCategory_id(l.getString("category_id"));
                        question.setName(l.getString("name"));
                        question.setEmail(l.getString("email"));
                        question.setQuestion(l.getString("question"));
                        question.setAnswer_1(l.getString("answer_1"));
                        question.setAnswer_2(l.getString("answer_2"));
                        question.setAnswer_3(l.getString("answer_3"));
                        question.setAnswer_4(l.getString("answer_4"));
                        question.setAnswer_5(l.getString("answer_5"));
                        question.setCorrect_answer(l.getString("correct_answer"));
                        question.setRefrence(l.getString("refrence"));
                        // Each question is written as soon as it is parsed, so a failure at item i
                        // leaves items 0 to i-1 in the table.
                        interviewDatabase.PUT_QUESTION(question);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Re-entering with "NULL" reuses the failure path, which dismisses the
                    // progress dialog and shows the no-connection dialog. The return then skips
                    // opening the listing.
                    onPostExecute("NULL");
                    return;
                }
                ((InterviewMcq) activity).addFragment(InterviewMcqQuestionListing.newInstance(cat_id), TAG.INTERVIEW_QUESTIONS_LIST, true, false);
                // The listing is requested with the category id saved in doInBackground only after
                // every question has been stored. The progress dialog is dismissed after that
                // request.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }
    }
}
