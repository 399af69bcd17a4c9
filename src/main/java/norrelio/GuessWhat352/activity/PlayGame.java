/*
 * Runs one two-player quiz match: it reads both players and game settings from the intent, fetches
 * each question, shows it in a text or image layout, and counts down the local player's time. A
 * tap on an option, or the countdown running out, scores and posts the local answer; the
 * opponent's answer arrives as a local broadcast handled by Receiver. Whichever comes second
 * reveals both answers and, after set delays, fetches the next question while reporting the
 * previous answer, using the shared question index, answered flags and stored answer. After the
 * last question, or on surrender, it reports completion and opens ShowResult.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import norrelio.GuessWhat352.R;
import norrelio.GuessWhat352.model.Game;
import norrelio.GuessWhat352.model.Player;
import norrelio.GuessWhat352.model.Question;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.URLS;
import norrelio.GuessWhat352.view.CircularImageView;
import norrelio.GuessWhat352.view.ProgressWheel;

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
 * All fields are read and written on the main thread by click handlers, handler callbacks, the
 * countdown and the receiver. The background parts of the three tasks only read GAME, the
 * preferences and their own params.
 */
public class PlayGame extends Activity {

    /**
     * Set to this activity in onCreate. It is the Context for animations and dialogs, including
     * those built inside the inner task and receiver classes.
     */
    Activity activity;

    /**
     * Spinner shown while a FetchGameQuestion request is in flight, from its onPreExecute to its
     * onPostExecute.
     */
    ProgressWheel playGameProgressBar;

    /**
     * ImageLoader singleton, configured in onCreate. It loads both profile pictures and the
     * question image of the image layout.
     */
    ImageLoader imageLoader;
    /**
     * Game settings parsed from the "game_details" extra. Its numeric settings are kept as strings
     * and parsed with Integer.parseInt at each use, so a non-numeric value throws at that point,
     * not at load time.
     */
    Game GAME;
    Player PLAYER;
    Player OPPONENT_PLAYER;
    /**
     * Question currently on screen. One instance is reused and overwritten field by field each
     * time a FetchGameQuestion response with result "1" arrives.
     */
    Question CURRENT_QUESTION;

    String TOPIC_ID = "";
    /**
     * Local choice ("1" to "4", or "5" when time ran out) and the points it earned. They are
     * stored only when the opponent has not answered yet, so that Receiver can report them when it
     * closes the round. FetchGameQuestion.onPreExecute resets them.
     */
    String PLAYER_ANSWER = "";
    String PLAYER_ANSWER_POINT = "0";
    /**
     * Opponent's choice for the current question, as received by Receiver. It stays empty until
     * then, and an empty value marks no option in displayCorrectAnswer.
     */
    String OPPONENT_PLAYER_ANSWER = "";
    /**
     * Index into GAME's question id list. It is -1 before the first fetch and is incremented just
     * before each fetch. It can reach the list size, and onPostExecute treats that as the end of
     * the game.
     */
    int CURRENT_QUESTION_INDEX = -1;

    /**
     * Per-round flags. The event that finds both true reveals the opponent's answer and advances
     * to the next question. Both are cleared when the next fetch starts.
     */
    Boolean playerAnswered = false;
    Boolean opponentPlayerAnswered = false;

    /**
     * Preferences holding the logged-in user's id under SHARED_PREFERENCE.USER_ID. The id is sent
     * with each answer report and picks the player number in GameCompleted.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;

    /**
     * Header panels for each player. showPlayers slides them in at the start of the match and out
     * at its end.
     */
    RelativeLayout playerDetailLayout,
            opponentPlayerDetailLayout;

    /**
     * Overlay that shows the round number while showRound's animation runs.
     */
    RelativeLayout questionNumberLayout;
    TextView questionNumberTxt;

    /**
     * Timer panels. The local one counts down in showTimer; the opponent's one shows the time
     * reported by Receiver.
     */
    RelativeLayout playerTimerLayout, opponentPlayerTimerLayout;
    TextView playerTimerTxt, opponentPlayerTimerTxt;

    CircularImageView playerImgView, opponentPlayerImgView;
    TextView playerNameTxt, opponentPlayerNameTxt;
    TextView playerTitleTxt, opponentPlayerTitleTxt;
    TextView playerPointsTxt, opponentPlayerPointsTxt;
    /**
     * Score bars, scaled to the largest possible score: correct_answer_gain_point times the number
     * of questions.
     */
    ProgressBar playerProgressBar, opponentPlayerProgressBar;
    /**
     * Icons beside each score. updatePointsProgressBar switches them between green and red.
     */
    ImageButton playerPointsBackground, opponentPlayerPointsBackground;

    /**
     * Two question layouts. The l1 views belong to question1Layout (type "1", text only). The l2
     * views belong to question2Layout (any other type), which also has questionImage.
     */
    LinearLayout question1Layout, question2Layout;
    TextView l1QuestionTxt, l2QuestionTxt;
    ImageView questionImage;
    LinearLayout l1Answer1Layout, l1Answer2Layout, l1Answer3Layout, l1Answer4Layout;
    LinearLayout l2Answer1Layout, l2Answer2Layout, l2Answer3Layout, l2Answer4Layout;
    /**
     * Tappable background of each option. Its image shows the grey, green or red state, and its
     * click handler submits that option.
     */
    ImageButton l1Answer1Background, l1Answer2Background, l1Answer3Background, l1Answer4Background;
    ImageButton l2Answer1Background, l2Answer2Background, l2Answer3Background, l2Answer4Background;
    TextView l1Answer1Txt, l1Answer2Txt, l1Answer3Txt, l1Answer4Txt;
    TextView l2Answer1Txt, l2Answer2Txt, l2Answer3Txt, l2Answer4Txt;
    /**
     * Bar1 views mark the local player's choice and Bar2 views mark the opponent's choice, so both
     * can show on the same option.
     */
    View l1Answer1Bar1, l1Answer2Bar1, l1Answer3Bar1, l1Answer4Bar1;
    View l1Answer1Bar2, l1Answer2Bar2, l1Answer3Bar2, l1Answer4Bar2;
    View l2Answer1Bar1, l2Answer2Bar1, l2Answer3Bar1, l2Answer4Bar1;
    View l2Answer1Bar2, l2Answer2Bar2, l2Answer3Bar2, l2Answer4Bar2;

    /**
     * Local countdown for the current question. It is set to null when the player taps or time
     * runs out, which marks that no countdown is running.
     */
    CountDownTimer playerCountDownTimer;
    /**
     * Main-thread handler that drives every delayed step of a round. On surrender all of its
     * pending callbacks are removed at once.
     */
    Handler handler = new Handler();

    /**
     * Receives the opponent's answer broadcast. It is registered in onResume and unregistered in
     * onDestroy.
     */
    Receiver opponentPlayerDetailReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_game);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        activity = PlayGame.this;

        //Initialize Shared Preference
        file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, MODE_PRIVATE);
        edit = file.edit();

        //Initialize Universal ImageLoader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The options above keep downloaded images on disk, stretch them to fill the target view
        // exactly and decode them as RGB_565 (two bytes per pixel, no alpha). The memory cache
        // holds weak references, so bitmaps can be reclaimed under memory pressure.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Both caches are emptied on each launch, so every profile picture and question image is
        // downloaded again for this match.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();

        //Initialize Objects
        GAME = new Game();
        PLAYER = new Player();
        OPPONENT_PLAYER = new Player();
        CURRENT_QUESTION = new Question();

        //Initialize Receiver
        opponentPlayerDetailReceiver = new Receiver();

        // Without extras there is nothing to play, so the screen closes. finish() does not return
        // early, so the rest of onCreate still runs and binds the views.
        if (getIntent().getExtras() != null) {
            TOPIC_ID = getIntent().getExtras().getString("topic_id");
            // Each player field comes from its own string extra. A missing extra reaches the
            // setter as null.
            PLAYER.setId(getIntent().getExtras().getString("player_id"));
            PLAYER.setDisplay_name(getIntent().getExtras().getString("player_name"));
            PLAYER.setProfile_picture(getIntent().getExtras().getString("player_pic"));
            PLAYER.setTitle(getIntent().getExtras().getString("player_title"));
            OPPONENT_PLAYER.setId(getIntent().getExtras().getString("opponent_player_id"));
            OPPONENT_PLAYER.setDisplay_name(getIntent().getExtras().getString("opponent_player_name"));
            OPPONENT_PLAYER.setProfile_picture(getIntent().getExtras().getString("opponent_player_pic"));
            OPPONENT_PLAYER.setTitle(getIntent().getExtras().getString("opponent_player_title"));
            try {
                // game_details is a JSON string. Any missing key or bad number jumps to the catch,
                // which leaves GAME holding only the fields set before the failure.
                JSONObject obj = new JSONObject(getIntent().getExtras().getString("game_details"));
                GAME.setGame_id(obj.getString("game_id"));

                // questions_id is a comma-separated list of integers, so "12,7,30" becomes [12, 7,
                // 30]. An empty string skips the setter and leaves the Game default in place.
                if (!obj.getString("questions_id").equals("")) {
                    String[] array = obj.getString("questions_id").split(",");
                    ArrayList<Integer> IDS = new ArrayList<>();
                    for (int i = 0; i < array.length; i++)
                        IDS.add(Integer.parseInt(array[i]));
                    GAME.setQuestions_id(IDS);
                }
                // The remaining settings are stored as strings. The three time values are in
                // seconds and are multiplied by 1000 where they are used as delays.
                GAME.setPlayer_1_id(obj.getString("player_1_id"));
                GAME.setPlayer_2_id(obj.getString("player_2_id"));
                GAME.setCorrect_answer_gain_point(obj.getString("correct_answer_gain_point"));
                GAME.setWrong_answer_loss_point(obj.getString("wrong_answer_loss_point"));
                GAME.setInitial_points(obj.getString("initial_points"));
                GAME.setQuestion_time_limit(obj.getString("question_time_limit"));
                GAME.setAnswer_display_delay_time(obj.getString("answer_display_delay_time"));
                GAME.setCorrect_answer_display_time(obj.getString("correct_answer_display_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
            // Called after finish(), this sets the zoom animation used as the screen closes.
            overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
        }

        //Initialize Views
        questionNumberLayout = (RelativeLayout) findViewById(R.id.questionNumberLayout);
        playerDetailLayout = (RelativeLayout) findViewById(R.id.playerDetailLayout);
        opponentPlayerDetailLayout = (RelativeLayout) findViewById(R.id.opponentPlayerDetailLayout);
        playerTimerLayout = (RelativeLayout) findViewById(R.id.playerTimerLayout);
        opponentPlayerTimerLayout = (RelativeLayout) findViewById(R.id.opponentPlayerTimerLayout);
        questionNumberTxt = (TextView) findViewById(R.id.questionNumberTxt);
        playerTimerTxt = (TextView) findViewById(R.id.playerTimerTxt);
        opponentPlayerTimerTxt = (TextView) findViewById(R.id.opponentPlayerTimerTxt);
        question1Layout = (LinearLayout) findViewById(R.id.question1Layout);
        question2Layout = (LinearLayout) findViewById(R.id.question2Layout);
        playGameProgressBar = (ProgressWheel) findViewById(R.id.playGameProgressBar);

        playerImgView = (CircularImageView) findViewById(R.id.playerImgView);
        playerNameTxt = (TextView) findViewById(R.id.playerNameTxt);
        playerTitleTxt = (TextView) findViewById(R.id.playerTitleTxt);
        playerPointsTxt = (TextView) findViewById(R.id.playerPointsTxt);
        playerProgressBar = (ProgressBar) findViewById(R.id.playerProgressBar);
        playerPointsBackground = (ImageButton) findViewById(R.id.playerPointsBackground);

        opponentPlayerImgView = (CircularImageView) findViewById(R.id.opponentPlayerImgView);
        opponentPlayerNameTxt = (TextView) findViewById(R.id.opponentPlayerNameTxt);
        opponentPlayerTitleTxt = (TextView) findViewById(R.id.opponentPlayerTitleTxt);
        opponentPlayerPointsTxt = (TextView) findViewById(R.id.opponentPlayerPointsTxt);
        opponentPlayerProgressBar = (ProgressBar) findViewById(R.id.opponentPlayerProgressBar);
        opponentPlayerPointsBackground = (ImageButton) findViewById(R.id.opponentPlayerPointsBackground);

        // Text-only layout: question text and four options, each with two marker bars, a
        // background button and a label.
        l1QuestionTxt = (TextView) findViewById(R.id.l1QuestionTxt);
        l1Answer1Layout = (LinearLayout) findViewById(R.id.l1Answer1Layout);
        l1Answer1Bar1 = findViewById(R.id.l1Answer1Bar1);
        l1Answer1Bar2 = findViewById(R.id.l1Answer1Bar2);
        l1Answer1Background = (ImageButton) findViewById(R.id.l1Answer1Background);
        l1Answer1Txt = (TextView) findViewById(R.id.l1Answer1Txt);
        l1Answer2Layout = (LinearLayout) findViewById(R.id.l1Answer2Layout);
        l1Answer2Bar1 = findViewById(R.id.l1Answer2Bar1);
        l1Answer2Bar2 = findViewById(R.id.l1Answer2Bar2);
        l1Answer2Background = (ImageButton) findViewById(R.id.l1Answer2Background);
        l1Answer2Txt = (TextView) findViewById(R.id.l1Answer2Txt);
        l1Answer3Layout = (LinearLayout) findViewById(R.id.l1Answer3Layout);
        l1Answer3Bar1 = findViewById(R.id.l1Answer3Bar1);
        l1Answer3Bar2 = findViewById(R.id.l1Answer3Bar2);
        l1Answer3Background = (ImageButton) findViewById(R.id.l1Answer3Background);
        l1Answer3Txt = (TextView) findViewById(R.id.l1Answer3Txt);
        l1Answer4Layout = (LinearLayout) findViewById(R.id.l1Answer4Layout);
        l1Answer4Bar1 = findViewById(R.id.l1Answer4Bar1);
        l1Answer4Bar2 = findViewById(R.id.l1Answer4Bar2);
        l1Answer4Background = (ImageButton) findViewById(R.id.l1Answer4Background);
        l1Answer4Txt = (TextView) findViewById(R.id.l1Answer4Txt);

        // Image layout: the same option structure, plus the question image.
        l2QuestionTxt = (TextView) findViewById(R.id.l2QuestionTxt);
        questionImage = (ImageView) findViewById(R.id.questionImage);
        l2Answer1Layout = (LinearLayout) findViewById(R.id.l2Answer1Layout);
        l2Answer1Bar1 = findViewById(R.id.l2Answer1Bar1);
        l2Answer1Bar2 = findViewById(R.id.l2Answer1Bar2);
        l2Answer1Background = (ImageButton) findViewById(R.id.l2Answer1Background);
        l2Answer1Txt = (TextView) findViewById(R.id.l2Answer1Txt);
        l2Answer2Layout = (LinearLayout) findViewById(R.id.l2Answer2Layout);
        l2Answer2Bar1 = findViewById(R.id.l2Answer2Bar1);
        l2Answer2Bar2 = findViewById(R.id.l2Answer2Bar2);
        l2Answer2Background = (ImageButton) findViewById(R.id.l2Answer2Background);
        l2Answer2Txt = (TextView) findViewById(R.id.l2Answer2Txt);
        l2Answer3Layout = (LinearLayout) findViewById(R.id.l2Answer3Layout);
        l2Answer3Bar1 = findViewById(R.id.l2Answer3Bar1);
        l2Answer3Bar2 = findViewById(R.id.l2Answer3Bar2);
        l2Answer3Background = (ImageButton) findViewById(R.id.l2Answer3Background);
        l2Answer3Txt = (TextView) findViewById(R.id.l2Answer3Txt);
        l2Answer4Layout = (LinearLayout) findViewById(R.id.l2Answer4Layout);
        l2Answer4Bar1 = findViewById(R.id.l2Answer4Bar1);
        l2Answer4Bar2 = findViewById(R.id.l2Answer4Bar2);
        l2Answer4Background = (ImageButton) findViewById(R.id.l2Answer4Background);
        l2Answer4Txt = (TextView) findViewById(R.id.l2Answer4Txt);

        // Tap on option 1 of the text layout. Order matters: the countdown is cancelled first, so
        // its label stays at the seconds left. Next the correct and chosen options are painted.
        // Then calculatePoints reads that frozen time and raises the score text, so
        // SendGameDetails posts the new total together with the answer and the seconds left.
        l1Answer1Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling keeps onFinish from also submitting a timeout for this question.
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "1", 1);
                // points is final so the delayed callbacks below can report it with the answer.
                final int points = calculatePoints(1);
                // Parameters follow SendGameDetails' order: player id, opponent id, current score
                // total, question id, chosen option, seconds left.
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "1",
                        playerTimerTxt.getText().toString()
                });
                // Marks the local answer. If the opponent's broadcast already came, this tap is
                // the second event and must finish the round here; otherwise Receiver finishes it
                // later.
                playerAnswered = true;
                if (playerAnswered && opponentPlayerAnswered) {
                    // Paints the opponent's stored choice with its Bar2 marker.
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    // First delay: both answers stay visible for correct_answer_display_time
                    // seconds, so a value of 3 gives 3000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Zooms the text layout out and slides both timers away. The inner
                            // 1500 ms wait lets those animations finish before the next fetch
                            // starts.
                            showQuestion1Layout(false);
                            showTimer(1, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    // Moves to the next question. With 5 questions, index 3
                                    // becomes 4: question 4's id is fetched and question 3's id is
                                    // reported as put_question_id.
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        // put_question "2" asks for the next question and reports
                                        // the one just played: game id, user id, previous question
                                        // id, answer, seconds left on the timer label, and points
                                        // earned for that question.
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "1",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        // Past the last question (index 5 of 5), the last id is
                                        // sent both as the question to fetch and as
                                        // put_question_id. The answer is still reported, and
                                        // onPostExecute ends the game because the index is no
                                        // longer below the list size.
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "1",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    // The opponent has not answered yet, so the choice and its points are kept for
                    // Receiver, which advances the round when the opponent's answer arrives.
                    PLAYER_ANSWER = "1";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });
        // Tap on option 2 of the text layout. It uses the same steps as option 1: stop the
        // countdown, paint, score, post, then close the round or store the answer.
        l1Answer2Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "2", 1);
                // With max 10 and a 20-second limit, a correct option 2 with 15 seconds left is 75
                // percent, so 10 * 75 / 100 = 7 points (the division truncates).
                final int points = calculatePoints(2);
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "2",
                        playerTimerTxt.getText().toString()
                });
                playerAnswered = true;
                // If the opponent answered first, this tap closes the round; the else branch
                // leaves that to Receiver.
                if (playerAnswered && opponentPlayerAnswered) {
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion1Layout(false);
                            showTimer(1, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    // The index reaches the list size only after the last
                                    // question, which selects the else branch below.
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "2",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "2",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    // Stored choice "2" is what Receiver later reports as the answer for this
                    // question.
                    PLAYER_ANSWER = "2";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });
        // Tap on option 3 of the text layout, handled in the same order as options 1 and 2.
        l1Answer3Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "3", 1);
                // A wrong choice, such as 3 when correct_option is "1", earns 0, but
                // calculatePoints still refreshes the bar and both colours.
                final int points = calculatePoints(3);
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "3",
                        playerTimerTxt.getText().toString()
                });
                playerAnswered = true;
                // Closing the round here needs the opponent's answer, which Receiver has already
                // stored in OPPONENT_PLAYER_ANSWER.
                if (playerAnswered && opponentPlayerAnswered) {
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion1Layout(false);
                            showTimer(1, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "3",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "3",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    PLAYER_ANSWER = "3";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });
        // Tap on option 4 of the text layout, with the same flow as the other three.
        l1Answer4Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "4", 1);
                // A correct option 4 with 4 of 20 seconds left is 20 percent, below 50, so it
                // earns half the maximum: 10 / 2 = 5.
                final int points = calculatePoints(4);
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "4",
                        playerTimerTxt.getText().toString()
                });
                playerAnswered = true;
                // The round closes here only when the opponent's answer came first.
                if (playerAnswered && opponentPlayerAnswered) {
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion1Layout(false);
                            showTimer(1, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "4",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "4",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    PLAYER_ANSWER = "4";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });

        // Tap on option 1 of the image layout. The flow matches the text layout, except that
        // showQuestion2Layout and showTimer(2, ...) hide the image layout when the round closes.
        l2Answer1Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "1", 1);
                // Right after the countdown starts the label shows the full limit, so a correct
                // tap then is 100 percent and earns the full maximum.
                final int points = calculatePoints(1);
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "1",
                        playerTimerTxt.getText().toString()
                });
                playerAnswered = true;
                if (playerAnswered && opponentPlayerAnswered) {
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the image layout, including the question image, before the
                            // next question.
                            showQuestion2Layout(false);
                            showTimer(2, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "1",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "1",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    PLAYER_ANSWER = "1";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });
        // Tap on option 2 of the image layout, with the same order of steps.
        l2Answer2Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "2", 1);
                // With max 10 and a 20-second limit, 10 seconds left is exactly 50 percent and
                // gives 10 * 50 / 100 = 5, the same as the under-50 band.
                final int points = calculatePoints(2);
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "2",
                        playerTimerTxt.getText().toString()
                });
                playerAnswered = true;
                if (playerAnswered && opponentPlayerAnswered) {
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion2Layout(false);
                            showTimer(2, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "2",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "2",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    PLAYER_ANSWER = "2";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });
        // Tap on option 3 of the image layout.
        l2Answer3Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "3", 1);
                // 16 of 20 seconds left is 80 percent, which reaches the full-points band.
                final int points = calculatePoints(3);
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "3",
                        playerTimerTxt.getText().toString()
                });
                playerAnswered = true;
                if (playerAnswered && opponentPlayerAnswered) {
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion2Layout(false);
                            showTimer(2, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "3",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "3",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    PLAYER_ANSWER = "3";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });
        // Tap on option 4 of the image layout.
        l2Answer4Background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCountDownTimer != null) {
                    playerCountDownTimer.cancel();
                    playerCountDownTimer = null;
                }
                displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), "4", 1);
                // A 30-second limit with 23 seconds left gives 2300 / 30 = 76 percent, so a max of
                // 10 gives 7 points.
                final int points = calculatePoints(4);
                new SendGameDetails().execute(new String[]{
                        "" + PLAYER.getId(),
                        "" + OPPONENT_PLAYER.getId(),
                        playerPointsTxt.getText().toString(),
                        CURRENT_QUESTION.getId(),
                        "4",
                        playerTimerTxt.getText().toString()
                });
                playerAnswered = true;
                if (playerAnswered && opponentPlayerAnswered) {
                    displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showQuestion2Layout(false);
                            showTimer(2, false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "4",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                "4",
                                                playerTimerTxt.getText().toString(),
                                                points + ""
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                } else {
                    PLAYER_ANSWER = "4";
                    PLAYER_ANSWER_POINT = points + "";
                }
            }
        });

        // Slides in both player panels. After 1500 ms it fetches the first question with
        // put_question "1", which sends only the question id; the index goes from -1 to 0.
        showPlayers(true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty question list fetches nothing, so no round starts.
                if (GAME.getQuestions_id().size() > 0) {
                    CURRENT_QUESTION_INDEX++;
                    new FetchGameQuestion().execute(new String[]{
                            "1",
                            "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX))
                    });
                }
            }
        }, 1500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens on LocalBroadcastManager for the opponent-detail action, so only broadcasts sent
        // in the same process through that manager reach the receiver.
        IntentFilter intentFilter = new IntentFilter("norrelio.GuessWhat101.activity.OpponentPlayerDetail");
        // registered once, however often the screen resumes, so each answer is taken once
        LocalBroadcastManager.getInstance(this).unregisterReceiver(opponentPlayerDetailReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(opponentPlayerDetailReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcasts once the screen is gone. The countdown is cancelled so its onFinish
        // cannot post a timeout afterwards.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(opponentPlayerDetailReceiver);
        if (playerCountDownTimer != null) {
            playerCountDownTimer.cancel();
        }
    }

    /**
     * Scores one local answer from the seconds left and updates the local score display, returning
     * only this answer's points. It reads the timer label, so it must run after the countdown has
     * stopped. question_time_limit must be non-zero and the question list non-empty, because both
     * are divisors.
     */
    public int calculatePoints(int answer) {
        int points = 0;
        int maxPoints = Integer.parseInt(GAME.getCorrect_answer_gain_point());
        int time = Integer.parseInt(GAME.getQuestion_time_limit());
        // timeTaken holds the seconds left shown by the countdown, not the seconds used, so a
        // faster answer gives a higher percentage.
        int timeTaken = Integer.parseInt(playerTimerTxt.getText().toString());
        // Integer percentage of the time left: 13 of 20 seconds gives 1300 / 20 = 65.
        int percentage = (timeTaken * 100) / time;

        // Only the correct option scores. At 80 percent or more it earns full points; from 50 to
        // 79 percent it earns that share of the maximum (65 percent of 10 is 6); below 50 percent
        // it earns half (10 / 2 = 5). A wrong answer adds nothing.
        if (CURRENT_QUESTION.getCorrect_option().equals("" + answer)) {
            if (percentage >= 80)
                points = maxPoints;
            else if (percentage < 80 && percentage >= 50)
                points = (maxPoints * percentage) / 100;
            else
                points = maxPoints / 2;
        }

        // The new total is shown and later read back as the current score. A total of 16 over 5
        // questions worth 10 each is 1600 / 50 = 32 percent of the bar.
        int total = Integer.parseInt(playerPointsTxt.getText().toString()) + points;
        int maxProgress = maxPoints * GAME.getQuestions_id().size();
        int progress = (total * 100) / maxProgress;

        playerPointsTxt.setText("" + total);
        playerProgressBar.setProgress(progress);
        // Recolours both players now that the local score has changed.
        updatePointsProgressBar();
        return points;
    }

    /**
     * Colours both players by comparing the two score texts. The lower score gets the red bar and
     * icon and the higher gets green; a tie shows both green. Both texts must hold integers, or
     * parseInt throws.
     */
    public void updatePointsProgressBar() {
        if (Integer.parseInt(playerPointsTxt.getText().toString()) < Integer.parseInt(opponentPlayerPointsTxt.getText().toString())) {
            playerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_red));
            playerPointsBackground.setImageResource(R.drawable.red_icon);
            opponentPlayerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
            opponentPlayerPointsBackground.setImageResource(R.drawable.green_icon);
        } else if (Integer.parseInt(playerPointsTxt.getText().toString()) > Integer.parseInt(opponentPlayerPointsTxt.getText().toString())) {
            playerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
            playerPointsBackground.setImageResource(R.drawable.green_icon);
            opponentPlayerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_red));
            opponentPlayerPointsBackground.setImageResource(R.drawable.red_icon);
        } else {
            playerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
            playerPointsBackground.setImageResource(R.drawable.green_icon);
            opponentPlayerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
            opponentPlayerPointsBackground.setImageResource(R.drawable.green_icon);
        }
    }

    /**
     * Plays the round overlay with the one-based question number, so index 0 shows 1. The listener
     * shows the overlay when the animation starts and hides it when it ends, so it is visible only
     * during the animation.
     */
    public void showRound() {
        Animation round = AnimationUtils.loadAnimation(activity, R.anim.round);
        round.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                questionNumberLayout.setVisibility(View.VISIBLE);
                questionNumberTxt.setText("" + (CURRENT_QUESTION_INDEX + 1));
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                questionNumberLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        questionNumberLayout.startAnimation(round);
    }

    /**
     * true fills both panels from PLAYER and OPPONENT_PLAYER, resets both scores and bars to zero
     * in green, and slides the panels in from opposite edges. false slides them out when the game
     * ends.
     */
    public void showPlayers(Boolean flag) {
        if (flag) {
            imageLoader.displayImage(PLAYER.getProfile_picture(), playerImgView);
            playerNameTxt.setText(PLAYER.getDisplay_name());
            playerTitleTxt.setText(PLAYER.getTitle());
            // "0" is the starting value that calculatePoints and updatePointsProgressBar parse, so
            // the score text must always hold an integer.
            playerPointsTxt.setText("0");
            playerProgressBar.setProgress(0);
            playerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
            playerPointsBackground.setImageResource(R.drawable.green_icon);

            imageLoader.displayImage(OPPONENT_PLAYER.getProfile_picture(), opponentPlayerImgView);
            opponentPlayerNameTxt.setText(OPPONENT_PLAYER.getDisplay_name());
            opponentPlayerTitleTxt.setText(OPPONENT_PLAYER.getTitle());
            opponentPlayerPointsTxt.setText("0");
            opponentPlayerProgressBar.setProgress(0);
            opponentPlayerProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));
            opponentPlayerPointsBackground.setImageResource(R.drawable.green_icon);

            Animation slidey__100_0 = AnimationUtils.loadAnimation(activity, R.anim.slidey__100_0);
            playerDetailLayout.setVisibility(View.VISIBLE);
            playerDetailLayout.startAnimation(slidey__100_0);

            Animation slidey_100_0 = AnimationUtils.loadAnimation(activity, R.anim.slidey_100_0);
            opponentPlayerDetailLayout.setVisibility(View.VISIBLE);
            opponentPlayerDetailLayout.startAnimation(slidey_100_0);
        } else {
            Animation slidey_0__100 = AnimationUtils.loadAnimation(activity, R.anim.slidey_0__100);
            playerDetailLayout.setVisibility(View.GONE);
            playerDetailLayout.startAnimation(slidey_0__100);

            Animation slidey_0_100 = AnimationUtils.loadAnimation(activity, R.anim.slidey_0_100);
            opponentPlayerDetailLayout.setVisibility(View.GONE);
            opponentPlayerDetailLayout.startAnimation(slidey_0_100);
        }
    }

    /**
     * Styles option 1 in the layout chosen by type: 1 is the text layout, any other value the
     * image layout. bar1 is the local marker and bar2 the opponent's. Passing 0 for bar1 leaves
     * the local marker unchanged, so an opponent mark does not erase it. textcolor is a colour
     * resource id, resolved here.
     */
    public void option1Button(int type, int bar1, int bar2, int background, int textcolor, String text) {

        if (type == 1) {
            if (bar1 != 0) l1Answer1Bar1.setBackgroundResource(bar1);
            l1Answer1Bar2.setBackgroundResource(bar2);
            l1Answer1Background.setImageResource(background);
            l1Answer1Txt.setTextColor(getResources().getColor(textcolor));
            l1Answer1Txt.setText(text);
        } else {
            if (bar1 != 0) l2Answer1Bar1.setBackgroundResource(bar1);
            l2Answer1Bar2.setBackgroundResource(bar2);
            l2Answer1Background.setImageResource(background);
            l2Answer1Txt.setTextColor(getResources().getColor(textcolor));
            l2Answer1Txt.setText(text);
        }
    }

    /**
     * Same contract as option1Button, applied to the second option's views in the chosen layout.
     */
    public void option2Button(int type, int bar1, int bar2, int background, int textcolor, String text) {

        if (type == 1) {
            if (bar1 != 0) l1Answer2Bar1.setBackgroundResource(bar1);
            l1Answer2Bar2.setBackgroundResource(bar2);
            l1Answer2Background.setImageResource(background);
            l1Answer2Txt.setTextColor(getResources().getColor(textcolor));
            l1Answer2Txt.setText(text);
        } else {
            if (bar1 != 0) l2Answer2Bar1.setBackgroundResource(bar1);
            l2Answer2Bar2.setBackgroundResource(bar2);
            l2Answer2Background.setImageResource(background);
            l2Answer2Txt.setTextColor(getResources().getColor(textcolor));
            l2Answer2Txt.setText(text);
        }
    }

    /**
     * Same contract as option1Button, for the third option.
     */
    public void option3Button(int type, int bar1, int bar2, int background, int textcolor, String text) {

        if (type == 1) {
            if (bar1 != 0) l1Answer3Bar1.setBackgroundResource(bar1);
            l1Answer3Bar2.setBackgroundResource(bar2);
            l1Answer3Background.setImageResource(background);
            l1Answer3Txt.setTextColor(getResources().getColor(textcolor));
            l1Answer3Txt.setText(text);
        } else {
            if (bar1 != 0) l2Answer3Bar1.setBackgroundResource(bar1);
            l2Answer3Bar2.setBackgroundResource(bar2);
            l2Answer3Background.setImageResource(background);
            l2Answer3Txt.setTextColor(getResources().getColor(textcolor));
            l2Answer3Txt.setText(text);
        }
    }

    /**
     * Same contract as option1Button, for the fourth option.
     */
    public void option4Button(int type, int bar1, int bar2, int background, int textcolor, String text) {

        if (type == 1) {
            if (bar1 != 0) l1Answer4Bar1.setBackgroundResource(bar1);
            l1Answer4Bar2.setBackgroundResource(bar2);
            l1Answer4Background.setImageResource(background);
            l1Answer4Txt.setTextColor(getResources().getColor(textcolor));
            l1Answer4Txt.setText(text);
        } else {
            if (bar1 != 0) l2Answer4Bar1.setBackgroundResource(bar1);
            l2Answer4Bar2.setBackgroundResource(bar2);
            l2Answer4Background.setImageResource(background);
            l2Answer4Txt.setTextColor(getResources().getColor(textcolor));
            l2Answer4Txt.setText(text);
        }
    }

    /**
     * Enables or disables all four option buttons of one layout. displayCorrectAnswer disables
     * them after an answer, and showTimer enables them just before the countdown starts.
     */
    public void optionButtonEnabled(int type, Boolean flag) {
        if (type == 1) {
            l1Answer1Background.setEnabled(flag);
            l1Answer2Background.setEnabled(flag);
            l1Answer3Background.setEnabled(flag);
            l1Answer4Background.setEnabled(flag);
        } else {
            l2Answer1Background.setEnabled(flag);
            l2Answer2Background.setEnabled(flag);
            l2Answer3Background.setEnabled(flag);
            l2Answer4Background.setEnabled(flag);
        }
    }

    /**
     * true shows the text layout for CURRENT_QUESTION. Everything is hidden and reset to the
     * neutral grey style with clear markers and disabled buttons, the question zooms in, and after
     * answer_display_delay_time seconds the options appear and showTimer starts the countdown.
     * false zooms the layout out and hides all its parts when the animation ends.
     */
    public void showQuestion1Layout(Boolean flag) {
        if (flag) {

            // Hides the timers left over from the previous round before the new question shows.
            playerTimerLayout.setVisibility(View.GONE);
            opponentPlayerTimerLayout.setVisibility(View.GONE);

            l1QuestionTxt.setVisibility(View.GONE);
            l1Answer1Layout.setVisibility(View.GONE);
            l1Answer2Layout.setVisibility(View.GONE);
            l1Answer3Layout.setVisibility(View.GONE);
            l1Answer4Layout.setVisibility(View.GONE);

            question1Layout.setVisibility(View.VISIBLE);
            l1QuestionTxt.setText(CURRENT_QUESTION.getQuestion());
            // Resets all four options to grey with transparent markers, which clears the green and
            // red marks of the previous round.
            option1Button(1, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_1());
            option2Button(1, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_2());
            option3Button(1, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_3());
            option4Button(1, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_4());
            // Buttons stay disabled during the reveal, so no answer can be given before the
            // countdown exists.
            optionButtonEnabled(1, false);
            // One animation instance is shared by the question text and the four options.
            final Animation zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);

            l1QuestionTxt.setVisibility(View.VISIBLE);
            l1QuestionTxt.startAnimation(zoom_out);
            // A delay setting of 2 shows the options 2000 ms after the question.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    l1Answer1Layout.setVisibility(View.VISIBLE);
                    l1Answer1Layout.startAnimation(zoom_out);

                    l1Answer2Layout.setVisibility(View.VISIBLE);
                    l1Answer2Layout.startAnimation(zoom_out);

                    l1Answer3Layout.setVisibility(View.VISIBLE);
                    l1Answer3Layout.startAnimation(zoom_out);

                    l1Answer4Layout.setVisibility(View.VISIBLE);
                    l1Answer4Layout.startAnimation(zoom_out);

                    showTimer(1, true);
                }
            }, Integer.parseInt(GAME.getAnswer_display_delay_time()) * 1000);
        } else {
            // The parts are hidden only when the zoom ends, so they stay visible while the layout
            // animates away.
            Animation zoom_in = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            zoom_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    question1Layout.setVisibility(View.GONE);
                    l1QuestionTxt.setVisibility(View.GONE);
                    l1Answer1Layout.setVisibility(View.GONE);
                    l1Answer2Layout.setVisibility(View.GONE);
                    l1Answer3Layout.setVisibility(View.GONE);
                    l1Answer4Layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            question1Layout.startAnimation(zoom_in);
        }
    }

    /**
     * Image-layout version of showQuestion1Layout. The options and the countdown wait until the
     * question image has finished loading, plus answer_display_delay_time seconds. If the image
     * fails to load, a dialog that cannot be cancelled offers only Ok, which closes the screen.
     */
    public void showQuestion2Layout(Boolean flag) {
        if (flag) {

            playerTimerLayout.setVisibility(View.GONE);
            opponentPlayerTimerLayout.setVisibility(View.GONE);

            l2QuestionTxt.setVisibility(View.GONE);
            questionImage.setVisibility(View.GONE);
            l2Answer1Layout.setVisibility(View.GONE);
            l2Answer2Layout.setVisibility(View.GONE);
            l2Answer3Layout.setVisibility(View.GONE);
            l2Answer4Layout.setVisibility(View.GONE);

            question2Layout.setVisibility(View.VISIBLE);
            l2QuestionTxt.setText(CURRENT_QUESTION.getQuestion());
            option1Button(2, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_1());
            option2Button(2, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_2());
            option3Button(2, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_3());
            option4Button(2, android.R.color.transparent, android.R.color.transparent,
                    R.drawable.cell_background_white_grey, R.color.light_grey, CURRENT_QUESTION.getOption_4());
            final Animation zoom_out = AnimationUtils.loadAnimation(activity, R.anim.zoom_out);

            l2QuestionTxt.setVisibility(View.VISIBLE);
            l2QuestionTxt.startAnimation(zoom_out);
            questionImage.setVisibility(View.VISIBLE);
            questionImage.startAnimation(zoom_out);
            // Clears the previous round's image so it does not show while the new one loads.
            questionImage.setImageResource(android.R.color.transparent);
            imageLoader.displayImage(CURRENT_QUESTION.getImage(), questionImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // cancelable(false) means the dialog ends only through Ok, which closes the
                    // game screen.
                    new MaterialDialog.Builder(activity)
                            .title(getResources().getString(R.string.dialog_title))
                            .titleColorRes(R.color.dialog_title)
                            .backgroundColorRes(R.color.dialog_background)
                            .content("Oops! Something went wrong.")
                            .contentColorRes(R.color.dialog_content)
                            .positiveText("Ok")
                            .positiveColorRes(R.color.dialog_positive_text)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                                    finish();
                                }
                            })
                            .cancelable(false)
                            .show();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // This delay counts from the end of the image load, not from when the question
                    // text appeared.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            l2Answer1Layout.setVisibility(View.VISIBLE);
                            l2Answer1Layout.startAnimation(zoom_out);

                            l2Answer2Layout.setVisibility(View.VISIBLE);
                            l2Answer2Layout.startAnimation(zoom_out);

                            l2Answer3Layout.setVisibility(View.VISIBLE);
                            l2Answer3Layout.startAnimation(zoom_out);

                            l2Answer4Layout.setVisibility(View.VISIBLE);
                            l2Answer4Layout.startAnimation(zoom_out);

                            showTimer(2, true);
                        }
                    }, Integer.parseInt(GAME.getAnswer_display_delay_time()) * 1000);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            Animation zoom_in = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            zoom_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    question2Layout.setVisibility(View.GONE);
                    l2QuestionTxt.setVisibility(View.GONE);
                    questionImage.setVisibility(View.GONE);
                    l2Answer1Layout.setVisibility(View.GONE);
                    l2Answer2Layout.setVisibility(View.GONE);
                    l2Answer3Layout.setVisibility(View.GONE);
                    l2Answer4Layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            question2Layout.startAnimation(zoom_in);
        }
    }

    /**
     * Paints one player's answer state in the layout given by type and disables that layout's
     * buttons. For player 1 it first fills the correct option green with white text. Then, unless
     * answer is "5", it paints the chosen option green if correct or red if not, on Bar1 for
     * player 1 or Bar2 for player 2. Example: correct "3" and a local pick of "2" gives option 3
     * green and option 2 red with a red Bar1.
     */
    public void displayCorrectAnswer(int type, String answer, int player) {
        optionButtonEnabled(type, false);
        int background;
        if (type == 1)
            background = R.drawable.cell_inner_background_green;
        else
            background = R.drawable.cell_inner_background_green;

        // Only the local call reveals the correct option; the opponent call adds its own marker
        // and nothing more.
        if (player == 1) {
            if (CURRENT_QUESTION.getCorrect_option().equals("1")) {
                option1Button(type, android.R.color.transparent, android.R.color.transparent, background, R.color.white, CURRENT_QUESTION.getOption_1());
            }
            if (CURRENT_QUESTION.getCorrect_option().equals("2")) {
                option2Button(type, android.R.color.transparent, android.R.color.transparent, background, R.color.white, CURRENT_QUESTION.getOption_2());
            }
            if (CURRENT_QUESTION.getCorrect_option().equals("3")) {
                option3Button(type, android.R.color.transparent, android.R.color.transparent, background, R.color.white, CURRENT_QUESTION.getOption_3());
            }
            if (CURRENT_QUESTION.getCorrect_option().equals("4")) {
                option4Button(type, android.R.color.transparent, android.R.color.transparent, background, R.color.white, CURRENT_QUESTION.getOption_4());
            }
        }

        // "5" is the timeout answer and marks no chosen option. Any other value outside "1" to
        // "4", such as an empty opponent answer, matches no branch below and also marks nothing.
        if (!answer.equals("5")) {
            int green, red;
            if (type == 1) {
                green = R.drawable.cell_inner_background_green;
                red = R.drawable.cell_inner_background_red;
            } else {
                green = R.drawable.cell_inner_background_green;
                red = R.drawable.cell_inner_background_red;
            }

            // This runs after the correct-option step, so for a correct choice its green text and
            // marker replace the white text set above.
            if (answer.equals("1") && CURRENT_QUESTION.getCorrect_option().equals(answer)) {
                if (player == 1) {
                    option1Button(type, R.color.green, android.R.color.transparent, green, R.color.green, CURRENT_QUESTION.getOption_1());
                } else {
                    // 0 for bar1 keeps the local marker, so when both players chose option 1, Bar1
                    // and Bar2 both show.
                    option1Button(type, 0, R.color.green, green, R.color.green, CURRENT_QUESTION.getOption_1());
                }
            } else if (answer.equals("1")) {
                if (player == 1) {
                    option1Button(type, R.color.red, android.R.color.transparent, red, R.color.red, CURRENT_QUESTION.getOption_1());
                } else {
                    option1Button(type, 0, R.color.red, red, R.color.red, CURRENT_QUESTION.getOption_1());
                }
            }

            if (answer.equals("2") && CURRENT_QUESTION.getCorrect_option().equals(answer)) {
                if (player == 1) {
                    option2Button(type, R.color.green, android.R.color.transparent, green, R.color.green, CURRENT_QUESTION.getOption_2());
                } else {
                    option2Button(type, 0, R.color.green, green, R.color.green, CURRENT_QUESTION.getOption_2());
                }
            } else if (answer.equals("2")) {
                if (player == 1) {
                    option2Button(type, R.color.red, android.R.color.transparent, red, R.color.red, CURRENT_QUESTION.getOption_2());
                } else {
                    option2Button(type, 0, R.color.red, red, R.color.red, CURRENT_QUESTION.getOption_2());
                }
            }

            if (answer.equals("3") && CURRENT_QUESTION.getCorrect_option().equals(answer)) {
                if (player == 1) {
                    option3Button(type, R.color.green, android.R.color.transparent, green, R.color.green, CURRENT_QUESTION.getOption_3());
                } else {
                    option3Button(type, 0, R.color.green, green, R.color.green, CURRENT_QUESTION.getOption_3());
                }
            } else if (answer.equals("3")) {
                if (player == 1) {
                    option3Button(type, R.color.red, android.R.color.transparent, red, R.color.red, CURRENT_QUESTION.getOption_3());
                } else {
                    option3Button(type, 0, R.color.red, red, R.color.red, CURRENT_QUESTION.getOption_3());
                }
            }

            if (answer.equals("4") && CURRENT_QUESTION.getCorrect_option().equals(answer)) {
                if (player == 1) {
                    option4Button(type, R.color.green, android.R.color.transparent, green, R.color.green, CURRENT_QUESTION.getOption_4());
                } else {
                    option4Button(type, 0, R.color.green, green, R.color.green, CURRENT_QUESTION.getOption_4());
                }
            } else if (answer.equals("4")) {
                if (player == 1) {
                    option4Button(type, R.color.red, android.R.color.transparent, red, R.color.red, CURRENT_QUESTION.getOption_4());
                } else {
                    option4Button(type, 0, R.color.red, red, R.color.red, CURRENT_QUESTION.getOption_4());
                }
            }
        }
    }

    /**
     * true resets both timer labels to the limit, slides in the local timer, builds the countdown,
     * and 1500 ms later enables the buttons and starts it. false slides both timers out and hides
     * each one when its animation ends; type is not used there.
     */
    private void showTimer(final int type, Boolean flag) {
        if (flag) {
            playerTimerTxt.setText(GAME.getQuestion_time_limit());
            opponentPlayerTimerTxt.setText(GAME.getQuestion_time_limit());

            Animation slidex__100_0 = AnimationUtils.loadAnimation(activity, R.anim.slidex__100_0);
            playerTimerLayout.setVisibility(View.VISIBLE);
            playerTimerLayout.startAnimation(slidex__100_0);

            // Total length is the limit in milliseconds. The 1 ms interval asks for ticks as often
            // as the framework will deliver them.
            playerCountDownTimer = new CountDownTimer(Integer.parseInt(GAME.getQuestion_time_limit()) * 1000, 1) {

                @Override
                public void onTick(long leftTimeInMilliseconds) {
                    // Shows whole seconds rounded up: 19999 ms left shows 20 and 500 ms left shows
                    // 1, so the label reads 0 only after onFinish.
                    long seconds = leftTimeInMilliseconds / 1000;
                    playerTimerTxt.setText("" + (int) (seconds + 1));
                }

                @Override
                public void onFinish() {
                    // Time ran out. This counts as the local answer, with option "5", zero seconds
                    // and no points; the score posted is the unchanged total.
                    playerCountDownTimer = null;
                    playerTimerTxt.setText("0");
                    playerAnswered = true;
                    new SendGameDetails().execute(new String[]{
                            "" + PLAYER.getId(),
                            "" + OPPONENT_PLAYER.getId(),
                            playerPointsTxt.getText().toString(),
                            CURRENT_QUESTION.getId(),
                            "5",
                            "0"
                    });
                    // Only the correct option is shown, since no option was chosen.
                    displayCorrectAnswer(type, "5", 1);
                    if (playerAnswered && opponentPlayerAnswered) {
                        displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (type == 1)
                                    showQuestion1Layout(false);
                                else
                                    showQuestion2Layout(false);
                                // Hides both timers; the type argument is ignored on this path.
                                showTimer(0, false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                        CURRENT_QUESTION_INDEX++;
                                        // Same advance as after a tap, but reporting answer "5",
                                        // the "0" timer label and 0 points.
                                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                            new FetchGameQuestion().execute(new String[]{
                                                    "2",
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                    GAME.getGame_id(),
                                                    file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                    "5",
                                                    playerTimerTxt.getText().toString(),
                                                    "0"
                                            });
                                        } else {
                                            new FetchGameQuestion().execute(new String[]{
                                                    "2",
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                    GAME.getGame_id(),
                                                    file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                    "5",
                                                    playerTimerTxt.getText().toString(),
                                                    "0"
                                            });
                                        }
                                    }
                                }, 1500);
                            }
                        }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                    } else {
                        // The opponent is still pending, so the timeout is stored and Receiver
                        // reports it when it advances.
                        PLAYER_ANSWER = "5";
                        PLAYER_ANSWER_POINT = "0";
                    }
                }
            };

            // The 1500 ms wait lets the timer slide in before the countdown begins. The null check
            // skips the start if the countdown has already been cleared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    optionButtonEnabled(type, true);
                    if (playerCountDownTimer != null)
                        playerCountDownTimer.start();
                }
            }, 1500);
        } else {
            // Each slide-out hides its panel only when the animation ends, so the panels stay
            // visible while moving.
            Animation slidex_0__100 = AnimationUtils.loadAnimation(activity, R.anim.slidex_0__100);
            slidex_0__100.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playerTimerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            playerTimerLayout.startAnimation(slidex_0__100);


            Animation slidex_0_100 = AnimationUtils.loadAnimation(activity, R.anim.slidex_0_100);
            slidex_0_100.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    opponentPlayerTimerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            opponentPlayerTimerLayout.startAnimation(slidex_0_100);
        }
    }

    /**
     * Type "1" uses the text layout; any other type value uses the image layout.
     */
    public void displayQuestion() {
        if (CURRENT_QUESTION.getType().equals("1"))
            showQuestion1Layout(true);
        else
            showQuestion2Layout(true);
    }

    /**
     * On platforms older than ECLAIR the back key is routed to onBackPressed here; on newer ones
     * the default key handling calls onBackPressed itself. In both cases the event is then passed
     * on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks whether to surrender. The dialog cannot be cancelled, so one of the two buttons must be
     * chosen; No just closes it and play continues.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.dialog_title))
                .titleColorRes(R.color.dialog_title)
                .backgroundColorRes(R.color.dialog_background)
                .content("Do you want to Surrender.")
                .contentColorRes(R.color.dialog_content)
                .positiveText("Yes")
                .positiveColorRes(R.color.dialog_positive_text)
                .negativeText("No")
                .negativeColorRes(R.color.dialog_negative_text)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The surrender ends the game: no timer or later round runs behind the result.
                        if (playerCountDownTimer != null)
                            playerCountDownTimer.cancel();
                        handler.removeCallbacksAndMessages(null);
                        // "1" is the value GameCompleted sends for a surrender; the normal end of
                        // the match sends "2".
                        new GameCompleted().execute(new String[]{"1"});
                        // ShowResult receives the game id and both player ids, and this screen
                        // then closes.
                        Intent i = new Intent(PlayGame.this, ShowResult.class);
                        i.putExtra("game_id", GAME.getGame_id());
                        i.putExtra("player_id", PLAYER.getId());
                        i.putExtra("opponent_player_id", OPPONENT_PLAYER.getId());
                        startActivity(i);
                        overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Reports the end of the match to URLS.GAME_COMPLETED. It sends the game id, this user's
     * player number and the value passed in ("1" for a surrender, "2" for a normal end).
     */
    class GameCompleted extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            try {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("game_id", GAME.getGame_id()));
                // player_number is 1 or 2, depending on which game slot matches the stored user
                // id. If neither matches, the field is left out of the request.
                if (GAME.getPlayer_1_id().equals(file.getString(SHARED_PREFERENCE.USER_ID, ""))) {
                    nameValuePairs.add(new BasicNameValuePair("player_number", "1"));
                } else if (GAME.getPlayer_2_id().equals(file.getString(SHARED_PREFERENCE.USER_ID, ""))) {
                    nameValuePairs.add(new BasicNameValuePair("player_number", "2"));
                }
                nameValuePairs.add(new BasicNameValuePair("value", params[0]));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.GAME_COMPLETED);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // Any failure, including a network error, becomes the "NULL" marker string that
                // onPostExecute checks.
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null)
                    linkConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("GAME COMPLETED RESPONSE", result);
            if (!result.equals("NULL") && result != null) {
                try {
                    // The body is trimmed and read as JSON with a "result" field; a parse failure
                    // is only logged.
                    JSONObject obj = new JSONObject(result.trim());
                    String response = obj.getString("result");
                    if (response.equals("0")) {

                    } else if (response.equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts one local answer to URLS.SEND_GAME_DETAILS. params must be, in order: player id,
     * opponent id, score total, question id, answer and seconds left. The response is only logged
     * and parsed.
     */
    class SendGameDetails extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            try {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("player_id", params[0]));
                nameValuePairs.add(new BasicNameValuePair("friend_id", params[1]));
                nameValuePairs.add(new BasicNameValuePair("points", params[2]));
                nameValuePairs.add(new BasicNameValuePair("question_id", params[3]));
                nameValuePairs.add(new BasicNameValuePair("answer", params[4]));
                nameValuePairs.add(new BasicNameValuePair("time", params[5]));
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.SEND_GAME_DETAILS);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // Returns the raw response body. Any exception becomes the "NULL" marker.
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null)
                    linkConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("SEND GAME DETAIL RESPONSE", result);
            if (!result.equals("NULL") && result != null) {
                try {
                    JSONObject obj = new JSONObject(result.trim());
                    String response = obj.getString("result");
                    if (response.equals("0")) {

                    } else if (response.equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches a question from URLS.NEXT_QUESTION. With put_question "2" it also reports the
     * previous answer. params are put_question and question id, followed for "2" by game id, user
     * id, previous question id, answer, seconds left and points.
     */
    class FetchGameQuestion extends AsyncTask<String, Void, String> {
        /**
         * Holds the params so the Retry button can send the exact same request again.
         */
        String[] request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                playGameProgressBar.setVisibility(View.VISIBLE);
                // Per-round answer state is reset before the request, so each round starts with
                // neither side marked as answered.
                playerAnswered = false;
                opponentPlayerAnswered = false;
                PLAYER_ANSWER = "";
                OPPONENT_PLAYER_ANSWER = "";
                PLAYER_ANSWER_POINT = "0";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection linkConnection = null;
            request = params;
            try {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("put_question", params[0]));
                nameValuePairs.add(new BasicNameValuePair("question_id", params[1]));
                Log.d("question_id", params[1]);
                // "1" sends only the question id; "2" adds the report for the question just
                // finished.
                if (params[0].equals("2")) {
                    nameValuePairs.add(new BasicNameValuePair("game_id", params[2]));
                    nameValuePairs.add(new BasicNameValuePair("player_id", params[3]));
                    nameValuePairs.add(new BasicNameValuePair("put_question_id", params[4]));
                    nameValuePairs.add(new BasicNameValuePair("answer", params[5]));
                    nameValuePairs.add(new BasicNameValuePair("time", params[6]));
                    nameValuePairs.add(new BasicNameValuePair("points", params[7]));
                    Log.d("game_id", params[2]);
                    Log.d("player_id", params[3]);
                    Log.d("put_question_id", params[4]);
                    Log.d("answer", params[5]);
                    Log.d("time", params[6]);
                    Log.d("points", params[7]);
                }
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.NEXT_QUESTION);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                return EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                return "NULL";
            } finally {
                if (linkConnection != null)
                    linkConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                playGameProgressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("NEXT QUESTION RESPONSE", result);
            // "NULL" means the request failed, and the else branch below then offers Exit or
            // Retry.
            if (!result.equals("NULL") && result != null) {
                try {
                    JSONObject obj = new JSONObject(result.trim());
                    String response = obj.getString("result");
                    String message = obj.getString("message");
                    // With result "0" the server's message is shown, and Ok closes the screen.
                    if (response.equals("0")) {
                        new MaterialDialog.Builder(activity)
                                .title(getResources().getString(R.string.dialog_title))
                                .titleColorRes(R.color.dialog_title)
                                .backgroundColorRes(R.color.dialog_background)
                                .content(message)
                                .contentColorRes(R.color.dialog_content)
                                .positiveText("Ok")
                                .positiveColorRes(R.color.dialog_positive_text)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                                        finish();
                                    }
                                })
                                .cancelable(false)
                                .show();
                    } else if (response.equals("1")) {
                        try {
                            // With result "1", message is an object holding the question fields,
                            // which overwrite CURRENT_QUESTION in place.
                            JSONObject msgObj = obj.getJSONObject("message");
                            CURRENT_QUESTION.setCorrect_option(msgObj.getString("correct_option"));
                            CURRENT_QUESTION.setId(msgObj.getString("id"));
                            CURRENT_QUESTION.setOption_1(msgObj.getString("option_1"));
                            CURRENT_QUESTION.setOption_2(msgObj.getString("option_2"));
                            CURRENT_QUESTION.setOption_3(msgObj.getString("option_3"));
                            CURRENT_QUESTION.setOption_4(msgObj.getString("option_4"));
                            CURRENT_QUESTION.setQuestion(msgObj.getString("question"));
                            // Every backslash is removed from the image address before it is
                            // stored for loading.
                            CURRENT_QUESTION.setImage(msgObj.getString("image").replace("\\", ""));
                            CURRENT_QUESTION.setTopic_id(msgObj.getString("topic_id"));
                            CURRENT_QUESTION.setType(msgObj.getString("type"));

                            // An index below the list size means another round: show the round
                            // number, then show the question after 1500 ms. Otherwise this
                            // response closed the last question: report the normal end with "2",
                            // slide the panels out and open ShowResult after 1500 ms.
                            if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                showRound();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        displayQuestion();
                                    }
                                }, 1500);
                            } else {
                                new GameCompleted().execute(new String[]{"2"});
                                showPlayers(false);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(PlayGame.this, ShowResult.class);
                                        i.putExtra("game_id", GAME.getGame_id());
                                        i.putExtra("player_id", PLAYER.getId());
                                        i.putExtra("opponent_player_id", OPPONENT_PLAYER.getId());
                                        startActivity(i);
                                        overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                                        finish();
                                    }
                                }, 1500);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Undoes the increment made before this fetch. Retry increments again and resends
                // request, so the index ends where it was: 3 goes to 2 and back to 3.
                CURRENT_QUESTION_INDEX--;
                new MaterialDialog.Builder(activity)
                        .title(getResources().getString(R.string.dialog_title))
                        .titleColorRes(R.color.dialog_title)
                        .backgroundColorRes(R.color.dialog_background)
                        .content(getResources().getString(R.string.no_internet_connection))
                        .contentColorRes(R.color.dialog_content)
                        .positiveText("Exit")
                        .positiveColorRes(R.color.dialog_positive_text)
                        .negativeText("Retry")
                        .negativeColorRes(R.color.dialog_negative_text)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                overridePendingTransition(R.anim.zoom_entry, R.anim.zoom_exit);
                                finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                // An empty list retries nothing, and the dialog simply closes.
                                if (GAME.getQuestions_id().size() > 0) {
                                    CURRENT_QUESTION_INDEX++;
                                    new FetchGameQuestion().execute(request);
                                }
                            }
                        })
                        .cancelable(false)
                        .show();
            }
        }
    }

    /**
     * Handles the opponent's answer broadcast. The "opponent_player_details" extra is JSON with
     * points, question_id, answer and time. The opponent's score and bar are updated for every
     * message, whichever question it is for.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i("GAME", "Message Received");

                final JSONObject opponentPlayer = new JSONObject(intent.getExtras().getString("opponent_player_details"));

                // points is the opponent's running total, scaled like the local bar: 24 of a
                // 50-point maximum shows 48 percent.
                int points = Integer.parseInt(opponentPlayer.getString("points"));
                int maxPoints = Integer.parseInt(GAME.getCorrect_answer_gain_point());
                int maxProgress = maxPoints * GAME.getQuestions_id().size();
                int progress = (points * 100) / maxProgress;

                opponentPlayerPointsTxt.setText("" + points);
                opponentPlayerProgressBar.setProgress(progress);
                updatePointsProgressBar();

                // Set before the question check, so it is true even when the message is for a
                // different question.
                opponentPlayerAnswered = true;
                // Only a message for the question on screen shows the opponent's answer and
                // reported time.
                if (CURRENT_QUESTION.getId().equals(opponentPlayer.getString("question_id"))) {
                    OPPONENT_PLAYER_ANSWER = opponentPlayer.getString("answer");
                    Animation slidex_100_0 = AnimationUtils.loadAnimation(activity, R.anim.slidex_100_0);
                    opponentPlayerTimerLayout.setVisibility(View.VISIBLE);
                    opponentPlayerTimerTxt.setText(opponentPlayer.getString("time"));
                    opponentPlayerTimerLayout.startAnimation(slidex_100_0);

                    // The local player answered first, so this broadcast finishes the round. It
                    // reports the stored PLAYER_ANSWER and PLAYER_ANSWER_POINT in place of values
                    // from a tap.
                    if (playerAnswered && opponentPlayerAnswered) {
                        displayCorrectAnswer(Integer.parseInt(CURRENT_QUESTION.getType()), OPPONENT_PLAYER_ANSWER, 2);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The type stored in CURRENT_QUESTION picks which layout and timer
                                // to hide.
                                if (Integer.parseInt(CURRENT_QUESTION.getType()) == 1) {
                                    showQuestion1Layout(false);
                                    showTimer(1, false);
                                } else {
                                    showQuestion2Layout(false);
                                    showTimer(2, false);
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                        // Same index step as the tap path: reaching the list size
                                        // selects the final report below.
                                        CURRENT_QUESTION_INDEX++;
                                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                            new FetchGameQuestion().execute(new String[]{
                                                    "2",
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                    GAME.getGame_id(),
                                                    file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                    PLAYER_ANSWER,
                                                    playerTimerTxt.getText().toString(),
                                                    PLAYER_ANSWER_POINT
                                            });
                                        } else {
                                            new FetchGameQuestion().execute(new String[]{
                                                    "2",
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                    GAME.getGame_id(),
                                                    file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                    "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                    PLAYER_ANSWER,
                                                    playerTimerTxt.getText().toString(),
                                                    PLAYER_ANSWER_POINT
                                            });
                                        }
                                    }
                                }, 1500);
                            }
                        }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                    }
                } else if (playerAnswered) {
                    // A message for a different question, when the local player has already
                    // answered, still advances the round without showing an opponent answer.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Integer.parseInt(CURRENT_QUESTION.getType()) == 1) {
                                showQuestion1Layout(false);
                                showTimer(1, false);
                            } else {
                                showQuestion2Layout(false);
                                showTimer(2, false);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");
                                    CURRENT_QUESTION_INDEX++;
                                    if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size()) {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                PLAYER_ANSWER,
                                                playerTimerTxt.getText().toString(),
                                                PLAYER_ANSWER_POINT
                                        });
                                    } else {
                                        new FetchGameQuestion().execute(new String[]{
                                                "2",
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                GAME.getGame_id(),
                                                file.getString(SHARED_PREFERENCE.USER_ID, ""),
                                                "" + String.valueOf(GAME.getQuestions_id().get(CURRENT_QUESTION_INDEX - 1)),
                                                PLAYER_ANSWER,
                                                playerTimerTxt.getText().toString(),
                                                PLAYER_ANSWER_POINT
                                        });
                                    }
                                }
                            }, 1500);
                        }
                    }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                }
            } catch (Exception e) {
                // Any parse or lookup failure drops the message after logging it, leaving whatever
                // was updated before the failure.
                e.printStackTrace();
            }
        }
    }
}
