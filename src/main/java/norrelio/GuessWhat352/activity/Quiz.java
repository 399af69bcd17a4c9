/*
 * Runs the main screen: a side drawer menu swaps section fragments into one content frame, and a
 * title bar follows the section on show. onCreate finds the views, sets up the shared image
 * loader, wires every listener, and shows Home when the activity starts without saved state. A
 * menu click goes through selectItem, which first returns to Home with a cleared back stack and
 * then adds the chosen section on top, so Back from a section lands on Home. addFragment sets the
 * title and records the tag in CURRENT_FRAGMENT, which selectItem reads to skip reopening the
 * section already on show. Opening the drawer reveals its entries one by one on a timer that
 * shares the count field with the close handler, and Back with an empty stack leaves for Main.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

import norrelio.GuessWhat352.Main;
import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.fragments.Achievements;
import norrelio.GuessWhat352.fragments.Discussion;
import norrelio.GuessWhat352.fragments.Friends;
import norrelio.GuessWhat352.fragments.History;
import norrelio.GuessWhat352.fragments.Home;
import norrelio.GuessWhat352.fragments.Message;
import norrelio.GuessWhat352.fragments.Profile;
import norrelio.GuessWhat352.fragments.Settings;
import norrelio.GuessWhat352.fragments.Store;
import norrelio.GuessWhat352.fragments.Topic;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.STRINGS;
import norrelio.GuessWhat352.utils.TAG;

/**
 * Extends FragmentActivity so the support FragmentManager drives contentFrame and so the inherited
 * onBackPressed pops fragment transactions before falling back to the activity's own handling.
 */
public class Quiz extends FragmentActivity {

    DrawerLayout drawerLayout;
    LinearLayout leftDrawer;
    FrameLayout contentFrame;
    /**
     * The nine drawer entries. The open timer reveals them in this order, the close handler hides
     * them all again, and each one's click listener maps it to one section tag.
     */
    LinearLayout menuHomeLayout, menuTopicLayout, menuFriendLayout, menuHistoryLayout, menuMessageLayout,
            menuDiscussionLayout, menuAchievementsLayout, menuStoreLayout, menuSettingLayout;
    /**
     * Tag passed to the last addFragment call that did not throw; it starts empty, so the first
     * selectItem call never matches it by accident.
     */
    String CURRENT_FRAGMENT = "";

    Activity activity;
    /**
     * Private preferences file and its editor, opened once in onCreate.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;
    Button interview_home_button;
    /**
     * Process-wide ImageLoader singleton, configured in onCreate before any fragment is added.
     */
    ImageLoader imageLoader;
    /**
     * Index of the next drawer entry to reveal, from 0 to 8. The timer ticks increment it, while
     * onFinish and onDrawerClosed reset it to 0.
     */
    int count = 0;


    ImageButton menuBtn;
    /**
     * Set to the clicked tag after each menu click and reset to Home when Back empties the stack;
     * selectItem does not read it.
     */
    String CURRENT_SECTION = "";
    ImageView titleHomeImageView;
    TextView titleBarHeadingTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        Mint.initAndStartSession(this, STRINGS.BUGSENSE_ID);

        menuBtn = (ImageButton) findViewById(R.id.menuBtn);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        leftDrawer = (LinearLayout) findViewById(R.id.leftDrawer);
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        menuHomeLayout = (LinearLayout) findViewById(R.id.menuHomeLayout);
        menuTopicLayout = (LinearLayout) findViewById(R.id.menuTopicLayout);
        menuFriendLayout = (LinearLayout) findViewById(R.id.menuFriendLayout);
        menuHistoryLayout = (LinearLayout) findViewById(R.id.menuHistoryLayout);
        menuMessageLayout = (LinearLayout) findViewById(R.id.menuMessageLayout);
        menuDiscussionLayout = (LinearLayout) findViewById(R.id.menuDiscussionLayout);
        menuAchievementsLayout = (LinearLayout) findViewById(R.id.menuAchievementsLayout);
        menuStoreLayout = (LinearLayout) findViewById(R.id.menuStoreLayout);
        menuSettingLayout = (LinearLayout) findViewById(R.id.menuSettingLayout);
        titleHomeImageView = (ImageView) findViewById(R.id.titleHomeImageView);
        titleBarHeadingTxt = (TextView) findViewById(R.id.titleBarHeadingTxt);

        interview_home_button = (Button) findViewById(R.id.doYouKnow_home);
        activity = this;
        file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();

        // Default display options for every image load: cached on disk, stretched to the exact
        // target size, and decoded as RGB_565, which uses two bytes per pixel instead of four.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // A weak-reference memory cache lets the garbage collector reclaim decoded bitmaps under
        // memory pressure.
        ImageLoaderConfiguration.Builder builder = new
                ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        // Both caches are emptied each time the activity is created, so images shown afterwards
        // are fetched again instead of coming from an earlier session.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);


        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        // Takes the same path as Back with an empty stack: start Main with the zoom transition,
        // then finish so Quiz is no longer on the activity stack.
        interview_home_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Quiz.this, Main.class);
                startActivity(i);
                overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                finish();
            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View view, float v) {
            }

            public void onDrawerOpened(View view) {

                // The entries stay disabled while they animate in, so a tap on a half-shown entry
                // cannot start a fragment transaction; onFinish enables them again.
                enableMenuButtons(false);
                // Reveal the menu entries one after another on each tick
                CountDownTimer countDownTimer = new CountDownTimer(1650, 150) {
                    public void onTick(long millisUntilFinished) {
                        Log.i("Count", count + " ");
                        // Each case shows one entry, starts its rotate animation, and increments
                        // count so the next tick reveals the next entry. Any count above 8 matches
                        // no case and does nothing.
                        switch (count) {
                            case 0:
                                Animation rotate0;
                                // A fresh Animation is loaded for each entry, so the entries do
                                // not share one animation object.
                                rotate0 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuHomeLayout.setVisibility(View.VISIBLE);
                                menuHomeLayout.startAnimation(rotate0);
                                count++;
                                break;
                            case 1:
                                Animation rotate1;
                                rotate1 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuTopicLayout.setVisibility(View.VISIBLE);
                                menuTopicLayout.startAnimation(rotate1);
                                count++;
                                break;
                            case 2:
                                Animation rotate2;
                                rotate2 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuFriendLayout.setVisibility(View.VISIBLE);
                                menuFriendLayout.startAnimation(rotate2);
                                count++;
                                break;
                            case 3:
                                Animation rotate3;
                                rotate3 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuHistoryLayout.setVisibility(View.VISIBLE);
                                menuHistoryLayout.startAnimation(rotate3);
                                count++;
                                break;
                            case 4:
                                Animation rotate4;
                                rotate4 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuMessageLayout.setVisibility(View.VISIBLE);
                                menuMessageLayout.startAnimation(rotate4);
                                count++;
                                break;
                            case 5:
                                Animation rotate5;
                                rotate5 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuDiscussionLayout.setVisibility(View.VISIBLE);
                                menuDiscussionLayout.startAnimation(rotate5);
                                count++;
                                break;
                            case 6:
                                Animation rotate6;
                                rotate6 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuAchievementsLayout.setVisibility(View.VISIBLE);
                                menuAchievementsLayout.startAnimation(rotate6);
                                count++;
                                break;
                            case 7:
                                Animation rotate7;
                                rotate7 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuStoreLayout.setVisibility(View.VISIBLE);
                                menuStoreLayout.startAnimation(rotate7);
                                count++;
                                break;
                            case 8:
                                Animation rotate8;
                                rotate8 = AnimationUtils.loadAnimation(activity, R.anim.rotate);
                                menuSettingLayout.setVisibility(View.VISIBLE);
                                menuSettingLayout.startAnimation(rotate8);
                                count++;
                                break;
                        }
                    }

                    @Override
                    public void onFinish() {
                        count = 0;
                        enableMenuButtons(true);
                    }
                };
                countDownTimer.start();


            }

            public void onDrawerClosed(View view) {
                // Hiding every entry and resetting count means the drawer reopens empty and the
                // reveal starts over from the Home entry.
                count = 0;
                menuHomeLayout.setVisibility(View.INVISIBLE);
                menuTopicLayout.setVisibility(View.INVISIBLE);
                menuFriendLayout.setVisibility(View.INVISIBLE);
                menuHistoryLayout.setVisibility(View.INVISIBLE);
                menuMessageLayout.setVisibility(View.INVISIBLE);
                menuDiscussionLayout.setVisibility(View.INVISIBLE);
                menuAchievementsLayout.setVisibility(View.INVISIBLE);
                menuStoreLayout.setVisibility(View.INVISIBLE);
                menuSettingLayout.setVisibility(View.INVISIBLE);
            }

            public void onDrawerStateChanged(int i) {
            }
        });


        // Every entry listener follows the same pattern: selectItem decides whether a transaction
        // is needed, and then the tag is copied into CURRENT_SECTION.
        menuHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.HOME);
                CURRENT_SECTION = TAG.HOME;
            }
        });

        menuTopicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.TOPIC);
                CURRENT_SECTION = TAG.TOPIC;
            }
        });

        menuFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.FRIENDS);
                CURRENT_SECTION = TAG.FRIENDS;
            }
        });

        menuHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.HISTORY);
                CURRENT_SECTION = TAG.HISTORY;
            }
        });

        menuMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.MESSAGE);
                CURRENT_SECTION = TAG.MESSAGE;
            }
        });

        menuDiscussionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.DISCUSSION);
                CURRENT_SECTION = TAG.DISCUSSION;
            }
        });

        menuAchievementsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.ACHIEVEMENTS);
                CURRENT_SECTION = TAG.ACHIEVEMENTS;
            }
        });

        menuStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.STORE);
                CURRENT_SECTION = TAG.STORE;
            }
        });

        menuSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(TAG.SETTINGS);
                CURRENT_SECTION = TAG.SETTINGS;
            }
        });


        // Home is added only on a fresh start. After recreation, savedInstanceState is non-null
        // and the fragment manager restores its own fragments, so adding Home again would stack a
        // duplicate into contentFrame.
        if (findViewById(R.id.contentFrame) != null) {
            if (savedInstanceState == null) {
                if (savedInstanceState == null) {
                    addFragment(Home.newInstance(), TAG.HOME, false, true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of requests the activity started are sent to the fragment now in contentFrame.
        // A fragment's own request carries its index in the upper bits, and the superclass hands
        // that result to the requesting fragment; it also runs when the frame is empty.
        Fragment currentFragment = this.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // For example, requestCode 5 gives 5 >> 16 = 0 and goes straight to the visible fragment,
        // while 0x10005 gives 1 and is passed to the superclass.
        if (currentFragment != null && (requestCode >> 16) == 0) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * The Boolean is unboxed for each setEnabled call, so a null flag throws. The drawer listener
     * passes false when the drawer opens and true when the reveal timer finishes.
     */
    public void enableMenuButtons(Boolean flag) {
        menuHomeLayout.setEnabled(flag);
        menuTopicLayout.setEnabled(flag);
        menuFriendLayout.setEnabled(flag);
        menuHistoryLayout.setEnabled(flag);
        menuMessageLayout.setEnabled(flag);
        menuDiscussionLayout.setEnabled(flag);
        menuAchievementsLayout.setEnabled(flag);
        menuStoreLayout.setEnabled(flag);
        menuSettingLayout.setEnabled(flag);
    }

    /**
     * Opens leftDrawer when it is closed and closes it otherwise. The open and close listeners
     * then run the reveal or the reset.
     */
    public void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.openDrawer(leftDrawer);
        } else {
            drawerLayout.closeDrawer(leftDrawer);
        }
    }

    /**
     * Closes the drawer and then swaps sections. If the name equals CURRENT_FRAGMENT, only the
     * drawer closes. For example, choosing Friends while Topic is shown first replaces the frame
     * with Home and clears the stack, then adds Friends with one back-stack entry, and the title
     * ends as FRIENDS.
     */
    public void selectItem(String name) {
        drawerLayout.closeDrawer(leftDrawer);

        // Resetting to Home sets CURRENT_FRAGMENT to HOME, so the chain below no longer sees the
        // previous section as current. The chosen section is then added above Home rather than
        // above the old section.
        if (!name.equalsIgnoreCase(TAG.HOME) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Home.newInstance(), TAG.HOME, false, true);
        }

        // Only the first matching branch runs. Home uses replace with a cleared stack, while every
        // other section is added with a back-stack entry named by its tag.
        if (name.equalsIgnoreCase(TAG.PROFILE) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Profile.newInstance(), TAG.PROFILE, true, false);
        } else if (name.equalsIgnoreCase(TAG.HOME) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Home.newInstance(), TAG.HOME, false, true);
        } else if (name.equalsIgnoreCase(TAG.TOPIC) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Topic.newInstance(), TAG.TOPIC, true, false);
        } else if (name.equalsIgnoreCase(TAG.FRIENDS) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Friends.newInstance(), TAG.FRIENDS, true, false);
        } else if (name.equalsIgnoreCase(TAG.HISTORY) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(History.newInstance(), TAG.HISTORY, true, false);
        } else if (name.equalsIgnoreCase(TAG.MESSAGE) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Message.newInstance(), TAG.MESSAGE, true, false);
        } else if (name.equalsIgnoreCase(TAG.DISCUSSION) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Discussion.newInstance(), TAG.DISCUSSION, true, false);
        } else if (name.equalsIgnoreCase(TAG.ACHIEVEMENTS) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Achievements.newInstance(), TAG.ACHIEVEMENTS, true, false);
        } else if (name.equalsIgnoreCase(TAG.STORE) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Store.newInstance(), TAG.STORE, true, false);
        } else if (name.equalsIgnoreCase(TAG.SETTINGS) && !CURRENT_FRAGMENT.equals(name)) {
            addFragment(Settings.newInstance(), TAG.SETTINGS, true, false);
        }
    }

    /**
     * Called with a String, so it is chosen over the inherited setTitle(CharSequence). Home shows
     * the logo image and hides the heading text, and every other known tag shows a fixed heading
     * instead. An unknown tag leaves the title bar unchanged, and a null name throws.
     */
    public void setTitle(String name) {


        if (name.equalsIgnoreCase(TAG.PROFILE)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("PROFILE");

        } else if (name.equalsIgnoreCase(TAG.HOME)) {

            titleHomeImageView.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setVisibility(View.INVISIBLE);

        } else if (name.equalsIgnoreCase(TAG.TOPIC)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("ALL TOPICS");

        } else if (name.equalsIgnoreCase(TAG.FRIENDS)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("FRIENDS");

        } else if (name.equalsIgnoreCase(TAG.HISTORY)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("HISTORY");

        } else if (name.equalsIgnoreCase(TAG.MESSAGE)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("MESSAGES");

        } else if (name.equalsIgnoreCase(TAG.DISCUSSION)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("DISCUSSIONS");

        } else if (name.equalsIgnoreCase(TAG.ACHIEVEMENTS)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("ACHIEVEMENTS");

        } else if (name.equalsIgnoreCase(TAG.STORE)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("STORE");

        } else if (name.equalsIgnoreCase(TAG.SETTINGS)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("SETTINGS");

        } else if(name.equalsIgnoreCase(TAG.RECENT_TOPIC_DISCUSSION)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("DISCUSSIONS");

        } else if(name.equalsIgnoreCase(TAG.DISCUSSION_CHAT)) {

            titleHomeImageView.setVisibility(View.INVISIBLE);
            titleBarHeadingTxt.setVisibility(View.VISIBLE);
            titleBarHeadingTxt.setText("DISCUSSION CHAT");

        }
    }

    /**
     * Shows a fragment in contentFrame. addToBackStack chooses add plus a named back-stack entry,
     * and otherwise replace with no entry. popBackStack clears existing entries first.
     */
    public void addFragment(Fragment fragment, String tag, Boolean addToBackStack, Boolean popBackStack) {

        // The title is set before the transaction, so it changes even if the transaction throws.
        setTitle(tag);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Clearing happens before the new transaction begins, so the queued pops run ahead of
            // the new replace.
            if (popBackStack) {
                clearBackStack();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            if (addToBackStack) {
                // The previous fragment stays underneath in contentFrame. The entry name is set to
                // the tag so onBackPressed can restore the matching title after a pop.
                fragmentTransaction.add(R.id.contentFrame, fragment);
                fragmentTransaction.addToBackStack(tag);
            } else {
                fragmentTransaction.replace(R.id.contentFrame, fragment);
            }
            // commit is asynchronous, yet CURRENT_FRAGMENT is updated immediately, so selectItem
            // can compare against the new tag right after this call.
            fragmentTransaction.commit();
            CURRENT_FRAGMENT = tag;
        } catch (Exception e) {
            // Any failure, such as committing after the state is saved, is only printed, and
            // CURRENT_FRAGMENT keeps its old value.
            e.printStackTrace();
        }
    }

    /**
     * popBackStack only queues a pop, so the entry count stays the same during the loop and one
     * pop is queued per entry. With two entries, the loop runs twice.
     */
    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API 5 the framework does not call onBackPressed itself. The first Back press,
        // with repeat count 0, is routed there, and the key is then still passed to the
        // superclass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // With entries, the superclass pops the top one immediately, so the count read afterwards
        // already reflects the pop. With no entries, the activity hands over to Main.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            super.onBackPressed();
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // The title follows the name of the new top entry, which addFragment set to its
                // tag.
                setTitle(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
            }
            else {
                // With the stack empty, only the base fragment remains, which selectItem always
                // makes Home, so the title and both trackers return to Home.
                setTitle(TAG.HOME);
                CURRENT_FRAGMENT = TAG.HOME;
                CURRENT_SECTION = TAG.HOME;
            }
        }
        else {
            // Mirrors the home button: start Main with the zoom transition, then finish so Back
            // does not return here.
            Intent i = new Intent(this, Main.class);
            startActivity(i);
            overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
            finish();
        }

    }

}
