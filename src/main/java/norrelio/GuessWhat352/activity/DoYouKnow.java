/*
 * Shows "did you know" facts grouped by category, both fetched from the server as JSON. On create,
 * a task posts the category id stored in preferences, fills the shared category list, dismisses
 * the progress dialog and slides the category panel in. Picking a category hides the panel, posts
 * that id, refills the fact list and gives the pager a new adapter over it. Both lists are mutated
 * only in onPostExecute on the UI thread and are shared by reference with their adapters. Any
 * request failure yields the "NULL" sentinel, which shows a no-connection dialog. Back toggles
 * between the fact view and the panel.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.Main;
import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.DoYouKnowCategoryAdapter;
import norrelio.GuessWhat352.fragments.DoYouKnowDisplayPager;
import norrelio.GuessWhat352.model.DoYouKnowCategory;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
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
import org.json.JSONObject;

public class DoYouKnow extends FragmentActivity implements DoYouKnowCategoryAdapter.OnCategorySelected {

	Activity activity;
	SharedPreferences file;
	SharedPreferences.Editor edit;
	/**
	 * Modal progress dialog, shown only while the category list loads; it cannot be cancelled by
	 * back or by an outside touch.
	 */
	Dialog pDialog;

	ProgressBar SecondcustomProgress;
	TextView tView;
	TextView secondProgressDispaly;
	RelativeLayout bg_layout;

	ListView categoryListView;
	LinearLayout categoryLayout;
	LinearLayout helpLayout;
	ImageButton nextBtn;
	ImageButton previousBtn;

	TextView currentQuestionNumberTxt2;
	TextView totalQuestionNumberTxt2;

	/**
	 * Adapter
	 */
	DoYouKnowCategoryAdapter categoryAdapter;

	/*
	 * Models
	 */
	ArrayList<DoYouKnowCategory> DO_YOU_KNOW_CATEGORY;
	/**
	 * Passed by reference to the pager adapter and to every fact fragment, so clearing and
	 * refilling it changes what new pages read.
	 */
	ArrayList<norrelio.GuessWhat352.model.DoYouKnow> DO_YOU_KNOW;

	Button doYouKnowBackBtn;
	Button doYouKnowCategoryBtn;
	Button doYouKnowhome_button;
	boolean key = false;
	String CATEGORY_ID = "";
	ViewPager viewPager;
	ViewPagerAdapter viewPagerAdapter;

	int CURRENT_INDEX = 0;
	/**
	 * Starts at 0 and becomes 1 on the first reveal of the category panel, so the help layout
	 * appears only that first time.
	 */
	int flag = 0;
	/**
	 * Set only by showCategory and read by onBackPressed to decide between leaving the screen and
	 * reopening the panel.
	 */
	Boolean isCategoryShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_you_know);
		// Starts a Mint session with the app's shared id before any views are used.
		Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);

		doYouKnowBackBtn = (Button) findViewById(R.id.doYouKnowBackBtn);
		doYouKnowhome_button = (Button) findViewById(R.id.doYouKnow_home);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		
		previousBtn = (ImageButton) findViewById(R.id.previousBtn);
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		categoryLayout = (LinearLayout) findViewById(R.id.categoryLayout);
		helpLayout = (LinearLayout) findViewById(R.id.helpLayout);
		categoryListView = (ListView) findViewById(R.id.categoryListView);
		activity = this;

		file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE,
				Context.MODE_PRIVATE);
		edit = file.edit();

		// tView and bg_layout are looked up here and again after show() in FetchDoYouKnowCategory.
		pDialog = new QuizProgressDialog(activity, R.style.DialogTheme);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		tView = (TextView) pDialog.findViewById(R.id.secondProgressDispaly);
		bg_layout = (RelativeLayout) pDialog.findViewById(R.id.bg_layout);

		/*
		 * Models Init
		 */
		DO_YOU_KNOW_CATEGORY = new ArrayList<DoYouKnowCategory>();
		DO_YOU_KNOW = new ArrayList<norrelio.GuessWhat352.model.DoYouKnow>();

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		/*
		 * Set Adapter and add ActionListner
		 */
		categoryAdapter = new DoYouKnowCategoryAdapter(activity,
				DO_YOU_KNOW_CATEGORY);
		// The adapter holds the same list instance that FetchDoYouKnowCategory clears and refills,
		// so notifyDataSetChanged is enough to refresh it.
		categoryListView.setAdapter(categoryAdapter);

		doYouKnowBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});
		// An empty listener still makes the panel clickable, so taps on it are consumed there and
		// do not reach the views behind it.
		categoryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Returns to Main and finishes this screen, whether or not the category panel is open.
		doYouKnowhome_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent i = new Intent(DoYouKnow.this,Main.class);
					startActivity(i);
					overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
					finish();
			}
		});

		previousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps backwards: with 5 facts and item 0 shown, 0 - 1 is below 0, so the pager
				// jumps to item 4.
				if ((viewPager.getCurrentItem() - 1) >= 0) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1,
							true);

				} else {
					viewPager.setCurrentItem(DO_YOU_KNOW.size() - 1, true);
				}
			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wraps forwards: with 5 facts and item 4 shown, 4 + 1 = 5 is not below 5, so the
				// pager returns to item 0.
				if ((viewPager.getCurrentItem() + 1) < DO_YOU_KNOW.size()) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true);

				} else {
					viewPager.setCurrentItem(0, true);
				}
			}
		});

		// The "" argument only fills params[0], which doInBackground overwrites with the stored
		// category id; at least one argument must be passed because that slot is written.
		new FetchDoYouKnowCategory().execute("");
	}

	@Override
	public void OnCategorySelected(String category_id) {
		CATEGORY_ID = category_id;
		new FetchDoYouKnow().execute(category_id);
	}

	/**
	 * Showing animates the panel in but keeps the list hidden for 300 ms, then reveals and
	 * refreshes it. Hiding removes help at once and sets the panel to GONE only when the hide
	 * animation ends, so the animation stays visible.
	 */
	public void showCategory(Boolean show) {
		isCategoryShown = show;
		if (show) {
			categoryLayout.setVisibility(View.VISIBLE);
			Animation show_category = AnimationUtils.loadAnimation(activity,
					R.anim.show_do_you_know_category);
			categoryLayout.startAnimation(show_category);
			categoryListView.setVisibility(View.GONE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					categoryListView.setVisibility(View.VISIBLE);
					categoryAdapter.notifyDataSetChanged();
					if (flag == 0) {
						flag = 1;
						helpLayout.setVisibility(View.VISIBLE);
					} else {
						helpLayout.setVisibility(View.GONE);
					}
				}
			}, 300);

		} else {
			helpLayout.setVisibility(View.GONE);
			Animation hide_category = AnimationUtils.loadAnimation(activity,
					R.anim.hide_do_you_know_category);
			hide_category.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					categoryLayout.setVisibility(View.GONE);
				}
			});
			categoryLayout.startAnimation(hide_category);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only on SDK levels below ECLAIR does the first back key press call onBackPressed
		// directly; on later levels super.onKeyDown gives the framework's own back handling.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Until the first category load finishes, isCategoryShown is still false, so back opens
		// the panel instead of leaving. Once the panel is open, back goes to Main.
		if (isCategoryShown) {
			Intent i = new Intent(this, Main.class);
			startActivity(i);
			overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
			finish();
		} else {
			showCategory(true);
		}
	}

	/**
	 * Loads the facts for one category id, given as the single execute argument, and rebuilds the
	 * pager from them.
	 */
	class FetchDoYouKnow extends AsyncTask<String, Void, String> {
		int myProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The panel is hidden before the request, so the pager shows during loading and
				// after a failure.
				showCategory(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection linkConnection = null;
			try {

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("category_id",
						params[0]));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.DO_YOU_KOW);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Any exception, whether network, encoding or reading the body, falls through to
				// the "NULL" sentinel below.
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

			// The whole response body is logged at info level.
			Log.i("DO YOU KNOW", result);

			// A body that is literally "NULL" also takes this branch and is shown as a connection
			// error.
			if (result.equals("NULL")) {
				try {
					new MaterialDialog.Builder(activity)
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
					// The list is cleared before parsing. If parsing fails partway, the earlier
					// entries stay added, the pager gets a new adapter over them and the failure
					// is shown.
					DO_YOU_KNOW.clear();
					// Expects a JSON array of objects with description, category_id, id, image,
					// title and refrence; getString throws if any key is missing, which ends
					// parsing at that element.
					JSONArray array = new JSONArray(result.trim());
					for (int i = 0; i < array.length(); i++) {
						JSONObject l = array.getJSONObject(i);
						norrelio.GuessWhat352.model.DoYouKnow fact = new norrelio.GuessWhat352.model.DoYouKnow();
						fact.setDescription(l.getString("description"));
						fact.setCategory_id(l.getString("category_id"));
						fact.setId(l.getString("id"));
						// Backslashes are stripped from the image value, e.g. "img\/a.png" becomes
						// "img/a.png".
						fact.setImage(l.getString("image").replace("\\", ""));
						fact.setTitle(l.getString("title"));
						fact.setRefrence(l.getString("refrence"));
						DO_YOU_KNOW.add(fact);
					}

					// A fresh adapter is set instead of notifying the old one, so the pager
					// recreates its fragments over the new list.
					viewPagerAdapter = new ViewPagerAdapter(
							getSupportFragmentManager());
					viewPager.setAdapter(viewPagerAdapter);
					key = true;
				} catch (Exception e) {
					e.printStackTrace();
					viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
					viewPager.setAdapter(viewPagerAdapter);
					// Recursing with the sentinel reuses the dialog branch above, after the pager
					// has been reset over whatever entries were parsed.
					onPostExecute("NULL");
				}
			}
		}
	}

	/**
	 * Loads the category list; the progress dialog is shown in onPreExecute and dismissed first in
	 * onPostExecute, before either branch.
	 */
	class FetchDoYouKnowCategory extends AsyncTask<String, Void, String> {
		int myProgress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				myProgress = 0;
				pDialog.show();

				bg_layout = (RelativeLayout) pDialog
						.findViewById(R.id.bg_layout);
				bg_layout.setBackgroundColor(Color.parseColor("#f8c335"));
				tView = (TextView) pDialog
						.findViewById(R.id.secondProgressDispaly);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection linkConnection = null;
			// The posted id comes from preferences (default "") and replaces whatever was passed
			// to execute.
			String category_id = file.getString(SHARED_PREFERENCE.category, "");
			params[0] = category_id;
			try {

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("category_id",
						params[0]));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.DO_YOU_KOW_CATEGORY);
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
			// Dismissed before branching, so the dialog closes on success, on failure and on a
			// parse error.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			if (result.equals("NULL")) {
				try {
					new MaterialDialog.Builder(activity)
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
					// Cleared in place because the category adapter holds this same list; the
					// expected keys are id, name and description.
					DO_YOU_KNOW_CATEGORY.clear();
					JSONArray array = new JSONArray(result.trim());
					for (int i = 0; i < array.length(); i++) {
						JSONObject l = array.getJSONObject(i);
						DoYouKnowCategory category = new DoYouKnowCategory();
						category.setId(l.getString("id"));
						category.setName(l.getString("name"));
						category.setDescription(l.getString("description"));
						DO_YOU_KNOW_CATEGORY.add(category);
					}
					// The panel is revealed only after a successful parse; its delayed runnable
					// refreshes the list again 300 ms later.
					showCategory(true);
					categoryAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					// Entries parsed before the failure stay in the list and are shown, then the
					// sentinel call shows the error dialog.
					categoryAdapter.notifyDataSetChanged();
					onPostExecute("NULL");
				}
			}
		}
	}

	/**
	 * Each page gets its position and the shared fact list, and the page count follows the list
	 * size. Because it extends FragmentStatePagerAdapter, pages far from the current one are
	 * destroyed and rebuilt through getItem.
	 */
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new DoYouKnowDisplayPager(position, DO_YOU_KNOW);
		}

		@Override
		public int getCount() {
			return DO_YOU_KNOW.size();
		}

	}
}
