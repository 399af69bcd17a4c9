/*
 * Shows a searchable list of topics in a fragment, loaded from a server by three background tasks
 * that send POST requests and parse JSON. When the view is built, one task fetches a total count
 * for the search hint and another fetches the main topics. Picking a main topic through the
 * adapter callback, submitting a search, or tapping one of the four non-default bottom-bar tabs
 * runs the third task for filtered topics. All three tasks run their UI steps against the shared
 * TOPICS list and the fetch that succeeds replaces topicAdapter, while the tab code in TYPE steers
 * the search handlers and goes with every filtered request. A scroll listener slides the bottom
 * bar off and back on screen, keeping its state in two fields that the filtered fetch resets.
 */
package norrelio.GuessWhat352.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.adapter.TopicAdapter;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.URLS;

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
 * Acts as the adapter's OnMainTopicSelected listener, since it passes itself to every TopicAdapter
 * it builds.
 */
public class Topic extends Fragment implements TopicAdapter.OnMainTopicSelected {

    /**
     * Opened in private mode on the shared preference name in onCreateView, together with the
     * editor below.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;
    RelativeLayout searchLayout;
    TextView topicSearchTxt;
    EditText topicSearchEdt;
    ListView topicListView;
    /**
     * Null until the first successful list fetch; each successful fetch replaces it with a new
     * adapter over TOPICS.
     */
    TopicAdapter topicAdapter;
    LinearLayout topicBottomBarLayout, allTopicLayout, newContentLayout, staffPicksLayout, popularLayout, recommendedLayout;
    ImageButton allTopicImageView, newContentImageView, staffPicksImageView, popularImageView, recommendedImageView;
    TextView allTopicTxt, newContentTxt, staffPicksTxt, popularTxt, recommendedTxt;
    /**
     * Tab code sent as the type form field by FetchTopics: "0" is set by the all-topics tab, "1"
     * to "4" by new content, staff picks, popular and recommended; the search handlers use "0" to
     * choose between reloading main topics and refetching the filtered list.
     */
    String TYPE = "0";

    /**
     * Single list shared by all fetch tasks and the adapters they create; each task clears it
     * before filling it, so only the response parsed last is shown.
     */
    ArrayList<norrelio.GuessWhat352.model.Topic> TOPICS;
    /**
     * First visible row position recorded at the previous scroll-state change, compared with the
     * current one to tell scroll direction.
     */
    int mLastFirstVisibleItem = 0;
    /**
     * True while the bottom bar is in its shown position; it guards each relative slide so the bar
     * moves at most one dim_60 step away and one step back.
     */
    Boolean mIsScrollingUp = true;


    /**
     * Plain factory with no arguments; all state is built in onCreateView.
     */
    public static Topic newInstance() {
        return new Topic();
    }

    /**
     * Binds the views, wires the scroll, search and tab listeners, and starts the default
     * all-topics load; the tasks it starts finish later on the main thread, after this method has
     * returned the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_topic, container, false);

        searchLayout = (RelativeLayout) rootView.findViewById(R.id.searchLayout);
        topicSearchTxt = (TextView) rootView.findViewById(R.id.topicSearchTxt);
        topicSearchEdt = (EditText) rootView.findViewById(R.id.topicSearchEdt);
        topicListView = (ListView) rootView.findViewById(R.id.topicListView);
        topicBottomBarLayout = (LinearLayout) rootView.findViewById(R.id.topicBottomBarLayout);

        allTopicLayout = (LinearLayout) rootView.findViewById(R.id.allTopicLayout);
        newContentLayout = (LinearLayout) rootView.findViewById(R.id.newContentLayout);
        staffPicksLayout = (LinearLayout) rootView.findViewById(R.id.staffPicksLayout);
        popularLayout = (LinearLayout) rootView.findViewById(R.id.popularLayout);
        recommendedLayout = (LinearLayout) rootView.findViewById(R.id.recommmendedLayout);

        allTopicImageView = (ImageButton) rootView.findViewById(R.id.allTopicImageView);
        newContentImageView = (ImageButton) rootView.findViewById(R.id.newContentImageView);
        staffPicksImageView = (ImageButton) rootView.findViewById(R.id.staffPicksImageView);
        popularImageView = (ImageButton) rootView.findViewById(R.id.popularImageView);
        recommendedImageView = (ImageButton) rootView.findViewById(R.id.recommmendedImageView);

        allTopicTxt = (TextView) rootView.findViewById(R.id.allTopicTxt);
        newContentTxt = (TextView) rootView.findViewById(R.id.newContentTxt);
        staffPicksTxt = (TextView) rootView.findViewById(R.id.staffPicksTxt);
        popularTxt = (TextView) rootView.findViewById(R.id.popularTxt);
        recommendedTxt = (TextView) rootView.findViewById(R.id.recommmendedTxt);

        file = getActivity().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();

        // Created here, before any task can run, because the onPreExecute of FetchTopics and
        // FetchMainTopics clears it.
        TOPICS = new ArrayList<>();

        // Swallow clicks so they don't reach views underneath
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Runs only when the scroll state changes, not on every frame, so direction comes from
            // the first visible position between two such changes. Example: position goes 0 to 5,
            // the bar slides down by dim_60 and the flag turns false; 5 to 9 moves nothing more; 9
            // to 3 slides it back up.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getId() == topicListView.getId()) {
                    final int currentFirstVisibleItem = topicListView.getFirstVisiblePosition();
                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                        if (mIsScrollingUp) {
                            mIsScrollingUp = false;
                            // Stops any slide still running before the new relative slide starts.
                            topicBottomBarLayout.animate().cancel();
                            topicBottomBarLayout.animate().translationYBy(getResources().getDimensionPixelSize(R.dimen.dim_60));
                        }
                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                        if (!mIsScrollingUp) {
                            mIsScrollingUp = true;
                            topicBottomBarLayout.animate().cancel();
                            // Negative offset of the same size undoes the earlier downward slide.
                            topicBottomBarLayout.animate().translationYBy(-getResources().getDimensionPixelSize(R.dimen.dim_60));
                        }
                    }
                    // Stored even when the position is unchanged, so the next change is measured
                    // from here.
                    mLastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        topicSearchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires after every edit, but only the field becoming empty is handled: the field is
            // hidden and the current tab's default list is reloaded; non-empty text waits for the
            // search action.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(topicSearchEdt.getText().toString())) {
                    Animation search_exit = AnimationUtils.loadAnimation(getActivity(), R.anim.search_exit);
                    search_exit.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The keyboard is hidden when the exit animation starts, not at its
                            // end, so it closes together with the field.
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            View focused = getActivity().getCurrentFocus();
                            if (focused != null) {
                                inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // INVISIBLE keeps the field's layout space, unlike GONE, so nearby
                            // views do not shift.
                            topicSearchEdt.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    topicSearchEdt.startAnimation(search_exit);

                    //TOPIC FETCHING BASED ON TYPE
                    if (TYPE.equals("0")) {
                        // Tab "0" reloads both the count and the main topic list; any other tab
                        // refetches its filtered list with no main topic id and no keyword.
                        new FetchTotalTopics().execute("");
                        new FetchMainTopics().execute("");
                    } else {
                        new FetchTopics().execute("", "");
                    }
                }
            }
        });

        topicSearchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action; other editor actions return false so
                // default handling still applies.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty submit repeats the text watcher's empty-field path: hide the field
                    // and reload the current tab's default list.
                    if (TextUtils.isEmpty(topicSearchEdt.getText().toString())) {
                        Animation search_exit = AnimationUtils.loadAnimation(getActivity(), R.anim.search_exit);
                        search_exit.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                View focused = getActivity().getCurrentFocus();
                                if (focused != null) {
                                    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                topicSearchEdt.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        topicSearchEdt.startAnimation(search_exit);

                        //TOPIC FETCHING OPERATION
                        if (TYPE.equals("0")) {
                            new FetchTotalTopics().execute("");
                            new FetchMainTopics().execute("");
                        } else {
                            new FetchTopics().execute("", "");
                        }

                    } else {
                        // A non-empty keyword is sent with an empty main topic id, and FetchTopics
                        // adds the current TYPE. Example: on the popular tab, submitting cats
                        // sends main_topic_id empty, keyword cats, type 3.
                        new FetchTopics().execute("", (topicSearchEdt.getText().toString()));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        topicSearchTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shows the field over the hint, focuses it and asks for the soft keyboard;
                // SHOW_IMPLICIT marks this as an implicit request, which the system may decline.
                Animation search_entry = AnimationUtils.loadAnimation(getActivity(), R.anim.search_entry);
                topicSearchEdt.setVisibility(View.VISIBLE);
                topicSearchEdt.startAnimation(search_entry);
                topicSearchEdt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(topicSearchEdt, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        topicSearchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus hides the field even while it holds text; the text stays in it and
                // is shown again when the hint is tapped.
                if (hasFocus) {
                    topicSearchEdt.setVisibility(View.VISIBLE);
                } else {
                    topicSearchEdt.setVisibility(View.INVISIBLE);
                }
            }
        });

        // As with the root view, the empty listener makes the bar clickable, so taps between its
        // tabs end here.
        topicBottomBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each tab handler sets TYPE before starting its fetch, because FetchTopics reads the
        // field while building its request, then restyles all five tabs so only the tapped one
        // gets the red background, white icon and white text.
        allTopicImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The all-topics tab loads the count and main topics rather than FetchTopics, so
                // "0" here matters to the later search handling.
                TYPE = "0";
                new FetchTotalTopics().execute("");
                new FetchMainTopics().execute("");

                updateAllTopic(R.drawable.transparent_red85, R.drawable.all_topic_icon_white, getResources().getColor(R.color.white));
                updateNewContent(R.drawable.transparent_white85, R.drawable.new_content_icon_red, getResources().getColor(R.color.light_black));
                updateStaffPicks(R.drawable.transparent_white85, R.drawable.staff_pick_icon_red, getResources().getColor(R.color.light_black));
                updatePopular(R.drawable.transparent_white85, R.drawable.popular_icon_red, getResources().getColor(R.color.light_black));
                updateRecommended(R.drawable.transparent_white85, R.drawable.recommended_icon_red, getResources().getColor(R.color.light_black));
            }
        });

        newContentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on each tab differs only in its code and which tab is drawn as
                // selected.
                TYPE = "1";
                new FetchTopics().execute("", "");

                updateAllTopic(R.drawable.transparent_white85, R.drawable.all_topic_icon_red, getResources().getColor(R.color.light_black));
                updateNewContent(R.drawable.transparent_red85, R.drawable.new_content_icon_white, getResources().getColor(R.color.white));
                updateStaffPicks(R.drawable.transparent_white85, R.drawable.staff_pick_icon_red, getResources().getColor(R.color.light_black));
                updatePopular(R.drawable.transparent_white85, R.drawable.popular_icon_red, getResources().getColor(R.color.light_black));
                updateRecommended(R.drawable.transparent_white85, R.drawable.recommended_icon_red, getResources().getColor(R.color.light_black));
            }
        });

        staffPicksImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TYPE = "2";
                new FetchTopics().execute("", "");

                updateAllTopic(R.drawable.transparent_white85, R.drawable.all_topic_icon_red, getResources().getColor(R.color.light_black));
                updateNewContent(R.drawable.transparent_white85, R.drawable.new_content_icon_red, getResources().getColor(R.color.light_black));
                updateStaffPicks(R.drawable.transparent_red85, R.drawable.staff_pick_icon_white, getResources().getColor(R.color.white));
                updatePopular(R.drawable.transparent_white85, R.drawable.popular_icon_red, getResources().getColor(R.color.light_black));
                updateRecommended(R.drawable.transparent_white85, R.drawable.recommended_icon_red, getResources().getColor(R.color.light_black));
            }
        });

        popularImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TYPE = "3";
                new FetchTopics().execute("", "");

                updateAllTopic(R.drawable.transparent_white85, R.drawable.all_topic_icon_red, getResources().getColor(R.color.light_black));
                updateNewContent(R.drawable.transparent_white85, R.drawable.new_content_icon_red, getResources().getColor(R.color.light_black));
                updateStaffPicks(R.drawable.transparent_white85, R.drawable.staff_pick_icon_red, getResources().getColor(R.color.light_black));
                updatePopular(R.drawable.transparent_red85, R.drawable.popular_icon_white, getResources().getColor(R.color.white));
                updateRecommended(R.drawable.transparent_white85, R.drawable.recommended_icon_red, getResources().getColor(R.color.light_black));
            }
        });

        recommendedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TYPE = "4";
                new FetchTopics().execute("", "");

                updateAllTopic(R.drawable.transparent_white85, R.drawable.all_topic_icon_red, getResources().getColor(R.color.light_black));
                updateNewContent(R.drawable.transparent_white85, R.drawable.new_content_icon_red, getResources().getColor(R.color.light_black));
                updateStaffPicks(R.drawable.transparent_white85, R.drawable.staff_pick_icon_red, getResources().getColor(R.color.light_black));
                updatePopular(R.drawable.transparent_white85, R.drawable.popular_icon_red, getResources().getColor(R.color.light_black));
                updateRecommended(R.drawable.transparent_red85, R.drawable.recommended_icon_white, getResources().getColor(R.color.white));
            }
        });

        //DEFAULT TOPICS FETCHING
        new FetchTotalTopics().execute("");
        new FetchMainTopics().execute("");
        // Set after both tasks start but before either can finish, since their onPostExecute runs
        // on the main thread only after this method returns; the count task then replaces this
        // text, for example a body of 42 gives SEARCH ALL 42 TOPICS.
        topicSearchTxt.setText("SEARCH ALL TOPICS");

        return rootView;
    }

    /**
     * Called with the chosen main topic's id; fetches topics for that id with no keyword and the
     * current TYPE.
     */
    @Override
    public void onMainTopicSelected(String main_topic_id) {
        new FetchTopics().execute(main_topic_id, "");
    }

    /**
     * Restyles one bottom-bar tab, as do the four methods below for the other tabs; callers pass
     * drawable ids for background and icon, and a resolved color value, not a color resource id,
     * for the label.
     */
    public void updateAllTopic(int background, int imageview, int color) {
        allTopicLayout.setBackgroundResource(background);
        allTopicImageView.setImageResource(imageview);
        allTopicTxt.setTextColor(color);
    }

    public void updateNewContent(int background, int imageview, int color) {
        newContentLayout.setBackgroundResource(background);
        newContentImageView.setImageResource(imageview);
        newContentTxt.setTextColor(color);
    }

    public void updateStaffPicks(int background, int imageview, int color) {
        staffPicksLayout.setBackgroundResource(background);
        staffPicksImageView.setImageResource(imageview);
        staffPicksTxt.setTextColor(color);
    }

    public void updatePopular(int background, int imageview, int color) {
        popularLayout.setBackgroundResource(background);
        popularImageView.setImageResource(imageview);
        popularTxt.setTextColor(color);
    }

    public void updateRecommended(int background, int imageview, int color) {
        recommendedLayout.setBackgroundResource(background);
        recommendedImageView.setImageResource(imageview);
        recommendedTxt.setTextColor(color);
    }


    //--Fetch Total Topics-------------------------------------------------------------------------
    class FetchTotalTopics extends AsyncTask<String, Void, String> {
        /**
         * Fetches the total topic count with an empty POST and puts the raw response body into the
         * search hint; the string given to execute is not read.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String inputLine = "";
            HttpURLConnection linkConnection = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.TOTAL_TOPIC_COUNT);
                HttpResponse response = httpclient.execute(httppost);
                inputLine = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, from connecting to reading the body, becomes the literal NULL,
                // which onPostExecute checks for instead of a null value.
                return "NULL";
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return inputLine;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may be detached by the time the request returns; without an activity
            // there is no context for the toast, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            Log.d("TOTAL TOPIC RESPONSE", result);

            if (result.equals("NULL")) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // The body is inserted as-is with no parsing, so any whitespace or other text
                    // from the server shows up in the hint.
                    topicSearchTxt.setText("SEARCH ALL " + result + " TOPICS");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //--Fetch Topics-------------------------------------------------------------------------------
    class FetchTopics extends AsyncTask<String, Void, String> {
        /**
         * Fetches topics filtered by the two execute arguments, main topic id then keyword, plus
         * the current TYPE; every call in this class passes both, using an empty string for the
         * unused one. Before the request it empties the shown list and hides the keyboard.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Before any adapter exists the notify call throws; the catch lets the method go
                // on to the keyboard step, with TOPICS already cleared.
                TOPICS.clear();
                topicAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Handler handler = new Handler();
            // The keyboard is hidden 500 ms later on the main thread, and the attachment check is
            // repeated because the fragment can detach during the delay.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = getActivity().getCurrentFocus();
                    if (focused != null) {
                        inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                }
            }, 500);
        }

        @Override
        protected String doInBackground(String... params) {

            String inputLine = "";
            HttpURLConnection linkConnection = null;
            try {
                // Form fields sent as an URL-encoded POST body: main_topic_id from params[0],
                // keyword from params[1] and the TYPE read at this moment.
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("main_topic_id", params[0]));
                nameValuePairs.add(new BasicNameValuePair("keyword", params[1]));
                nameValuePairs.add(new BasicNameValuePair("type", TYPE));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.FETCH_TOPICS);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                inputLine = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return inputLine;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            Log.d("TOPIC RESPONSE", result);

            // On a network failure the list stays as cleared in onPreExecute and only the toast
            // appears.
            if (result.equals("NULL")) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Trimmed first so that surrounding whitespace or newlines in the body do not
                    // fail JSON parsing. Any JSONException leaves TOPICS empty: onPreExecute
                    // already cleared it, and the catch clears what was added before the bad row.
                    JSONArray array = new JSONArray(result.trim());
                    // Cleared again after parsing because another task's onPostExecute may have
                    // filled the shared list since this task's onPreExecute, and only this
                    // response should be shown.
                    TOPICS.clear();

                    // An empty array gives an empty list and a fresh adapter, so no rows are shown
                    // and no toast appears.
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject and getString throw JSONException when a row is not an
                        // object or lacks a key, which sends the whole response to the catch
                        // below.
                        JSONObject c = array.getJSONObject(i);
                        norrelio.GuessWhat352.model.Topic mainTopics = new norrelio.GuessWhat352.model.Topic();
                        mainTopics.setId(c.getString("id"));
                        mainTopics.setName(c.getString("name"));
                        // Removes every backslash from the icon string, for example img\/a.png
                        // becomes img/a.png.
                        mainTopics.setIcon(c.getString("icon").replace("\\", ""));
                        mainTopics.setDescription(c.getString("description"));
                        mainTopics.setCategory("category");
                        TOPICS.add(mainTopics);
                    }
                    // A new adapter replaces the previous one on each success, with this fragment
                    // as its selection listener and the TOPIC mode string rather than the
                    // MAIN_TOPIC one used for main topics.
                    topicAdapter = new TopicAdapter(getActivity(), Topic.this, TOPICS, "TOPIC");
                    topicListView.setAdapter(topicAdapter);

                    //---------------------------ANIMATE--------------
                    if (!mIsScrollingUp) {
                        // The new adapter starts at the top, so the stored position is reset to 0
                        // and a hidden bar slides back up by the same dim_60; without the reset
                        // the next scroll change would be compared with a row of the old list.
                        mLastFirstVisibleItem = 0;
                        mIsScrollingUp = true;
                        topicBottomBarLayout.animate().cancel();
                        topicBottomBarLayout.animate().translationYBy(-getResources().getDimensionPixelSize(R.dimen.dim_60));
                    }

                } catch (JSONException e) {
                    // A parse failure empties the list, refreshes any existing adapter and shows
                    // the same toast as a network failure.
                    e.printStackTrace();
                    TOPICS.clear();
                    if (topicAdapter != null) {
                        topicAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    //--Fetch Main Topics--------------------------------------------------------------------------
    class FetchMainTopics extends AsyncTask<String, Void, String> {
        /**
         * Fetches the main topic list with an empty POST, ignoring its execute argument, and shows
         * it through a MAIN_TOPIC adapter whose listener is this fragment. It empties the shown
         * list first but, unlike FetchTopics, neither hides the keyboard nor resets the bottom
         * bar.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                TOPICS.clear();
                if (topicAdapter != null) {
                    topicAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String inputLine = "";
            HttpURLConnection linkConnection = null;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.FETCH_MAIN_TOPICS);
                HttpResponse response = httpclient.execute(httppost);
                inputLine = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return inputLine;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            Log.d("MAIN TOPICS RESPONSE", result);

            if (result.equals("NULL")) {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Parsed like FetchTopics, with the same re-clear and the same per-row key
                    // lookups, except that no category is set on the models.
                    JSONArray array = new JSONArray(result.trim());
                    TOPICS.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject c = array.getJSONObject(i);
                        norrelio.GuessWhat352.model.Topic mainTopics = new norrelio.GuessWhat352.model.Topic();
                        mainTopics.setId(c.getString("id"));
                        mainTopics.setName(c.getString("name"));
                        mainTopics.setIcon(c.getString("icon").replace("\\", ""));
                        mainTopics.setDescription(c.getString("description"));
                        TOPICS.add(mainTopics);
                    }
                    // Replaces the adapter on success; a later main topic selection switches the
                    // view to a TOPIC adapter built by FetchTopics.
                    topicAdapter = new TopicAdapter(getActivity(), Topic.this, TOPICS, "MAIN_TOPIC");
                    topicListView.setAdapter(topicAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    TOPICS.clear();
                    if (topicAdapter != null) {
                        topicAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}
