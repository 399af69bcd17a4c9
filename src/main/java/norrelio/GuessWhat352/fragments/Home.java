/*
 * Builds the quiz home screen. When the view is created, it posts the stored player id to the
 * home-content URL in a background task. On the reply it fills up to five sections (friend
 * requests, new content, favourite topics, popular topics and friends activity) and hides each
 * section whose array is empty. Each JSON item becomes an inflated row, and its parsed model is
 * kept in a list field; the row's position is stored as a view tag so click handlers look up the
 * model at click time. Friend request rows start a second task that posts accept or reject and, on
 * success, redraws the remaining requests from FRIEND_LIST.
 */
package norrelio.GuessWhat352.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.activity.FindOnlinePlayer;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.model.Friend;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.TAG;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.CircularImageView;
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
 * All view and list fields stay null until onCreateView runs, and both tasks and every show method
 * rely on them being set.
 */
public class Home extends Fragment {

	/**
	 * Preferences file holding the logged-in user id, which both background tasks read for the
	 * player_id form field.
	 */
	SharedPreferences file;
	SharedPreferences.Editor edit;

	ImageLoader imageLoader;
	QuizProgressDialog pDialog;

	/**
	 * Parsed models behind each section's rows. A row's tag is its index into the matching list,
	 * so list order and row order must stay in step.
	 */
	ArrayList<norrelio.GuessWhat352.model.Topic> NEW_CONTENT_LIST;
	ArrayList<Friend> FRIEND_LIST;
	ArrayList<norrelio.GuessWhat352.model.Topic> POPULAR_TOPIC_LIST;
	ArrayList<norrelio.GuessWhat352.model.Topic> FAVORITE_TOPIC_LIST;
	
	RelativeLayout newContentLayout, friendRequestLayout, popularTopicsLayout,
			 favoriteTopicsLayout, friendActivityLayout;

	TextView newContentTitleTxt;
	ImageView newContentTitleTxtImageView;
	LinearLayout newContentList, friendRequestList,
			popularTopicsList, favoriteTopicsList, friendActivityList;
	ListView newContentListView, friendRequestListView,
			popularTopicsListView, favoriteTopicsListView,
			friendActivityListView;

	/**
	 * Title and image URL of the first home_page_details entry, set by showNewContentLayout.
	 */
	String TITLE = "", IMAGE = "";

	public Home() {
		// Empty constructor required for fragment subclasses
	}

	/**
	 * The fragment takes no arguments, so the factory only calls the empty constructor.
	 */
	public static Home newInstance() {
		return new Home();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);

		file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
		edit = file.edit();

		// Disk caching is on, and images are stretched to fill their view exactly. Decoding as
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, so a 200 by 200 picture
		// takes 80,000 bytes rather than 160,000.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Weak references in the memory cache let the garbage collector reclaim bitmaps when
		// memory runs short.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getActivity())
		 						.defaultDisplayImageOptions(options)
								.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		// getInstance returns a shared singleton. Both caches are then emptied, so home pictures
		// are fetched again each time this view is created.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();

		// Non-cancellable, so the user waits for the home fetch; FetchHomeContent shows it before
		// the request and dismisses it when the reply arrives.
		pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		
		// The lists are created before any task runs, because every show method clears and fills
		// them.
		FRIEND_LIST = new ArrayList<Friend>();
		NEW_CONTENT_LIST = new ArrayList<norrelio.GuessWhat352.model.Topic>();
		FAVORITE_TOPIC_LIST = new ArrayList<norrelio.GuessWhat352.model.Topic>();
		POPULAR_TOPIC_LIST = new ArrayList<norrelio.GuessWhat352.model.Topic>();

		newContentLayout = (RelativeLayout) rootView.findViewById(R.id.newContentLayout);
		friendRequestLayout = (RelativeLayout) rootView.findViewById(R.id.friendRequestLayout);
		popularTopicsLayout = (RelativeLayout) rootView.findViewById(R.id.popularTopicsLayout);
		favoriteTopicsLayout = (RelativeLayout) rootView.findViewById(R.id.favoriteTopicsLayout);
		friendActivityLayout = (RelativeLayout) rootView.findViewById(R.id.friendActivityLayout);

		newContentTitleTxt = (TextView) rootView.findViewById(R.id.newContentTitleTxt);
		newContentTitleTxtImageView = (ImageView) rootView.findViewById(R.id.newContentTitleTxtImageView);

		newContentList = (LinearLayout) rootView.findViewById(R.id.newContentList);
		friendRequestList = (LinearLayout) rootView.findViewById(R.id.friendRequestList);
		popularTopicsList = (LinearLayout) rootView.findViewById(R.id.popularTopicsList);
		favoriteTopicsList = (LinearLayout) rootView.findViewById(R.id.favoriteTopicsList);
		friendActivityList = (LinearLayout) rootView.findViewById(R.id.friendActivityList);

		newContentListView = (ListView) rootView.findViewById(R.id.newContentListView);
		friendRequestListView = (ListView) rootView.findViewById(R.id.friendRequestListView);
		popularTopicsListView = (ListView) rootView.findViewById(R.id.popularTopicsListView);
		favoriteTopicsListView = (ListView) rootView.findViewById(R.id.favoriteTopicsListView);
		friendActivityListView = (ListView) rootView.findViewById(R.id.friendActivityListView);

		// Giving the root a click listener makes it clickable, so taps on its empty areas are
		// taken by this view and do nothing.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		// doInBackground never reads the argument.
		new FetchHomeContent().execute("");

		return rootView;
	}

	/**
	 * Loads all home sections with one POST. A failed request becomes the string "NULL" so
	 * onPostExecute can tell it apart from a reply.
	 */
	class FetchHomeContent extends AsyncTask<String, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			// If showing the dialog fails, the error is logged and the fetch still runs.
			try {
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			HttpURLConnection linkConnection = null;
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Stored user id, or an empty string if none is saved.
				nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.HOME_CONTENT);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Any exception from building, sending or reading the request lands in the catch
				// below.
				HttpResponse temp = httpclient.execute(httppost);
				response = EntityUtils.toString(temp.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
				// Sentinel checked in onPostExecute; a server body that is exactly NULL is treated
				// the same way.
				response = "NULL";
			} finally {
				if (linkConnection != null) {
					linkConnection.disconnect();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("HOME RESPONSE", result + "");
			// Dismissed before either outcome so the screen is not left blocked.
			if (pDialog != null) {
				if (pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
			// The no-connection dialog is shown for every failure, whatever the exception was.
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
							.cancelable(true).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// getJSONArray throws if any of the five keys is missing or is not an array.
					// All five are read first, so on that exception no section below is changed.
					JSONObject obj = new JSONObject(result.trim());
					JSONArray friend_requests = obj.getJSONArray("friend_requests");
					JSONArray home_page_details = obj.getJSONArray("home_page_details");
					JSONArray favourite_topics = obj.getJSONArray("favourite_topics");
					JSONArray popular_topics = obj.getJSONArray("popular_topics");
					JSONArray friends_activity = obj.getJSONArray("friends_activity");

					// Each non-empty array fills its section and an empty one hides it. Type 1
					// tells showFriendRequestLayout to parse the array.
					if (friend_requests.length() > 0) {
						showFriendRequestLayout(friend_requests, 1);
					} else {
						friendRequestLayout.setVisibility(RelativeLayout.GONE);
					}
					if (home_page_details.length() > 0) {
						showNewContentLayout(home_page_details);
					} else {
						newContentLayout.setVisibility(RelativeLayout.GONE);
					}
					if (favourite_topics.length() > 0) {
						showFavoriteTopicLayout(favourite_topics);
					} else {
						favoriteTopicsLayout.setVisibility(RelativeLayout.GONE);
					}
					if (popular_topics.length() > 0) {
						showPopularTopicsLayout(popular_topics);
					} else {
						popularTopicsLayout.setVisibility(RelativeLayout.GONE);
					}
					// Friends activity only has its visibility set; no rows are built from this
					// array.
					if (friends_activity.length() > 0) {
						friendActivityLayout.setVisibility(RelativeLayout.VISIBLE);
					} else {
						friendActivityLayout.setVisibility(RelativeLayout.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Clears friendRequestList and draws one row per friend request. Type 1 first parses the array
	 * into FRIEND_LIST; any other type ignores the array, which callers pass as null, and redraws
	 * from the current FRIEND_LIST. An exception such as a missing key is logged and stops further
	 * rows, leaving those already added.
	 */
	public void showFriendRequestLayout(JSONArray friend_requests, int type) {
		try {
			friendRequestLayout.setVisibility(RelativeLayout.VISIBLE);
			// Cleared first so a redraw after an accept or reject does not stack new rows on the
			// old ones.
			friendRequestList.removeAllViewsInLayout();
			if (type == 1) {
				// Rebuilt from the array so that list position i matches row i.
				FRIEND_LIST.clear();
				for (int i = 0; i < friend_requests.length(); i++) {
					JSONObject o = friend_requests.getJSONObject(i);
					Friend f = new Friend();
					f.setId(o.getString("id"));
					f.setFacebook_id(o.getString("facebook_id"));
					f.setGoogle_id(o.getString("google_id"));
					f.setName(o.getString("name"));
					// Every backslash is removed from the picture URL, so a value such as a\b
					// becomes ab.
					f.setProfile_pic(o.getString("profile_pic").replace("\\", ""));
					f.setTitle(o.getString("title"));
					f.setStatus(o.getString("status"));
					FRIEND_LIST.add(f);
					
					View vi = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_friend_request, null);
					// The row position is kept as a tag; the buttons read it back at click time to
					// find the friend in FRIEND_LIST.
					vi.setTag(i);
					CircularImageView friendPicImgView = (CircularImageView) vi.findViewById(R.id.friendPicImgView);
					TextView friendNameTxt = (TextView) vi.findViewById(R.id.friendNameTxt);
					TextView friendTitleTxt = (TextView) vi.findViewById(R.id.friendTitleTxt);
					Button acceptBtn = (Button) vi.findViewById(R.id.acceptBtn);
					Button rejectBtn = (Button) vi.findViewById(R.id.rejectBtn);
					
					Log.i("Btn tag", i + "");
					
					acceptBtn.setTag(i);
					rejectBtn.setTag(i);

					// The entry animation plays on each new row.
					Animation hyperspace = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace);
					vi.startAnimation(hyperspace);

					friendNameTxt.setText(FRIEND_LIST.get(i).getName());
					friendTitleTxt.setText(FRIEND_LIST.get(i).getTitle());
					// The image loader fetches the picture asynchronously into the round image
					// view.
					imageLoader.displayImage(FRIEND_LIST.get(i).getProfile_pic(), friendPicImgView);
					
					acceptBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag was stored as an autoboxed int, so it unboxes back to the
							// row index.
							int index = (Integer) v.getTag();
							Log.i("acceptBtn ", index + "");
							Log.i("acceptBtn id", FRIEND_LIST.get(index).getId());
							// The arguments are type "1" to accept, the friend id, and the row
							// position as a decimal string. The friend id is used after success to
							// drop the row locally.
							new AcceptRejectFriendRequest().execute("1",FRIEND_LIST.get(index).getId(), index + "");
						}
					});
					rejectBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							Log.i("rejectBtn ", index + "");
							Log.i("rejectBtn id", FRIEND_LIST.get(index).getId());
							// Type 2 marks a reject; the same task and removal path run as for an
							// accept.
							new AcceptRejectFriendRequest().execute("2",FRIEND_LIST.get(index).getId(), index + "");
						}
					});
					friendRequestList.addView(vi);		
				}
			} else {
				// Redraw path with no parsing. Rows are built from FRIEND_LIST as it stands after
				// a removal, so indices restart at 0.
				for (int i = 0; i < FRIEND_LIST.size(); i++) {
					
					View vi = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_friend_request, null);
					vi.setTag(i);
					CircularImageView friendPicImgView = (CircularImageView) vi.findViewById(R.id.friendPicImgView);
					TextView friendNameTxt = (TextView) vi.findViewById(R.id.friendNameTxt);
					TextView friendTitleTxt = (TextView) vi.findViewById(R.id.friendTitleTxt);
					Button acceptBtn = (Button) vi.findViewById(R.id.acceptBtn);
					Button rejectBtn = (Button) vi.findViewById(R.id.rejectBtn);
					
					Log.i("Btn tag", i + "");
					
					acceptBtn.setTag(i);
					rejectBtn.setTag(i);

					Animation hyperspace = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace);
					vi.startAnimation(hyperspace);

					friendNameTxt.setText(FRIEND_LIST.get(i).getName());
					friendTitleTxt.setText(FRIEND_LIST.get(i).getTitle());
					imageLoader.displayImage(FRIEND_LIST.get(i).getProfile_pic(), friendPicImgView);
					
					// Same handlers as the parse path, and they also look up the friend by tag in
					// FRIEND_LIST.
					acceptBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							Log.i("acceptBtn ", index + "");
							new AcceptRejectFriendRequest().execute("1",FRIEND_LIST.get(index).getId(), index + "");
						}
					});
					rejectBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int index = (Integer) v.getTag();
							Log.i("rejectBtn ", index + "");
							new AcceptRejectFriendRequest().execute("2",FRIEND_LIST.get(index).getId(), index + "");
						}
					});
					friendRequestList.addView(vi);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the new content section from the first element of home_page_details only. Its title
	 * and image head the section, and its topic_details array gives one expandable row per topic.
	 */
	public void showNewContentLayout(JSONArray home_page_details) {
		try {
			newContentLayout.setVisibility(RelativeLayout.VISIBLE);
			// An element without title, image or topic_details throws here, and the section stays
			// as far as it got.
			TITLE = home_page_details.getJSONObject(0).getString("title");
			IMAGE = home_page_details.getJSONObject(0).getString("image");
			newContentTitleTxt.setText(TITLE);
			imageLoader.displayImage(IMAGE, newContentTitleTxtImageView);

			// Cleared so that row i matches list index i.
			NEW_CONTENT_LIST.clear();

			JSONArray arr = home_page_details.getJSONObject(0).getJSONArray("topic_details");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				norrelio.GuessWhat352.model.Topic t = new norrelio.GuessWhat352.model.Topic();
				t.setId(o.getString("id"));
				t.setName(o.getString("name"));
				// As with profile pictures, backslashes are removed from the icon URL.
				t.setIcon(o.getString("icon").replace("\\", ""));
				t.setDescription(o.getString("description"));
				NEW_CONTENT_LIST.add(t);
				
				View vi = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_topic, null);
				
				vi.setTag(i);

				ImageView topicIconImageView = (ImageView) vi.findViewById(R.id.topicIconImageView);
				final ImageView rotateArrow = (ImageView) vi.findViewById(R.id.rotateArrow);
				final TextView topicTextView = (TextView) vi.findViewById(R.id.topicTextView);
				final TextView topicDescriptionTextView = (TextView) vi.findViewById(R.id.topicDescriptionTextView);
				final LinearLayout expandLayout = (LinearLayout) vi.findViewById(R.id.expandLayout);
				final LinearLayout playNowBtn = (LinearLayout) vi.findViewById(R.id.playNowBtn);
				final LinearLayout challengeBtn = (LinearLayout) vi.findViewById(R.id.challengeBtn);
				final LinearLayout rankingBtn = (LinearLayout) vi.findViewById(R.id.rankingBtn);
				final LinearLayout discussionBtn = (LinearLayout) vi.findViewById(R.id.discussionBtn);

				expandLayout.setTag(i);
				playNowBtn.setTag(i);
				challengeBtn.setTag(i);
				rankingBtn.setTag(i);
				discussionBtn.setTag(i);

				// Fill-after keeps the arrow at the final frame of each rotation once it ends, so
				// the turn persists between taps.
				final Animation rotate_0_90 = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_0_90);
				rotate_0_90.setFillAfter(true);
				final Animation rotate_90_0 = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_90_0);
				rotate_90_0.setFillAfter(true);
				// One entry animation instance is shared by the row and its four buttons.
				final Animation hyperspace = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace);
			
				vi.startAnimation(hyperspace);

				topicTextView.setText(NEW_CONTENT_LIST.get(i).getName());
				topicDescriptionTextView.setText(NEW_CONTENT_LIST.get(i).getDescription());
				imageLoader.displayImage(NEW_CONTENT_LIST.get(i).getIcon(), topicIconImageView);

				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isShown is true only when the panel and all its ancestors are visible,
						// so it serves as the open state. An open row collapses, and a closed one
						// expands and animates its buttons.
						if (expandLayout.isShown()) {
							rotateArrow.startAnimation(rotate_90_0);
							expandLayout.setVisibility(LinearLayout.GONE);
						} else {
							rotateArrow.startAnimation(rotate_0_90);
							expandLayout.setVisibility(LinearLayout.VISIBLE);
							playNowBtn.startAnimation(hyperspace);
							challengeBtn.startAnimation(hyperspace);
							rankingBtn.startAnimation(hyperspace);
							discussionBtn.startAnimation(hyperspace);
						}
					}
				});
				
					// The host activity must be a Quiz or the cast throws. The topic id at this
					// row's index is passed to PlayNowMode, and the fragment is added under
					// TAG.PLAY_NOW_MODE.
					playNowBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
							
							((Quiz) getActivity()).addFragment(PlayNowMode.newInstance(NEW_CONTENT_LIST.get(i).getId()), TAG.PLAY_NOW_MODE, true, false);
						}
					});

					challengeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						}
					});
					rankingBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						}
					});

					// Opens the discussion for this row's topic, passing its id, name and icon
					// URL.
					discussionBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
							((Quiz) getActivity()).addFragment(RecentTopicDiscussion.newInstance(NEW_CONTENT_LIST.get(i).getId(), NEW_CONTENT_LIST.get(i).getName(), NEW_CONTENT_LIST.get(i).getIcon()), TAG.RECENT_TOPIC_DISCUSSION, true, false);
						}
					});
					
					newContentList.addView(vi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an accept or reject for one friend request. params[0] is the type, params[1] the
	 * friend id, and params[2] the row position. On success, that friend's row is removed locally
	 * instead of refetching the home content.
	 */
	class AcceptRejectFriendRequest extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground from params and read in onPostExecute. AsyncTask runs those on
		 * different threads but makes the background writes visible to onPostExecute.
		 */
		int index =  0;
		String friend_id = "";
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			// params[2] must be a decimal int string, which the click handlers build with index +
			// "".
			index = Integer.parseInt(params[2]);
			HttpURLConnection linkConnection = null;
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Form fields sent are type ("1" or "2" from the handlers), friend_id and the
				// stored player_id.
				nameValuePairs.add(new BasicNameValuePair("type", params[0]));
				nameValuePairs.add(new BasicNameValuePair("friend_id", params[1]));
				nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
				
				index = Integer.parseInt(params[2]);
				friend_id = params[1];
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.ACCEPT_REJECT_FRIEND_REQUEST);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse temp = httpclient.execute(httppost);
				response = EntityUtils.toString(temp.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// Same "NULL" sentinel as FetchHomeContent, checked in onPostExecute.
				response = "NULL";
			} finally {
				if (linkConnection != null) {
					linkConnection.disconnect();
				}
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("ACCEPT REJECT FRIEND RESPONSE", result + "");
			// This task shows no progress dialog, so there is nothing to dismiss before branching.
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
							.cancelable(true).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject obj = new JSONObject(result.trim());
					// The reply must carry string fields result and message. Result 0 shows the
					// server's message, 1 removes the friend, and any other value does nothing.
					String response = obj.getString("result");
					String message = obj.getString("message");
					
					if(response.equals("0"))
					{
						try {
							new MaterialDialog.Builder(getActivity())
									.title(getResources().getString(R.string.dialog_title))
									.titleColorRes(R.color.dialog_title)
									.backgroundColorRes(R.color.dialog_background)
									.content(message)
									.contentColorRes(R.color.dialog_content)
									.positiveText("OK")
									.positiveColorRes(R.color.dialog_positive_text)
									.cancelable(true).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(response.equals("1"))
					{
						try {
							// The list is rebuilt without the handled friend, found by id since an
							// earlier reply may have shifted the positions. For example, with 3
							// requests and the second handled, the others are redrawn as 0 and 1.
							ArrayList<Friend> LIST = new ArrayList<Friend>();
							for(int i = 0;i < FRIEND_LIST.size();i++){
								if(!FRIEND_LIST.get(i).getId().equals(friend_id)){
									LIST.add(FRIEND_LIST.get(i));
								}
							}
							FRIEND_LIST.clear();
							FRIEND_LIST.addAll(LIST);
							// The remaining requests are redrawn with type 2, which reads
							// FRIEND_LIST and ignores the null array; with none left, the section
							// is hidden.
							if(FRIEND_LIST.size() > 0){
								showFriendRequestLayout(null, 2);
							} else {
								friendRequestLayout.setVisibility(RelativeLayout.GONE);
								friendRequestLayout.removeAllViewsInLayout();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fills the favourite topics section with one expandable row per array element, clearing
	 * FAVORITE_TOPIC_LIST first. Rows and handlers match those of showNewContentLayout but look up
	 * their topic in FAVORITE_TOPIC_LIST.
	 */
	public void showFavoriteTopicLayout(JSONArray favourite_topics) {
		try {
			favoriteTopicsLayout.setVisibility(RelativeLayout.VISIBLE);
			FAVORITE_TOPIC_LIST.clear();

			for (int i = 0; i < favourite_topics.length(); i++) {
				JSONObject o = favourite_topics.getJSONObject(i);
				norrelio.GuessWhat352.model.Topic t = new norrelio.GuessWhat352.model.Topic();
				t.setId(o.getString("id"));
				t.setName(o.getString("name"));
				// Backslashes are removed from the icon URL, as in the other sections.
				t.setIcon(o.getString("icon").replace("\\", ""));
				t.setDescription(o.getString("description"));
				FAVORITE_TOPIC_LIST.add(t);
				
				View vi = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_topic, null);
				vi.setTag(i);

				ImageView topicIconImageView = (ImageView) vi.findViewById(R.id.topicIconImageView);
				final ImageView rotateArrow = (ImageView) vi.findViewById(R.id.rotateArrow);
				final TextView topicTextView = (TextView) vi.findViewById(R.id.topicTextView);
				final TextView topicDescriptionTextView = (TextView) vi.findViewById(R.id.topicDescriptionTextView);
				final LinearLayout expandLayout = (LinearLayout) vi.findViewById(R.id.expandLayout);
				final LinearLayout playNowBtn = (LinearLayout) vi.findViewById(R.id.playNowBtn);
				final LinearLayout challengeBtn = (LinearLayout) vi.findViewById(R.id.challengeBtn);
				final LinearLayout rankingBtn = (LinearLayout) vi.findViewById(R.id.rankingBtn);
				final LinearLayout discussionBtn = (LinearLayout) vi.findViewById(R.id.discussionBtn);

				expandLayout.setTag(i);
				playNowBtn.setTag(i);
				challengeBtn.setTag(i);
				rankingBtn.setTag(i);
				discussionBtn.setTag(i);

				final Animation rotate_0_90 = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_0_90);
				rotate_0_90.setFillAfter(true);
				final Animation rotate_90_0 = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_90_0);
				rotate_90_0.setFillAfter(true);
				final Animation hyperspace = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace);
			
				vi.startAnimation(hyperspace);

				topicTextView.setText(FAVORITE_TOPIC_LIST.get(i).getName());
				topicDescriptionTextView.setText(FAVORITE_TOPIC_LIST.get(i).getDescription());
				imageLoader.displayImage(FAVORITE_TOPIC_LIST.get(i).getIcon(), topicIconImageView);

				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same open-or-close toggle as the new content rows, keyed on whether the
						// panel is shown.
						if (expandLayout.isShown()) {
							rotateArrow.startAnimation(rotate_90_0);
							expandLayout.setVisibility(LinearLayout.GONE);
						} else {
							rotateArrow.startAnimation(rotate_0_90);
							expandLayout.setVisibility(LinearLayout.VISIBLE);
							playNowBtn.startAnimation(hyperspace);
							challengeBtn.startAnimation(hyperspace);
							rankingBtn.startAnimation(hyperspace);
							discussionBtn.startAnimation(hyperspace);
						}
					}
				});
				
					// The row index from the tag selects the favourite topic whose id starts
					// PlayNowMode; the host must be a Quiz.
					playNowBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						
							((Quiz) getActivity()).addFragment(PlayNowMode.newInstance(FAVORITE_TOPIC_LIST.get(i).getId()), TAG.PLAY_NOW_MODE, true, false);
						}
					});

					challengeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						}
					});
					rankingBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						}
					});

					// Opens the discussion with the favourite topic's id, name and icon.
					discussionBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
							((Quiz) getActivity()).addFragment(RecentTopicDiscussion.newInstance(FAVORITE_TOPIC_LIST.get(i).getId(), FAVORITE_TOPIC_LIST.get(i).getName(), FAVORITE_TOPIC_LIST.get(i).getIcon()), TAG.RECENT_TOPIC_DISCUSSION, true, false);
						}
					});
					
					favoriteTopicsList.addView(vi);
			}
		} catch (Exception e) {
			// A parse error stops adding rows, and rows already added stay visible.
			e.printStackTrace();
		}
	}

	/**
	 * Same row building as showFavoriteTopicLayout, driven by the popular_topics array and backed
	 * by POPULAR_TOPIC_LIST.
	 */
	public void showPopularTopicsLayout(JSONArray popular_topics) {
		try {
			popularTopicsLayout.setVisibility(RelativeLayout.VISIBLE);
			POPULAR_TOPIC_LIST.clear();

			for (int i = 0; i < popular_topics.length(); i++) {
				JSONObject o = popular_topics.getJSONObject(i);
				norrelio.GuessWhat352.model.Topic t = new norrelio.GuessWhat352.model.Topic();
				t.setId(o.getString("id"));
				t.setName(o.getString("name"));
				// Backslashes are removed from the icon URL, as in the other sections.
				t.setIcon(o.getString("icon").replace("\\", ""));
				t.setDescription(o.getString("description"));
				POPULAR_TOPIC_LIST.add(t);
				
				View vi = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_topic, null);
					
				vi.setTag(i);

				ImageView topicIconImageView = (ImageView) vi.findViewById(R.id.topicIconImageView);
				final ImageView rotateArrow = (ImageView) vi.findViewById(R.id.rotateArrow);
				final TextView topicTextView = (TextView) vi.findViewById(R.id.topicTextView);
				final TextView topicDescriptionTextView = (TextView) vi.findViewById(R.id.topicDescriptionTextView);
				final LinearLayout expandLayout = (LinearLayout) vi.findViewById(R.id.expandLayout);
				final LinearLayout playNowBtn = (LinearLayout) vi.findViewById(R.id.playNowBtn);
				final LinearLayout challengeBtn = (LinearLayout) vi.findViewById(R.id.challengeBtn);
				final LinearLayout rankingBtn = (LinearLayout) vi.findViewById(R.id.rankingBtn);
				final LinearLayout discussionBtn = (LinearLayout) vi.findViewById(R.id.discussionBtn);

				expandLayout.setTag(i);
				playNowBtn.setTag(i);
				challengeBtn.setTag(i);
				rankingBtn.setTag(i);
				discussionBtn.setTag(i);

				final Animation rotate_0_90 = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_0_90);
				rotate_0_90.setFillAfter(true);
				final Animation rotate_90_0 = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_90_0);
				rotate_90_0.setFillAfter(true);
				final Animation hyperspace = AnimationUtils.loadAnimation(getActivity(), R.anim.hyperspace);
			
				vi.startAnimation(hyperspace);

				topicTextView.setText(POPULAR_TOPIC_LIST.get(i).getName());
				topicDescriptionTextView.setText(POPULAR_TOPIC_LIST.get(i).getDescription());
				imageLoader.displayImage(POPULAR_TOPIC_LIST.get(i).getIcon(), topicIconImageView);

				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same open-or-close toggle as the other topic rows.
						if (expandLayout.isShown()) {
							rotateArrow.startAnimation(rotate_90_0);
							expandLayout.setVisibility(LinearLayout.GONE);
						} else {
							rotateArrow.startAnimation(rotate_0_90);
							expandLayout.setVisibility(LinearLayout.VISIBLE);
							playNowBtn.startAnimation(hyperspace);
							challengeBtn.startAnimation(hyperspace);
							rankingBtn.startAnimation(hyperspace);
							discussionBtn.startAnimation(hyperspace);
						}
					}
				});
				
					// The host must be a Quiz; the popular topic at the tagged index supplies the
					// id.
					playNowBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						
							((Quiz) getActivity()).addFragment(PlayNowMode.newInstance(POPULAR_TOPIC_LIST.get(i).getId()), TAG.PLAY_NOW_MODE, true, false);
						}
					});

					challengeBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						}
					});
					rankingBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
						}
					});

					// Opens the popular topic's discussion fragment under
					// TAG.RECENT_TOPIC_DISCUSSION.
					discussionBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int i = (Integer) v.getTag();
							((Quiz) getActivity()).addFragment(RecentTopicDiscussion.newInstance(POPULAR_TOPIC_LIST.get(i).getId(), POPULAR_TOPIC_LIST.get(i).getName(), POPULAR_TOPIC_LIST.get(i).getIcon()), TAG.RECENT_TOPIC_DISCUSSION, true, false);
						}
					});
					popularTopicsList.addView(vi);		
			}
		} catch (Exception e) {
			// A parse error stops adding rows, and rows already added stay visible.
			e.printStackTrace();
		}
	}
}
