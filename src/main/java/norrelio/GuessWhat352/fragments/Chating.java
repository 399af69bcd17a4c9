/*
 * Shows a one-to-one chat with the friend whose id and name come from the fragment arguments,
 * using an in-memory list of ChatMessage that a ChatingAdapter renders in a ListView. When the
 * view is created, two background POSTs start: one loads the whole conversation and replaces the
 * list, and the other marks the friend's messages as read. Both send the friend id and the player
 * id stored in shared preferences. The send button posts the typed text and, on success, appends
 * the message object the server returns. While the fragment is resumed, a local broadcast receiver
 * appends pushed messages and starts another read-marking request, and every change to the list is
 * followed by a scroll to the last row.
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
import norrelio.GuessWhat352.adapter.ChatingAdapter;
import norrelio.GuessWhat352.model.ChatMessage;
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

public class Chating extends Fragment {
	LinearLayout sendLayout;
	ProgressWheel progressBar;
	ImageButton sendBtn;
	EditText msgEdt;
	ListView chatingListView;
	TextView friendNameTxt;
	SharedPreferences file;
	SharedPreferences.Editor edit;
	QuizProgressDialog pDialog;
	/**
	 * Shared by three writers: FetchChatMessage clears and refills it, while InsertNewChatMessage
	 * and Receiver append to it. Each change is made on the main thread and followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<ChatMessage> CHAT_MESSAGE;
	ChatingAdapter chatingAdapter;
	Receiver friendMessageReceiver;

	/**
	 * These stay empty until onCreate reads the arguments, and an empty id is sent unchanged in
	 * every request.
	 */
	String FRIEND_ID = "", FRIEND_NAME = "";

	/**
	 * Stores the id and name in the arguments bundle so they survive re-creation by the system.
	 * The keys must match the ones onCreate reads.
	 */
	public static Chating newInstance(String friend_id, String friend_name) {
		Chating contentFragment = new Chating();
		Bundle bundle = new Bundle();
		bundle.putString("friend_id", friend_id);
		bundle.putString("friend_name", friend_name);
		contentFragment.setArguments(bundle);
		return contentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// A key missing from the bundle yields an empty string instead of null.
		FRIEND_ID = bundle.getString("friend_id", "");
		FRIEND_NAME = bundle.getString("friend_name", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chating, container, false);

		/* Find All Views By Their Respective Id's */

		friendNameTxt = (TextView) rootView.findViewById(R.id.friendNameTxt);
		progressBar = (ProgressWheel) rootView.findViewById(R.id.progressBar);
		sendBtn = (ImageButton) rootView.findViewById(R.id.sendBtn);
		chatingListView = (ListView) rootView.findViewById(R.id.chatingListView);
		msgEdt = (EditText) rootView.findViewById(R.id.msgEdt);
		sendLayout = (LinearLayout) rootView.findViewById(R.id.sendLayout);

		/* Getting Instance of SharedPreference */

		file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
		edit = file.edit();

		/* Initializing Objects */

		pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
		// The loading dialog cannot be closed by back or by an outside touch. It stays up until
		// FetchChatMessage's onPostExecute dismisses it.
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);

		CHAT_MESSAGE = new ArrayList<ChatMessage>();
		// The adapter is given this list. The code below changes the list directly and then calls
		// notifyDataSetChanged so the ListView redraws.
		chatingAdapter = new ChatingAdapter(getActivity(), CHAT_MESSAGE);
		chatingListView.setAdapter(chatingAdapter);

		// Created once per view here, registered in onResume and unregistered in onPause, so
		// pushed messages are only appended while the fragment is visible.
		friendMessageReceiver = new Receiver();

		/* Disabling Touch On Background */

		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty Block
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The text is not trimmed, so whitespace-only input such as a single space is
				// still sent.
				if (!msgEdt.getText().toString().isEmpty()) {
					new InsertNewChatMessage().execute(msgEdt.getText().toString());
				}
			}
		});

		// Both requests run independently, so either may finish first. The empty-string parameter
		// is ignored by both doInBackground methods.
		new FetchChatMessage().execute("");
		new MarkAllReaded().execute("");

		friendNameTxt.setText(FRIEND_NAME);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		/* Intent Filter which only receive those which have this action */

		IntentFilter filter = new IntentFilter("norrelio.GuessWhat101.adapter.FriendsMessage");

		/* Register the receiver using the activity context */

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(friendMessageReceiver, filter);

	}

	@Override
	public void onPause() {
		super.onPause();

		/* Always Unregister The Receiver */

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(friendMessageReceiver);

	}

	/**
	 * Posts the friend id and the player id to the mark-read URL. The response is only logged, and
	 * the list and UI are not touched.
	 */
	class MarkAllReaded extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			HttpURLConnection linkConnection = null;
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("friend_id", FRIEND_ID));
				nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.MARK_ALL_READED);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				data = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure during the request or while reading the body becomes the string
				// NULL, so onPostExecute still receives a value to log.
				data = "NULL";
			} finally {
				if (linkConnection != null) {
					linkConnection.disconnect();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("MARK READED RESPONSE", result);
		}
	}

	/**
	 * Sends one message, passed as params[0], and appends the server's copy of it to the list.
	 */
	class InsertNewChatMessage extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabling the layout does not by itself disable its children, so the send button is
			// disabled too while a request is in flight.
			sendLayout.setEnabled(false);
			sendBtn.setEnabled(false);
			// The progress wheel stays visible until onPostExecute hides it, whatever the outcome.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			HttpURLConnection linkConnection = null;
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("friend_id", FRIEND_ID));
				nameValuePairs.add(new BasicNameValuePair("msg", params[0]));
				nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.SEND_MESSAGE);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				data = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				data = "NULL";
			} finally {
				if (linkConnection != null) {
					linkConnection.disconnect();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("INSERT MSG RESPONSE", result);
			// Controls are re-enabled before any parsing, so they come back on success, on a
			// server error and on a parse failure alike.
			sendLayout.setEnabled(true);
			sendBtn.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			String response = null;
			String message = null;
			if (result.equals("NULL") || result == null) {
				try {
					// Any exception while building or showing the dialog is only logged.
					new MaterialDialog.Builder(getActivity()).title(getResources().getString(R.string.dialog_title)).titleColorRes(R.color.dialog_title).backgroundColorRes(R.color.dialog_background).content(R.string.no_internet_connection).contentColorRes(R.color.dialog_content).positiveText("OK").positiveColorRes(R.color.dialog_positive_text).cancelable(true).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// The body is expected to be an object with result and message. For result 0,
					// message is text shown in a dialog. For result 1, message is an object
					// holding the stored message, for example
					// {"result":"1","message":{"id":"7",...}}. Any other result value does
					// nothing.
					JSONObject obj = new JSONObject(result.trim());
					response = obj.getString("result");
					message = obj.getString("message");

					if (response.equals("0")) {
						try {
							new MaterialDialog.Builder(getActivity()).title(getResources().getString(R.string.dialog_title)).titleColorRes(R.color.dialog_title).backgroundColorRes(R.color.dialog_background).content(message).contentColorRes(R.color.dialog_content).positiveText("OK").positiveColorRes(R.color.dialog_positive_text).cancelable(true).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (response.equals("1")) {
						// The input is cleared only on success, so after a failure the text stays
						// in the field for another try.
						msgEdt.setText("");
						try {
							JSONObject c = obj.getJSONObject("message");

							ChatMessage msg = new ChatMessage();

							msg.setDate_time(c.getString("date_time"));
							msg.setFriend_id(c.getString("friend_id"));
							// Every backslash still present in the picture URL after JSON parsing
							// is removed, for example a\b becomes ab.
							msg.setFriend_profile_pic(c.getString("friend_profile_pic").replace("\\", ""));
							msg.setFriend_name(c.getString("friend_name"));
							msg.setPlayer_id(c.getString("player_id"));
							msg.setPlayer_name(c.getString("player_name"));
							msg.setPlayer_profile_pic(c.getString("player_profile_pic").replace("\\", ""));
							msg.setId(c.getString("id"));
							msg.setMsg(c.getString("msg"));
							msg.setReaded(c.getString("readed"));

							CHAT_MESSAGE.add(msg);
							chatingAdapter.notifyDataSetChanged();
							// Posting defers the selection until the ListView has processed the
							// change. getCount() - 1 is the last index, so with five messages row
							// 4 is selected.
							chatingListView.post(new Runnable() {
								@Override
								public void run() {
									chatingListView.setSelection(chatingAdapter.getCount() - 1);
								}
							});
						} catch (JSONException e) {
							// If the message object is malformed, the error is only logged. The
							// input field has already been cleared at this point.
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class FetchChatMessage extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Any exception while showing the dialog is only logged, and the request still
				// runs.
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String data = null;
			HttpURLConnection linkConnection = null;
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("friend_id", FRIEND_ID));
				nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.FETCH_CHAT_MESSAGE);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				data = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				data = "NULL";
			} finally {
				if (linkConnection != null) {
					linkConnection.disconnect();
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("CHAT MSG RESPONSE", result);
			// The dialog is closed before the result is examined, so it goes away on failure as
			// well as on success.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (result.equals("NULL") || result == null) {
				try {
					new MaterialDialog.Builder(getActivity()).title(getResources().getString(R.string.dialog_title)).titleColorRes(R.color.dialog_title).backgroundColorRes(R.color.dialog_background).content(R.string.no_internet_connection).contentColorRes(R.color.dialog_content).positiveText("OK").positiveColorRes(R.color.dialog_positive_text).cancelable(true).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// If the body is not a JSON array, this line throws before the clear below
					// runs. In that case the existing list is kept and the adapter is only
					// notified.
					JSONArray array = new JSONArray(result.trim());
					// The list is cleared before parsing. If a later element is malformed, the
					// list keeps only the entries parsed so far, and the catch notifies the adapter.
					CHAT_MESSAGE.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject c = array.getJSONObject(i);

						ChatMessage msg = new ChatMessage();

						msg.setDate_time(c.getString("date_time"));
						msg.setFriend_id(c.getString("friend_id"));
						msg.setFriend_profile_pic(c.getString("friend_profile_pic").replace("\\", ""));
						msg.setFriend_name(c.getString("friend_name"));
						msg.setPlayer_id(c.getString("player_id"));
						msg.setPlayer_name(c.getString("player_name"));
						msg.setPlayer_profile_pic(c.getString("player_profile_pic").replace("\\", ""));
						msg.setId(c.getString("id"));
						msg.setMsg(c.getString("msg"));
						msg.setReaded(c.getString("readed"));

						CHAT_MESSAGE.add(msg);
					}
					chatingAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					chatingAdapter.notifyDataSetChanged();
				}
				// This runs whether or not parsing succeeded. With an empty list, the index passed
				// is -1.
				chatingListView.post(new Runnable() {
					@Override
					public void run() {
						chatingListView.setSelection(chatingAdapter.getCount() - 1);
					}
				});
			}
		}
	}

	/**
	 * Expects an extra named message_details holding a JSON object with the same ten fields the
	 * other parsers read.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			try {
				JSONObject c = new JSONObject(intent.getExtras().getString("message_details"));

				ChatMessage msg = new ChatMessage();

				msg.setDate_time(c.getString("date_time"));
				msg.setFriend_id(c.getString("friend_id"));
				msg.setFriend_profile_pic(c.getString("friend_profile_pic").replace("\\", ""));
				msg.setFriend_name(c.getString("friend_name"));
				msg.setPlayer_id(c.getString("player_id"));
				msg.setPlayer_name(c.getString("player_name"));
				msg.setPlayer_profile_pic(c.getString("player_profile_pic").replace("\\", ""));
				msg.setId(c.getString("id"));
				msg.setMsg(c.getString("msg"));
				msg.setReaded(c.getString("readed"));

				// The pushed message is appended at the end, after whatever the fetch or the sends
				// have already added.
				CHAT_MESSAGE.add(msg);

				chatingAdapter.notifyDataSetChanged();
				chatingListView.post(new Runnable() {
					@Override
					public void run() {
						chatingListView.setSelection(chatingAdapter.getCount() - 1);
					}
				});

				// Each received message starts a new read-marking request, so messages that arrive
				// while the chat is open are reported as read.
				new MarkAllReaded().execute("");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
