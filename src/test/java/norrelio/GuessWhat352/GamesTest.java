/*
 * Robolectric tests drive the quiz's game screens against a local game server: the topic menus
 * that open the mode choice, the single-player game, online matchmaking, and the online game with
 * its result screen. Each test signs in as user 1 and opens a screen. It then advances the paused
 * main looper in 10 ms steps through idle, so countdowns, reveal delays and server replies land at
 * known moments. Server effects are checked by reading the rows the server stored. The opponent's
 * device is played by posting forms straight to the server and by broadcasting push intents.
 * Dialogs are answered by clicking their buttons, found by tag.
 */
package norrelio.GuessWhat352;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gameserver.GameServer;
import norrelio.GuessWhat352.activity.FindOnlinePlayer;
import norrelio.GuessWhat352.activity.PlayGame;
import norrelio.GuessWhat352.activity.PlaySingle;
import norrelio.GuessWhat352.activity.Quiz;
import norrelio.GuessWhat352.activity.ShowResult;
import norrelio.GuessWhat352.fragments.Home;
import norrelio.GuessWhat352.fragments.PlayNowMode;
import norrelio.GuessWhat352.fragments.Topic;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;

/**
 * The server field, port() and DATA come from the base class. Tests that stop the server start a
 * new one on the same port, which is how the open screen reaches it again on its next request.
 */
public class GamesTest extends ServerTest {
    /**
     * One application context serves preferences, string and colour lookups, and push broadcasts
     * for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test. Every expectation on player_id "1" depends on the user id stored
     * here, and the sign-in test later overwrites it with "9".
     */
    @Before
    public void signIn() {
        // Requests run as soon as they are made and frames come only as the clock moves (see idle),
        // so the screens' timers can be followed closely.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowChoreographer.setPaused(true);
        // commit() writes synchronously, so the id is in place before the first screen is built.
        app.getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, 0).edit().putString(SHARED_PREFERENCE.USER_ID, "1").commit();
    }

    /**
     * Both routes end the same way: after a mode is picked, the content frame goes back to Home.
     */
    @Test
    public void playNowOnHomeAndTopicsOpensTheModeChoiceWhichStartsEitherGame() throws Exception {
        Quiz quiz = Robolectric.buildActivity(Quiz.class).setup().get();
        idle(50);
        // The first row of Home's new-content list belongs to topic 1, as the started intent shows
        // below.
        View row = ((LinearLayout) quiz.findViewById(R.id.newContentList)).getChildAt(0);
        row.performClick();
        row.findViewById(R.id.playNowBtn).performClick();
        idle(50);
        content(quiz, PlayNowMode.class).getView().findViewById(R.id.playSingleBtn).performClick();
        assertStarted(quiz, PlaySingle.class, "topic_id", "1");
        idle(50);
        // content casts the frame's fragment, so this line fails with a ClassCastException unless
        // Home is shown again.
        content(quiz, Home.class);

        quiz.findViewById(R.id.menuTopicLayout).performClick();
        idle(50);
        View topics = content(quiz, Topic.class).getView();
        topics.findViewById(R.id.popularImageView).performClick();
        idle(50);
        ListView list = (ListView) topics.findViewById(R.id.topicListView);
        // The adapter builds position 1's row directly instead of relying on a laid-out child. Its
        // Play now button carries topic 2.
        list.getAdapter().getView(1, null, list).findViewById(R.id.playNowBtn).performClick();
        idle(50);
        content(quiz, PlayNowMode.class).getView().findViewById(R.id.playOnlineBtn).performClick();
        assertStarted(quiz, FindOnlinePlayer.class, "topic_id", "2");
        idle(50);
        content(quiz, Home.class);
    }

    @Test
    public void singleGameShowsEachQuestionMarksTheAnswerSendsItAndCloses() throws Exception {
        PlaySingle game = single("1");
        assertText(game, R.id.playSingleQuestionTextView, "Which planet is closest to the Sun?");
        assertText(game, R.id.playSingleOption1TextView, "");
        // The options are blank when the question first shows and are filled within 1.1 s. Once
        // filled, they are enabled.
        idle(1100);
        assertText(game, R.id.playSingleOption1TextView, "Venus");
        assertTrue(game.findViewById(R.id.playSingleOption1TextView).isEnabled());
        // At 3.5 s into the question the timer reads 8. That reading is sent as the answer's time.
        idle(2400);
        assertText(game, R.id.playSingleTimerTextView, "8");
        game.findViewById(R.id.playSingleOption1TextView).performClick();
        // Option 1 was a wrong pick, so it takes the wrong colour and option 2 shows the correct
        // one. Options 3 and 4 are hidden, and all four are disabled, so a second click cannot
        // count.
        assertOptions(game, R.color.wrong_answer, R.color.correct_answer, 0, 0);
        idle(2100);
        assertText(game, R.id.playSingleQuestionTextView, "Which planet is known as the Red Planet?");
        // The answer is the 1-based option number. The row reaches the server by the time the next
        // question shows, 2.1 s after the click.
        assertRow(server.data().getJSONArray("answers"), 0, "game_id", "1", "player_id", "1", "question_id", "1", "answer", "1", "time", "8");

        // Eleven seconds with no click let the countdown run down to 0.
        idle(11000);
        assertText(game, R.id.playSingleTimerTextView, "0");
        // On a timeout, only the correct option, here the first, stays visible.
        assertOptions(game, R.color.correct_answer, 0, 0, 0);
        idle(2100);
        // A timed-out question is sent as answer 5 with time 0.
        assertRow(server.data().getJSONArray("answers"), 1, "question_id", "2", "answer", "5", "time", "0");

        idle(1000);
        game.findViewById(R.id.playSingleOption3TextView).performClick();
        assertOptions(game, 0, 0, R.color.correct_answer, 0);
        // The screen stays open through the 2.1 s reveal of the last answer and closes only once
        // that answer is sent.
        assertFalse(game.isFinishing());
        idle(2100);
        assertRow(server.data().getJSONArray("answers"), 2, "question_id", "3", "answer", "3");
        assertTrue(game.isFinishing());
    }

    @Test
    public void singleGameShowsTheServersRefusalAndExitsWhenTheServerIsDown() throws Exception {
        PlaySingle game = single("4");
        // For topic 4, the dialog carries the server's own refusal text rather than an app string.
        assertTrue(dialogSays("This topic does not have enough questions yet"));
        press("positive");
        assertTrue(game.isFinishing());

        // With the server gone, the same start shows the app's no-connection string instead.
        server.stop();
        game = single("1");
        assertTrue(dialogSays(app.getString(R.string.no_internet_connection)));
        press("positive");
        assertTrue(game.isFinishing());
    }

    @Test
    public void singleGameRetriesANewGameAndSurrendersOnBack() throws Exception {
        server.stop();
        PlaySingle game = single("1");
        // The server is back before Retry is pressed, so the retried request succeeds.
        server = GameServer.start(port(), DATA);
        // In the no-connection dialog, the button tagged "negative" retries; the "positive" one
        // closes the screen, as the previous test shows.
        press("negative");
        idle(50);
        assertText(game, R.id.playSingleQuestionTextView, "Which planet is closest to the Sun?");

        // The next question fails to load: Retry starts the new game at its first question.
        idle(1100);
        game.findViewById(R.id.playSingleOption2TextView).performClick();
        // The server is down for the whole 2.1 s reveal, so both sending the answer and loading
        // the next question fail while it is away.
        retryWhenBack(2100);
        idle(50);
        assertText(game, R.id.playSingleQuestionTextView, "Which planet is closest to the Sun?");

        // Back asks before surrendering. "negative" keeps playing and "positive" finishes the
        // screen.
        game.onBackPressed();
        assertTrue(dialogSays(app.getString(R.string.play_single_back_message)));
        press("negative");
        assertFalse(game.isFinishing());
        game.onBackPressed();
        press("positive");
        assertTrue(game.isFinishing());

        // Nothing runs on after a surrender, before or during the countdown: no answer is sent.
        PlaySingle timed = single("1");
        idle(1100);
        timed.onBackPressed();
        press("positive");
        // Fourteen seconds cover a full countdown plus its reveal, so any timer left running would
        // have posted an answer by now.
        idle(14000);
        // The answers table is empty on the restarted server.
        assertEquals(0, server.data().getJSONArray("answers").length());
    }

    @Test
    public void onlineMatchWithNobodyWaitingQueuesThePlayerAndGivesUpAfterThirtySeconds() throws Exception {
        FindOnlinePlayer find = findPlayer("2").get();
        assertEquals(View.VISIBLE, find.findViewById(R.id.playerLayout).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.opponentPlayerLayout).getVisibility());
        assertText(find, R.id.playerNameTxt, "Alex Player");
        assertText(find, R.id.playerLevelTxt, "LEVEL 3");
        assertText(find, R.id.playerCountryTxt, "India");
        // The same JSONArray is read again below. Its length changes only because the server
        // removes the request from this array.
        JSONArray queue = server.data().getJSONArray("game_requests");
        assertRow(queue, 0, "player_id", "1", "topic_id", "2");

        int[] images = {R.id.frame1ImageView, R.id.frame2ImageView, R.id.frame3ImageView, R.id.frame4ImageView,
                R.id.loadingCircleImageView, R.id.loading1ImageView, R.id.loading2ImageView};

        // At 29.8 s after the request the player is still queued. By 30 s the request has been
        // withdrawn.
        idle(29800);
        assertEquals(1, queue.length());
        idle(200);
        assertEquals(0, queue.length());
        // The screen closes between 6.0 and 6.2 s after the queue empties.
        idle(5800);
        assertFalse(find.isFinishing());
        idle(400);
        assertTrue(find.isFinishing());
        // Each image view is polled up to 100 times. The real 20 ms sleep gives time to work that
        // the paused looper does not drive, and the idle delivers its result. That allows about 2
        // s of real time per image.
        for (int id : images) {
            for (int i = 0; i < 100 && ((ImageView) find.findViewById(id)).getDrawable() == null; i++) {
                Thread.sleep(20);
                idle(10);
            }
            assertNotNull(((ImageView) find.findViewById(id)).getDrawable());
        }
    }

    @Test
    public void onlineMatchWithAPlayerWaitingShowsBothCardsAndOpensTheGame() throws Exception {
        // The opponent's request is queued before this player's screen opens, so a match exists at
        // once.
        assertEquals("2", post("make_game_request", "player_id=2&topic_id=2").getString("result"));
        ActivityController<FindOnlinePlayer> screen = findPlayer("2");
        FindOnlinePlayer find = screen.get();
        assertText(find, R.id.playerNameTxt, "Alex Player");
        assertText(find, R.id.opponentPlayerNameTxt, "Bea Friend");
        assertText(find, R.id.opponentPlayerLevelTxt, "LEVEL 7");
        assertText(find, R.id.opponentPlayerCountryTxt, "United Kingdom");
        assertEquals(View.VISIBLE, find.findViewById(R.id.opponentPlayerLayout).getVisibility());
        // The game opens 6.2 s after the lead-in, with both cards shown meanwhile.
        idle(6200);
        Intent play = assertStarted(find, PlayGame.class, "player_id", "1", "opponent_player_id", "2", "opponent_player_name", "Bea Friend");
        JSONObject details = new JSONObject(play.getStringExtra("game_details"));
        // player_1_id is the one who queued first, and player_2_id is the signed-in player. The
        // match uses questions 4, 5 and 6.
        assertRow(new JSONArray().put(details), 0, "game_id", "1", "questions_id", "4,5,6", "player_1_id", "2", "player_2_id", "1");
        // Making the match consumes the waiting request.
        assertEquals(0, server.data().getJSONArray("game_requests").length());

        // assertStarted already took the one launch. After the screen is destroyed and its delay
        // has run again, no second PlayGame start is queued.
        screen.pause().stop().destroy();
        idle(6200);
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void onlineMatchWhileWaitingTakesTheOpponentFromThePush() throws Exception {
        FindOnlinePlayer find = findPlayer("2").get();
        JSONObject other = post("make_game_request", "player_id=2&topic_id=2");
        // The other device's reply supplies both extras: its player object and the game details
        // nested under opponent_player.
        push("norrelio.GuessWhat101.activity.GameRequest", "opponent_player", other.getJSONObject("player").toString(),
                "game_details", other.getJSONObject("opponent_player").getJSONObject("game_details").toString());
        assertText(find, R.id.opponentPlayerNameTxt, "Bea Friend");
        idle(6200);
        Intent play = assertStarted(find, PlayGame.class, "opponent_player_id", "2");
        assertEquals("4,5,6", new JSONObject(play.getStringExtra("game_details")).getString("questions_id"));
    }

    @Test
    public void onlineMatchOnAOneQuestionTopicARefusalOrANetworkErrorSaysSoAndClosesOnOk() throws Exception {
        FindOnlinePlayer find = findPlayer("4").get();
        JSONObject other = post("make_game_request", "player_id=2&topic_id=4");
        push("norrelio.GuessWhat101.activity.GameRequest", "opponent_player", other.getJSONObject("player").toString(),
                "game_details", other.getJSONObject("opponent_player").getJSONObject("game_details").toString());
        // After the usual 6.2 s the game would open, but the topic-4 match is refused, and the
        // dialog waits for OK before closing.
        idle(6200);
        assertTrue(dialogSays("No questions found in this topic."));
        assertFalse(find.isFinishing());
        press("positive");
        assertTrue(find.isFinishing());
        assertNull(shadowOf(find).getNextStartedActivity());

        // With user id 9, the server answers the request with a sign-in message, shown as is.
        app.getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, 0).edit().putString(SHARED_PREFERENCE.USER_ID, "9").commit();
        find = findPlayer("1").get();
        assertTrue(dialogSays("Please sign in again"));
        press("positive");
        assertTrue(find.isFinishing());

        server.stop();
        find = findPlayer("1").get();
        assertTrue(dialogSays(app.getString(R.string.no_internet_connection)));
        press("positive");
        assertTrue(find.isFinishing());
    }

    @Test
    public void onlineGamePlaysEachRoundWithTheOpponentsPushesAndOpensTheResult() throws Exception {
        PlayGame game = playGame().get();
        // At 3.1 s the question and answer texts are filled, but the answer layouts are still
        // hidden.
        idle(3100);
        assertText(game, R.id.l1QuestionTxt, "Which animal is the largest mammal?");
        assertText(game, R.id.l1Answer4Txt, "Blue whale");
        assertEquals(View.GONE, game.findViewById(R.id.l1Answer4Layout).getVisibility());
        // By 5.6 s the answers are enabled and the question-number banner is gone, with no
        // animation left on it.
        idle(2500);
        assertTrue(game.findViewById(R.id.l1Answer4Background).isEnabled());
        assertEquals(View.GONE, game.findViewById(R.id.questionNumberLayout).getVisibility());
        assertNull(game.findViewById(R.id.questionNumberLayout).getAnimation());
        // The click comes with the timer at 5. The detail row records that as the time and the
        // same number as points.
        idle(5400);
        game.findViewById(R.id.l1Answer4Background).performClick();
        assertMark(game, R.id.l1Answer4Background, R.id.l1Answer4Txt, R.drawable.cell_inner_background_green, R.color.green);
        assertText(game, R.id.playerPointsTxt, "5");
        // The per-answer detail row is written on the click itself. The answers row arrives only
        // after the 3.6 s reveal.
        assertRow(server.data().getJSONArray("game_details"), 0, "player_id", "1", "friend_id", "2", "points", "5", "question_id", "4", "answer", "4", "time", "5");
        // The opponent's push carries a running total, so the second and third pushes say 20 and
        // 30.
        opponent("10", "4", "4", "9");
        assertText(game, R.id.opponentPlayerPointsTxt, "10");
        assertText(game, R.id.opponentPlayerTimerTxt, "9");
        // The opponent picked option 4 correctly, so that option's second bar turns green.
        assertEquals(app.getColor(R.color.green), ((ColorDrawable) game.findViewById(R.id.l1Answer4Bar2).getBackground()).getColor());
        idle(3600);
        assertRow(server.data().getJSONArray("answers"), 0, "game_id", "1", "question_id", "4", "answer", "4", "time", "5", "points", "5");

        // The next question shows 4 s after the answer is sent.
        idle(4000);
        assertText(game, R.id.l1QuestionTxt, "How many legs does a spider have?");
        opponent("20", "5", "2", "8");
        game.findViewById(R.id.l1Answer1Background).performClick();
        // Option 1 is wrong here, so the cell and text turn red and the points stay at 5.
        assertMark(game, R.id.l1Answer1Background, R.id.l1Answer1Txt, R.drawable.cell_inner_background_red, R.color.red);
        assertText(game, R.id.playerPointsTxt, "5");
        assertEquals(app.getColor(R.color.green), ((ColorDrawable) game.findViewById(R.id.l1Answer2Bar2).getBackground()).getColor());
        idle(3600);
        assertRow(server.data().getJSONArray("answers"), 1, "question_id", "5", "answer", "1", "points", "0");

        // With no click, the countdown reaches 0 and the detail row is sent as answer 5 at time 0.
        idle(14100);
        assertText(game, R.id.playerTimerTxt, "0");
        assertRow(server.data().getJSONArray("game_details"), 2, "question_id", "6", "answer", "5", "time", "0");
        opponent("30", "6", "1", "8");
        idle(3600);
        assertRow(server.data().getJSONArray("answers"), 2, "question_id", "6", "answer", "5", "points", "0");
        // After the third round the game row's completed_2 reads "2"; the surrender tests expect
        // "1".
        assertEquals("2", server.data().getJSONArray("games").getJSONObject(0).getString("completed_2"));
        // The result screen starts 1.5 s after the last answer is stored.
        idle(1500);
        Intent result = assertStarted(game, ShowResult.class, "game_id", "1", "player_id", "1", "opponent_player_id", "2");
        assertTrue(game.isFinishing());

        // Bea's device posts her three right answers, as her pushes' totals said.
        int bea = beaAnswers("4", "4", 10) + beaAnswers("5", "2", 10) + beaAnswers("6", "1", 10);
        // The opponent's shown total, 30, matches both her last push and the sum of the three
        // answers posted.
        assertText(game, R.id.opponentPlayerPointsTxt, String.valueOf(bea));
        // The player scored 5 in the first round and 0 in each of the other two, so the total is 5
        // against 30.
        showResult(result, String.valueOf(5 + 0 + 0), String.valueOf(bea), "You lost");
    }

    @Test
    public void surrenderingAnOnlineGameReportsItAndTheResultLeadsBackToQuiz() throws Exception {
        ActivityController<PlayGame> screen = playGame();
        PlayGame game = screen.get();
        // This is the same moment as the first round above, so the click again scores 5.
        idle(11000);
        game.findViewById(R.id.l1Answer4Background).performClick();
        // The player leaves the screen and comes back: Bea's answer is still taken once.
        screen.pause().resume();
        opponent("0", "4", "1", "9");
        // Posting the opponent's answer adds one row, so the answers table should hold exactly
        // two: hers and the player's.
        int bea = beaAnswers("4", "1", 0);
        idle(3600);
        assertText(game, R.id.playerPointsTxt, "5");
        // Two rows, not three, show the player's answer was sent only once across the pause and
        // resume.
        assertEquals(2, server.data().getJSONArray("answers").length());
        game.onBackPressed();
        assertTrue(dialogSays("Do you want to Surrender."));
        press("negative");
        assertFalse(game.isFinishing());
        game.onBackPressed();
        press("positive");
        // A surrender marks completed_2 as "1" and opens the result at once.
        assertEquals("1", server.data().getJSONArray("games").getJSONObject(0).getString("completed_2"));
        Intent result = assertStarted(game, ShowResult.class, "game_id", "1");
        assertTrue(game.isFinishing());

        // Ahead on points, but the player who surrenders loses.
        ShowResult shown = showResult(result, "5", String.valueOf(bea), "You lost");
        // Back on the result screen goes to Quiz and finishes the result screen.
        shown.onBackPressed();
        assertStarted(shown, Quiz.class);
        assertTrue(shown.isFinishing());
    }

    @Test
    public void surrenderingWhileTheAnswersShowStopsTheRoundsBehindTheResult() throws Exception {
        PlayGame game = playGame().get();
        idle(11000);
        game.findViewById(R.id.l1Answer4Background).performClick();
        // The surrender comes inside the reveal, before the answer would be sent 3.6 s after the
        // click.
        opponent("0", "4", "1", "9");
        game.onBackPressed();
        press("positive");
        assertStarted(game, ShowResult.class, "game_id", "1");
        // Twenty steps of a 20 ms real sleep plus 1 s of looper time give about 20 s of game time
        // for any leftover timer to act.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle(1000);
        }
        // No answer row and no further launch: the rounds stopped when the surrender opened the
        // result.
        assertEquals(0, server.data().getJSONArray("answers").length());
        assertEquals("1", server.data().getJSONArray("games").getJSONObject(0).getString("completed_2"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void onlineGameRetriesTheQuestionAfterANetworkError() throws Exception {
        PlayGame game = playGame().get();
        // The server is down for the first 1.6 s of the game, so loading the first question fails
        // and Retry loads it again.
        retryWhenBack(1600);
        idle(1600);
        assertText(game, R.id.l1QuestionTxt, "Which animal is the largest mammal?");

        // Sending the answer fails too: Retry sends it again and goes on to the next question.
        idle(2500);
        // The click lands 5.7 s after the game opened. The round's row records 10 points for it.
        game.findViewById(R.id.l1Answer4Background).performClick();
        opponent("10", "4", "4", "9");
        // The server is down through the reveal, so sending the answer fails. Retry sends it, and
        // the row appears with the same values.
        retryWhenBack(3600);
        assertRow(server.data().getJSONArray("answers"), 0, "question_id", "4", "answer", "4", "points", "10");
        idle(1600);
        assertText(game, R.id.l1QuestionTxt, "How many legs does a spider have?");
    }

    /** Lets ms pass in 10 ms steps: a frame, and whatever waits for it, comes at the end of each step. */
    private static void idle(long ms) {
        // Each step is a full 10 ms and the loop runs while t < ms, so ms = 15 runs two steps (20
        // ms) and ms = 0 runs none.
        for (long t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * The extra names the topic. The 50 ms lets the first question's reply and its frame land
     * before the test looks.
     */
    private PlaySingle single(String topic) {
        PlaySingle game = Robolectric.buildActivity(PlaySingle.class, new Intent(app, PlaySingle.class).putExtra("topic_id", topic)).setup().get();
        idle(50);
        return game;
    }

    /** Opens the matchmaking screen and lets its 1.5 s + 1.5 s lead-in run through MAKE_GAME_REQUEST. */
    private ActivityController<FindOnlinePlayer> findPlayer(String topic) {
        ActivityController<FindOnlinePlayer> find = Robolectric.buildActivity(FindOnlinePlayer.class, new Intent(app, FindOnlinePlayer.class).putExtra("topic_id", topic)).setup();
        // 3100 ms is the 3 s lead-in plus a 100 ms margin.
        idle(3100);
        return find;
    }

    /** Bea's device waits on topic 2, Alex is matched with her, and the game FindOnlinePlayer opens is started. */
    private ActivityController<PlayGame> playGame() throws Exception {
        // The opponent's request must already be queued, so the player's screen finds a match
        // rather than waiting.
        post("make_game_request", "player_id=2&topic_id=2");
        FindOnlinePlayer find = findPlayer("2").get();
        idle(6200);
        // The game is built from the exact intent the matchmaking screen started, so it gets the
        // same player and game-details extras.
        return Robolectric.buildActivity(PlayGame.class, shadowOf(find).getNextStartedActivity()).setup();
    }

    /** The server is down for the next ms: the no-connection dialog shows, and Retry is pressed once it is back. */
    private void retryWhenBack(long ms) throws Exception {
        server.stop();
        idle(ms);
        assertTrue(dialogSays(app.getString(R.string.no_internet_connection)));
        // The new server starts from the same DATA on the same port before Retry, so the retried
        // request reaches it.
        server = GameServer.start(port(), DATA);
        press("negative");
    }

    /** Plays Bea's device: it posts her answer to a question, worth the given points, and returns them. */
    private int beaAnswers(String question, String answer, int points) throws Exception {
        // The same question id is sent as both question_id and put_question_id. The time is always
        // 9.
        post("next_question", "put_question=2&question_id=" + question + "&game_id=1&player_id=2&put_question_id=" + question
                + "&answer=" + answer + "&time=9&points=" + points);
        return points;
    }

    /** Opens the result screen PlayGame started and checks both players' points and the outcome. */
    private ShowResult showResult(Intent started, String points, String opponentPoints, String outcome) {
        ShowResult shown = Robolectric.buildActivity(ShowResult.class, started).setup().get();
        idle(50);
        assertText(shown, R.id.playerNameTxt, "Alex Player");
        assertText(shown, R.id.playerPointsTxt, points);
        assertText(shown, R.id.opponentPlayerNameTxt, "Bea Friend");
        assertText(shown, R.id.opponentPlayerPointsTxt, opponentPoints);
        assertText(shown, R.id.resultTxt, outcome);
        return shown;
    }

    /** Plays Bea's device: the server's push of her answer. */
    private void opponent(String points, String question, String answer, String time) throws Exception {
        // The details are sent as one JSON string extra, with every value as a string.
        push("norrelio.GuessWhat101.activity.OpponentPlayerDetail", "opponent_player_details", new JSONObject()
                .put("points", points).put("question_id", question).put("answer", answer).put("time", time).toString());
    }

    /**
     * Extras come in key-value pairs. An odd count makes extras[i + 1] run past the end and throw.
     */
    private void push(String action, String... extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("action", action);
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        // The broadcast reaches receivers through the main looper, so the 50 ms idle is what
        // delivers it.
        app.sendBroadcast(push);
        idle(50);
    }

    /**
     * setDoOutput turns the request into a POST carrying the form body. An error status makes
     * getInputStream throw, which fails the test.
     */
    private JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + endpoint).openConnection();
        c.setDoOutput(true);
        // The body stream is closed before the reply is read, which completes the request.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static <T extends Fragment> T content(Quiz quiz, Class<T> type) {
        return type.cast(quiz.getSupportFragmentManager().findFragmentById(R.id.contentFrame));
    }

    /**
     * Each call takes the next started intent off the activity's queue, so two calls check two
     * separate launches. If nothing was started, next is null and the call throws.
     */
    private static Intent assertStarted(Activity from, Class<?> screen, String... extras) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], next.getStringExtra(extras[i]));
        return next;
    }

    private static void assertText(Activity screen, int id, String text) {
        assertEquals(text, ((TextView) screen.findViewById(id)).getText().toString());
    }

    private static void assertRow(JSONArray rows, int i, String... values) throws Exception {
        // Values alternate as key and expected value. The key doubles as the assertion message, so
        // a failure names the field.
        for (int k = 0; k < values.length; k += 2) assertEquals(values[k], values[k + 1], rows.getJSONObject(i).getString(values[k]));
    }

    /** Each option is shown in the given text colour, or hidden where the colour is 0. */
    private void assertOptions(Activity game, int... colours) {
        int[] ids = {R.id.playSingleOption1TextView, R.id.playSingleOption2TextView, R.id.playSingleOption3TextView, R.id.playSingleOption4TextView};
        for (int i = 0; i < 4; i++) {
            TextView option = (TextView) game.findViewById(ids[i]);
            assertEquals(colours[i] == 0 ? View.GONE : View.VISIBLE, option.getVisibility());
            if (colours[i] != 0) assertEquals(app.getColor(colours[i]), option.getCurrentTextColor());
            // Every option is disabled once an answer is marked or time runs out, whether it is
            // shown or hidden.
            assertFalse(option.isEnabled());
        }
    }

    private void assertMark(Activity game, int button, int text, int cell, int colour) {
        // The image is checked by the drawable resource it was created from, not by its pixels.
        assertEquals(cell, shadowOf(((ImageButton) game.findViewById(button)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getColor(colour), ((TextView) game.findViewById(text)).getCurrentTextColor());
    }

    /**
     * Only the most recent dialog is checked. If none was ever shown, getLatestDialog gives null
     * and the call throws.
     */
    private static boolean dialogSays(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The text must be on screen and the dialog still showing; a dismissed dialog with the
        // text does not count.
        return dialog.isShowing() && !found.isEmpty();
    }

    private static void press(String button) {
        // Buttons carry the tags "positive" and "negative". The 50 ms idle lets their click
        // handlers and anything they post run.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(button).performClick();
        idle(50);
    }
}
