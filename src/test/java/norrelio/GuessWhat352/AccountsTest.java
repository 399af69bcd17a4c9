/*
 * Robolectric tests for the account screens: Login, SignUpppp, SignIn, ForgotPassword and the
 * Google, Facebook and Twitter buttons, run against the test server from ServerTest. Each test
 * types into views and clicks, then uses waitFor to wait for the asynchronous reply. It then
 * checks the players in server.data(), the shared preferences, the dialogs and toasts shown, and
 * which activity was started next. Social sign-in is steered through static setters on Plus,
 * LoginManager, Twitter and GoogleCloudMessaging, which clearAccounts resets after every test. The
 * helpers next, assertShakes and dialogText keep each test to the steps a user would take.
 */
package norrelio.GuessWhat352;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.twitter.sdk.android.Twitter;

import java.time.Duration;
import java.util.Calendar;

import norrelio.GuessWhat352.activity.ForgotPassword;
import norrelio.GuessWhat352.activity.Login;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.activity.SignIn;
import norrelio.GuessWhat352.activity.SignUpppp;
import norrelio.GuessWhat352.model.Country;
import norrelio.GuessWhat352.model.Language;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends ServerTest {
    /**
     * The order matters: fill writes its values in this order, assertShakes checks every entry,
     * and indices 7 to 9 are the three spinners.
     */
    static final int[] FORM = {R.id.signUpFirstNameEdt, R.id.signUpLastNameEdt, R.id.signUpDisplayNameEdt, R.id.signUpEmailEdt,
            R.id.signUpPasswordEdt, R.id.signUpConfrimPasswordEdt, R.id.signUpDOBTextView, R.id.signUpCountryListSpinner,
            R.id.signUpLanguageSpinner, R.id.signUpGenderSpinner};

    /**
     * Static account and failure settings would otherwise leak into the next test, so every test
     * starts with no accounts and no pending registration failures.
     */
    @After
    public void clearAccounts() {
        Plus.setAccount(null, null);
        LoginManager.setAccount(null, null);
        Twitter.setAccount(0, null, null);
        GoogleCloudMessaging.failNext(0);
    }

    @Test
    public void signUpFromLoginFillsListsAndDateAndCreatesThePlayer() throws Exception {
        SignUpppp su = openSignUp();
        Spinner country = su.findViewById(R.id.signUpCountryListSpinner), language = su.findViewById(R.id.signUpLanguageSpinner);
        // The count of four includes the "Choose a Country" prompt at position 0, so real entries
        // start at 1.
        assertEquals(4, country.getCount());
        assertEquals("Choose a Country", ((Country) country.getItemAtPosition(0)).getName());
        assertEquals("United Kingdom", ((Country) country.getItemAtPosition(2)).getName());
        assertEquals("Hindi", ((Language) language.getItemAtPosition(2)).getName());
        fill(su, "Nia", "New", "Nia N", "nia@example.com", "pw1", "pw1");
        pickDate(su);
        // Position 2 is "United Kingdom" and is expected back as country_id 2. Language position 2
        // ("Hindi") becomes language_id 2, and gender position 2 is stored as gender 2.
        country.setSelection(2);
        language.setSelection(2);
        ((Spinner) su.findViewById(R.id.signUpGenderSpinner)).setSelection(2);
        su.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> dialogText().contains(su.getString(R.string.successfully_signed_up)));
        JSONObject pl = player("email", "nia@example.com");
        // The fields are joined into one string so that a single failure shows every stored value.
        // The dob is posted as the formatted text from the date field, not as numbers.
        assertEquals("pw1 Nia New Nia N 2 05 March 1990 2 2", pl.getString("password") + " " + pl.getString("f_name") + " "
                + pl.getString("l_name") + " " + pl.getString("display_name") + " " + pl.getString("gender") + " "
                + pl.getString("dob") + " " + pl.getString("country_id") + " " + pl.getString("language_id"));
        // Confirming the success dialog through its view tagged "positive" must finish the sign-up
        // screen.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("positive").performClick();
        assertTrue(su.isFinishing());
    }

    @Test
    public void signUpKeepsItsDatePickerThroughARecreateAndSubmitsSafelyWhileTheListsReload() throws Exception {
        ActivityController<SignUpppp> controller = Robolectric.buildActivity(SignUpppp.class).setup();
        // The spinner lists load asynchronously, so the test waits for four entries before
        // touching the form.
        waitFor(() -> ((Spinner) controller.get().findViewById(R.id.signUpLanguageSpinner)).getCount() == 4);
        controller.get().findViewById(R.id.signUpDOBTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recreated while the date picker is open. The picker is still the latest
        // dialog, and the date it sets must land in the recreated activity's field.
        SignUpppp su = controller.recreate().get();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05 March 1990", ((TextView) su.findViewById(R.id.signUpDOBTextView)).getText().toString());

        waitFor(() -> ((Spinner) su.findViewById(R.id.signUpLanguageSpinner)).getCount() == 4);
        fill(su, "Nia", "New", "Nia N", "nia@example.com", "pw1", "pw1");
        for (int id : new int[] {R.id.signUpCountryListSpinner, R.id.signUpLanguageSpinner}) ((Spinner) su.findViewById(id)).setSelection(2);
        // Selections are made before a pause and resume, while the lists may reload.
        controller.pause().resume();
        ((Spinner) su.findViewById(R.id.signUpGenderSpinner)).setSelection(2);
        // Only the first invalid field shakes, so this expects the country spinner to be the first
        // field to fail after the pause and resume.
        assertShakes(su, R.id.signUpCountryListSpinner);
    }

    @Test
    public void signUpShakesTheFirstBadFieldThenShowsServerReplies() throws Exception {
        SignUpppp su = openSignUp();
        // This is the baseline count for checking that no rejected submit adds a player.
        int players = server.data().getJSONArray("players").length();
        String[] values = {"Nia", "New", "Nia N", "player@example.com", "pw1"};
        // While empty, each of the first five fields shakes alone, and it is then filled. This
        // proves the checks run in FORM order and stop at the first failure.
        for (int i = 0; i < values.length; i++) {
            assertShakes(su, FORM[i]);
            ((TextView) su.findViewById(FORM[i])).setText(values[i]);
        }
        assertShakes(su, R.id.signUpConfrimPasswordEdt);
        ((TextView) su.findViewById(R.id.signUpConfrimPasswordEdt)).setText("pw2");
        // With "pw1" against "pw2", both password fields shake together.
        assertShakes(su, R.id.signUpPasswordEdt, R.id.signUpConfrimPasswordEdt);
        ((TextView) su.findViewById(R.id.signUpConfrimPasswordEdt)).setText("pw1");
        assertShakes(su, R.id.signUpDOBTextView);
        pickDate(su);
        // Each spinner at FORM indices 7 to 9 shakes while on its position-0 prompt, then moves to
        // position 1.
        for (int i = 7; i < 10; i++) {
            assertShakes(su, FORM[i]);
            ((Spinner) su.findViewById(FORM[i])).setSelection(1);
        }
        // None of the shaking submits reached the server.
        assertEquals(players, server.data().getJSONArray("players").length());

        TextView error = su.findViewById(R.id.signUpErrorTextView);
        su.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("This email is already registered", error.getText().toString());
        server.stop();
        su.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Once the server is stopped, the same error view reports the lost connection, and still
        // no player is added.
        assertEquals("No Internet Connection", error.getText().toString());
        assertEquals(players, server.data().getJSONArray("players").length());
    }

    @Test
    public void signInStoresTheProfileAndOpensQuiz() throws Exception {
        SignIn si = openSignIn();
        type(si, R.id.signInEmailEdt, "player@example.com", R.id.signInPasswordEdt, "secret");
        si.findViewById(R.id.submitBtn).performClick();
        waitFor(si::isFinishing);
        next(si, Quiz.class);
        SharedPreferences p = prefs();
        // These are the profile values stored after a successful sign-in: user id 1, email, name,
        // title, country id and country name.
        assertEquals("1 player@example.com Alex Player Beginner 1 India", p.getString(SHARED_PREFERENCE.USER_ID, "") + " "
                + p.getString(SHARED_PREFERENCE.EMAIL_ID, "") + " " + p.getString(SHARED_PREFERENCE.NAME, "") + " "
                + p.getString(SHARED_PREFERENCE.TITLE, "") + " " + p.getString(SHARED_PREFERENCE.COUNTRY_ID, "") + " "
                + p.getString(SHARED_PREFERENCE.COUNTRY_NAME, ""));
    }

    @Test
    public void signInShakesEmptyFieldsShowsServerRepliesAndGoesBackToLogin() throws Exception {
        SignIn si = openSignIn();
        View submit = si.findViewById(R.id.submitBtn), email = si.findViewById(R.id.signInEmailEdt), password = si.findViewById(R.id.signInPasswordEdt);
        submit.performClick();
        // With both fields empty, only email shakes, because email is checked before password.
        assertTrue(email.getAnimation() != null && password.getAnimation() == null);
        // The animation is cleared so that the next check sees only animations started by the next
        // click.
        email.clearAnimation();
        type(si, R.id.signInEmailEdt, "player@example.com");
        submit.performClick();
        assertTrue(email.getAnimation() == null && password.getAnimation() != null);

        type(si, R.id.signInPasswordEdt, "wrong");
        TextView error = si.findViewById(R.id.signInErrorTextView);
        submit.performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A wrong password is reported in the inline error view.
        assertEquals("Wrong email or password", error.getText().toString());
        server.stop();
        submit.performClick();
        // A network failure is reported in a dialog instead, nothing is stored, and the screen
        // stays open.
        waitFor(() -> dialogText().contains("No Internet Connection"));
        assertFalse(si.isFinishing());
        assertEquals("", prefs().getString(SHARED_PREFERENCE.USER_ID, ""));

        // Pressing back from SignIn must start Login.
        si.onBackPressed();
        next(si, Login.class);
    }

    @Test
    public void forgotPasswordFromSignInSendsTheTypedEmail() throws Exception {
        SignIn si = openSignIn();
        type(si, R.id.signInEmailEdt, "player@example.com");
        si.findViewById(R.id.forgotPasswordBtn).performClick();
        // The email typed on SignIn is carried over into the ForgotPassword field.
        ForgotPassword fp = next(si, ForgotPassword.class);
        assertEquals("player@example.com", ((TextView) fp.findViewById(R.id.forgotPasswordEmailEdt)).getText().toString());
        TextView reset = fp.findViewById(R.id.resetBtn);
        reset.performClick();
        // On success the reset button's text turns to "SENT".
        waitFor(() -> reset.getText().toString().equals("SENT"));
        assertEquals(fp.getString(R.string.forgot_password_sent_text), ((TextView) fp.findViewById(R.id.forgotPasswordMsgTextView)).getText().toString());
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsServerReplies() throws Exception {
        ForgotPassword fp = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        TextView email = fp.findViewById(R.id.forgotPasswordEmailEdt), error = fp.findViewById(R.id.forgotPasswordErrorTextView);
        View reset = fp.findViewById(R.id.resetBtn);
        // Each pair is an input and its expected message. Both inputs make the email field shake
        // without any request being sent.
        for (String[] c : new String[][] {{"", "Email can't be empty."}, {"player@example", "Not a well formed email address."}}) {
            email.setText(c[0]);
            reset.performClick();
            assertTrue(email.getAnimation() != null);
            assertEquals(c[1], error.getText().toString());
            email.clearAnimation();
        }
        email.setText("nobody@example.com");
        reset.performClick();
        // An email the server does not know gets the server's own reply text.
        waitFor(() -> error.getText().toString().equals("No player has this email"));
        server.stop();
        reset.performClick();
        waitFor(() -> dialogText().contains("No Internet Connection"));
        // Pressing back from ForgotPassword must start SignIn.
        fp.onBackPressed();
        next(fp, SignIn.class);
    }

    @Test
    public void googleAndFacebookSignInPostTheProfileAndOpenQuiz() throws Exception {
        // The Person arguments are id, display name, birthday, gender and picture URL.
        Plus.setAccount("gina@example.com", new Person("g77", "Gina Green", "1991-02-03", 1, "http://img.example.com/g77.jpg?sz=50"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.googleBtn).performClick();
        waitFor(login::isFinishing);
        next(login, Quiz.class);
        String gcm = prefs().getString(SHARED_PREFERENCE.GCM_ID, "");
        // The GCM id saved during sign-in is the same one expected on the server's player row.
        assertTrue(gcm.startsWith("gcm-"));
        JSONObject pl = player("google_id", "g77");
        // Worked example: the Plus picture ending "sz=50" is posted as "sz=1000", and Person
        // gender 1 is posted as "2".
        assertEquals("gina@example.com Gina Green 1991-02-03 2 http://img.example.com/g77.jpg?sz=1000 " + gcm, pl.getString("email") + " "
                + pl.getString("display_name") + " " + pl.getString("dob") + " " + pl.getString("gender") + " "
                + pl.getString("profile_picture") + " " + pl.getString("gcm_id"));
        // assertStored uses the id the server gave the new player, not the Google id.
        assertStored(SHARED_PREFERENCE.GOOGLE, pl.getString("id"), "gina@example.com");

        Plus.setAccount(null, null);
        // For Facebook, gender 'male' is posted as "1", first and last names go to f_name and
        // l_name, and the birthday is kept as given.
        LoginManager.setAccount(fbMe(), new JSONArray());
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        again.findViewById(R.id.facebook).performClick();
        waitFor(again::isFinishing);
        next(again, Quiz.class);
        pl = player("facebook_id", "fb9");
        assertEquals("finn@example.com Finn Fisher 1 02/03/1991 http://img.example.com/fb9.jpg " + gcm, pl.getString("email") + " "
                + pl.getString("f_name") + " " + pl.getString("l_name") + " " + pl.getString("gender") + " " + pl.getString("dob") + " "
                + pl.getString("profile_picture") + " " + pl.getString("gcm_id"));
        assertStored(SHARED_PREFERENCE.FACEBOOK, pl.getString("id"), "finn@example.com");
    }

    @Test
    public void googleSignInOnAConnectedClientSurvivesAMissingProfileAndFailedRegistrations() throws Exception {
        // A connected account with no profile gives a toast and must not leave a progress dialog
        // showing.
        Plus.setAccount("gina@example.com", null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.googleBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to connect to Google+!", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());

        Plus.setAccount("gina@example.com", new Person("g77", "Gina Green", "1991-02-03", 1, "http://img.example.com/g77.jpg?sz=50"));
        // With three forced failures, sign-in ends on the No Internet Connection dialog and the
        // progress dialog is gone.
        GoogleCloudMessaging.failNext(3);
        login.findViewById(R.id.googleBtn).performClick();
        waitFor(() -> dialogText().contains("No Internet Connection"));
        assertFalse(progressShowing() || login.isFinishing());

        // With one forced failure, sign-in still reaches Quiz, so a single failed registration is
        // retried.
        GoogleCloudMessaging.failNext(1);
        login.findViewById(R.id.googleBtn).performClick();
        waitFor(login::isFinishing);
        next(login, Quiz.class);
        assertStored(SHARED_PREFERENCE.GOOGLE, player("google_id", "g77").getString("id"), "gina@example.com");
    }

    @Test
    public void socialSignInWithoutAccountOrServerStaysOnLogin() throws Exception {
        int players = server.data().getJSONArray("players").length();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With no Google account set, no toast is shown at all. Facebook and Twitter without an
        // account each toast their own message.
        login.findViewById(R.id.googleBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to connect to Facebook!", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.twitter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to connect to Twitter!", ShadowToast.getTextOfLatestToast());

        // An account is present but the server is stopped, so the failure comes from the request
        // itself.
        LoginManager.setAccount(fbMe(), new JSONArray());
        server.stop();
        login.findViewById(R.id.facebook).performClick();
        waitFor(() -> dialogText().contains("No Internet Connection"));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The stopped server still returns its data, so the count shows no player was added and
        // nothing was stored locally.
        assertEquals(players, server.data().getJSONArray("players").length());
        assertEquals("", prefs().getString(SHARED_PREFERENCE.USER_ID, ""));
    }

    @Test
    public void logoutFromSettingsProfileClearsTheProfileAndOpensLogin() throws Exception {
        // This seeds a signed-in Google profile whose keys logout must blank.
        prefs().edit().putString(SHARED_PREFERENCE.USER_ID, "1").putString(SHARED_PREFERENCE.EMAIL_ID, "player@example.com")
                .putString(SHARED_PREFERENCE.NAME, "Alex Player").putString(SHARED_PREFERENCE.LOGIN_WITH, SHARED_PREFERENCE.GOOGLE)
                .putString(SHARED_PREFERENCE.GOOGLE_ID, "g1").putString(SHARED_PREFERENCE.PROFILE_PIC, "pic").commit();
        Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();
        quiz.findViewById(R.id.menuBtn).performClick();
        // The looper is advanced two seconds so that delayed work started by the menu button runs
        // before the settings entry is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        quiz.findViewById(R.id.menuSettingLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        quiz.findViewById(R.id.profileBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        quiz.findViewById(R.id.logoutBtn).performClick();
        assertTrue(quiz.isFinishing());
        next(quiz, Login.class);
        SharedPreferences p = prefs();
        for (String key : new String[] {SHARED_PREFERENCE.USER_ID, SHARED_PREFERENCE.EMAIL_ID, SHARED_PREFERENCE.NAME,
                SHARED_PREFERENCE.LOGIN_WITH, SHARED_PREFERENCE.GOOGLE_ID, SHARED_PREFERENCE.PROFILE_PIC}) {
            // A null default means the keys must be present and set to "", not removed.
            assertEquals(key, "", p.getString(key, null));
        }
        assertTrue(p.getBoolean(SHARED_PREFERENCE.LOGOUT, false));
    }

    /**
     * The test waits for the four language entries so that callers can use both spinners at once.
     */
    private SignUpppp openSignUp() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.signUpBtn).performClick();
        SignUpppp su = next(login, SignUpppp.class);
        waitFor(() -> ((Spinner) su.findViewById(R.id.signUpLanguageSpinner)).getCount() == 4);
        return su;
    }

    private SignIn openSignIn() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.signInBtn).performClick();
        return next(login, SignIn.class);
    }

    /**
     * The next activity is built from the exact started intent so that its extras, such as the
     * typed email, reach the new screen. This fails if nothing of the expected class was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /**
     * Values fill FORM entries in order, and fields beyond the number of values are left
     * untouched.
     */
    private static void fill(SignUpppp su, String... values) {
        for (int i = 0; i < values.length; i++) ((TextView) su.findViewById(FORM[i])).setText(values[i]);
    }

    /**
     * Arguments are alternating id and text pairs, so an odd count throws an
     * ArrayIndexOutOfBoundsException.
     */
    private static void type(Activity a, Object... idsAndValues) {
        for (int i = 0; i < idsAndValues.length; i += 2) ((TextView) a.findViewById((Integer) idsAndValues[i])).setText((String) idsAndValues[i + 1]);
    }

    private static void pickDate(SignUpppp su) {
        su.findViewById(R.id.signUpDOBTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker must open on today's date.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), shadowOf(picker).getYear());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), shadowOf(picker).getDayOfMonth());
        // The month is zero-based, so (1990, 2, 5) is 5 March 1990, shown as "05 March 1990".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05 March 1990", ((TextView) su.findViewById(R.id.signUpDOBTextView)).getText().toString());
    }

    /** Submits the sign-up form and checks that just these fields shake. */
    private static void assertShakes(SignUpppp su, int... ids) {
        su.findViewById(R.id.submitBtn).performClick();
        for (int id : FORM) {
            boolean expected = false;
            // A field is expected to shake exactly when its id is among ids.
            for (int s : ids) expected |= s == id;
            // The resource entry name in the message tells which field failed.
            assertEquals(su.getResources().getResourceEntryName(id), expected, su.findViewById(id).getAnimation() != null);
            // Clearing the animations keeps one call's shakes from being counted by the next.
            su.findViewById(id).clearAnimation();
        }
    }

    private void assertStored(String loginWith, String id, String email) {
        SharedPreferences p = prefs();
        assertEquals(loginWith + " " + id + " " + email, p.getString(SHARED_PREFERENCE.LOGIN_WITH, "") + " "
                + p.getString(SHARED_PREFERENCE.USER_ID, "") + " " + p.getString(SHARED_PREFERENCE.EMAIL_ID, ""));
    }

    /**
     * This is Facebook-style profile JSON written in lenient org.json syntax, with single quotes
     * and bare keys.
     */
    private static JSONObject fbMe() throws Exception {
        return new JSONObject("{id:'fb9',name:'Finn F',first_name:'Finn',last_name:'Fisher',email:'finn@example.com',gender:'male',"
                + "birthday:'02/03/1991',picture:{data:{url:'http://img.example.com/fb9.jpg'}}}");
    }

    /**
     * Returns the first player row whose value for key equals value, and fails the test if there
     * is none.
     */
    private JSONObject player(String key, String value) throws Exception {
        JSONArray players = server.data().getJSONArray("players");
        for (int i = 0; i < players.length(); i++) {
            if (players.getJSONObject(i).optString(key).equals(value)) return players.getJSONObject(i);
        }
        throw new AssertionError("no player with " + key + " " + value);
    }

    private static SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
    }

    /** Whether a progress dialog (the dialog_progress layout) is still on screen. */
    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A progress dialog is recognised by its secondProgressDispaly view, and only a dialog
            // still showing counts.
            if (d.isShowing() && d.findViewById(R.id.secondProgressDispaly) != null) return true;
        }
        return false;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returning "" when no dialog exists lets waitFor conditions be polled before any dialog
        // appears.
        return d == null ? "" : text(d.getWindow().getDecorView());
    }

    /**
     * Collects text depth-first, adding each TextView's text followed by a newline.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
