/*
 * Lets the player submit a question, five answers and a reference for one category. newInstance
 * stores the category id in the arguments, onCreate reads it back, and onCreateView binds the form
 * and a non-cancelable progress dialog. A tap on submit with a non-empty question runs
 * AddQuestion. AddQuestion builds the form in onPreExecute, posts it off the UI thread to the
 * address from url(), then dismisses the dialog and shows the server's message. Subclasses change
 * the target through url() and can make the correct-answer field visible so that it is sent too.
 */
package norrelio.GuessWhat352.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.QuizProgressDialog;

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

/**
 * Form that sends a new question for the category to the server.
 */
public class InterviewAddEditQuestion extends Fragment {

    EditText questionEdt, answer1Edt, answer2Edt, answer3Edt, answer4Edt, answer5Edt, refrenceEdt, correctAnswerEdt;
    Button submitBtn;
    SharedPreferences file;
    Dialog pDialog;
    /**
     * The category from the arguments; it is the empty string when the key is absent.
     */
    String CATEGORY_ID = "";

    // The two other arguments are kept as the callers pass them; nothing reads them.
    public static InterviewAddEditQuestion newInstance(String category_id, String type, String question_id) {
        // The id goes into the arguments Bundle, which is restored when the fragment is
        // re-created, unlike ordinary fields.
        InterviewAddEditQuestion contentFragment = new InterviewAddEditQuestion();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", category_id);
        contentFragment.setArguments(bundle);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; getArguments returns null for a fragment created
        // without them.
        CATEGORY_ID = getArguments().getString("category_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_interview_add_edit_question, container, false);

        questionEdt = (EditText) rootView.findViewById(R.id.questionEdt);
        answer1Edt = (EditText) rootView.findViewById(R.id.answer1Edt);
        answer2Edt = (EditText) rootView.findViewById(R.id.answer2Edt);
        answer3Edt = (EditText) rootView.findViewById(R.id.answer3Edt);
        answer4Edt = (EditText) rootView.findViewById(R.id.answer4Edt);
        answer5Edt = (EditText) rootView.findViewById(R.id.answer5Edt);
        refrenceEdt = (EditText) rootView.findViewById(R.id.refrenceEdt);
        correctAnswerEdt = (EditText) rootView.findViewById(R.id.correctAnswerEdt);
        submitBtn = (Button) rootView.findViewById(R.id.submitBtn);

        // Source of the name and email sent with each question.
        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);

        // Made non-cancelable so neither Back nor an outside tap closes it while the request runs;
        // onPostExecute dismisses it.
        pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        // An empty listener makes the root consume taps so they do not reach the screen beneath.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the question is required; empty answer and reference fields are sent as
                // empty strings.
                if (!questionEdt.getText().toString().isEmpty())
                    new AddQuestion().execute();
            }
        });

        return rootView;
    }

    /**
     * The hook for the target address; InterviewMcqAddEditQuestion overrides it with the MCQ
     * address.
     */
    String url() {
        return URLS.ADD_INTERVIEW_QUESTION;
    }

    /**
     * Posts the form and shows the server's "message" field in a dialog.
     */
    class AddQuestion extends AsyncTask<String, Void, String> {

        /**
         * Built on the UI thread in onPreExecute and read in doInBackground; each new task
         * instance gets its own list.
         */
        ArrayList<NameValuePair> nameValuePairs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read here, on the UI thread.
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("category_id", CATEGORY_ID));
            nameValuePairs.add(new BasicNameValuePair("name", file.getString(SHARED_PREFERENCE.NAME, "")));
            nameValuePairs.add(new BasicNameValuePair("email", file.getString(SHARED_PREFERENCE.EMAIL_ID, "")));
            nameValuePairs.add(new BasicNameValuePair("question", questionEdt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("answer_1", answer1Edt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("answer_2", answer2Edt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("answer_3", answer3Edt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("answer_4", answer4Edt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("answer_5", answer5Edt.getText().toString()));
            nameValuePairs.add(new BasicNameValuePair("refrence", refrenceEdt.getText().toString()));
            // correct_answer is sent only when the field is visible, which
            // InterviewMcqAddEditQuestion sets in its onCreateView.
            if (correctAnswerEdt.getVisibility() == View.VISIBLE)
                nameValuePairs.add(new BasicNameValuePair("correct_answer", correctAnswerEdt.getText().toString()));
            // A failure while showing the dialog is caught and only logged, and the request still
            // runs.
            try {
                pDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // url() is resolved on the running instance, so a subclass's address is used.
                HttpPost httppost = new HttpPost(url());
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The marker for a failed request; onPostExecute then keeps the no-connection message.
            return "NULL";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before the reply is parsed, so it closes even when parsing
            // fails.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // The default text, kept only when result is the failure marker.
            String message = getResources().getString(R.string.no_internet_connection);
            if (!result.equals("NULL")) {
                try {
                    message = new JSONObject(result.trim()).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or that lacks message, ends here and no dialog is
                    // shown.
                    return;
                }
            }
            // A failure while building or showing the dialog is caught and only logged.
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
        }
    }
}
