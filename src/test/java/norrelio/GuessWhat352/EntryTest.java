/*
 * Robolectric tests for app entry: Splash loads config from the test server, stores the flags and
 * opens Main after a delay. Main shows only the flagged sections, routes each button to its
 * screen, and Play Quiz decides between Login and Quiz. The splashToMain, started and mainWithUser
 * helpers follow one activity into the next and check that the first one finishes.
 * GoogleCloudMessaging.failNext and server.stop force failures in the registration and
 * authorization steps.
 */
package norrelio.GuessWhat352;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import norrelio.GuessWhat352.activity.Interview;
import norrelio.GuessWhat352.activity.InterviewMcq;
import norrelio.GuessWhat352.activity.Login;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.activity.SomeThingToKnow;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

public class EntryTest extends ServerTest {
    /**
     * These are the Main section containers whose visibility follows the stored config flags.
     */
    private static final int[] SECTIONS = {R.id.playQuizLayout, R.id.doYouKnowLayout, R.id.interviewLayout, R.id.interviewMcqLayout,
            R.id.thingsYouWantToKnowLayout, R.id.identifyImageLayout, R.id.fourPicOneWordLayout};

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
    }

    /** Opens Splash and checks it opens Main after the delay, not before; returns Main. */
    private static Main splashToMain(long delay) throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The wait ends once the looper holds a task due later than now, which marks the start of
        // the delay being measured.
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // Main must not be started 100 ms before the delay but must be started 100 ms after it.
        // For a delay of 1000, nothing has started at 900 ms and Main has started by 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return Robolectric.buildActivity(Main.class, started(splash, Main.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) throws Exception {
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // The next started intent is taken once it appears. The target class is checked, and the
        // screen it came from must be finishing.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        assertTrue(from.isFinishing());
        return next[0];
    }

    private static boolean dialogHas(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns true only if the dialog is showing and some view in it carries the text.
        return dialog.isShowing() && !found.isEmpty();
    }

    private static Main mainWithUser(String id, String email) {
        // This seeds a stored user and then taps Play Quiz. The method returns without waiting, so
        // callers wait for the outcome themselves.
        prefs().edit().putString(SHARED_PREFERENCE.USER_ID, id).putString(SHARED_PREFERENCE.EMAIL_ID, email)
                .putString(SHARED_PREFERENCE.NAME, "Alex Player").commit();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.playQuizBtn).performClick();
        return main;
    }

    @Test
    public void splashStoresConfigAndOpensMainAfterOneSecondWithThatSection() throws Exception {
        Main main = splashToMain(1000);
        SharedPreferences p = prefs();
        // Only MCQ is "1" in the default config, so only playQuizLayout is visible and every other
        // section is GONE.
        assertEquals("1", p.getString(SHARED_PREFERENCE.MCQ, null));
        for (String flag : new String[] {SHARED_PREFERENCE.DO_YOU_KNOW, SHARED_PREFERENCE.INTERVIEW_QUESTIONS, SHARED_PREFERENCE.INTERVIEW_MCQ_QUESTIONS,
                SHARED_PREFERENCE._10_THINGS_YOU_WANT_TO_KNOW, SHARED_PREFERENCE._4_PIC_1_WORD, SHARED_PREFERENCE.IDENTIFY_IMAGE}) {
            assertEquals(flag, "0", p.getString(flag, null));
        }
        assertEquals("1", p.getString(SHARED_PREFERENCE.category, null));
        assertEquals("http://example.com/", p.getString(SHARED_PREFERENCE.link_1, null));
        for (int id : SECTIONS) {
            assertEquals(id == R.id.playQuizLayout ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void splashKeepsTheFlagOfEachConfigRow() throws Exception {
        // An extra row with type_id do_you_know and status 1 is added.
        server.data().getJSONArray("config").put(new JSONObject()
                .put("category", "2").put("admob_id", "").put("link_1", "").put("type_id", "do_you_know").put("status", "1"));
        Main main = splashToMain(1000);
        // "1 1 0" means MCQ stays 1, DO_YOU_KNOW becomes 1 and interview stays 0: each row sets
        // only its own flag.
        assertEquals("1 1 0", prefs().getString(SHARED_PREFERENCE.MCQ, null) + " " + prefs().getString(SHARED_PREFERENCE.DO_YOU_KNOW, null)
                + " " + prefs().getString(SHARED_PREFERENCE.INTERVIEW_QUESTIONS, null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.playQuizLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.doYouKnowLayout).getVisibility());
    }

    @Test
    public void splashOnReplyThatIsNoArrayStoresNothingAndOpensMainAfterThreeSeconds() throws Exception {
        // When the reply's config is not an array, nothing is stored and Main opens after 3000 ms
        // instead of 1000 ms.
        server.data().put("config", new JSONObject().put("category", "1"));
        splashToMain(3000);
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void mainRoutesEachSectionToItsScreen() throws Exception {
        Object[][] routes = {{R.id.interviewQuestionBtn, Interview.class}, {R.id.interviewMcqQuestionBtn, InterviewMcq.class},
                {R.id.doYouKnowBtn, norrelio.GuessWhat352.activity.DoYouKnow.class}, {R.id.doYouKnowLayout, norrelio.GuessWhat352.activity.DoYouKnow.class},
                {R.id.thingsYouWantToKnowLayout, SomeThingToKnow.class}, {R.id.identifyImageBtn, norrelio.GuessWhat352.activity.IdentifyImage.class},
                {R.id.fourPicOneWordBtn, norrelio.GuessWhat352.activity.FourPicOneWord.class}};
        // A fresh Main is built for each route because started requires the screen to be finishing
        // after the click. DoYouKnow is reached from both its button and its layout.
        for (Object[] route : routes) {
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            main.findViewById((Integer) route[0]).performClick();
            Class<? extends Activity> screen = ((Class<?>) route[1]).asSubclass(Activity.class);
            Robolectric.buildActivity(screen, started(main, screen)).setup();
        }
    }

    @Test
    public void playQuizWithNoUserOpensLogin() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.playQuizBtn).performClick();
        Robolectric.buildActivity(Login.class, started(main, Login.class)).setup();
    }

    @Test
    public void playQuizWithStoredUserRegistersAuthorizesAndOpensQuiz() throws Exception {
        Main main = mainWithUser("1", "player@example.com");
        Intent quiz = started(main, Quiz.class);
        String gcmId = prefs().getString(SHARED_PREFERENCE.GCM_ID, "");
        assertTrue(gcmId, gcmId.startsWith("gcm-"));
        // The stored appVersion is 1 once registration succeeds.
        assertEquals(1, prefs().getInt("appVersion", 0));
        // The new GCM id is posted to the first player row.
        assertEquals(gcmId, server.data().getJSONArray("players").getJSONObject(0).getString("gcm_id"));
        Robolectric.buildActivity(Quiz.class, quiz).setup();
    }

    @Test
    public void playQuizOnZeroClearsProfileAndOpensLogin() throws Exception {
        // The stored email differs from the server's player. The flow blanks id, email and name to
        // "" and opens Login.
        Main main = mainWithUser("1", "someone@example.com");
        started(main, Login.class);
        assertEquals("", prefs().getString(SHARED_PREFERENCE.USER_ID, null));
        assertEquals("", prefs().getString(SHARED_PREFERENCE.EMAIL_ID, null));
        assertEquals("", prefs().getString(SHARED_PREFERENCE.NAME, null));
    }

    @Test
    public void playQuizRetriesAFailedRegistrationTwiceThenSaysSoAndTheNextTapGoesOn() throws Exception {
        // Three forced failures end on the no-connection dialog with nothing started. After that,
        // one failure still lets the next tap reach Quiz.
        GoogleCloudMessaging.failNext(3);
        Main main = mainWithUser("1", "player@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogHas(ShadowDialog.getLatestDialog(), main.getString(R.string.no_internet_connection)));
        assertNull(shadowOf(main).getNextStartedActivity());
        GoogleCloudMessaging.failNext(1);
        main.findViewById(R.id.playQuizBtn).performClick();
        started(main, Quiz.class);
    }

    @Test
    public void playQuizWithServerDownShowsNoInternetAndButtonComesBack() throws Exception {
        server.stop();
        Main main = mainWithUser("1", "player@example.com");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogHas(ShadowDialog.getLatestDialog(), main.getString(R.string.no_internet_connection)));
        // After the failure the Play Quiz button is visible again and its progress bar is gone, so
        // the user can tap again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.playQuizBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.playQuizProgressBar).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
