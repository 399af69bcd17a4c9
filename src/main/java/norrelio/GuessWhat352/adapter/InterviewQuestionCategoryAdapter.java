/*
 * Lists interview question categories by name. Tapping a row sends that category's id to the
 * interview-questions endpoint on a background task while a progress dialog shows "Syncing...". A
 * successful JSON reply replaces the local question table with the parsed questions, and the host
 * activity, which must be an Interview, then opens a question listing for that category. A network
 * error, a non-200 status or a parse failure instead shows an OK dialog with the no-connection
 * message. The progress dialog and the two views looked up inside it are adapter fields, so every
 * task started from any row shares them.
 */
package norrelio.GuessWhat352.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import norrelio.GuessWhat352.activity.Interview;
import norrelio.GuessWhat352.database.InterviewDatabase;
import norrelio.GuessWhat352.fragments.InterviewQuestionListing;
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

public class InterviewQuestionCategoryAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater = null;
	/**
	 * The caller's list is held as given, not copied, and backs both the row count and each row's
	 * name and id.
	 */
	ArrayList<InterviewQuestionCategory> INTERVIEW_QUESTION_CATEGORY;
	TextView tView;
	RelativeLayout bg_layout;
	InterviewDatabase interviewDatabase;
	/**
	 * Built once in the constructor and made non-cancelable, so neither Back nor an outside touch
	 * closes it; only onPostExecute dismisses it.
	 */
	Dialog pDialog;

	public InterviewQuestionCategoryAdapter(Activity activity, ArrayList<InterviewQuestionCategory> INTERVIEW_QUESTION_CATEGORY) {

		this.activity = activity;
		this.INTERVIEW_QUESTION_CATEGORY = INTERVIEW_QUESTION_CATEGORY;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		interviewDatabase = new InterviewDatabase(activity);
		pDialog = new QuizProgressDialog(activity, R.style.DialogTheme);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);

	}

	public int getCount() {
		return INTERVIEW_QUESTION_CATEGORY.size();
	}

	/**
	 * Returns the position rather than the category, so a caller that needs the model must index
	 * INTERVIEW_QUESTION_CATEGORY itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public class Questionspercategory extends AsyncTask<String, Void, String> {

		String cat_id;
		int myProgress;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// A failure while showing or styling the dialog is only logged, so the request still
			// runs.
			try {
				myProgress = 0;
				pDialog.show();

				bg_layout = (RelativeLayout) pDialog.findViewById(R.id.bg_layout);
				bg_layout.setBackgroundColor(Color.parseColor("#22c3f1"));
				tView = (TextView) pDialog.findViewById(R.id.secondProgressDispaly);
				tView.setText("Syncing...");

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {

			// Stored in a field so that onPostExecute can open the listing for the same category
			// after a successful sync.
			cat_id = params[0];

			boolean error = false;
			HttpURLConnection linkConnection = null;

			String result = null;
			try {

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The form-encoded body carries a single field, category_id.
				nameValuePairs.add(new BasicNameValuePair("category_id", cat_id));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.INTERVIEW_QUESTIONS);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// Any status other than 200 returns the failure marker without reading the body.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) return "NULL";
				result = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();

				// The literal "NULL" signals a failed request or an error status to onPostExecute;
				// a real response body equal to that text would be treated as a failure too.
				return "NULL";

			} finally {
				if (error == true) {
					linkConnection.disconnect();
				}
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			Log.i("INTERVIEW QUESTION", result);

			// The dialog is closed before either branch, so it is gone whether the sync succeeds
			// or fails.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			if (result.equals("NULL")) {

				try {

					new MaterialDialog.Builder(activity).title(activity.getResources().getString(R.string.dialog_title)).titleColorRes(R.color.dialog_title)
							.backgroundColorRes(R.color.dialog_background).content(R.string.no_internet_connection).contentColorRes(R.color.dialog_content)
							.positiveText("OK").positiveColorRes(R.color.dialog_positive_text).cancelable(true).show();

				} catch (Exception e) {
					e.printStackTrace();
				}

				// On failure the listing is not opened and the table is left untouched, since
				// clearing only happens in the success branch.
				return;

			} else {
				try {

					// The table is cleared before parsing, so a malformed response leaves it empty
					// or partly filled; it is then reported as a failure and the listing stays shut.
					interviewDatabase.CLEAR_TABLE();

					JSONObject mainJsonObject = new JSONObject(result.trim());
					// The reply must be an object with a "questions" array, and each element must
					// carry all eleven string keys read below; a missing key makes getString
					// throw, and the whole sync counts as failed.
					JSONArray jsonArray = mainJsonObject.getJSONArray("questions");

					for (int I = 0; I < jsonArray.length(); I++) {

						JSONObject object = jsonArray.getJSONObject(I);

						InterviewQuestion INTERVIEW_QUESTION = new InterviewQuestion();
						INTERVIEW_QUESTION.setId(object.getString("id"));
						INTERVIEW_QUESTION.setCategory_id(object.getString("category_id"));
						INTERVIEW_QUESTION.setName(object.getString("name"));
						INTERVIEW_QUESTION.setEmail(object.getString("email"));
						INTERVIEW_QUESTION.setQuestion(object.getString("question"));
						INTERVIEW_QUESTION.setAnswer_1(object.getString("answer_1"));
						INTERVIEW_QUESTION.setAnswer_2(object.getString("answer_2"));
						INTERVIEW_QUESTION.setAnswer_3(object.getString("answer_3"));
						INTERVIEW_QUESTION.setAnswer_4(object.getString("answer_4"));
						INTERVIEW_QUESTION.setAnswer_5(object.getString("answer_5"));
						INTERVIEW_QUESTION.setRefrence(object.getString("refrence"));
						// Rows are stored one at a time, so questions written before a bad element
						// stay in the table.
						interviewDatabase.PUT_QUESTION(INTERVIEW_QUESTION);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Calling onPostExecute with the marker reuses the failure branch: the dismiss
					// check is skipped because the dialog is no longer showing, and the
					// no-connection dialog appears.
					onPostExecute("NULL");
					return;
				}
				((Interview) activity).addFragment(InterviewQuestionListing.newInstance(cat_id), TAG.INTERVIEW_QUESTIONS_LIST, true, false);
			}

		}
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row and replays the hyperspace
		// animation.
		View vi = inflater.inflate(R.layout.listview_interview_category, null);
		TextView categoryNameTextView = (TextView) vi.findViewById(R.id.categoryNameTextView);
		categoryNameTextView.setText(INTERVIEW_QUESTION_CATEGORY.get(position).getName());
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.hyperspace);
		vi.startAnimation(animation);

		vi.setOnClickListener(new View.OnClickListener() {
			int pos = position;

			@Override
			public void onClick(View arg0) {

				// The category id is read from the list at click time and passed as the task's
				// only parameter.
				String id = INTERVIEW_QUESTION_CATEGORY.get(pos).getId();
				new Questionspercategory().execute(id);

			}
		});
		return vi;
	}
}
