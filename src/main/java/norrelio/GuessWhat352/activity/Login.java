/*
 * Runs the login screen: two buttons hand off to the sign-up and sign-in screens, while Google+,
 * Facebook and Twitter buttons start social logins. For Google+ and Facebook, the provider's
 * profile is copied into the shared PLAYER object, a GCM registration id is taken from preferences
 * or obtained through CreateGCMID, and then LogInWithGooglePlus or LogInWithFacebook posts the
 * profile and id to the server. A server result of "1" saves the returned user record into the
 * shared preferences and opens the quiz screen, while "0" shows the server's message. The progress
 * dialog pDialog, the preference editor and REG_ID are shared across these steps. onActivityResult
 * forwards every result to the Google resolution handling and to both social SDKs.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.splunk.mint.Mint;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import norrelio.GuessWhat352.Main;
import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.Player;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.URLS;

import io.fabric.sdk.android.Fabric;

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
 * The activity is its own GoogleApiClient listener, so onConnected and onConnectionFailed drive
 * the Google+ sign-in together with the mSignInClicked and mIntentInProgress flags.
 */
public class Login extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	ImageButton signUpBtn, signInBtn, googleBtn;
	Animation shake;
	/**
	 * Holds the profile read from whichever network answered, and the login tasks read it on their
	 * background thread to build the form post. Only one instance is made, in onCreate, so a field
	 * set by an earlier attempt stays until a later one overwrites it.
	 */
	Player PLAYER;
	Activity activity;
	/**
	 * The preference file and the single editor used for it are shared by the logout check,
	 * registration id storage and the saved user session, and each write path here ends with
	 * commit().
	 */
	SharedPreferences file;
	SharedPreferences.Editor edit;
	
	ConnectionResult mConnectionResult;
	GoogleApiClient mGoogleApiClient;
	/**
	 * mSignInClicked marks that the user asked for a Google+ login, so a connection made by
	 * onStart alone does not log in. mIntentInProgress keeps a second resolution screen from
	 * opening while one is already showing.
	 */
	boolean mSignInClicked, mIntentInProgress;
	/**
	 * Request code for the Google resolution screen, matched again in onActivityResult.
	 */
	int RC_SIGN_IN = 0;
	
	TwitterAuthConfig mTwitterAuthConfig;
	TwitterLoginButton twitter;
	
	/**
	 * One progress dialog serves every login path. Because it cannot be cancelled by the user,
	 * each path has to dismiss it on both success and failure.
	 */
	Dialog pDialog;
	
	LoginButton facebook;
	CallbackManager callbackManager;
	
	/**
	 * The GCM client is created when first needed, either in the login callbacks or inside
	 * CreateGCMID.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Preference key that stores the app version code next to the saved registration id.
	 */
	String PROPERTY_APP_VERSION 						= "appVersion";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	int PLAY_SERVICES_RESOLUTION_REQUEST 				= 9000;
	/**
	 * SENDER_ID is filled from resources in onCreate. REG_ID is the id sent as gcm_id with each
	 * login post.
	 */
	String SENDER_ID 									= "", REG_ID = "";
	/**
	 * Counts failed registrations within one login. It is reset to zero only when the retries run
	 * out.
	 */
	int registerRetries 								= 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The Facebook SDK is initialised before setContentView, because the layout inflates a
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());     
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);
        
        activity = Login.this;
        file     = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit     = file.edit();
        
        SENDER_ID = getResources().getString(R.string.google_sender_id);
        
        PLAYER = new Player();
        
        shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
        
        // Built once and reused. Every later show() is wrapped in try/catch so that a failure to
        // show it does not stop the login flow.
        pDialog = new Dialog(activity, R.style.DialogTheme);
        pDialog.setContentView(R.layout.dialog_progress);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);
        
        signUpBtn = (ImageButton) findViewById(R.id.signUpBtn);
    		signInBtn = (ImageButton) findViewById(R.id.signInBtn);
    		
        signUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, SignUpppp.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
				// Finishing here means Back on the next screen does not return to this one.
				finish();
			}
		});
		
		signInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Login.this, SignIn.class);
				startActivity(i);
				overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
				finish();
			}
		});
		
		/*************************** GOOGLE LOGIN CODE ***************************/
		mGoogleApiClient 	= new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
															   .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE).build();
		// The client above uses the Plus API with the profile scope and this activity as listener.
		// onStart connects it, but a login starts only after this button sets mSignInClicked.
		googleBtn			= (ImageButton) findViewById(R.id.googleBtn);
		googleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onConnected and onConnectionFailed both read this flag, and onConnected clears
				// it again after each connection.
				mSignInClicked = true;
				// A client that onStart already connected reports no new connection, so the login
				// starts here.
				if (mGoogleApiClient.isConnected()) {
					onConnected(null);
				} else {
					mGoogleApiClient.connect();
				}
			}
		});
		/*************************** GOOGLE LOGIN CODE ***************************/
		
		/*************************** TWITTER ***************************/
		mTwitterAuthConfig = new TwitterAuthConfig(STRINGS.TWITTER_CUSTOMER_KEY, STRINGS.TWITTER_CUSTOMER_SECRET);
		// Registers the Twitter kit with Fabric using the consumer key pair before the Twitter
		// button is looked up.
		Fabric.with(activity, new Twitter(mTwitterAuthConfig));
		 
        twitter = (TwitterLoginButton) findViewById(R.id.twitter);
        
        // Removes the button's stock icon, background and label.
        twitter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        twitter.setBackgroundResource(android.R.color.transparent);
        twitter.setText("");
        
        // On success the user id is logged and the account email is requested. Both results are
        // only logged, and a failed email request shows the same toast as a failed login.
        twitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Log.d("Twitter ID", result.data.getUserId() + " ");
                
                TwitterSession session = Twitter.getSessionManager().getActiveSession();
                TwitterAuthToken authToken = session.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                
                TwitterAuthClient authClient = new TwitterAuthClient();
                authClient.requestEmail(session, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                    	Log.d("Twitter EMAIL ID", result.data.toString() + " ");
                    }
                    
                    @Override
                    public void failure(TwitterException exception) {
                    	Log.d("Twitter EMAIL ID", "FAIL");
                    	exception.printStackTrace();
                    	Toast.makeText(activity, "Unable to connect to Twitter!", Toast.LENGTH_LONG).show();
                    }
                });
            }
			@Override
            public void failure(TwitterException exception) {
            	Toast.makeText(activity, "Unable to connect to Twitter!", Toast.LENGTH_LONG).show();
            }    
        });
        /*************************** TWITTER ***************************/
        
        /*************************** FACEBOOK LOGIN CODE ***************************/
        facebook = (LoginButton)findViewById(R.id.facebook);
        // Stock icon and background are removed. The read permissions cover the email, birthday
        // and profile fields that the Graph request below reads.
        facebook.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        facebook.setBackgroundResource(android.R.color.transparent);
        facebook.setReadPermissions("email", "public_profile", "user_friends", "user_birthday");
                
        // onActivityResult feeds this manager, and that is what makes the callback below fire.
        callbackManager = CallbackManager.Factory.create();
		facebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				try{
					// Shown while the Graph request for the profile runs.
					pDialog.show();
		        } catch(Exception e){
		        	e.printStackTrace();
		        }
				
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {  
	                @Override  
	                public void onCompleted(JSONObject object, GraphResponse response) {
	                	// The dialog closes before parsing. LogInWithFacebook shows it again when
	                	// it starts.
	                	if (pDialog != null && pDialog.isShowing()) {
	        	        	pDialog.dismiss();
	        			}
	                	
	                	try {
	                		
                		// Each field is read in its own try block because JSONObject.getString
                		// throws on a missing key. A missing field leaves that PLAYER value as it
                		// was, and the following fields are still read.
                		try {
							if(object.getString("name") != null){
								PLAYER.setDisplay_name(object.getString("name"));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
	                		
                		try {
							if(object.getString("id") != null){
								PLAYER.setFacebook_id(object.getString("id"));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
	                		
                		try {
							if(object.getString("first_name") != null){
								PLAYER.setF_name(object.getString("first_name"));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
	                		
                		try {
							if(object.getString("last_name") != null){
								PLAYER.setL_name(object.getString("last_name"));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
	                		
                		try {
							if(object.getString("birthday") != null){
								// Backslashes are stripped from the birthday, so a value holding
								// 01\/02 becomes 01/02.
								PLAYER.setDob(object.getString("birthday").replace("\\", ""));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
	                		
                		try {
							if(object.getString("email") != null){
								PLAYER.setEmail(object.getString("email"));
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
	                		
                		try {
							if(object.getString("gender") != null){
								// Gender is turned into the code the server receives: male gives
								// "1", female "2" and any other value "3". With no gender key, no
								// code is set.
								if(object.getString("gender").equalsIgnoreCase("male")){
	                				PLAYER.setGender("1");
	                			} else if(object.getString("gender").equalsIgnoreCase("female")){
	                				PLAYER.setGender("2");
	                			} else {
	                				PLAYER.setGender("3");
	                			}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
	                		
                		try {
							// The picture URL sits at picture.data.url in the response, and its
							// backslashes are removed as for the birthday.
							if(object.getJSONObject("picture") != null){
								JSONObject pic = object.getJSONObject("picture");
								if(pic.getJSONObject("data") != null){
									JSONObject data = pic.getJSONObject("data");
									PLAYER.setProfile_picture(data.getString("url").replace("\\", ""));
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						    
	                	// A GCM id is needed before the server login. A stored one for this app
	                	// version is reused; otherwise CreateGCMID registers with tag "2" and then
	                	// starts LogInWithFacebook itself.
	                	if (checkPlayServices()) {
							gcm = GoogleCloudMessaging.getInstance(activity);
							REG_ID = getRegistrationId(activity);
							
							if (REG_ID.isEmpty()) {
								new CreateGCMID().execute("2");
							} else {
								new LogInWithFacebook().execute("");
							}
						} else {
							Toast.makeText(activity, "No valid Google Play Services APK found.", Toast.LENGTH_SHORT).show();
						}
	                	} catch (Exception e) {
					        e.printStackTrace();
					    }
	                }  
            	});
            
            	Bundle parameters = new Bundle();
            	// Fields asked of the Graph me endpoint. location, languages and about are
            	// requested but not read in onCompleted.
            	parameters.putString("fields", "id,name,email,gender,birthday,location,picture,first_name,last_name,languages,about");  
            	request.setParameters(parameters);  
            	request.executeAsync(); 
			}

			@Override
			public void onCancel() {
				Toast.makeText(activity, "Unable to connect to Facebook!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(FacebookException exception) {
				Toast.makeText(activity, "Unable to connect to Facebook+!", Toast.LENGTH_LONG).show();
			}
        });
        /*************************** FACEBOOK LOGIN CODE ***************************/
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports activation to the Facebook app events logger, paired with the deactivation in
		// onPause.
		AppEventsLogger.activateApp(activity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(activity);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Connecting on every start lets onConnected run the logout check even without a click.
		// onStop disconnects the client again.
		mGoogleApiClient.connect();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	    
	    // When the resolution screen returns without RESULT_OK, mSignInClicked is cleared so the
	    // reconnect below does not start a login. In either case the in-progress flag drops, and a
	    // client that is not connected reconnects.
	    if (requestCode == RC_SIGN_IN) {
	        if (resultCode != RESULT_OK) {
	            mSignInClicked = false;
	        }
	        mIntentInProgress = false;
	        if (!mGoogleApiClient.isConnected()) {
	            mGoogleApiClient.reconnect();
	        }
	    }
	    // Every result is also passed to the Twitter button and the Facebook callback manager, so
	    // their logins complete here too.
	    twitter.onActivityResult(requestCode, resultCode, intent);
	    callbackManager.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Consumes a LOGOUT flag saved in preferences: the flag is cleared, and the default Google
		// account is removed and the client disconnected, so the next Google+ login asks for an
		// account again. No login happens on this connection.
		if(file.getBoolean(SHARED_PREFERENCE.LOGOUT, false) == true){
    		edit.putBoolean(SHARED_PREFERENCE.LOGOUT, false);
    		edit.commit();
    		if (mGoogleApiClient.isConnected()) {
    			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
    			mGoogleApiClient.disconnect();
    		}
    	} else if(mGoogleApiClient.isConnected() && mSignInClicked){
    		getGooglePlusDetails();
    	}
    	// Cleared after every connection, so each later connection needs a new click before it
    	// logs in.
    	mSignInClicked = false;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
		// A failed connection closes any progress dialog still showing.
		if (pDialog != null && pDialog.isShowing()) {
        	pDialog.dismiss();
		}
		
		// A resolution screen, such as choosing an account, opens only after a user click, when
		// none is already open and when the failure can be resolved. Otherwise nothing more
		// happens for this failure.
		if (!mIntentInProgress && mSignInClicked && result.hasResolution()) {
            try {
                result.startResolutionForResult(this, RC_SIGN_IN);
                mIntentInProgress = true;
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, connecting again produces a fresh
                // connection result.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
	}
	
	/**
	 * Copies the signed-in Google+ person into PLAYER. It then runs the same GCM id step as the
	 * Facebook path, choosing between CreateGCMID with tag "1" and LogInWithGooglePlus.
	 */
	public void getGooglePlusDetails(){
		
		try{
			pDialog.show();
        } catch(Exception e){
        	e.printStackTrace();
        }
		
		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
		    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		    
		    if (Plus.AccountApi.getAccountName(mGoogleApiClient) != null) {
		    	// The account name is used as the player's email.
		    	PLAYER.setEmail(Plus.AccountApi.getAccountName(mGoogleApiClient));
		    }
		    
		    if (null != currentPerson.getId()) {
		       PLAYER.setGoogle_id(currentPerson.getId());
		    }
		    
		    if (null != currentPerson.getDisplayName()) {
		       PLAYER.setDisplay_name(currentPerson.getDisplayName());
		    }
		    
		    if (null != currentPerson.getBirthday()) {
		       PLAYER.setDob(currentPerson.getBirthday());
		    }
		    
		    if (null != ""+currentPerson.getGender()) {
		       // Person gender values are shifted by one, so 0 becomes "1", 1 becomes "2" and 2
		       // becomes "3", matching the codes the Facebook path sends.
		       PLAYER.setGender(""+(currentPerson.getGender() + 1));
		    }
		    
		    if (null != currentPerson.getImage()) {
				// The image's string form is parsed as JSON for its url, and everything after the
				// first '=' is replaced by 1000. A url ending in ?sz=50 therefore ends in
				// ?sz=1000, and a url with no '=' gets =1000 appended.
				String personPhoto = currentPerson.getImage().toString();
	            try {
					JSONObject json = new JSONObject(personPhoto);
					String profilePicUrl = json.getString("url");
					String[] split = profilePicUrl.split("=");
					String photo = split[0] + "=1000";
					PLAYER.setProfile_picture(photo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }
			
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(activity);
				REG_ID = getRegistrationId(activity);
				
				if (REG_ID.isEmpty()) {
					new CreateGCMID().execute("1");
				} else {
					new LogInWithGooglePlus().execute("");
				}
			} else {
				// The dialog shown at the start of this method is closed on each path that does
				// not go on to a login task.
				pDialog.dismiss();
				Toast.makeText(activity, "No valid Google Play Services APK found.", Toast.LENGTH_SHORT).show();
			}
		    
		} else {
			pDialog.dismiss();
			Toast.makeText(Login.this, "Unable to connect to Google+!", Toast.LENGTH_LONG).show();
	    }
	    
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	    // After a suspension the client simply connects again.
	    mGoogleApiClient.connect();
	}

	private void resolveSignInError() {
		try {
			if (mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					startIntentSenderForResult(mConnectionResult.getResolution()
							.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
				} catch (IntentSender.SendIntentException e) {
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}
	
	/******************************** ON BACK PRESS CODE **********************************/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Before API level 5 the framework did not route Back to onBackPressed, so the first press
	    // of the key calls it here. Later versions call it themselves.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            if (event.getRepeatCount() == 0) {
	                onBackPressed();
	            }
	        }
	    } 
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Back leads to the Main screen rather than the previous one, and this screen is finished.
		Intent i = new Intent(Login.this, Main.class);
		startActivity(i);
		overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
		finish();
	}
	/******************************** ON BACK PRESS CODE **********************************/
	
	/******************************** FACEBOOK SIGN IN CODE **********************************/
	class LogInWithFacebook extends AsyncTask<String, Void, String> {
		
		@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		try{
				pDialog.show();
	        } catch(Exception e){
	        	e.printStackTrace();
	        }
    	}
		
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection linkConnection = null;
			try {
				// Posts the PLAYER fields and REG_ID as a URL-encoded form to the Facebook check
				// endpoint and returns the response body. Any exception, including a network
				// error, makes it return the marker "NULL" instead.
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("email", PLAYER.getEmail()));
		        nameValuePairs.add(new BasicNameValuePair("facebook_id", PLAYER.getFacebook_id()));
		        nameValuePairs.add(new BasicNameValuePair("f_name", PLAYER.getF_name()));
		        nameValuePairs.add(new BasicNameValuePair("l_name", PLAYER.getL_name()));
		        nameValuePairs.add(new BasicNameValuePair("display_name", PLAYER.getDisplay_name()));
		        nameValuePairs.add(new BasicNameValuePair("profile_picture", PLAYER.getProfile_picture()));
		        nameValuePairs.add(new BasicNameValuePair("wallpaper", PLAYER.getWallpaper()));
		        nameValuePairs.add(new BasicNameValuePair("gender", PLAYER.getGender()));
		        nameValuePairs.add(new BasicNameValuePair("dob", PLAYER.getDob()));
		        nameValuePairs.add(new BasicNameValuePair("about", PLAYER.getAbout()));
		        nameValuePairs.add(new BasicNameValuePair("gcm_id", REG_ID));
		            
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(URLS.CHECK_FACEBOOK_DETAILS);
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
			
			Log.d("FACEBOOK LOGIN RESPONSE", result);
			
			if (pDialog != null && pDialog.isShowing()) {
	        	pDialog.dismiss();
			}
			
			// The "NULL" marker from doInBackground leads to the no-internet dialog.
			if(result.equals("NULL") || result == null){
				try {
					showNoInternetDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// The server answers with JSON. Result "0" carries a text message shown in a
					// dialog, while "1" carries the user record as the message object; any other
					// result does nothing.
					JSONObject obj = new JSONObject(result.trim());
					
					String response = obj.getString("result");
					String message = obj.getString("message");
					
					if(response.equals("0")){
						try {
							new MaterialDialog.Builder(activity)
									.title(Login.this.getResources().getString(R.string.dialog_title))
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
					} else if(response.equals("1")){
						try {
							JSONObject msgObj = obj.getJSONObject("message");
							// The record is saved with LOGIN_WITH set to Facebook, and Quiz opens
							// in place of this screen. If any key is missing, the exception skips
							// the commit and the screen change.
							edit.putString(SHARED_PREFERENCE.LOGIN_WITH, 	SHARED_PREFERENCE.FACEBOOK);
							edit.putString(SHARED_PREFERENCE.USER_ID, 		msgObj.getString("id"));
							edit.putString(SHARED_PREFERENCE.GOOGLE_ID, 	msgObj.getString("google_id"));
							edit.putString(SHARED_PREFERENCE.FACEBOOK_ID, 	msgObj.getString("facebook_id"));
							edit.putString(SHARED_PREFERENCE.TWITTER_ID, 	msgObj.getString("twitter_id"));
							edit.putString(SHARED_PREFERENCE.EMAIL_ID, 		msgObj.getString("email"));
							edit.putString(SHARED_PREFERENCE.NAME, 			msgObj.getString("display_name"));
							edit.putString(SHARED_PREFERENCE.TITLE, 		msgObj.getString("title"));
							edit.putString(SHARED_PREFERENCE.COUNTRY_ID, 	msgObj.getString("country_id"));
							edit.putString(SHARED_PREFERENCE.COUNTRY_NAME, 	msgObj.getString("country_name"));
							edit.putString(SHARED_PREFERENCE.COUNTRY_FLAG, 	msgObj.getString("country_flag"));
							edit.putString(SHARED_PREFERENCE.PROFILE_PIC, 	msgObj.getString("profile_picture").replace("\\", ""));
							edit.commit();
							
							Intent i = new Intent(Login.this, Quiz.class);
							startActivity(i);
							overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}							
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	/******************************** FACEBOOK SIGN IN CODE **********************************/
	
	/******************************** GOOGLE PLUS SIGN IN CODE **********************************/
	class LogInWithGooglePlus extends AsyncTask<String, Void, String> {
		
		@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		try{
				pDialog.show();
	        } catch(Exception e){
	        	e.printStackTrace();
	        }
    	}
		
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection linkConnection = null;
			try {
				// Sends the same form as LogInWithFacebook, but with google_id in place of
				// facebook_id, to the Google check endpoint. Failure again returns "NULL".
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("email", 			PLAYER.getEmail()));
		        nameValuePairs.add(new BasicNameValuePair("google_id", 		PLAYER.getGoogle_id()));
		        nameValuePairs.add(new BasicNameValuePair("f_name", 			PLAYER.getF_name()));
		        nameValuePairs.add(new BasicNameValuePair("l_name", 			PLAYER.getL_name()));
		        nameValuePairs.add(new BasicNameValuePair("display_name", 	PLAYER.getDisplay_name()));
		        nameValuePairs.add(new BasicNameValuePair("profile_picture", 	PLAYER.getProfile_picture()));
		        nameValuePairs.add(new BasicNameValuePair("wallpaper", 		PLAYER.getWallpaper()));
		        nameValuePairs.add(new BasicNameValuePair("gender", 			PLAYER.getGender()));
		        nameValuePairs.add(new BasicNameValuePair("dob", 				PLAYER.getDob()));
		        nameValuePairs.add(new BasicNameValuePair("about", 			PLAYER.getAbout()));
		        nameValuePairs.add(new BasicNameValuePair("gcm_id", 			REG_ID));
		            
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(URLS.CHECK_GOOGLE_DETAILS);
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
			
			Log.d("GOOGLE+ LOGIN RESPONSE", result);
			
			if (pDialog != null && pDialog.isShowing()) {
	        	pDialog.dismiss();
			}
			
			if(result.equals("NULL") || result == null){
				try {
					showNoInternetDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject obj = new JSONObject(result.trim());
					
					String response = obj.getString("result");
					String message = obj.getString("message");
					
					if(response.equals("0")){
						try {
							new MaterialDialog.Builder(activity)
									.title(Login.this.getResources().getString(R.string.dialog_title))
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
						// After a refused login the default account is cleared and the client
						// disconnected, so the next attempt starts again from choosing an account.
						// Both JSON failure paths below do the same.
						Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				    	mGoogleApiClient.disconnect();
					} else if(response.equals("1")){
						try {
							JSONObject msgObj = obj.getJSONObject("message");
							// Same session record as the Facebook path, except that LOGIN_WITH
							// marks Google.
							edit.putString(SHARED_PREFERENCE.LOGIN_WITH, 	SHARED_PREFERENCE.GOOGLE);
							edit.putString(SHARED_PREFERENCE.USER_ID, 		msgObj.getString("id"));
							edit.putString(SHARED_PREFERENCE.GOOGLE_ID, 	msgObj.getString("google_id"));
							edit.putString(SHARED_PREFERENCE.FACEBOOK_ID, 	msgObj.getString("facebook_id"));
							edit.putString(SHARED_PREFERENCE.TWITTER_ID, 	msgObj.getString("twitter_id"));
							edit.putString(SHARED_PREFERENCE.EMAIL_ID, 		msgObj.getString("email"));
							edit.putString(SHARED_PREFERENCE.NAME, 			msgObj.getString("display_name"));
							edit.putString(SHARED_PREFERENCE.TITLE, 		msgObj.getString("title"));
							edit.putString(SHARED_PREFERENCE.COUNTRY_ID, 	msgObj.getString("country_id"));
							edit.putString(SHARED_PREFERENCE.COUNTRY_NAME, 	msgObj.getString("country_name"));
							edit.putString(SHARED_PREFERENCE.COUNTRY_FLAG, 	msgObj.getString("country_flag"));
							edit.putString(SHARED_PREFERENCE.PROFILE_PIC, 	msgObj.getString("profile_picture").replace("\\", ""));
							edit.commit();
							
							Intent i = new Intent(Login.this, Quiz.class);
							startActivity(i);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					    	mGoogleApiClient.disconnect();
						}							
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			    	mGoogleApiClient.disconnect();
				}
			}
		}	
	}
	/******************************** GOOGLE PLUS SIGN IN CODE **********************************/
	
	/******************************** GCM REGISTRATION CODE **********************************/
	private boolean checkPlayServices() {
		// Returns true only when Play Services is available. A problem the user can fix shows the
		// platform's error dialog, any other problem finishes this activity, and both cases return
		// false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("QuizApp", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}
	
	// A stored registration id is only reused while the app version is unchanged
	private String getRegistrationId(Context context) {
		String registrationId = file.getString(SHARED_PREFERENCE.GCM_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("QuizApp", "Registration not found.");
			
			return "";
		} 
		
		// Integer.MIN_VALUE as the default means an id saved without a version does not match any
		// ordinary version code, so it is not reused.
		int registeredVersion = file.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion 	= getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("QuizApp", "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	private static int getAppVersion(Context context) {
		try {
			// Version code of this app's own package. A failed lookup is rethrown unchecked, so
			// callers never get a fallback value.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private void storeRegistrationId(Context context, String regId) {
		 // The id is saved together with the current version code, which is the pair
		 // getRegistrationId checks before reusing it.
		 int appVersion = getAppVersion(context);
		 Log.i("QuizApp", "Saving regId on app version " + appVersion);
		 edit.putString(SHARED_PREFERENCE.GCM_ID, regId);
		 edit.putInt(PROPERTY_APP_VERSION, appVersion);
		 edit.commit();
	}

	/** The no-internet dialog that a failed login request or registration shows. */
	private void showNoInternetDialog() {
		new MaterialDialog.Builder(activity)
				.title(Login.this.getResources().getString(R.string.dialog_title))
				.titleColorRes(R.color.dialog_title)
				.backgroundColorRes(R.color.dialog_background)
				.content(R.string.no_internet_connection)
				.contentColorRes(R.color.dialog_content)
				.positiveText("OK")
				.positiveColorRes(R.color.dialog_positive_text)
				.cancelable(true)
				.show();
	}
	
	// params[0]: "1" continues with Google+ login, "2" with Facebook login
	class CreateGCMID extends AsyncTask<String, Void, String> {
	 	/**
	 	 * Keeps the tag passed to execute so that a retry or the follow-up login can use it.
	 	 */
	 	String TAG = "";
	    
		@Override
	    protected void onPreExecute() {
			super.onPreExecute();
	    }
	    
		@Override
	    protected String doInBackground(String... params) {
			try {
	            // register() blocks, so it runs on this background thread. REG_ID is written here
	            // and read later by onPostExecute and by the login tasks.
	            TAG = params[0];
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(activity);
				}
				REG_ID = gcm.register(SENDER_ID);
               
				return REG_ID;
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return "NULL";
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	super.onPostExecute(result);
	        Log.d("GCM ID RESPONSE", "Device registered, registration ID=" + REG_ID);
	        
	        if(result.equalsIgnoreCase("NULL")){
	        	// A failed registration is tried again at most twice for the same login; after
	        	// that the progress dialog closes and the no-internet dialog shows.
	        	if (++registerRetries <= 2) {
	        		new CreateGCMID().execute(TAG);
	        	} else {
	        		registerRetries = 0;
	        		if (pDialog != null && pDialog.isShowing()) {
	        			pDialog.dismiss();
	        		}
	        		showNoInternetDialog();
	        	}
	        } else if(result.equalsIgnoreCase(REG_ID) && !TextUtils.isEmpty(REG_ID)){
	        	storeRegistrationId(activity, REG_ID);
	        	if(TAG.equalsIgnoreCase("1")){
	        		new LogInWithGooglePlus().execute("");
	        	} 
	            if(TAG.equalsIgnoreCase("2")){
	            	new LogInWithFacebook().execute("");
	            }
	        }
	    } 
	}
	/******************************** GCM REGISTRATION CODE **********************************/
}
