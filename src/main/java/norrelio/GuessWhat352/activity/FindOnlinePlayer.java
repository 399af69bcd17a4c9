/*
 * Runs the matchmaking screen: it asks the server to pair the signed-in user with an opponent on
 * one topic, animates the frame and loader images while waiting, shows both players, and then
 * either starts PlayGame or closes. onCreate slides the frames in, shows the loader at 1.5 s and
 * sends MakeGameRequest at 3 s. A "1" reply fills both players and GAME_DETAILS at once. A "2"
 * reply stores REQUEST_ID, shows the local player and waits up to 30 s for a local broadcast,
 * handled by Receiver, that carries the opponent. Every path ends in showSlidingImage(false),
 * which uses the opponent id to choose between PlayGame and finish(). onPause and onDestroy send
 * CancelGameRequest.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.Country;
import norrelio.GuessWhat352.model.Player;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.CircularImageView;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FindOnlinePlayer.
 */
public class FindOnlinePlayer extends Activity {

	/** The topic id. */
	String TOPIC_ID = "";
	
	/** The request id. */
	String REQUEST_ID = "";
	
	/** The game details. */
	String GAME_DETAILS = "";
	
	/** The PLAYER. */
	Player PLAYER;
	
	/** The opponent player. */
	Player OPPONENT_PLAYER;

	/** The activity. */
	Activity activity;

	/** The edit. */
	Editor edit;
	
	/** The file. */
	SharedPreferences file;

	/** The image loader. */
	ImageLoader imageLoader;

	/** The loader dialog. */
	Dialog pDialog;

	/** The loader and frame image views. */
	ImageView loadingCircleImageView, loading1ImageView, loading2ImageView,
			frame1ImageView, frame2ImageView, frame3ImageView,
			frame4ImageView;

	/** The player country flag. */
	ImageView playerCountryFlag;
	
	/** The player text views. */
	TextView playerNameTxt, playerTitleTxt, playerLevelTxt, playerCountryTxt;
	
	/** The player layout. */
	LinearLayout playerLayout;
	
	/** The player img view. */
	CircularImageView playerImgView;

	/** The opponent player country flag. */
	ImageView opponentPlayerCountryFlag;
	
	/** The opponent player text views. */
	TextView opponentPlayerNameTxt, opponentPlayerTitleTxt, opponentPlayerLevelTxt,
			opponentPlayerCountryTxt;
	
	/** The opponent player layout. */
	LinearLayout opponentPlayerLayout;
	
	/** The opponent player img view. */
	CircularImageView opponentPlayerImgView;

	/** The no player found txt. */
	TextView noPlayerFoundTxt;
	
	/** The game request receiver. */
	Receiver gameRequestReceiver;
	

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_online_player);

		// prevent keyboard from opening automatically
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		activity = this;
		// The private preference file supplies the stored user id, which both network tasks send
		// as player_id; a missing entry is sent as an empty string.
		file = FindOnlinePlayer.this.getSharedPreferences(
				SHARED_PREFERENCE.PREFERENCE, Activity.MODE_PRIVATE);
		edit = file.edit();

		// Frame, loader and profile images share these defaults: cached on disk, stretched to the
		// exact view size, and decoded as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888)
		// to save memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache());

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = builder.build();
		// The ImageLoader singleton is configured here, and both caches are then cleared, so each
		// visit fetches player pictures and flags again instead of reusing earlier ones.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		imageLoader.clearMemoryCache();
		imageLoader.clearDiskCache();

		// Non-cancelable progress dialog; MakeGameRequest.onPostExecute dismisses it if it is
		// showing.
		pDialog = new Dialog(activity, R.style.DialogTheme);
		pDialog.setContentView(R.layout.dialog_progress);
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);

		// finish() only schedules closing, so without extras the rest of onCreate still runs and
		// TOPIC_ID stays an empty string.
		if (getIntent().getExtras() != null) {
			TOPIC_ID = getIntent().getExtras().getString("topic_id");
		} else {
			finish();
		}
		
		// Both Player objects live for the whole screen. The request reply or Receiver fills them,
		// and showSlidingImage(false) reads OPPONENT_PLAYER's id to decide the outcome.
		PLAYER = new Player();
		OPPONENT_PLAYER = new Player();
		
		// A single receiver instance is kept so the exact object registered in onResume can be
		// unregistered in onPause.
		gameRequestReceiver = new Receiver();

		// find all views
		frame1ImageView = (ImageView) findViewById(R.id.frame1ImageView);
		frame2ImageView = (ImageView) findViewById(R.id.frame2ImageView);
		frame3ImageView = (ImageView) findViewById(R.id.frame3ImageView);
		frame4ImageView = (ImageView) findViewById(R.id.frame4ImageView);
		loadingCircleImageView = (ImageView) findViewById(R.id.loadingCircleImageView);
		loading1ImageView = (ImageView) findViewById(R.id.loading1ImageView);
		loading2ImageView = (ImageView) findViewById(R.id.loading2ImageView);
		playerLayout  = (LinearLayout) findViewById(R.id.playerLayout);
		opponentPlayerLayout  = (LinearLayout) findViewById(R.id.opponentPlayerLayout);
		
		noPlayerFoundTxt = (TextView) findViewById(R.id.noPlayerFoundTxt);
		playerNameTxt = (TextView) findViewById(R.id.playerNameTxt);
		playerTitleTxt = (TextView) findViewById(R.id.playerTitleTxt);
		playerLevelTxt = (TextView) findViewById(R.id.playerLevelTxt);
		playerCountryTxt = (TextView) findViewById(R.id.playerCountryTxt);
		opponentPlayerImgView = (CircularImageView) findViewById(R.id.opponentPlayerImgView);
		playerCountryFlag = (ImageView) findViewById(R.id.playerCountryFlag);
		opponentPlayerNameTxt = (TextView) findViewById(R.id.opponentPlayerNameTxt);
		opponentPlayerTitleTxt = (TextView) findViewById(R.id.opponentPlayerTitleTxt);
		opponentPlayerLevelTxt = (TextView) findViewById(R.id.opponentPlayerLevelTxt);
		opponentPlayerCountryTxt = (TextView) findViewById(R.id.opponentPlayerCountryTxt);
		playerImgView = (CircularImageView) findViewById(R.id.playerImgView);
		opponentPlayerCountryFlag = (ImageView) findViewById(R.id.opponentPlayerCountryFlag);

		
		// show sliding level background
				showSlidingImage(true);
				
		// delay for 1.5 seconds
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Timeline from onCreate: the frames slide in at 0 ms, the loader appears at 1500
				// ms, and the request is sent at 3000 ms (1500 + 1500).
				showLoader(true);
				// The second delay lets the loader's zoom animation play before the network call
				// starts.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// MAKE GAME REQUEST
					new MakeGameRequest().execute("");

					}
				}, 1500);

			}
		}, 1500);

	}
	
	// register game request receiver
	@Override
	protected void onResume() {
		// With LocalBroadcastManager, only broadcasts sent inside this app with the matching
		// action reach Receiver, and only while the activity sits between onResume and onPause.
		super.onResume();
		
		// create filter to receive broadcast whose action match to filter is
		// sent else its ignored.
		IntentFilter intentFilter = new IntentFilter(
				"norrelio.GuessWhat101.activity.GameRequest");
		// register the receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(gameRequestReceiver, intentFilter);
	}
	
	// unregister game request receiver
	@Override
	protected void onPause() {
		// Every pause sends a cancel carrying the current REQUEST_ID, including the pause caused
		// by starting PlayGame. After a direct "1" match, REQUEST_ID is still empty when it is
		// sent.
		super.onPause();
		// CANCEL MADE GAME REQUEST
		new CancelGameRequest().execute("");
		// unregister receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(gameRequestReceiver);
	}

	@Override
	protected void onDestroy() {
		// onDestroy follows onPause, so a closing screen sends a second cancel with the same ids.
		super.onDestroy();
		// CANCEL MADE GAME REQUEST
		new CancelGameRequest().execute("");
	}

	/**
	 * Show sliding level background.
	 *
	 * @param show the show
	 */
	public void showSlidingImage(Boolean show) {
		if (show) {
			imageLoader.displayImage("drawable://" + R.drawable.find_player_frame_1, frame1ImageView);
			imageLoader.displayImage("drawable://" + R.drawable.find_player_frame_2, frame2ImageView);
			imageLoader.displayImage("drawable://" + R.drawable.find_player_frame_3, frame3ImageView);
			imageLoader.displayImage("drawable://" + R.drawable.find_player_frame_4, frame4ImageView);
			

			Animation slideRightAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidex__100_0);
			Animation slideLeftAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidex_100_0);
			frame1ImageView.startAnimation(slideRightAnimation);
			frame3ImageView.startAnimation(slideLeftAnimation);
		} else {
			// show=false closes frames 1 and 3 and then, after 1600 ms, decides where the screen
			// goes next.
			Animation slideDownAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidey_0__100);
			Animation slideUpAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidey_0_100);
			frame1ImageView.startAnimation(slideDownAnimation);
			frame3ImageView.startAnimation(slideUpAnimation);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					
					// CHECK IF OPPONENT PLAYER FOUND OR NOT
					if (OPPONENT_PLAYER.getId().equalsIgnoreCase("")) {
						FindOnlinePlayer.this.finish();
						FindOnlinePlayer.this.overridePendingTransition(
								R.anim.zoom_entry, R.anim.zoom_exit);
					} else {
						// Questions count as present unless questions_id has no comma. "12,15,20"
						// passes, but "12" or "" shows the dialog. If GAME_DETAILS does not parse
						// or lacks the key, the exception keeps the default true and PlayGame
						// starts.
						Boolean is_questions = true;
						try {
							JSONObject jsonObject = new JSONObject(GAME_DETAILS);
							String questions_id = jsonObject.getString("questions_id");
							if (!questions_id.contains(",")) {
								is_questions = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (is_questions) {
						// pass opponent details and my details to play game activity
						Intent playGameIntent = new Intent(FindOnlinePlayer.this, PlayGame.class);
						playGameIntent.putExtra("topic_id", TOPIC_ID);
						playGameIntent.putExtra("player_id", PLAYER.getId());
						playGameIntent.putExtra("player_name", PLAYER.getDisplay_name());
						playGameIntent.putExtra("player_pic", PLAYER.getProfile_picture());
						playGameIntent.putExtra("player_title", PLAYER.getTitle());
						playGameIntent.putExtra("opponent_player_id", OPPONENT_PLAYER.getId());
						playGameIntent.putExtra("opponent_player_name", OPPONENT_PLAYER.getDisplay_name());
						playGameIntent.putExtra("opponent_player_pic", OPPONENT_PLAYER.getProfile_picture());
						playGameIntent.putExtra("opponent_player_title", OPPONENT_PLAYER.getTitle());
						playGameIntent.putExtra("game_details", GAME_DETAILS);
						startActivity(playGameIntent);
						// overridePendingTransition runs right after startActivity, so the zoom
						// animations apply to the switch into PlayGame.
						FindOnlinePlayer.this.overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
						FindOnlinePlayer.this.finish();
						
						} else {
							// no questions found
							new MaterialDialog.Builder(activity)
									.title(getResources().getString(
											R.string.dialog_title))
									.titleColorRes(R.color.dialog_title)
									.backgroundColorRes(
											R.color.dialog_background)
									.content("No questions found in this topic.")
									.contentColorRes(R.color.dialog_content)
									.positiveText("Ok")
									.positiveColorRes(
											R.color.dialog_positive_text)
									.callback(new ButtonCallback() {

										@Override
										public void onPositive(
												MaterialDialog dialog) {
											super.onPositive(dialog);
											FindOnlinePlayer.this.finish();
											FindOnlinePlayer.this
													.overridePendingTransition(
															R.anim.zoom_entry,
															R.anim.zoom_exit);
										}
									})
									.cancelable(false)
									.show();
						}
						
					}
				}
			}, 1600);
		}
	}

	/**
	 * Show player.
	 *
	 * @param show the show
	 */
	public void showPlayer(Boolean show) {
		// Called with true only after the request reply has filled PLAYER, country included. The
		// level text is built from the level string, so "7" shows as "LEVEL 7".
		if (show) {
			playerNameTxt.setText(PLAYER.getDisplay_name());
			playerTitleTxt.setText(PLAYER.getTitle());
			playerLevelTxt.setText("LEVEL " + PLAYER.getLevel());
			playerCountryTxt.setText(PLAYER.getCountry().getName());
			
			imageLoader.displayImage(PLAYER.getProfile_picture(), playerImgView);
			imageLoader.displayImage(PLAYER.getCountry().getFlag(), playerCountryFlag);
			
			Animation slideRightAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidex__100_0);
			playerLayout.setVisibility(View.VISIBLE);
			playerLayout.startAnimation(slideRightAnimation);
		} else {
			// The layout is set to GONE only in onAnimationEnd, so it stays visible while it
			// slides out.
			Animation slideLeftAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidex_0__100);
			slideLeftAnimation
					.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							playerLayout.setVisibility(View.GONE);
						}
					});
			playerLayout.startAnimation(slideLeftAnimation);
		}

	}

	/**
	 * Show opponent player.
	 *
	 * @param show the show
	 */
	public void showOpponentPlayer(Boolean show) {
		// Works like showPlayer but for the opponent panel. It is called with true only after
		// OPPONENT_PLAYER has been filled by the match reply or the broadcast.
		if (show) {
			opponentPlayerNameTxt.setText(OPPONENT_PLAYER.getDisplay_name());
			opponentPlayerTitleTxt.setText(OPPONENT_PLAYER.getTitle());
			opponentPlayerLevelTxt.setText("LEVEL " + OPPONENT_PLAYER.getLevel());
			opponentPlayerCountryTxt.setText(OPPONENT_PLAYER.getCountry().getName());
			
			imageLoader.displayImage(OPPONENT_PLAYER.getProfile_picture(), opponentPlayerImgView);
			imageLoader.displayImage(OPPONENT_PLAYER.getCountry().getFlag(), opponentPlayerCountryFlag);
			
			Animation slideRightAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidex_100_0);
			opponentPlayerLayout.setVisibility(View.VISIBLE);
			opponentPlayerLayout.startAnimation(slideRightAnimation);
		} else {
			// As with the player panel, visibility changes to GONE only after the slide-out
			// finishes.
			Animation slideLeftAnimation = AnimationUtils.loadAnimation(
					activity, R.anim.slidex_0_100);
			slideLeftAnimation
					.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							opponentPlayerLayout.setVisibility(View.GONE);
						}
					});
			opponentPlayerLayout.startAnimation(slideLeftAnimation);
		}

	}
	
	/**
	 * Show loader.
	 *
	 * @param show the show
	 */
	public void showLoader(Boolean show) {
		// All three loader views start with the same zoom animation. After 1000 ms loading1 starts
		// the loader animation, and 450 ms later loading2 does the same, so the two rings are
		// staggered.
		if (show) {
			imageLoader.displayImage("drawable://" + R.drawable.find_player_loading_circle, loadingCircleImageView);
			imageLoader.displayImage("drawable://" + R.drawable.find_player_loading_1, loading1ImageView);
			imageLoader.displayImage("drawable://" + R.drawable.find_player_loading_2, loading2ImageView);
			
			Animation zoomInAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.zoom_out);
			loadingCircleImageView.startAnimation(zoomInAnimation);
			loading1ImageView.startAnimation(zoomInAnimation);
			loading2ImageView.startAnimation(zoomInAnimation);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation loaderAnimation = AnimationUtils.loadAnimation(
							activity, R.anim.loader);
					loading1ImageView.startAnimation(loaderAnimation);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Animation loaderAnimation2 = AnimationUtils
									.loadAnimation(activity, R.anim.loader);
							loading2ImageView.startAnimation(loaderAnimation2);
						}
					}, 450);
				}
			}, 1000);

		} else {
			// One animation object is shared by the three views. Its end listener hides all of
			// them, so the loader disappears only once the zoom has played.
			Animation zoomInAnimation = AnimationUtils.loadAnimation(activity,
					R.anim.zoom_in);
			zoomInAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					loadingCircleImageView.setVisibility(View.GONE);
					loading1ImageView.setVisibility(View.GONE);
					loading2ImageView.setVisibility(View.GONE);

				}
			});

			loadingCircleImageView.startAnimation(zoomInAnimation);
			loading1ImageView.startAnimation(zoomInAnimation);
			loading2ImageView.startAnimation(zoomInAnimation);

		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	// handling device back button click
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On platforms before Eclair, a first Back press is routed to onBackPressed by hand. Newer
		// platforms get there through super.onKeyDown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Take care of calling this method on earlier versions of
			// the platform where it doesn't exist.
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The empty body consumes Back, so this screen closes only through the finish() calls in
		// the matchmaking flow.
		return;
	}
	
	/**
	 * The Class Receiver.
	 */
	// to handle broadcasted intent
	private class Receiver extends BroadcastReceiver {
		/**
		 * Expects a "game_details" string extra and an "opponent_player" JSON string extra in the
		 * same fields as the server's player object. If a JSONException is thrown partway, the
		 * fields set before the failing key stay set.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// extract opponent player information sent with the broadcast
			try {
				// OPPONENT PLAYER DETAILS & GAME DETAILS
				
				GAME_DETAILS = intent.getExtras().getString("game_details");
				
				JSONObject playerObject = new JSONObject(intent
						.getExtras().getString("opponent_player"));
				OPPONENT_PLAYER.setId(playerObject.getString("id"));
				OPPONENT_PLAYER.setDisplay_name(playerObject
						.getString("name"));
				OPPONENT_PLAYER.setTitle(playerObject
						.getString("title"));
				OPPONENT_PLAYER.setLevel(playerObject
						.getString("level"));
				
				Country country = new Country();
				country.setId(playerObject.getString("country_id"));
				// replace removes every backslash from the URL, so a value such as "img\/flag.png"
				// becomes "img/flag.png". The profile picture URL below is cleaned the same way.
				country.setFlag(playerObject.getString("country_flag").replace("\\", ""));
				country.setName(playerObject.getString("country_name"));
				OPPONENT_PLAYER.setCountry(country);
				
				OPPONENT_PLAYER.setProfile_picture(playerObject
						.getString("profile_picture").replace("\\", ""));
				
				// SHOW OPPONENT PLAYER
				showOpponentPlayer(true);
				// hide loader
				showLoader(false);

						
				// delay for 3 seconds
				new Handler().postDelayed(new Runnable() {
					// Timeline after a match: the opponent shows and the loader hides at 0 ms,
					// both panels slide out at 3000 ms, the frames close at 4500 ms, and
					// showSlidingImage's outcome check runs at 6100 ms.
					@Override
					public void run() {
						showPlayer(false);
						showOpponentPlayer(false);
						
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The 1500 ms gap lets both panels finish sliding out before the
								// frames close.
								showSlidingImage(false);
							} 
						}, 1500);
					}
				}, 3000);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			
		}
	}

	/**
	 * MAKE GAME REQUEST for the selected topic.
	 */
	class MakeGameRequest extends AsyncTask<String, Void, String> {

		/** Ok on an error dialog closes the screen, as Back does nothing here. */
		ButtonCallback closeOnOk = new ButtonCallback() {

			// Shared by the no-connection dialog and the server-error dialog, so either one ends
			// the screen when Ok is pressed.
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				FindOnlinePlayer.this.finish();
			}
		};

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... args) {
			HttpURLConnection urlConnection = null;
			// create list to hold data
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String myJSON = "";

			try {
				// The body is form-encoded with exactly two fields, player_id from preferences and
				// topic_id from the intent.
				nameValuePairs
						.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
				nameValuePairs
						.add(new BasicNameValuePair("topic_id", TOPIC_ID));

				// get response from url
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.MAKE_GAME_REQUEST);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// A blocking HTTP call, allowed here only because doInBackground runs off the main
				// thread.
				HttpResponse response = httpclient.execute(httppost);
				// save it in string
				myJSON = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whether network, I/O or encoding, becomes the sentinel "NULL",
				// which onPostExecute checks before it parses anything.
				myJSON = "NULL";
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return myJSON;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// onPostExecute runs on the main thread, so the dialog can be touched here directly.
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// handle network error
			Log.d("MAKE GAME REQUEST RESPONSE", result);
			// On the "NULL" sentinel, only a dialog is shown. Any exception while building or
			// showing it is logged, and the method returns without parsing.
			if (result.equals("NULL") || result == null) {
				try {
					new MaterialDialog.Builder(activity)
							.title(getResources().getString(
									R.string.dialog_title))
							.titleColorRes(R.color.dialog_title)
							.backgroundColorRes(R.color.dialog_background)
							.content(
									R.string.no_internet_connection)
							.contentColorRes(R.color.dialog_content)
							.positiveText("OK")
							.positiveColorRes(R.color.dialog_positive_text)
							.callback(closeOnOk)
							.cancelable(false).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			try {
				// Extract Data from response which is in JSONobject
				JSONObject jsonObject = new JSONObject(result.trim());
				String res = jsonObject.getString("result");

				// handle response
				// for error case
				if (res.equals("0")) {
					String message = jsonObject.getString("message");

					new MaterialDialog.Builder(activity)
							.title(getResources().getString(
									R.string.dialog_title))
							.titleColorRes(R.color.dialog_title)
							.backgroundColorRes(R.color.dialog_background)
							.content(message)
							.contentColorRes(R.color.dialog_content)
							.positiveText("Ok")
							.positiveColorRes(R.color.dialog_positive_text)
							.callback(closeOnOk).cancelable(false).show();

				} else if (res.equals("2")) {
					// request is pending, wait for an opponent
					// SHOW PLAYER DETAILS IN TOP
					try {
						
						// store the created request id
						REQUEST_ID = jsonObject.getString("request_id");
						
						JSONObject playerObject = jsonObject.getJSONObject("player");
						PLAYER.setId(playerObject.getString("id"));
						PLAYER.setDisplay_name(playerObject
								.getString("name"));
						PLAYER.setTitle(playerObject
								.getString("title"));
						PLAYER.setLevel(playerObject
								.getString("level"));
						
						Country country = new Country();
						country.setId(playerObject.getString("country_id"));
						country.setFlag(playerObject.getString("country_flag").replace("\\", ""));
						country.setName(playerObject.getString("country_name"));
						PLAYER.setCountry(country);
						
						PLAYER.setProfile_picture(playerObject
								.getString("profile_picture").replace("\\", ""));

						showPlayer(true);

						// HIT CANCEL GAME REQUEST AFTER 30 seconds
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// CHECK IF OPPONENT PLAYER FOUND OR NOT
								if (OPPONENT_PLAYER.getId().equalsIgnoreCase("")) {
									// CANCEL PENDING GAME
									new CancelGameRequest().execute("");
								}
							}
						}, 30000);
											
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (res.equals("1")) {
					// both players are matched
					
					try {
						JSONObject playerObject = jsonObject.getJSONObject("player");
						PLAYER.setId(playerObject.getString("id"));
						PLAYER.setDisplay_name(playerObject
								.getString("name"));
						PLAYER.setTitle(playerObject
								.getString("title"));
						PLAYER.setLevel(playerObject
								.getString("level"));
						
						Country country = new Country();
						country.setId(playerObject.getString("country_id"));
						country.setFlag(playerObject.getString("country_flag").replace("\\", ""));
						country.setName(playerObject.getString("country_name"));
						PLAYER.setCountry(country);
						
						PLAYER.setProfile_picture(playerObject
								.getString("profile_picture").replace("\\", ""));

						showPlayer(true);

						// extract opponent player details
						JSONObject opponentPlayerObject = jsonObject.getJSONObject("opponent_player");
						OPPONENT_PLAYER.setId(opponentPlayerObject.getString("id"));
						OPPONENT_PLAYER.setDisplay_name(opponentPlayerObject
								.getString("name"));
						OPPONENT_PLAYER.setTitle(opponentPlayerObject
								.getString("title"));
						OPPONENT_PLAYER.setLevel(opponentPlayerObject
								.getString("level"));
						
						Country country2 = new Country();
						country2.setId(opponentPlayerObject.getString("country_id"));
						country2.setFlag(opponentPlayerObject.getString("country_flag").replace("\\", ""));
						country2.setName(opponentPlayerObject.getString("country_name"));
						OPPONENT_PLAYER.setCountry(country2);
						
						OPPONENT_PLAYER.setProfile_picture(opponentPlayerObject
								.getString("profile_picture").replace("\\", ""));

						// EXTRACT GAME DETAILS
						GAME_DETAILS = opponentPlayerObject.getJSONObject("game_details").toString();
						
						// SHOW OPPONENT PLAYER
						showOpponentPlayer(true);
						// hide loader
						showLoader(false);

								
						// delay for 3 seconds
						new Handler().postDelayed(new Runnable() {
							// The same 3000 ms then 1500 ms sequence as in Receiver, ending in
							// showSlidingImage's outcome check 1600 ms later.
							@Override
							public void run() {
								showPlayer(false);
								showOpponentPlayer(false);
								
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										showSlidingImage(false);
									} 
								}, 1500);
							}
						}, 3000);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * CANCEL GAME REQUEST.
	 */
	class CancelGameRequest extends AsyncTask<String, Void, String> {

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(String... args) {
			// Sends the same two fields as MakeGameRequest plus request_id, which is empty unless
			// a "2" reply stored one.
			HttpURLConnection urlConnection = null;
			// create list to hold data
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String myJSON = "";

			try {
				nameValuePairs
						.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
				nameValuePairs
						.add(new BasicNameValuePair("topic_id", TOPIC_ID));
				nameValuePairs
				.add(new BasicNameValuePair("request_id", REQUEST_ID));


				// get response from url
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URLS.CANCEL_GAME_REQUEST);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				// save it in string
				myJSON = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// A failure sets the sentinel, which onPostExecute drops without any dialog,
				// because a failed cancel has nothing to show.
				myJSON = "NULL";
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return myJSON;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// handle response
			Log.d("CANCEL GAME REQUEST RESPONSE", result);
			// A failed cancel is ignored: no dialog appears and the screen state does not change.
			if (result.equals("NULL") || result == null) {
				return;
			}

			try {
				// Extract Data from response which is in JSONobject
				JSONObject jsonObject = new JSONObject(result.trim());
				String res = jsonObject.getString("result");

				// "0" leaves the screen as it is. "1" hides the loader, hides the player panel
				// after 3000 ms, closes the frames at 4500 ms, and the outcome check 1600 ms later
				// finishes the screen because no opponent id was set.
				if (res.equals("0")) {
					// do nothing
				} else if (res.equals("1")) {
					// request cancelled
					// hide loader
					showLoader(false);
								
					// delay for 3 seconds
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Only the player panel is hidden here, because no opponent panel was
							// shown on the pending path.
							showPlayer(false);
							
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showSlidingImage(false);
								} 
							}, 1500);
						}
					}, 3000);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
