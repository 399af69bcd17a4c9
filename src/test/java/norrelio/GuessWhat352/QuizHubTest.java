/*
 * Robolectric tests that drive the Quiz activity as a signed-in user: each test writes shared
 * preferences, builds the activity, then taps drawer rows, tabs and buttons and reads back the
 * shown fragment, the title bar and list rows as strings. The static helpers hold the shared
 * mechanics: startQuiz seeds preferences before creation, frames steps the main looper in 16 ms
 * ticks while pushing the drawer's scroll, settle blocks while a QuizProgressDialog shows, and
 * column and text flatten views into comparable strings. Server-backed steps go through the server
 * field and the waitFor, fetched and serverAnswers calls inherited from ServerTest.
 */
package norrelio.GuessWhat352;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.fragments.*;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.view.QuizProgressDialog;

/** Drawer, Home and Topics of Quiz, against the server stand-in, with player 1 signed in. */
public class QuizHubTest extends ServerTest {

    /**
     * Extra prefs are read as key-value pairs, two at a time, so an odd count throws at prefs[i +
     * 1]; later pairs overwrite the defaults, e.g. startQuiz(USER_ID, "2") replaces user "1".
     */
    static Quiz startQuiz(String... prefs) throws Exception {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(SHARED_PREFERENCE.USER_ID, "1").putString(SHARED_PREFERENCE.EMAIL_ID, "player@example.com")
                .putString(SHARED_PREFERENCE.NAME, "Alex Player");
        for (int i = 0; i < prefs.length; i += 2) e.putString(prefs[i], prefs[i + 1]);
        // The preferences are committed before buildActivity, since setup() runs the activity's
        // creation callbacks, which would otherwise see the previous user.
        e.commit();
        Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();
        // Robolectric reports focus only when told; on a device the focusable drawer layout holds it.
        shadowOf(quiz).setCurrentFocus(quiz.findViewById(R.id.drawerLayout));
        // Waits out the loading dialogs of the first fetch, so callers can read the Home lists at
        // once.
        settle();
        return quiz;
    }

    /** Idles the looper for ms while the drawer animates, as the screen's frames would make it. */
    static void frames(Quiz quiz, int ms) {
        // One tick per 16 ms, about one frame at 60 Hz; ms = 1800 gives 113 ticks (t = 0 to 1792).
        // computeScroll is called by hand because no frames are drawn, and without it the drawer's
        // slide would never advance.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            quiz.findViewById(R.id.drawerLayout).computeScroll();
        }
    }

    /** Opens the drawer with the menu button and taps a row once the rows are revealed. */
    static void select(Quiz quiz, int row) throws Exception {
        quiz.findViewById(R.id.menuBtn).performClick();
        // 1800 ms covers the slide plus the staggered reveal of the rows; the row must be both
        // shown and enabled before it is clicked, or the assertion below fails.
        frames(quiz, 1800);
        DrawerLayout drawer = quiz.findViewById(R.id.drawerLayout);
        assertTrue(drawer.isDrawerOpen(quiz.findViewById(R.id.leftDrawer)));
        assertTrue(quiz.findViewById(row).isShown() && quiz.findViewById(row).isEnabled());
        quiz.findViewById(row).performClick();
        // 500 ms is enough for the drawer to close again, checked right after.
        frames(quiz, 500);
        assertFalse(drawer.isDrawerOpen(quiz.findViewById(R.id.leftDrawer)));
        settle();
    }

    /** Waits until no loading dialog shows. */
    static void settle() throws Exception {
        waitFor(() -> {
            // Only QuizProgressDialog counts; other shown dialogs, such as error dialogs, do not
            // hold the wait.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof QuizProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    static Fragment top(Quiz quiz) {
        return quiz.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(Quiz quiz, int id) {
        // Looks inside the current section's view, so it needs the fragment in contentFrame to
        // have created its view.
        return (T) top(quiz).getView().findViewById(id);
    }

    static String title(Quiz quiz) {
        TextView t = quiz.findViewById(R.id.titleBarHeadingTxt);
        // Gives the heading text when it is shown, "logo" when the home image shows instead, and
        // "" when neither does.
        return t.isShown() ? t.getText().toString() : quiz.findViewById(R.id.titleHomeImageView).isShown() ? "logo" : "";
    }

    /** The text of view id in each shown row of a list. */
    static List<String> column(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Rows without that id, or with it hidden, are skipped; only attached children are
            // read, so a recycling list yields just the rows currently laid out.
            if (v != null && v.isShown()) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static String text(View v) {
        // Hidden or gone views and their whole subtrees add nothing.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each visible TextView, buttons included, adds its text plus "|", in depth-first order,
        // e.g. "No Internet Connection|OK|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void search(EditText edt, String keyword) {
        edt.setText(keyword);
        // Fires the keyboard's search action, as pressing its search key would after typing.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void drawerRowsShowTheirSectionsHomeClearsTheStackThenBackGoesToMain() throws Exception {
        Quiz quiz = startQuiz();
        assertEquals("logo", title(quiz));
        // Each row turns once as it is revealed, so none is still turning once the rows are enabled.
        quiz.findViewById(R.id.menuBtn).performClick();
        frames(quiz, 1800);
        ViewGroup menu = quiz.findViewById(R.id.leftDrawer);
        for (int i = 0; i < menu.getChildCount(); i++) {
            assertTrue(menu.getChildAt(i).isEnabled());
            assertNull(menu.getChildAt(i).getAnimation());
        }
        // A second tap on the menu button closes the drawer again before the rows are visited one
        // by one.
        quiz.findViewById(R.id.menuBtn).performClick();
        frames(quiz, 500);
        // rows, sections and titles are parallel: index i of each must describe the same drawer
        // entry.
        int[] rows = {R.id.menuTopicLayout, R.id.menuFriendLayout, R.id.menuHistoryLayout, R.id.menuMessageLayout,
                R.id.menuDiscussionLayout, R.id.menuAchievementsLayout, R.id.menuStoreLayout, R.id.menuSettingLayout};
        List<Class<?>> sections = asList(Topic.class, Friends.class, History.class, Message.class, Discussion.class,
                Achievements.class, Store.class, Settings.class);
        List<String> titles = asList("ALL TOPICS", "FRIENDS", "HISTORY", "MESSAGES", "DISCUSSIONS", "ACHIEVEMENTS", "STORE", "SETTINGS");
        for (int i = 0; i < rows.length; i++) {
            select(quiz, rows[i]);
            assertSame(sections.get(i), top(quiz).getClass());
            assertTrue(top(quiz).getView().isShown());
            assertEquals(titles.get(i), title(quiz));
        }
        select(quiz, R.id.menuHomeLayout);
        assertSame(Home.class, top(quiz).getClass());
        assertEquals("logo", title(quiz));
        // Choosing Home leaves no back stack entries, so the back press that follows leaves the
        // activity instead of popping a section.
        assertEquals(0, quiz.getSupportFragmentManager().getBackStackEntryCount());
        quiz.onBackPressed();
        assertEquals(Main.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());

        // A new activity is built because the previous one is finishing.
        quiz = startQuiz();
        quiz.findViewById(R.id.doYouKnow_home).performClick();
        assertEquals(Main.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void homeShowsItsSectionsAndAnswersFriendRequests() throws Exception {
        // Adds a pending request (status '0') from player 4 to player 1, so Home lists two
        // requests.
        server.data().getJSONArray("friendships").put(new JSONObject("{player_id:'4',friend_id:'1',status:'0'}"));
        Quiz quiz = startQuiz();
        ViewGroup requests = view(quiz, R.id.friendRequestList);
        assertEquals(asList("Carl Asker", "Dana Stranger"), column(requests, R.id.friendNameTxt));
        assertEquals("New Content", ((TextView) view(quiz, R.id.newContentTitleTxt)).getText().toString());
        assertEquals(asList("Space", "Football"), column(view(quiz, R.id.newContentList), R.id.topicTextView));
        assertEquals(asList("Animals", "Football"), column(view(quiz, R.id.favoriteTopicsList), R.id.topicTextView));
        assertEquals(asList("Space", "Animals"), column(view(quiz, R.id.popularTopicsList), R.id.topicTextView));
        assertFalse(view(quiz, R.id.friendActivityLayout).isShown());

        // Rejects the second row; the list drops to one row and the server then holds two
        // friendship entries.
        requests.getChildAt(1).findViewById(R.id.rejectBtn).performClick();
        waitFor(() -> requests.getChildCount() == 1);
        assertEquals(asList("Carl Asker"), column(requests, R.id.friendNameTxt));
        assertEquals(2, server.data().getJSONArray("friendships").length());
        requests.getChildAt(0).findViewById(R.id.acceptBtn).performClick();
        // Accepting the last request hides the whole request section, and the server entry at
        // index 1 turns to status "1".
        waitFor(() -> !view(quiz, R.id.friendRequestLayout).isShown());
        assertEquals("1", server.data().getJSONArray("friendships").getJSONObject(1).getString("status"));

        View space = ((ViewGroup) view(quiz, R.id.popularTopicsList)).getChildAt(0);
        // Topic rows start collapsed; a click expands the row and reveals its discussion button.
        assertFalse(space.findViewById(R.id.expandLayout).isShown());
        space.performClick();
        assertTrue(space.findViewById(R.id.expandLayout).isShown());
        space.findViewById(R.id.discussionBtn).performClick();
        settle();
        assertSame(RecentTopicDiscussion.class, top(quiz).getClass());
        assertEquals("DISCUSSIONS", title(quiz));
        assertEquals("SPACE", ((TextView) view(quiz, R.id.topicNameTxt)).getText().toString());
        waitFor(() -> column(view(quiz, R.id.recentTopicDiscussionListView), R.id.recentDiscussionTopicTitleTxt).equals(asList("Is Pluto a planet?")));

        // User 2 has no pending requests and no favourites, so only the sections with content,
        // such as popular topics, show.
        Quiz bea = startQuiz(SHARED_PREFERENCE.USER_ID, "2");
        assertFalse(view(bea, R.id.friendRequestLayout).isShown());
        assertFalse(view(bea, R.id.favoriteTopicsLayout).isShown());
        assertTrue(view(bea, R.id.popularTopicsLayout).isShown());
    }

    @Test
    public void homeShowsTheServersRefusalAndNoInternet() throws Exception {
        Quiz quiz = startQuiz();
        ViewGroup requests = view(quiz, R.id.friendRequestList);
        // The request is removed on the server before Accept is tapped, so the server refuses it
        // and the row stays.
        server.data().getJSONArray("friendships").remove(1);
        requests.getChildAt(0).findViewById(R.id.acceptBtn).performClick();
        waitFor(() -> dialogText().contains("There is no such friend request"));
        assertEquals(asList("Carl Asker"), column(requests, R.id.friendNameTxt));

        // With the server stopped, building the activity shows the connection error in a dialog.
        server.stop();
        startQuiz();
        assertTrue(dialogText().contains("No Internet Connection"));
    }

    @Test
    public void topicsListCountMainTopicsTabsAndSearch() throws Exception {
        Quiz quiz = startQuiz();
        select(quiz, R.id.menuTopicLayout);
        TextView label = view(quiz, R.id.topicSearchTxt);
        ViewGroup list = view(quiz, R.id.topicListView);
        // The label counts all 4 topics while the list shows the 2 main topics; tapping SPORTS
        // swaps in its subtopics.
        waitFor(() -> label.getText().toString().equals("SEARCH ALL 4 TOPICS") && list.getChildCount() == 2);
        assertEquals(asList("SCIENCE", "SPORTS"), column(list, R.id.topicTextView));
        list.getChildAt(1).performClick();
        waitFor(() -> column(list, R.id.topicTextView).equals(asList("Football", "Cricket")));

        // tabs and topics are parallel; each tab's expected list is copied into a final local for
        // the lambda.
        int[] tabs = {R.id.newContentImageView, R.id.staffPicksImageView, R.id.popularImageView, R.id.recommmendedImageView};
        List<List<String>> topics = asList(asList("Space", "Football"), asList("Space", "Cricket"), asList("Space", "Animals"), asList("Animals", "Football"));
        for (int i = 0; i < tabs.length; i++) {
            view(quiz, tabs[i]).performClick();
            List<String> expected = topics.get(i);
            waitFor(() -> column(list, R.id.topicTextView).equals(expected));
        }

        view(quiz, R.id.allTopicImageView).performClick();
        waitFor(() -> column(list, R.id.topicTextView).equals(asList("SCIENCE", "SPORTS")));
        // Tapping the label reveals the search field.
        label.performClick();
        EditText edt = view(quiz, R.id.topicSearchEdt);
        assertTrue(edt.isShown());
        search(edt, "ball");
        waitFor(() -> column(list, R.id.topicTextView).equals(asList("Football")));
        // Clearing the text restores the main topics with no search action fired.
        edt.setText("");
        waitFor(() -> column(list, R.id.topicTextView).equals(asList("SCIENCE", "SPORTS")));

        server.stop();
        // Here the failure arrives as a toast rather than a dialog.
        view(quiz, R.id.popularImageView).performClick();
        waitFor(() -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A screen part that asks another screen for a result of its own. */
    public static class Asker extends Fragment {
        /**
         * -1 until a result arrives; then the request code of the last result delivered to this
         * fragment.
         */
        int code = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            code = requestCode;
        }
    }

    @Test
    public void resultsReachTheFragmentThatAsked() throws Exception {
        Quiz quiz = startQuiz();
        Asker asker = new Asker();
        quiz.addFragment(asker, "Asker", true, false);
        settle();
        // Result for a request started by the fragment itself reaches it with code 7.
        asker.startActivityForResult(new android.content.Intent(quiz, Main.class), 7);
        shadowOf(quiz).receiveResult(shadowOf(quiz).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        assertEquals(7, asker.code);
        // A request started by the activity, code 5, is also passed on to the fragment.
        quiz.startActivityForResult(new android.content.Intent(quiz, Main.class), 5);
        shadowOf(quiz).receiveResult(shadowOf(quiz).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        assertEquals(5, asker.code);
    }

    @Test
    public void topicsLeftWhileFetchingAndRowsLackingAKey() throws Exception {
        Quiz quiz = startQuiz();
        select(quiz, R.id.menuTopicLayout);
        waitFor(() -> ((ViewGroup) view(quiz, R.id.topicListView)).getChildCount() == 2);
        // The reply is held back until answer runs, so the fetches started by the two tabs are
        // still pending when back is pressed.
        Runnable answer = slowNetwork();
        server.stop();
        view(quiz, R.id.allTopicImageView).performClick();
        view(quiz, R.id.newContentImageView).performClick();
        quiz.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Releasing the reply after the screen was left must not bring Topics back; Home stays on
        // top.
        answer.run();
        fetched();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(Home.class, top(quiz).getClass());

        // Restarts the server on the same port with the base data for the second half.
        server = gameserver.GameServer.start(port(), DATA);
        select(quiz, R.id.menuTopicLayout);
        ViewGroup list = view(quiz, R.id.topicListView);
        waitFor(() -> list.getChildCount() == 2);
        // The second row lacks icon and description; both tabs must then show no rows at all.
        serverAnswers("[{id:'9',name:'Moon',icon:'',description:''},{id:'10',name:'Mars'}]");
        for (int tab : new int[] {R.id.allTopicImageView, R.id.newContentImageView}) {
            view(quiz, tab).performClick();
            fetched();
            // Forces the list to lay out its rows from the adapter before the children are
            // counted.
            list.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, list.getChildCount());
        }
    }
}
