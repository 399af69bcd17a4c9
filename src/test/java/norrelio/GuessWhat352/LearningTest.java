/*
 * Robolectric tests drive the learning screens against the local server: the interview and MCQ
 * browsers, the fact pager, the things-to-know list, and Main's panels and buttons. Interview
 * screens open with a sync prompt. openSynced answers it and waits until two categories are
 * listed, and most flows start from there. Failures are provoked by stopping the server or by
 * editing the server's data, adding a non-object entry or removing a field. Each case then has to
 * show the no-connection dialog. Unlike the game tests, the main looper here is idled until
 * nothing is due, without moving the clock, except where a test asks for a set delay.
 */
package norrelio.GuessWhat352;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import norrelio.GuessWhat352.activity.DoYouKnow;
import norrelio.GuessWhat352.activity.FourPicOneWord;
import norrelio.GuessWhat352.activity.IdentifyImage;
import norrelio.GuessWhat352.activity.Interview;
import norrelio.GuessWhat352.activity.InterviewMcq;
import norrelio.GuessWhat352.activity.SomeThingToKnow;
import norrelio.GuessWhat352.database.InterviewDatabase;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.view.discrollview.Discrollvable;

/**
 * The seeded name and email are what a posted question must carry, as syncOpenAndAdd asserts.
 */
public class LearningTest extends ServerTest {

    @Before
    public void seedPreferences() {
        RuntimeEnvironment.getApplication().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, 0).edit()
                .putString(SHARED_PREFERENCE.category, "1").putString(SHARED_PREFERENCE.NAME, "Alex Player")
                .putString(SHARED_PREFERENCE.EMAIL_ID, "player@example.com").commit();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs every task that is due now on the main looper; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(String tag) {
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<View>();
        // No dialog, or a dismissed one, counts as not saying the text, so this can be polled
        // before any dialog exists.
        if (d != null && d.isShowing()) d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a, R.id.titleBarHeadingTxt);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        // The row for a position is built through the adapter rather than taken from laid-out
        // children.
        return list.getAdapter().getView(position, null, list);
    }

    private static View page(ViewPager pager) {
        // Asks the adapter for the current position's fragment; its view is the page being shown.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static int count(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        // -1 means the list is not in the layout at all, which lets tests tell "no list shown"
        // apart from an empty list.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    /** Opens the screen and presses OK on the sync prompt; returns once the categories are listed. */
    private static Activity openSynced(Class<? extends Activity> screen) throws Exception {
        return openSynced(Robolectric.buildActivity(screen).setup());
    }

    private static Activity openSynced(ActivityController<? extends Activity> screen) throws Exception {
        final Activity a = screen.get();
        // Running due work brings up the sync prompt, and the press that follows confirms it.
        shadowOf(Looper.getMainLooper()).idle();
        press("positive");
        // Two categories listed means the sync reply has been stored and shown.
        waitFor(() -> count(a, R.id.interviewQuestionCategoryListView) == 2);
        return a;
    }

    private void syncOpenAndAdd(Class<? extends Activity> screen, String key, String[] titles, String category, String first, boolean mcq) throws Exception {
        // The reference is set on the server's first question before syncing. The opened page must
        // later show it under its toggle.
        server.data().getJSONArray(key).getJSONObject(0).put("refrence", "http://example.com/ref");
        final Activity a = openSynced(screen);
        assertEquals(titles[0], title(a));
        // The sync also filled the local database with both categories.
        assertEquals(2, new InterviewDatabase(a).GET_CATEGORY().size());
        assertEquals(category, text(row(a, R.id.interviewQuestionCategoryListView, 1), R.id.categoryNameTextView));

        row(a, R.id.interviewQuestionCategoryListView, 1).performClick();
        // Opening a category changes the title and lists its two questions; row 1 holds the
        // expected first question.
        waitFor(() -> count(a, R.id.interviewQuestionListView) == 2);
        assertEquals(titles[1], title(a));
        assertEquals(first, text(row(a, R.id.interviewQuestionListView, 1), R.id.questionTxt));

        row(a, R.id.interviewQuestionListView, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles[0], title(a));
        ViewPager pager = (ViewPager) a.findViewById(R.id.interviewViewPager);
        // The pager opens at position 1, the same as the row that was clicked.
        assertEquals(1, pager.getCurrentItem());
        View p = page(pager);
        assertEquals(first, text(p, R.id.questionTxt));
        // The answer starts hidden. Showing it swaps which of the two layouts is visible, and
        // hiding it swaps them back.
        assertEquals(View.GONE, p.findViewById(R.id.hideAnswerLayout).getVisibility());
        p.findViewById(R.id.showAnswerBtn).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.hideAnswerLayout).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.showAnswerLayout).getVisibility());
        if (mcq) assertEquals("2", text(p, R.id.correct_answer_Txt));
        p.findViewById(R.id.hideAnswerBtn).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.showAnswerLayout).getVisibility());
        p.findViewById(R.id.showrefiBtn).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.hiderefiLayout).getVisibility());
        assertEquals("http://example.com/ref", text(p, R.id.refrenceiTxt));
        p.findViewById(R.id.hiderefiBtn).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.hiderefiLayout).getVisibility());
        // The second-answer layout is shown only on the MCQ screen.
        assertEquals(mcq ? View.VISIBLE : View.GONE, p.findViewById(R.id.answer2Layout).getVisibility());

        // Back steps one level at a time: from the page to the list, and later from the form to
        // the list.
        click(a, R.id.interviewBackBtn);
        assertEquals(titles[1], title(a));
        click(a, R.id.newQuestionBtn);
        assertEquals(titles[2], title(a));
        ((EditText) a.findViewById(R.id.questionEdt)).setText("What is a record?");
        ((EditText) a.findViewById(R.id.answer1Edt)).setText("A data class.");
        if (mcq) ((EditText) a.findViewById(R.id.correctAnswerEdt)).setText("1");
        ((EditText) a.findViewById(R.id.refrenceEdt)).setText("http://example.com/record");
        click(a, R.id.submitBtn);
        waitFor(() -> dialogSays("Question added"));
        // The last row of the server's question array is the one just added.
        JSONArray questions = server.data().getJSONArray(key);
        JSONObject sent = questions.getJSONObject(questions.length() - 1);
        assertEquals("What is a record?", sent.getString("question"));
        assertEquals("1", sent.getString("category_id"));
        assertEquals("Alex Player", sent.getString("name"));
        assertEquals("player@example.com", sent.getString("email"));
        assertEquals("A data class.", sent.getString("answer_1"));
        assertEquals("http://example.com/record", sent.getString("refrence"));
        // optString gives "" when the key is absent, so the interview form passes whether it sends
        // no correct answer or an empty one.
        assertEquals(mcq ? "1" : "", sent.optString("correct_answer"));

        click(a, R.id.interviewBackBtn);
        assertEquals(titles[1], title(a));
        click(a, R.id.interviewBackBtn);
        assertEquals(titles[0], title(a));
        // Going back from the list reaches the categories without leaving the screen; only the
        // third back starts Main.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.interviewBackBtn);
        assertStarted(a, Main.class);
    }

    @Test
    public void interviewAndMcqSyncListOpenAQuestionAddOneAndWalkBack() throws Exception {
        syncOpenAndAdd(Interview.class, "interview_questions",
                new String[] {"SPACE QUIZ", "SPACE QUIZ LIST", "ADD QUESTION"}, "Java", "What is a class?", false);
        syncOpenAndAdd(InterviewMcq.class, "mcq_questions",
                new String[] {"Structure Analysis MCQ'S", "Structure Analysis MCQS LIST", "ADD MCQ QUESTION"}, "Java basics", "Which keyword makes a constant?", true);
    }

    @Test
    public void newCategoryIsPostedAndAnEmptyNameSendsNothing() throws Exception {
        for (Object[] flow : new Object[][] {{Interview.class, "interview_categories"}, {InterviewMcq.class, "mcq_categories"}}) {
            @SuppressWarnings("unchecked")
            Activity a = openSynced((Class<? extends Activity>) flow[0]);
            JSONArray categories = server.data().getJSONArray((String) flow[1]);
            click(a, R.id.newCategoryBtn);
            // Confirming with an empty name posts nothing and closes the dialog: the category
            // count stays at 2.
            press("positive");
            assertEquals(2, categories.length());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            click(a, R.id.newCategoryBtn);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textEdt)).setText("Kotlin");
            press("positive");
            // A named category is posted and confirmed, and lands as the third server row.
            waitFor(() -> dialogSays("Category added"));
            assertEquals("Kotlin", categories.getJSONObject(2).getString("name"));
        }
    }

    @Test
    public void interviewAndMcqShowNoInternetWhenTheServerIsDown() throws Exception {
        for (Class<? extends Activity> screen : new Class[] {Interview.class, InterviewMcq.class}) {
            final Activity a = openSynced(screen);
            row(a, R.id.interviewQuestionCategoryListView, 0).performClick();
            // count is -1 until the list is in the layout, so this waits only for the list to
            // appear, whatever its size.
            waitFor(() -> count(a, R.id.interviewQuestionListView) >= 0);
            click(a, R.id.newQuestionBtn);
            // The server goes down after the form is open, so only the submit fails.
            server.stop();
            ((EditText) a.findViewById(R.id.questionEdt)).setText("Unsent?");
            click(a, R.id.submitBtn);
            waitFor(() -> dialogSays(a.getString(R.string.no_internet_connection)));
            press("positive");
            click(a, R.id.interviewBackBtn);
            click(a, R.id.interviewBackBtn);
            row(a, R.id.interviewQuestionCategoryListView, 0).performClick();
            waitFor(() -> dialogSays(a.getString(R.string.no_internet_connection)));
            press("positive");
            // A failed category open pushes nothing onto the back stack.
            assertEquals(0, ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getBackStackEntryCount());
            click(a, R.id.newCategoryBtn);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textEdt)).setText("Kotlin");
            press("positive");
            waitFor(() -> dialogSays(a.getString(R.string.no_internet_connection)));

            // A fresh screen's sync also fails and shows the dialog. The server is then started
            // again for the next screen in the loop.
            Robolectric.buildActivity(screen).setup();
            shadowOf(Looper.getMainLooper()).idle();
            press("positive");
            waitFor(() -> dialogSays(a.getString(R.string.no_internet_connection)));
            startServer();
        }
    }

    @Test
    public void questionAndFactPagesComeBackWhenTheScreenIsRecreated() throws Exception {
        for (Class<? extends Activity> screen : new Class[] {Interview.class, InterviewMcq.class}) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
            final Activity a = openSynced(c);
            row(a, R.id.interviewQuestionCategoryListView, 1).performClick();
            waitFor(() -> count(a, R.id.interviewQuestionListView) == 2);
            String first = text(row(a, R.id.interviewQuestionListView, 1), R.id.questionTxt);
            row(a, R.id.interviewQuestionListView, 1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // recreate rebuilds the activity, which must reopen the page for the same question.
            c.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(first, text(page((ViewPager) c.get().findViewById(R.id.interviewViewPager)), R.id.questionTxt));
        }
        ActivityController<DoYouKnow> c = Robolectric.buildActivity(DoYouKnow.class).setup();
        final DoYouKnow a = c.get();
        waitFor(() -> count(a, R.id.categoryListView) == 2);
        row(a, R.id.categoryListView, 0).performClick();
        waitFor(() -> ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The fact pager likewise comes back on the first fact of the category.
        assertEquals("A day on Venus", text(c.get(), R.id.titleTxt));
    }

    @Test
    public void aBrokenReplyKeepsTheStoredCategoriesAndIsShownAsAFailure() throws Exception {
        String[][] flows = {{"interview_categories", "interview_questions"}, {"mcq_categories", "mcq_questions"}};
        for (int i = 0; i < 2; i++) {
            final Activity a = openSynced(i == 0 ? Interview.class : InterviewMcq.class);
            // A non-object entry makes the categories reply unreadable. The second sync must fail
            // without dropping the two stored categories.
            server.data().getJSONArray(flows[i][0]).put("broken");
            final Activity b = openSynced(Robolectric.buildActivity(a.getClass()).setup());
            waitFor(() -> dialogSays(b.getString(R.string.no_internet_connection)));
            assertEquals(2, count(b, R.id.interviewQuestionCategoryListView));
            assertEquals(2, new InterviewDatabase(b).GET_CATEGORY().size());
            press("positive");
            if (i == 0) {
                // Only the interview pass also breaks the questions reply. The entry is removed
                // again afterwards, so the next step tests a missing field alone.
                server.data().getJSONArray(flows[i][1]).put("broken");
                row(b, R.id.interviewQuestionCategoryListView, 1).performClick();
                waitFor(() -> dialogSays(b.getString(R.string.no_internet_connection)));
                assertEquals(2, new InterviewDatabase(b).GET_CATEGORY().size());
                press("positive");
                server.data().getJSONArray(flows[i][1]).remove(server.data().getJSONArray(flows[i][1]).length() - 1);
            }
            // A question without its refrence field also counts as a failure, and no question list
            // is shown (-1).
            server.data().getJSONArray(flows[i][1]).getJSONObject(1).remove("refrence");
            row(b, R.id.interviewQuestionCategoryListView, 1).performClick();
            waitFor(() -> dialogSays(b.getString(R.string.no_internet_connection)));
            assertEquals(-1, count(b, R.id.interviewQuestionListView));
        }
    }

    @Test
    public void doYouKnowAndThingsToKnowShowABrokenReplyAsAFailure() throws Exception {
        final DoYouKnow a = Robolectric.buildActivity(DoYouKnow.class).setup().get();
        waitFor(() -> count(a, R.id.categoryListView) == 2);
        row(a, R.id.categoryListView, 0).performClick();
        final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The second fact loses its refrence, so reopening the category fails.
        server.data().getJSONArray("do_you_know").getJSONObject(1).remove("refrence");
        click(a, R.id.doYouKnowBackBtn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        row(a, R.id.categoryListView, 0).performClick();
        waitFor(() -> dialogSays(a.getString(R.string.no_internet_connection)));
        press("positive");
        click(a, R.id.nextBtn);
        // After that failure and a move forward, the pager holds a single page.
        assertEquals(1, pager.getAdapter().getCount());

        // The third things-to-know row loses its group_title. The screen then reports a failure
        // yet lists 2 rows.
        server.data().getJSONArray("things_to_know").getJSONObject(2).remove("group_title");
        final SomeThingToKnow b = Robolectric.buildActivity(SomeThingToKnow.class).setup().get();
        waitFor(() -> dialogSays(a.getString(R.string.no_internet_connection)));
        assertEquals(2, ((ListView) b.findViewById(R.id.someThingToKnowListView)).getCount());
    }

    @Test
    public void doYouKnowPagesACategorysFactsAndWalksBack() throws Exception {
        final DoYouKnow a = Robolectric.buildActivity(DoYouKnow.class).setup().get();
        waitFor(() -> count(a, R.id.categoryListView) == 2);
        View panel = a.findViewById(R.id.categoryLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // After 300 ms the panel's list is visible; its first category is Space facts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, a.findViewById(R.id.categoryListView).getVisibility());
        assertEquals("Space facts", text(row(a, R.id.categoryListView, 0), R.id.categoryNameTxt));

        row(a, R.id.categoryListView, 0).performClick();
        final ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        View p = page(pager);
        assertEquals("A day on Venus", text(p, R.id.titleTxt));
        // The counter shows the category's total of 2 facts.
        assertEquals("2", text(p, R.id.totalQuestionNumberTxt2));
        p.findViewById(R.id.showrefBtn).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.hiderefLayout).getVisibility());
        assertEquals("http://example.com/venus", text(p, R.id.fact_refrence_txt));
        p.findViewById(R.id.hiderefBtn).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.hiderefLayout).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.showrefLayout).getVisibility());

        // Previous moves from position 0 to 1 (Sunlight) and Next moves back to 0. Sunlight has no
        // reference toggle.
        click(a, R.id.previousBtn);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Sunlight", text(page(pager), R.id.titleTxt));
        assertEquals(View.GONE, page(pager).findViewById(R.id.showrefLayout).getVisibility());
        click(a, R.id.nextBtn);
        assertEquals(0, pager.getCurrentItem());

        // The first back returns to the category panel without leaving the screen; the second
        // starts Main.
        click(a, R.id.doYouKnowBackBtn);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.doYouKnowBackBtn);
        assertStarted(a, Main.class);
    }

    @Test
    public void thingsToKnowListsRowsInSixColoursAndTogglesInfo() throws Exception {
        final SomeThingToKnow a = Robolectric.buildActivity(SomeThingToKnow.class).setup().get();
        // Six rows are listed. Below, even rows colour their left line and odd rows their right
        // line, going through six colours in order.
        waitFor(() -> count(a, R.id.someThingToKnowListView) == 6);
        assertEquals("Things worth knowing about health", text(a, R.id.infoTxt));
        View info = a.findViewById(R.id.infoLayout);
        assertEquals(View.VISIBLE, info.getVisibility());
        int[] colours = {R.color.yellow, R.color.voilet, R.color.red, R.color.green, R.color.blue, R.color.orange};
        for (int i = 0; i < 6; i++) {
            View line = row(a, R.id.someThingToKnowListView, i).findViewById(i % 2 == 0 ? R.id.leftLine : R.id.rightLine);
            assertEquals(a.getResources().getColor(colours[i]), ((ColorDrawable) line.getBackground()).getColor());
        }

        click(a, R.id.someThingToKnowInfoBtn);
        // Hiding the info panel takes up to 500 ms. Showing it again is checked at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, info.getVisibility());
        click(a, R.id.someThingToKnowInfoBtn);
        assertEquals(View.VISIBLE, info.getVisibility());

        click(a, R.id.someThingToKnowBackBtn);
        assertStarted(a, Main.class);
    }

    @Test
    public void doYouKnowAndThingsToKnowShowNoInternetWhenTheServerIsDown() throws Exception {
        server.stop();
        for (Class<? extends Activity> screen : new Class[] {DoYouKnow.class, SomeThingToKnow.class}) {
            final Activity a = Robolectric.buildActivity(screen).setup().get();
            waitFor(() -> dialogSays(a.getString(R.string.no_internet_connection)));
            press("positive");
        }
    }

    /**
     * Each panel is reset, then moved to 0.5: the label is white on the panel's own colour. At 1
     * the two colours have swapped.
     */
    @Test
    public void mainsLearningPanelsHoldTheirColoursToHalfwayAndEndSwapped() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        int white = main.getResources().getColor(R.color.white);
        int[][] panels = {{R.id.doYouKnowLayout, R.id.doYouKnowText, R.color.do_you_know_background},
                {R.id.fourPicOneWordLayout, R.id.fourPicOneWordText, R.color._4_pic_1_word_background},
                {R.id.thingsYouWantToKnowLayout, R.id.thingsYouWantToKnowText, R.color.things_you_want_to_know_background}};
        for (int[] panel : panels) {
            View layout = main.findViewById(panel[0]);
            TextView label = (TextView) main.findViewById(panel[1]);
            int colour = main.getResources().getColor(panel[2]);
            ((Discrollvable) layout).onResetDiscrollve();
            ((Discrollvable) layout).onDiscrollve(.5f);
            assertEquals(white, label.getCurrentTextColor());
            assertEquals(colour, ((ColorDrawable) layout.getBackground()).getColor());
            ((Discrollvable) layout).onDiscrollve(1f);
            assertEquals(colour, label.getCurrentTextColor());
            assertEquals(white, ((ColorDrawable) layout.getBackground()).getColor());
        }
    }

    @Test
    public void identifyImageAndFourPicsOneWordOpenFromMainAndGoBack() throws Exception {
        Object[][] modes = {{R.id.identifyImageBtn, IdentifyImage.class, "Identify image"},
                {R.id.fourPicOneWordBtn, FourPicOneWord.class, "4 pics 1 word"}};
        for (Object[] mode : modes) {
            // A fresh Main is built for each mode, so each started intent is the only one queued.
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            click(main, (Integer) mode[0]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) mode[1]).getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) mode[1], next).setup().get();
            ArrayList<View> heading = new ArrayList<View>();
            // The screen shows its mode's heading text somewhere in its view tree.
            screen.getWindow().getDecorView().findViewsWithText(heading, (String) mode[2], View.FIND_VIEWS_WITH_TEXT);
            assertFalse(heading.isEmpty());
            // Back from either screen starts Main and finishes the screen.
            screen.onBackPressed();
            assertStarted(screen, Main.class);
            assertTrue(screen.isFinishing());
        }
    }
}
