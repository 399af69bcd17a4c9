/*
 * Shows the player's friends in one list with three tabs: friends from the app's own server,
 * Facebook friends and Google+ connections, plus a keyword search on the app tab. Every list load
 * goes through FetchFriends, which posts a type code and the player id from shared preferences to
 * URLS.FRIENDS and rebuilds FRIENDS and a new FriendAdapter from the JSON array it gets back. The
 * Facebook and Google tabs first collect social ids through the Graph API or the Plus People API,
 * join them with commas and pass them to FetchFriends as type 2 or 3. Sign-in for either network
 * starts from a connect button and returns through onActivityResult, and a successful link is
 * stored in preferences. Taps on a row come back through OnFriendSelected, which posts to
 * URLS.ADD_FRIEND with AddOrCanelRequestFriends and writes the returned status into the matching
 * row.
 */
package norrelio.GuessWhat352.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.PersonBuffer;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.FriendAdapter;
import norrelio.GuessWhat352.model.Friend;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.QuizProgressDialog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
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
 * Acts as its own FriendAdapter row listener, as the Google API client's connection and failure
 * listener, and as the callback for the loaded-people result, so one instance ties the list, both
 * sign-in flows and the server calls together.
 */
public class Friends extends Fragment
        implements FriendAdapter.OnFriendSelected,GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,ResultCallback<People.LoadPeopleResult>{

    RelativeLayout searchLayout;
    TextView friendSearchTxt;
    EditText friendSearchEdt;
    ListView friendListView;
    LinearLayout friendBottomBarLayout;

    LinearLayout connectToFacebookLayout;
    LinearLayout connectToGoogleLayout;

    LinearLayout quizAppFriendLayout;
    LinearLayout facebookFriendLayout;
    LinearLayout googleFriendLayout;

    ImageButton quizAppFriendImageView;
    ImageButton facebookFriendImageView;
    ImageButton googleFriendImageView;

    TextView quizAppFriendTxt;
    TextView facebookFriendTxt;
    TextView googleFriendTxt;

    Button connectToFacebookBtn;
    Button connectToGoogleBtn;

    SharedPreferences file;//SharedPreference variable
    SharedPreferences.Editor edit;//SharedPreference.Editor variable
    QuizProgressDialog pDialog;//Custom ProgressDialog
    /**
     * FRIENDS is the one list shared by both tasks and by each adapter built from it; it is only
     * changed on the UI thread, in click handlers, onPreExecute and onPostExecute.
     */
    ArrayList<Friend> FRIENDS;//ArrayList for list of friends
    FriendAdapter friendAdapter;//custom Adapter for list of friends

    /**
     * Position of the first visible row at the last scroll-state change; the scroll listener
     * compares the new position with it to tell the scroll direction.
     */
    int mLastFirstVisibleItem = 0;
    /**
     * True while the bottom bar is shown; it keeps a slide from being started again on every state
     * change in the same direction.
     */
    Boolean mIsScrollingUp = true;

    CallbackManager callbackManager;//facebook callbackManager
    /**
     * Bellow are the variable required for Google Plus Integration
     */
    GoogleApiClient mGoogleApiClient;/* Google Api Client Object */
    ConnectionResult mConnectionResult;
    /*Connection Result from  Google API Client request*/
    boolean mIntentInProgress;
    /* Is there a ConnectionResult resolution in progress? */
    boolean mSignInClicked;/* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting.
     */
    int RC_SIGN_IN = 0;
    /*Request code used to invoke sign in user interactions.*/

    public static Friends newInstance() {
        // Takes no arguments; all state is built in onCreateView.
        return new Friends();
    }// newInstance for creating the fragment

    /**
     * Binds the views, sets up every listener, then opens on the app-friends tab with a type 1
     * fetch; every button flow below relies on file, edit, pDialog and FRIENDS having been set
     * here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Initialize the Facebook SDK before executing any other operations, especially, if you're using Facebook UI elements. */
        FacebookSdk.sdkInitialize(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        searchLayout = (RelativeLayout) rootView.findViewById(R.id.friendSearchLayout);
        friendSearchTxt = (TextView) rootView.findViewById(R.id.friendSearchTxt);
        friendSearchEdt = (EditText) rootView.findViewById(R.id.friendSearchEdt);
        friendListView = (ListView) rootView.findViewById(R.id.friendListView);
        friendBottomBarLayout = (LinearLayout) rootView.findViewById(R.id.friendBottomBarLayout);

        connectToFacebookLayout = (LinearLayout) rootView.findViewById(R.id.connectToFacebookLayout);
        connectToGoogleLayout = (LinearLayout) rootView.findViewById(R.id.connectToGoogleLayout);

        quizAppFriendLayout = (LinearLayout) rootView.findViewById(R.id.quizAppFriendLayout);
        facebookFriendLayout = (LinearLayout) rootView.findViewById(R.id.facebookFriendLayout);
        googleFriendLayout = (LinearLayout) rootView.findViewById(R.id.googleFriendLayout);

        quizAppFriendImageView = (ImageButton) rootView.findViewById(R.id.quizAppFriendImageView);
        facebookFriendImageView = (ImageButton) rootView.findViewById(R.id.facebookFriendImageView);
        googleFriendImageView = (ImageButton) rootView.findViewById(R.id.googleFriendImageView);

        quizAppFriendTxt = (TextView) rootView.findViewById(R.id.quizAppFriendTxt);
        facebookFriendTxt = (TextView) rootView.findViewById(R.id.facebookFriendTxt);
        googleFriendTxt = (TextView) rootView.findViewById(R.id.googleFriendTxt);

        connectToFacebookBtn = (Button) rootView.findViewById(R.id.connectToFacebookBtn);
        connectToGoogleBtn = (Button) rootView.findViewById(R.id.connectToGoogleBtn);

        // Every stored value this fragment reads or writes (user id, email, login and connection
        // markers) goes through this one preference file and its single editor.
        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, getActivity().MODE_PRIVATE);
        edit = file.edit();

        // The user cannot close this dialog with back or an outside tap, so each flow that shows
        // it has to dismiss it on both its success and its failure paths.
        pDialog = new QuizProgressDialog(getActivity(), R.style.DialogTheme);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        // Starts empty; friendAdapter stays null until the first FetchFriends response is parsed,
        // which is why the notifyDataSetChanged calls below sit inside try blocks.
        FRIENDS = new ArrayList<Friend>();

        // Setting a click listener makes the root clickable, so taps on empty space are consumed
        // by this view instead of passing to views behind the fragment.
        rootView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

        // Direction is judged only when the scroll state changes, not on every onScroll frame.
        // Example: last first-visible row 3 and now 8 means the list moved down, so the bar slides
        // dim_60 pixels off the bottom; a later change to 5 brings it back to 0.
        friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getId() == friendListView.getId()) {
                    final int currentFirstVisibleItem = friendListView.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        if (mIsScrollingUp) {
                            mIsScrollingUp = false;
                            // Cancelling first stops a running slide; each slide ends at an absolute
                            // place, dim_60 down or back at 0, so a reversed scroll leaves no offset.
                            friendBottomBarLayout.animate().cancel();
                            // getDimensionPixelSize turns dim_60 into pixels for the current
                            // screen density.
                            friendBottomBarLayout.animate().translationY(getResources().getDimensionPixelSize(R.dimen.dim_60));
                        }
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        if (!mIsScrollingUp) {
                            mIsScrollingUp = true;
                            friendBottomBarLayout.animate().cancel();
                            friendBottomBarLayout.animate().translationY(0);
                        }
                    }
                    // Stored on every state change, even when the position did not move, so the
                    // next comparison starts from here.
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Only the empty case acts: clearing the box hides it and reloads the full type 1 list,
        // while typed text waits for the keyboard's search action.
        friendSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(friendSearchEdt.getText().toString())){

                    // The exit animation hides the keyboard when it starts and makes the box
                    // INVISIBLE only when it ends, so the box stays drawn until the slide has
                    // finished.
                    final Animation search_exit = AnimationUtils.loadAnimation(getActivity(), R.anim.search_exit);
                    search_exit.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            friendSearchEdt.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    friendSearchEdt.startAnimation(search_exit);

                    // Reloads the unfiltered app-friends list so a cleared search does not leave
                    // the last keyword's results on screen.
                    FetchFriends fetchFriends = new FetchFriends();
                    fetchFriends.execute("1");
                }
            }
        });

        // Reacts only to the keyboard's search action; returning true consumes it, and any other
        // action falls through to default handling.
        friendSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // An empty search behaves exactly like clearing the box in the text watcher
                    // above.
                    if (TextUtils.isEmpty(friendSearchEdt.getText().toString())){

                        final Animation search_exit = AnimationUtils.loadAnimation(getActivity(), R.anim.search_exit);
                        search_exit.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                friendSearchEdt.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        friendSearchEdt.startAnimation(search_exit);

                        FetchFriends fetchFriends = new FetchFriends();
                        fetchFriends.execute("1");
                    }else{
                        FetchFriends fetchFriends = new FetchFriends();
                        // Type 4 sends the typed text as the keyword field; FetchFriends adds that
                        // field only for this type.
                        fetchFriends.execute("4",friendSearchEdt.getText().toString());
                    }
                    handled = true;
                }
                return handled;
            }
        });

        friendSearchTxt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Animation search_entry = AnimationUtils.loadAnimation(getActivity(), R.anim.search_entry);
                        // Made visible before the animation starts so the entry slide is drawn.
                        friendSearchEdt.setVisibility(View.VISIBLE);
                        friendSearchEdt.startAnimation(search_entry);
                        friendSearchEdt.requestFocus();/*Set focus to the EditText.*/
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT marks the keyboard request as not coming directly from the
                        // user, after focus has been moved to the box.
                        imm.showSoftInput(friendSearchEdt, InputMethodManager.SHOW_IMPLICIT);
                    }
                });

        // Visibility follows focus: losing focus, for example by tapping elsewhere, hides the box
        // even while it still holds text.
        friendSearchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    friendSearchEdt.setVisibility(View.VISIBLE);
                } else {
                    friendSearchEdt.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The empty listener makes the bar clickable, so taps on it are consumed there.
        friendBottomBarLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });

        // Restores the default tab state: search bar in, type 1 fetch, this tab highlighted and
        // both connect panels hidden, since the app list needs no social login.
        quizAppFriendImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Animation entry = AnimationUtils.loadAnimation(getActivity(), R.anim.search_entry);
                        // The search bar returns only on this tab; the Facebook and Google
                        // handlers slide it out.
                        searchLayout.setVisibility(View.VISIBLE);
                        searchLayout.startAnimation(entry);

                        FetchFriends fetchFriends = new FetchFriends();
                        fetchFriends.execute("1");

                        // The selected tab gets the red background, white icon and white text; the
                        // other two get white85, a red icon and light_black text. The same trio of
                        // calls appears in each tab handler and at the end of onCreateView.
                        updateQuizApp(R.drawable.transparent_red85, R.drawable.quizapp_icon_white, getResources().getColor(R.color.white));
                        updateFacebook(R.drawable.transparent_white85, R.drawable.facebook_icon_red, getResources().getColor(R.color.light_black));
                        updateGoogle(R.drawable.transparent_white85, R.drawable.google_icon_red, getResources().getColor(R.color.light_black));

                        connectToGoogleLayout.setVisibility(View.GONE);
                        connectToFacebookLayout.setVisibility(View.GONE);
                    }
                });

        // Hides the search bar, highlights this tab, empties the list, then either shows the
        // connect panel or loads Facebook friends.
        facebookFriendImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Animation exit = AnimationUtils.loadAnimation(getActivity(), R.anim.search_exit);
                        exit.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                // getCurrentFocus returns null when no view in the window has
                                // focus; the check skips hiding the keyboard in that case.
                                if (getActivity().getCurrentFocus() != null) {
                                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // GONE is set when the slide ends, so the bar leaves the layout
                                // only after the animation has played.
                                searchLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        searchLayout.startAnimation(exit);

                        updateQuizApp(R.drawable.transparent_white85, R.drawable.quizapp_icon_red, getResources().getColor(R.color.light_black));
                        updateFacebook(R.drawable.transparent_red85, R.drawable.facebook_icon_white, getResources().getColor(R.color.white));
                        updateGoogle(R.drawable.transparent_white85, R.drawable.google_icon_red, getResources().getColor(R.color.light_black));

                        // Only the Google panel is hidden here; whether the Facebook panel shows
                        // is decided below.
                        connectToGoogleLayout.setVisibility(View.GONE);

                        //clean list and ask to connect
                        try {
                            // Empties the list at once so the previous tab's friends are not left
                            // under the connect panel; before any fetch has been parsed
                            // friendAdapter is null, and the catch absorbs that.
                            FRIENDS.clear();
                            friendAdapter.notifyDataSetChanged();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        //ask for connection else fetch
                        if (!file.getString(SHARED_PREFERENCE.LOGIN_WITH, "").equals(SHARED_PREFERENCE.FACEBOOK) && !file.getString(SHARED_PREFERENCE.CONNECTED_WITH_FACEBOOK,"").equals(SHARED_PREFERENCE.FACEBOOK)) {

                            // Shown when the player neither logged in with Facebook nor linked it
                            // earlier through connectToFacebookBtn, which stores
                            // CONNECTED_WITH_FACEBOOK; nothing is fetched in this branch.
                            connectToFacebookLayout.setVisibility(View.VISIBLE);
                        }else{

                            connectToFacebookLayout.setVisibility(View.GONE);

                            try {

                                // Shown while the Graph request runs; the callback dismisses it
                                // before FetchFriends shows it again for the server call.
                                pDialog.show();

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            //To retrieve the Graph path for the friends data
                            GraphRequest request = GraphRequest.newMyFriendsRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONArrayCallback() {
                                        @Override
                                        public void onCompleted(
                                                JSONArray jsonArray,
                                                GraphResponse graphResponse) {

                                            // The friends request uses the current AccessToken,
                                            // which exists only after a Facebook login in this
                                            // app.
                                            Log.i("FACEBOOK FRIEND", String.valueOf(jsonArray));

                                            // Dismissed whatever the response holds, before the
                                            // ids are processed; the isShowing check skips a
                                            // dialog that is no longer shown.
                                            if(pDialog != null && pDialog.isShowing()){

                                                pDialog.dismiss();
                                            }

                                            // The Facebook ids are joined into one comma-separated
                                            // string for the facebook_friend_ids field.
                                            String ids = "";

                                            try {

                                                for (int i = 0; i < jsonArray.length(); i++) {

                                                    JSONObject obj = jsonArray.getJSONObject(i);

                                                    // Each friend object contributes its id field; a
                                                    // missing id throws, and the catch ends the callback
                                                    // without a fetch.
                                                    ids += obj.getString("id") + ",";
                                                }

                                                // Drops the trailing comma: for friends with ids 11
                                                // and 22 the loop builds "11,22," and this leaves
                                                // "11,22".
                                                if (ids.substring(ids.length() - 1).equals(",")) {
                                                    ids = ids.substring(0, ids.length() - 1);
                                                }

                                                Log.i("FACEBOOK ids", ids);

                                                FetchFriends fetchFriends = new FetchFriends();
                                                // Type 2 tells the server the ids come from
                                                // Facebook; onPreExecute then shows the dialog again
                                                // and clears the list.
                                                fetchFriends.execute("2", ids);

                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                        }
                                    }
                            );
                            // Sends the request without blocking; nothing after this line waits
                            // for it.
                            request.executeAsync();
                        }
                    }
                });

        // Mirrors the Facebook tab, but the choice rests only on LOGIN_WITH; when it matches, a
        // new GoogleApiClient is built and connected, and the flow continues in onConnected or
        // onConnectionFailed.
        googleFriendImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Animation exit = AnimationUtils.loadAnimation(getActivity(), R.anim.search_exit);
                        exit.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                InputMethodManager inputMethodManager=(InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                if (getActivity().getCurrentFocus() != null) {
                                    inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                searchLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        searchLayout.startAnimation(exit);

                        updateQuizApp(R.drawable.transparent_white85, R.drawable.quizapp_icon_red, getResources().getColor(R.color.light_black));
                        updateFacebook(R.drawable.transparent_white85, R.drawable.facebook_icon_red, getResources().getColor(R.color.light_black));
                        updateGoogle(R.drawable.transparent_red85, R.drawable.google_icon_white, getResources().getColor(R.color.white));

                        // Only the Facebook panel is hidden here; whether the Google panel shows
                        // is decided below.
                        connectToFacebookLayout.setVisibility(View.GONE);

                        //clean list and ask to connect
                        try {
                            FRIENDS.clear();
                            friendAdapter.notifyDataSetChanged();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        //ask for connection else fetch
                        if (!file.getString(SHARED_PREFERENCE.LOGIN_WITH,"").equals(SHARED_PREFERENCE.GOOGLE)) {

                            // No Google login is recorded, so the connect panel is shown and
                            // nothing is fetched.
                            connectToGoogleLayout.setVisibility(View.VISIBLE);
                        }else{

                            connectToGoogleLayout.setVisibility(View.GONE);

                            try {

                                pDialog.show();

                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                            // Initializing google plus api client.
                            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                                    .addConnectionCallbacks(Friends.this)
                                    .addOnConnectionFailedListener(Friends.this)
                                    .addApi(Plus.API)
                                    .addScope(Plus.SCOPE_PLUS_PROFILE)
                                    .build();

                            // mSignInClicked is set before connect because onConnected loads
                            // people and onConnectionFailed starts a resolution only while it is
                            // true.
                            mSignInClicked = true;
                            mGoogleApiClient.connect();
                        }
                    }
                });

        // Starts a Facebook login asking for public_profile and user_friends, then links the
        // account only if its email matches the stored EMAIL_ID.
        connectToFacebookBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        /*Log in with a request for read permissions.*/
                        LoginManager.getInstance().logInWithReadPermissions(
                                getActivity(),
                                Arrays.asList("public_profile", "user_friends"));

                        /*The CallbackManager manages the callbacks into the FacebookSdk from an Activity's or Fragment's onActivityResult() method.*/
                        callbackManager = CallbackManager.Factory.create();

                        // The login screen answers through onActivityResult, which forwards to
                        // callbackManager, so creating and registering it right after the login
                        // call is early enough. Each tap makes a new CallbackManager, replacing
                        // the one onActivityResult forwards to.
                        LoginManager.getInstance().registerCallback(
                                callbackManager,
                                new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {

                                        Log.i("FACEBOOK LOGIN",loginResult.toString());

                                        try {

                                            // Shown on success; the me-request callback dismisses
                                            // it before any friends fetch starts.
                                            pDialog.show();

                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }

                                        //To build a graph resquest for the user email
                                        GraphRequest request = GraphRequest.newMeRequest(
                                                loginResult.getAccessToken(),
                                                new GraphRequest.GraphJSONObjectCallback() {
                                                    @Override
                                                    public void onCompleted(
                                                            JSONObject object,
                                                            GraphResponse response) {

                                                        // Dismissed before the email check, so a mismatch
                                                        // leaves no dialog open.
                                                        if(pDialog != null && pDialog.isShowing()){

                                                            pDialog.dismiss();
                                                        }

                                                        try {

                                                            //To retrieve your data from the graph request results
                                                            if ((object.getString("email") != null) && object.getString("email").equals(file.getString(SHARED_PREFERENCE.EMAIL_ID, ""))) {

                                                                // Reached only when the Facebook email equals
                                                                // EMAIL_ID; getString throws when the profile has no
                                                                // email field, and the outer catch then ends the
                                                                // flow with the connect panel still visible. A
                                                                // mismatch also leaves the panel visible with no
                                                                // message.
                                                                connectToFacebookLayout.setVisibility(View.GONE);

                                                                //To retrieve the Graph path for the friends data
                                                                GraphRequest request = GraphRequest.newMyFriendsRequest(
                                                                        AccessToken.getCurrentAccessToken(),
                                                                        new GraphRequest.GraphJSONArrayCallback() {
                                                                            @Override
                                                                            public void onCompleted(
                                                                                    JSONArray jsonArray,
                                                                                    GraphResponse graphResponse) {

                                                                                Log.i("FACEBOOK FRIEND", String.valueOf(jsonArray));

                                                                                // Ids are joined and the trailing comma cut exactly
                                                                                // as in the tab handler above.
                                                                                String ids = "";

                                                                                try {

                                                                                    for (int i = 0; i < jsonArray.length(); i++) {

                                                                                        JSONObject obj = jsonArray.getJSONObject(i);

                                                                                        ids += obj.getString("id") + ",";
                                                                                    }

                                                                                    if (ids.substring(ids.length() - 1).equals(",")) {
                                                                                        ids = ids.substring(0, ids.length() - 1);
                                                                                    }

                                                                                    FetchFriends fetchFriends = new FetchFriends();
                                                                                    fetchFriends.execute("2", ids);

                                                                                    // The link is marked only after the fetch has been
                                                                                    // started, so later taps on the Facebook tab skip
                                                                                    // the connect panel; if building the ids throws, the
                                                                                    // mark is not written.
                                                                                    edit.putString(SHARED_PREFERENCE.CONNECTED_WITH_FACEBOOK,SHARED_PREFERENCE.FACEBOOK);
                                                                                    edit.commit();

                                                                                } catch (Exception e) {

                                                                                    e.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                );
                                                                request.executeAsync();
                                                            }
                                                        } catch (Exception e) {

                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                        );
                                        // Asks only for id, email and name; the email is the field
                                        // the callback compares.
                                        Bundle parameters = new Bundle();
                                        parameters.putString(
                                                "fields",
                                                "id,email,name"
                                        );
                                        request.setParameters(parameters);
                                        request.executeAsync();
                                    }

                                    @Override
                                    public void onCancel() {

                                        // Cancel and error end the same way: any dialog is
                                        // dismissed and a toast shown, and nothing is stored.
                                        if(pDialog != null && pDialog.isShowing()){

                                            pDialog.dismiss();
                                        }
                                        Toast.makeText(getActivity(), "Unable to connect to Facebook!", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onError(FacebookException error) {

                                        if(pDialog != null && pDialog.isShowing()){

                                            pDialog.dismiss();
                                        }
                                        Toast.makeText(getActivity(), "Unable to connect to Facebook!", Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                    }
                });

        // Same client setup as the Google tab path, but started from the connect panel; a
        // successful load ends in onResult, which stores CONNECTED_WITH_GOOGLE.
        connectToGoogleBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            pDialog.show();

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Initializing google plus api client.
                        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                                .addConnectionCallbacks(Friends.this)
                                .addOnConnectionFailedListener(Friends.this)
                                .addApi(Plus.API)
                                .addScope(Plus.SCOPE_PLUS_PROFILE)
                                .build();

                        mSignInClicked = true;
                        // connect returns at once; the outcome arrives in onConnected or
                        // onConnectionFailed.
                        mGoogleApiClient.connect();


                    }
                });


        // The starting state matches the app-friends tab handler: search bar slid in, type 1
        // fetch, this tab highlighted.
        Animation entry = AnimationUtils.loadAnimation(getActivity(), R.anim.search_entry);
        searchLayout.setVisibility(View.VISIBLE);
        searchLayout.startAnimation(entry);

        FetchFriends fetchFriends = new FetchFriends();
        // Loads the app-friends list as soon as the view is created.
        fetchFriends.execute("1");


        updateQuizApp(R.drawable.transparent_red85, R.drawable.quizapp_icon_white, getResources().getColor(R.color.white));
        updateFacebook(R.drawable.transparent_white85, R.drawable.facebook_icon_red, getResources().getColor(R.color.light_black));
        updateGoogle(R.drawable.transparent_white85, R.drawable.google_icon_red, getResources().getColor(R.color.light_black));

        friendSearchTxt.setText("QUIZ APP FRIENDS");



        return rootView;
    }

    /**
     * Call for tracking app analytics, logs an app event that tracks the user as engaged when the app is launched
     */
    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getActivity());
    }

    /**
     *
     * Call to deactivate app tracking when the app is not in use
     */
    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getActivity());
    }

    /*Called when the fragment becomes visible.*/
    @Override
    public void onStart() {
        super.onStart();
        if(file.getString(SHARED_PREFERENCE.CONNECTED_WITH_GOOGLE,"").equals(SHARED_PREFERENCE.CONNECTED_WITH_FACEBOOK)) {
            mGoogleApiClient.connect();
        }
    }

    /*Called when the fragment is no longer visible.*/
    @Override
    public void onStop() {
        super.onStop();
        if(file.getString(SHARED_PREFERENCE.CONNECTED_WITH_GOOGLE,"").equals(SHARED_PREFERENCE.CONNECTED_WITH_FACEBOOK)) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }


    /**
     * This callback will be invoked when a sign in intent or permission request has completed.
     *
     * startResolutionForResult(Activity, int) sends a sign in intent or permission request,
     * a callback will be invoked when the intent or request completes.
     * This callback is that. It also forwards the result to the Facebook CallbackManager.
     *
     * @param requestCode the code passed to startResolutionForResult(Activity, int) to identify the request
     * @param responseCode the response code indicating the result of the request
     * @param intent    the intent containing additional data
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        super.onActivityResult(requestCode, responseCode, intent);
        /*If this request is a sign in intent.*/
        if (requestCode == RC_SIGN_IN) {
          /*If the error resolution was not successful,set this flag to false so that
           * onConnectionFailed does not keep trying to resolve errors repeatedly.*/
            if(responseCode != Activity.RESULT_OK){
                mSignInClicked = false;
            }
            /*Since an intent request has completed, it is no longer in progress.*/
            mIntentInProgress = false;
          /*If mGoogleApiClient is not connected, start a new attempt to connect.*/
            if (!mGoogleApiClient.isConnected()) {
                // Reconnecting after a resolution, successful or not, lands in onConnected or, on
                // another failure, in onConnectionFailed, where mSignInClicked decides whether a
                // new resolution is started.
                mGoogleApiClient.connect();
            }
        }
        /*Requests result to be returned from the activities launched via the SDK (such as the login dialog)
         * Params:
         * 1.requestCode: activity request code
         * 2.responseCode: activity response code
         * 3.intentObject: activity intent object containing payload for processing
         */
        if (callbackManager != null) {
            // This runs for every result, not only Google ones: callbackManager is non-null once a
            // Facebook login has been started, and it checks the request code itself.
            callbackManager.onActivityResult(requestCode, responseCode, intent);

        }

    }


    /**
     * This callback is part of the ConnectionCallbacks interface,
     * it is invoked when the Google API client has connected.
     * @param bundle
     */
    @Override
    public void onConnected(Bundle bundle) {

        // Acts only after a user tap set mSignInClicked; a connect with the flag cleared does
        // nothing here.
        if (mGoogleApiClient.isConnected() && mSignInClicked) {

            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

                //Continue only if the Google account matches the stored email
                if (Plus.AccountApi.getAccountName(mGoogleApiClient) != null && Plus.AccountApi.getAccountName(mGoogleApiClient).equals(file.getString(SHARED_PREFERENCE.EMAIL_ID, ""))) {

                    // Reached only when the signed-in Google account name equals the stored
                    // EMAIL_ID; the loaded people are delivered to this fragment's onResult. On a
                    // mismatch the dialog is dismissed with no message and the connect panel keeps
                    // its state.
                    connectToGoogleLayout.setVisibility(View.GONE);
                    //Load the people the user is connected with.
                    Plus.PeopleApi.loadConnected(mGoogleApiClient).setResultCallback(this);

                } else if (pDialog != null && pDialog.isShowing()) {

                    pDialog.dismiss();
                }

            }else{

                if (pDialog != null && pDialog.isShowing()) {

                    pDialog.dismiss();
                }
                // No current profile from the People API ends the flow with this toast.
                Toast.makeText(getActivity(), "Unable to connect to Google+!", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * This callback is part of the LoadPeopleResult,
     * callback, invoked when results are available from `loadConnected()`.
     */
    @Override
    public void onResult(People.LoadPeopleResult peopleData) {

        // Dismisses the dialog shown before connecting; FetchFriends shows its own.
        if(pDialog != null && pDialog.isShowing()){

            pDialog.dismiss();
        }
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {

            PersonBuffer personBuffer = peopleData.getPersonBuffer();

            try {

                    // Ids are read from the buffer by position and joined as in the Facebook path,
                    // so people with ids a and b give "a,b" once the trailing comma is cut.
                    int count = personBuffer.getCount();
                    String ids = "";

                for (int i = 0; i < count; i++) {

                    ids += personBuffer.get(i).getId() + ",";

                }

                if (ids.substring(ids.length() - 1).equals(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                }

                FetchFriends fetchFriends = new FetchFriends();
                // Type 3 sends these ids as google_friend_ids.
                fetchFriends.execute("3", ids);

                // Stored only after the fetch has been queued and only if building the ids did not
                // throw.
                edit.putString(SHARED_PREFERENCE.CONNECTED_WITH_GOOGLE,SHARED_PREFERENCE.GOOGLE);
                edit.commit();

            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                // The buffer holds data from Google Play services and is closed in finally, so it
                // is released even when building the ids throws.
                personBuffer.close();
            }
        } else {

            Toast.makeText(getActivity(), "Unable to connect to Google+!", Toast.LENGTH_LONG).show();
            if(mGoogleApiClient.isConnected()){
                // Clearing the default account before disconnecting means the next connect asks
                // the user to pick an account again.
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
        }
    }



    /**
     * This is an implementation of OnConnectionFailedListener.
     *
     * <br/><br/> If the ConnectionResult has resolution (e.g. connectionResult.hasResolution() returns true),
     * the user will be prompted to sign into the application with the Google+ sign in intent.<br/>
     * <br/> This callback is only invoked when calling connect() has been attempted and failed somewhere in along the way.
     *
     * @param result A connection result class which may contain a resolution intent to launch when passed
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Dismissed first, because a resolution opens a Google screen and a failure without one
        // ends the flow here.
        if(pDialog != null && pDialog.isShowing()){

            pDialog.dismiss();
        }

        // A resolution starts only after a user tap and never while another is open;
        // onActivityResult clears mIntentInProgress when the screen returns.
        if (!mIntentInProgress && mSignInClicked) {
            /*If this has a resolution, we can try to start it. If it does not, we should not open it.*/
           if(result.hasResolution()) {
               try {
                   /*Start the intent to resolve errors. If this succeeds onActivityResult is called and result handled.*/
                   result.startResolutionForResult(getActivity(), RC_SIGN_IN);
                   // Set after the call returns; if startResolutionForResult throws, this line is
                   // skipped and the catch retries the connection.
                   mIntentInProgress = true;
              /* Unable to launch the pending intent (example the flag returned is cancelled)
               * therefore initiating a call for the `connect()` method.*/
               } catch (IntentSender.SendIntentException e) {
                   mIntentInProgress = false;
                   // Retries on the same client; another failure returns here with
                   // mIntentInProgress false, so a resolution may be tried again.
                   mGoogleApiClient.connect();
               }

           }
        }
    }


    /**
     * This callback is implementation of ConnectionCallbacks, it is invoked when the GoogleApiClient connection is suspended.
     * It reconnects the client.
     * @param cause
     */
    @Override
    public void onConnectionSuspended(int cause) {

        // Reconnects the same client; a successful reconnect runs onConnected again, which reloads
        // people while mSignInClicked is still true.
        mGoogleApiClient.connect();
    }

    /**
     * Maps the adapter's row action to the request type sent to the server: type 2 sends "1", type
     * 3 sends "2", and any other type sends nothing. The row index travels as text and is parsed
     * back in doInBackground.
     */
    @Override
    public void OnFriendSelected(int type, int index, String friend_id) {

        if(type == 2){

            AddOrCanelRequestFriends addOrCanelRequestFriends = new AddOrCanelRequestFriends();
            addOrCanelRequestFriends.execute("1",friend_id,""+index);
        }
        if(type == 3){

            AddOrCanelRequestFriends addOrCanelRequestFriends = new AddOrCanelRequestFriends();
            addOrCanelRequestFriends.execute("2",friend_id,""+index);
        }

    }

    /**
     * The three update methods take the same background drawable, icon drawable and text colour,
     * so callers mark one tab selected and the other two plain.
     */
    public void updateQuizApp(int background, int image, int color) {

        quizAppFriendLayout.setBackgroundResource(background);
        quizAppFriendImageView.setImageResource(image);
        quizAppFriendTxt.setTextColor(color);
    }

    public void updateFacebook(int background, int image, int color) {

        facebookFriendLayout.setBackgroundResource(background);
        facebookFriendImageView.setImageResource(image);
        facebookFriendTxt.setTextColor(color);
    }

    public void updateGoogle(int background, int image, int color) {

        googleFriendLayout.setBackgroundResource(background);
        googleFriendImageView.setImageResource(image);
        googleFriendTxt.setTextColor(color);
    }

    /**
     * Class Name: FetchFriends
     * Purpose of this Class: For making server request.
     * Inner class used to fetch the list of friends
     * Extends AsyncTask<String, Void, String> for background process
     */
    class FetchFriends extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread before the request: shows the dialog and empties the list so stale
         * rows are not shown during the load; the try covers the null adapter before the first
         * load.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                pDialog.show();

                FRIENDS.clear();
                friendAdapter.notifyDataSetChanged();

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        /**
         * params[0] is the type code; params[1] is the id list for types 2 and 3 or the keyword
         * for type 4. Every request carries type and player_id, the stored USER_ID or an empty
         * string if none is stored.
         */
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection linkConnection = null;
            boolean flag = false;

            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("type", params[0]));
                nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));


                if (params[0].equals("2")) {

                    nameValuePairs.add(new BasicNameValuePair("facebook_friend_ids", params[1]));
                }

                if (params[0].equals("3")) {

                    nameValuePairs.add(new BasicNameValuePair("google_friend_ids", params[1]));
                }

                if (params[0].equals("4") && (params[1] != null)) {

                    nameValuePairs.add(new BasicNameValuePair("keyword", params[1]));
                }

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.FRIENDS);
                // UrlEncodedFormEntity form-encodes the pairs: execute("2", "11,22") with USER_ID
                // 7 posts type=2&player_id=7&facebook_friend_ids=11%2C22.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));//attached all values in http post
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();//get response

                // Returns the whole response body as text; parsing waits for onPostExecute on the
                // UI thread.
                return EntityUtils.toString(entity);

            } catch (Exception e) {

                e.printStackTrace();
                // "NULL" is the failure marker: any exception in building or sending the request
                // ends here, and onPostExecute shows the no-internet dialog for it.
                return "NULL";

            } finally {

                if (flag) {

                    linkConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("FRIEND RESPONSE", result);

            if(pDialog != null && pDialog.isShowing()){

                pDialog.dismiss();
            }

            // The marker is checked before any JSON parsing, so a failed request never reaches the
            // array parser.
            if (result.equals("NULL")) {

                try {
                    // The try keeps any failure to build or show the dialog from escaping
                    // onPostExecute.
                    MaterialDialog alert_dialog = new MaterialDialog.Builder(getActivity())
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
                    // The body must be a JSON array of friend objects; if it is not, or an element
                    // lacks any of the seven keys read below, JSONException stops the loop and no
                    // new adapter is attached.
                    JSONArray array = new JSONArray(result.trim());

                    // Cleared again here so the list holds only this response's rows, even if
                    // another load has finished since onPreExecute ran.
                    FRIENDS.clear();

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject c = array.getJSONObject(i);

                        Friend friend = new Friend();

                        friend.setId(c.getString("id"));
                        friend.setName(c.getString("name"));
                        friend.setFacebook_id(c.getString("facebook_id"));
                        friend.setGoogle_id(c.getString("google_id"));
                        // Removes every backslash still left in the picture address after JSON
                        // decoding.
                        friend.setProfile_pic(c.getString("profile_pic").replace("\\", ""));
                        friend.setTitle(c.getString("title"));
                        friend.setStatus(c.getString("status"));

                        FRIENDS.add(friend);
                    }

                    // A new adapter is built for each response with this fragment as its row
                    // listener, which is how taps reach OnFriendSelected.
                    friendAdapter = new FriendAdapter(getActivity(), Friends.this, FRIENDS);
                    friendListView.setAdapter(friendAdapter);

                } catch (JSONException e) {

                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Class Name: AddOrCanelRequestFriends
     * Purpose of this Class: For making server request.
     * Inner class used to send or cancel a friend request
     * Extends AsyncTask<String, Void, String> for background process
     */

    class AddOrCanelRequestFriends extends AsyncTask<String, Void, String> {

        /**
         * Copied from the task arguments in doInBackground and read in onPostExecute to find the
         * row to update; AsyncTask makes fields written in doInBackground visible in
         * onPostExecute.
         */
        int index = 0;
        String friend_id = "";

        /**
         * Shows no progress dialog, so the list stays usable while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Parsed before the try; OnFriendSelected always builds this text from an int, so it
            // is a decimal number.
            index = Integer.parseInt(params[2]);
            friend_id = params[1];

            HttpURLConnection linkConnection = null;
            boolean flag = false;

            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("type", params[0]));
                nameValuePairs.add(new BasicNameValuePair("friend_id", params[1]));
                nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));


                // Same form-encoded POST as FetchFriends, sent to URLS.ADD_FRIEND with type,
                // friend_id and player_id.
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.ADD_FRIEND);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));//attached all values in http post
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();//get response

                return EntityUtils.toString(entity);

            } catch (Exception e) {

                e.printStackTrace();
                // Same "NULL" failure marker as FetchFriends, handled the same way below.
                return "NULL";

            } finally {

                if (flag) {

                    linkConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.d("ADD FRIEND RESPONSE", result);

            if (result.equals("NULL")) {

                try {
                    MaterialDialog alert_dialog = new MaterialDialog.Builder(getActivity())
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

                    // The response is an object with result and message: result "0" shows message
                    // as text, "1" carries an object under message with the new status, and any
                    // other value changes nothing.
                    JSONObject obj = new JSONObject(result.trim());
                    String response = obj.getString("result");
                    // Android's getString turns a nested object into its JSON text, so this line
                    // also succeeds when result is "1" and message is re-read as an object below.
                    String message = obj.getString("message");

                    if (response.equals("0")) {

                            try {
                                // Shows the server's own message text rather than a fixed string.
                                MaterialDialog alert_dialog = new MaterialDialog.Builder(getActivity())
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

                    }else if (response.equals("1")) {

                        try {

                            // Read as an object; if message is plain text here, the JSONException
                            // is caught and the row is left unchanged.
                            JSONObject meg_obj = obj.getJSONObject("message");

                            String status = meg_obj.getString("status");

                            // The status is written back by index, only while that row still holds
                            // the tapped friend: a tab switch or search clears or refills the list.
                            if (index < FRIENDS.size() && FRIENDS.get(index).getId().equals(friend_id)) {
                                FRIENDS.get(index).setStatus(status);
                                friendAdapter.notifyDataSetChanged();
                            }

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
}
