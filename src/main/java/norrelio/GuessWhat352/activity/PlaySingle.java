/*
 * Runs one single-player quiz round for a topic: it registers a new game with the server, then
 * fetches, shows and times each question in turn and posts each answer back. RegisterNewGame fills
 * GAME with the game's settings and its ordered list of question ids, then starts
 * FetchGameQuestion for index 0; each fetch overwrites the one CURRENT_QUESTION object and calls
 * SHOW_QUESTION. SHOW_QUESTION resets the view, waits the answer display delay, enables the
 * options and starts the countdown. An option tap or a timeout marks the answer through
 * DISPLAY_CORRECT_ANSWER, waits the correct answer display time, then sends the answer along with
 * the request for the next question, until an index past the list ends the activity. Delayed steps
 * run on the main thread through the single Handler, and the back key offers to surrender, which
 * cancels the timer and every pending step.
 */
package norrelio.GuessWhat352.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import norrelio.GuessWhat352.fragments.Home;
import norrelio.GuessWhat352.model.Game;
import norrelio.GuessWhat352.model.Question;
import norrelio.GuessWhat352.utils.SHARED_PREFERENCE;
import norrelio.GuessWhat352.utils.URLS;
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
 * Game state lives in plain fields shared by the click listeners, the two AsyncTask inner classes
 * and the delayed Runnables, with no locking. The background methods only read TOPIC_ID and the
 * preferences file; every other field is read and written from main-thread callbacks:
 * onPreExecute, onPostExecute, clicks, the timer and Handler callbacks.
 */
public class PlaySingle extends Activity {

    /**
     * Topic sent with the register request. It stays empty if the intent has no extras, and
     * becomes null if the extras lack the "topic_id" key, since Bundle.getString returns null for
     * a missing key.
     */
    String TOPIC_ID = "";
    /**
     * Same object as this. It is used as the Context for dialogs and the image loader inside
     * anonymous classes, where a bare this would mean the listener rather than the activity.
     */
    Activity activity;

    RelativeLayout contentLayout;
    ProgressBar timerProgressBar;
    TextView timerTextView;
    TextView errorTextView;
    ProgressWheel progressBar;

    LinearLayout questionType1Layout;
    ImageView questionImageView;
    TextView questionTextView;
    TextView option1TextView;
    TextView option2TextView;
    TextView option3TextView;
    TextView option4TextView;

    /**
     * Universal Image Loader singleton, configured in onCreate and used only to load the image of
     * a type "2" question.
     */
    ImageLoader imageLoader;
    
    /**
     * Private preferences file. Only the stored user id is read from it and sent as player_id; if
     * no id is stored, an empty string is sent.
     */
    SharedPreferences file;
    SharedPreferences.Editor edit;

    /**
     * Game settings from the register reply. Its time values are strings of whole seconds, parsed
     * with Integer.parseInt and multiplied by 1000 wherever they are used, so "5" becomes 5000 ms;
     * a non-numeric value throws at the point of use.
     */
    Game GAME;
    /**
     * Position in GAME's question id list of the question being shown. It starts at -1 so the
     * first increment in RegisterNewGame points at 0; each answer step adds 1, and once it equals
     * the list size a successful reply ends the activity. Retry after a failed fetch puts it back
     * to -1.
     */
    int CURRENT_QUESTION_INDEX = -1;
    /**
     * Single reusable question. Each successful fetch overwrites its fields, so code that runs
     * later, such as a delayed Runnable or the image listener, sees whichever question was fetched
     * last.
     */
    Question CURRENT_QUESTION;
    
    /**
     * Countdown of the shown question, set by startTimer and set to null in onFinish; it is
     * therefore null before the first question and after a timeout. The option handlers cancel it
     * without a null check: options are enabled only in the Runnable that also calls startTimer,
     * and disabled again in the same onFinish call that nulls it.
     */
    CountDownTimer countDownTimer;
    /**
     * Created with the activity on the main thread, so every posted Runnable runs there and may
     * touch views. Surrender clears all of its pending callbacks at once.
     */
    Handler handler = new Handler();

    /**
     * Sets up preferences and the image loader, reads the topic, binds the views, wires the four
     * options, and starts the game by registering it with the server. Nothing is shown until
     * RegisterNewGame and then FetchGameQuestion return.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_single);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        activity = PlaySingle.this;

        // Opened once here; RegisterNewGame's background request and every answer step read the
        // user id from it.
        file = getSharedPreferences(SHARED_PREFERENCE.PREFERENCE, Context.MODE_PRIVATE);
        edit = file.edit();

        // Setting UIL
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().
                        cacheOnDisc().
                        imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
                        bitmapConfig(Bitmap.Config.RGB_565).
                        build();

        // Images are cached on disk, stretched to the view bounds and decoded as RGB_565, two
        // bytes per pixel instead of four; the weak memory cache holds bitmaps through weak
        // references, so the VM can reclaim them under memory pressure.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(activity).
                        defaultDisplayImageOptions(defaultOptions).
                        memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Both caches are emptied at each start, so no image from an earlier game is reused and a
        // question image is downloaded the first time it is shown in this activity.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        
        if (getIntent().getExtras() != null) {
            TOPIC_ID = getIntent().getExtras().getString("topic_id");
        }
        else
            finish();

        // Fresh, empty game and question objects. Their fields are filled only from server
        // replies, and nothing reads them before RegisterNewGame's reply arrives.
        GAME = new Game();
        CURRENT_QUESTION = new Question();

        contentLayout = (RelativeLayout)findViewById(R.id.playSingleContentLayout);
        timerProgressBar = (ProgressBar)findViewById(R.id.playSingleTimerProgressBar);
        timerTextView = (TextView)findViewById(R.id.playSingleTimerTextView);
        errorTextView = (TextView)findViewById(R.id.playSingleErrorTextView);
        progressBar = (ProgressWheel)findViewById(R.id.playSingleProgressBar);
        
        questionType1Layout = (LinearLayout)findViewById(R.id.playSingleQuestionType1Layout);
        questionImageView = (ImageView)findViewById(R.id.playSingleQuestionImageView);
        questionTextView = (TextView)findViewById(R.id.playSingleQuestionTextView);
        option1TextView = (TextView)findViewById(R.id.playSingleOption1TextView);
        option2TextView = (TextView)findViewById(R.id.playSingleOption2TextView);
        option3TextView = (TextView)findViewById(R.id.playSingleOption3TextView);
        option4TextView = (TextView)findViewById(R.id.playSingleOption4TextView);

        // Tapping option 1 marks the answer at once, then, after the correct answer display time,
        // submits it together with the request for the next question. The other three options
        // repeat this code with only the answer number changed.
        option1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables all four options first, so a second tap cannot start another submit for
                // the same question.
                DISPLAY_CORRECT_ANSWER("1");
                
                //TO SHOW THE NEXT QUESTION AFTER SOME TORDIOWN TIME
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");

                        // The index moves on only when the delay has passed, so during the display
                        // time it still names the answered question; after the increment, index -
                        // 1 is the question just answered.
                        CURRENT_QUESTION_INDEX += 1;
                        // Example with ids [12, 7, 30]: answering 7 at index 1 makes the index 2,
                        // which is below 3, so id 30 is requested and 7 is sent as the answered
                        // id.
                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size())
                        {
                            // Arguments in order: mode "2" (submit and fetch), next question id,
                            // game id, player id, answered question id, chosen option, and the
                            // timer text. The timer was cancelled at the tap, so the text holds
                            // the whole seconds left at that moment, plus one.
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "1", timerTextView.getText().toString());
                        }
                        else
                        {
                            // After the last question the index equals the list size, so the
                            // answered id fills both id slots. On a successful reply
                            // FetchGameQuestion closes the activity, because the index is no
                            // longer below the size.
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "1", timerTextView.getText().toString());
                        }
                    }

                }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                // Stops the countdown so onFinish cannot also submit a timeout for this question.
                // No tick can run between the post and this cancel, as both happen in this one
                // main-thread callback.
                countDownTimer.cancel();
            }
        });

        // Same flow as option 1, submitting answer "2".
        option2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DISPLAY_CORRECT_ANSWER("2");

                //TO SHOW THE NEXT QUESTION AFTER SOME TORDIOWN TIME
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");

                        CURRENT_QUESTION_INDEX += 1;
                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size())
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "2", timerTextView.getText().toString());
                        }
                        else
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "2", timerTextView.getText().toString());
                        }
                    }

                }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                countDownTimer.cancel();
            }
        });

        // Same flow as option 1, submitting answer "3".
        option3TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DISPLAY_CORRECT_ANSWER("3");

                //TO SHOW THE NEXT QUESTION AFTER SOME TORDIOWN TIME
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");

                        CURRENT_QUESTION_INDEX += 1;
                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size())
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "3", timerTextView.getText().toString());
                        }
                        else
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "3", timerTextView.getText().toString());
                        }
                    }

                }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                countDownTimer.cancel();
            }
        });

        // Same flow as option 1, submitting answer "4".
        option4TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DISPLAY_CORRECT_ANSWER("4");

                //TO SHOW THE NEXT QUESTION AFTER SOME TORDIOWN TIME
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");

                        CURRENT_QUESTION_INDEX += 1;
                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size())
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "4", timerTextView.getText().toString());
                        }
                        else
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), GAME.getGame_id(),
                                                        file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                                        String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX - 1)), "4", timerTextView.getText().toString());
                        }
                    }

                }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
                countDownTimer.cancel();
            }
        });

        // Registering the game is the only way play begins; its reply triggers the first question
        // fetch.
        new RegisterNewGame().execute("");
    }

    /**
     * Enables or disables all four option views together. Disabled views ignore taps, which limits
     * each question to a single answer.
     */
    public void SET_OPTION_ENABLED(Boolean isEnabled)
    {
        option1TextView.setEnabled(isEnabled);
        option2TextView.setEnabled(isEnabled);
        option3TextView.setEnabled(isEnabled);
        option4TextView.setEnabled(isEnabled);
    }
    
    /**
     * Reveals the result of a question. The first four checks hide every option but the correct
     * one and colour it as correct; the last block, skipped for "5", which the timer's onFinish
     * passes, shows the chosen option again, coloured as right or wrong. Example: correct "3" and
     * chosen "1" leave options 1 and 3 visible, 1 in the wrong colour and 3 in the correct colour;
     * chosen "3" leaves only option 3.
     */
    public void DISPLAY_CORRECT_ANSWER(String selectedAnswer)
    {
        SET_OPTION_ENABLED(false);
        
        // If the correct option is none of "1" to "4", none of these four blocks runs and every
        // option keeps its visibility.
        if (CURRENT_QUESTION.getCorrect_option().equals("1"))
        {
            option1TextView.setVisibility(View.VISIBLE);
            option1TextView.setTextColor(getResources().getColor(R.color.correct_answer));
            option2TextView.setVisibility(View.GONE);
            option3TextView.setVisibility(View.GONE);
            option4TextView.setVisibility(View.GONE);
        }

        if (CURRENT_QUESTION.getCorrect_option().equals("2"))
        {
            option1TextView.setVisibility(View.GONE);
            option2TextView.setVisibility(View.VISIBLE);
            option2TextView.setTextColor(getResources().getColor(R.color.correct_answer));
            option3TextView.setVisibility(View.GONE);
            option4TextView.setVisibility(View.GONE);
        }

        if (CURRENT_QUESTION.getCorrect_option().equals("3"))
        {
            option1TextView.setVisibility(View.GONE);
            option2TextView.setVisibility(View.GONE);
            option3TextView.setVisibility(View.VISIBLE);
            option3TextView.setTextColor(getResources().getColor(R.color.correct_answer));
            option4TextView.setVisibility(View.GONE);
        }

        if (CURRENT_QUESTION.getCorrect_option().equals("4"))
        {
            option1TextView.setVisibility(View.GONE);
            option2TextView.setVisibility(View.GONE);
            option3TextView.setVisibility(View.GONE);
            option4TextView.setVisibility(View.VISIBLE);
            option4TextView.setTextColor(getResources().getColor(R.color.correct_answer));
        }
        
        if (!selectedAnswer.equals("5"))
        {
            // Only the block matching the chosen number changes anything; its else branch repaints
            // that option in the wrong colour when it differs from the correct option.
            if (selectedAnswer.equals("1") && CURRENT_QUESTION.getCorrect_option().equals(selectedAnswer))
            {
                option1TextView.setVisibility(View.VISIBLE);
                option1TextView.setTextColor(getResources().getColor(R.color.correct_answer));
            }
            else
            {
                if (selectedAnswer.equals("1"))
                {
                    option1TextView.setVisibility(View.VISIBLE);
                    option1TextView.setTextColor(getResources().getColor(R.color.wrong_answer));
                }
            }

            if (selectedAnswer.equals("2") && CURRENT_QUESTION.getCorrect_option().equals(selectedAnswer))
            {
                option2TextView.setVisibility(View.VISIBLE);
                option2TextView.setTextColor(getResources().getColor(R.color.correct_answer));
            }
            else
            {
                if (selectedAnswer.equals("2"))
                {
                    option2TextView.setVisibility(View.VISIBLE);
                    option2TextView.setTextColor(getResources().getColor(R.color.wrong_answer));
                }
            }

            if (selectedAnswer.equals("3") && CURRENT_QUESTION.getCorrect_option().equals(selectedAnswer))
            {
                option3TextView.setVisibility(View.VISIBLE);
                option3TextView.setTextColor(getResources().getColor(R.color.correct_answer));
            }
            else
            {
                if (selectedAnswer.equals("3"))
                {
                    option3TextView.setVisibility(View.VISIBLE);
                    option3TextView.setTextColor(getResources().getColor(R.color.wrong_answer));
                }
            }

            if (selectedAnswer.equals("4") && CURRENT_QUESTION.getCorrect_option().equals(selectedAnswer))
            {
                option4TextView.setVisibility(View.VISIBLE);
                option4TextView.setTextColor(getResources().getColor(R.color.correct_answer));
            }
            else
            {
                if (selectedAnswer.equals("4"))
                {
                    option4TextView.setVisibility(View.VISIBLE);
                    option4TextView.setTextColor(getResources().getColor(R.color.wrong_answer));
                }
            }
        }
    }

    /**
     * Returns the screen to a blank question state before each question: empty texts, all options
     * visible, white and disabled, loading views hidden and the timer at full. The options stay
     * disabled until SHOW_QUESTION's delayed step fills and enables them.
     */
    public void RESET_CONTENT_VIEW()
    {
        questionImageView.setImageResource(android.R.color.transparent);                // CLEAR QUESTION IMAGE
        questionTextView.setText("");                                                   // CLEAR QUESTION TEXT TEXT
        option1TextView.setText("");                                                    // CLEAR OPTION 1 TEXT
        option2TextView.setText("");                                                    // CLEAR OPTION 2 TEXT
        option3TextView.setText("");                                                    // CLEAR OPTION 3 TEXT
        option4TextView.setText("");                                                    // CLEAR OPTION 4 TEXT
        
        option1TextView.setVisibility(View.VISIBLE);                                    // MAKE OPTION 1 TEXT VISIBLE
        option2TextView.setVisibility(View.VISIBLE);                                    // MAKE OPTION 2 TEXT VISIBLE
        option3TextView.setVisibility(View.VISIBLE);                                    // MAKE OPTION 3 TEXT VISIBLE
        option4TextView.setVisibility(View.VISIBLE);                                    // MAKE OPTION 4 TEXT VISIBLE

        option1TextView.setTextColor(getResources().getColor(R.color.white));           // MAKE OPTION 1 TEXT COLOR WHITE
        option2TextView.setTextColor(getResources().getColor(R.color.white));           // MAKE OPTION 2 TEXT COLOR WHITE
        option3TextView.setTextColor(getResources().getColor(R.color.white));           // MAKE OPTION 3 TEXT COLOR WHITE
        option4TextView.setTextColor(getResources().getColor(R.color.white));           // MAKE OPTION 4 TEXT COLOR WHITE
        
        SET_OPTION_ENABLED(false);                                                      // DISABLE ALL BUTTONS

        contentLayout.setVisibility(View.VISIBLE);                                      // MAKE CONTENT LAYOUT VISIBLE
        errorTextView.setVisibility(View.GONE);                                         // MAKE ERROR TEXT VIEW GONE
        progressBar.setVisibility(View.GONE);                                           // MAKE PROGRESS BAR GONE
        questionType1Layout.setVisibility(View.VISIBLE);                                // MAKE QUESTION TYPE 1 LAYOUT VISIBLE

        // Shows the timer as full: a limit of "10" sets progress 10000 and text "10". The bar's
        // max is set to the same value only when startTimer runs.
        timerProgressBar.setProgress(Integer.parseInt(GAME.getQuestion_time_limit())
                                     * 1000);                                           // SET TIMER PROGRESS
        timerTextView.setText(GAME.getQuestion_time_limit());                           // SET TIMER TEXT
    }
    
    /**
     * Shows CURRENT_QUESTION in two phases: the question right away, then, after the answer
     * display delay, the four options, enabled, together with the countdown. For an image question
     * the delay starts when the image load ends, not when this method is called.
     */
    public void SHOW_QUESTION()
    {
        RESET_CONTENT_VIEW();                                                           // RESETTING CONTENT VIEW
        
        // Type "2" means the question string is an image URI for the image loader; any other type
        // is shown as text.
        if (CURRENT_QUESTION.getType().equals("2"))
        {
            questionImageView.setVisibility(View.VISIBLE);
            questionTextView.setVisibility(View.GONE);
            // The question string itself is passed as the image URI. The options and timer start
            // only from the failed and complete callbacks below.
            imageLoader.displayImage(CURRENT_QUESTION.getQuestion(), questionImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                // A failed image still lets the question be answered: the options and timer start
                // just as they do after a successful load.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    //TO CALL THE START TIMER FUNCTION AFTER THE ANSWER DISPLAY DELAY
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The options are enabled and filled in the same step that starts the
                            // timer, so a tap can only happen once countDownTimer is set.
                            SET_OPTION_ENABLED(true);
                            
                            option1TextView.setText(CURRENT_QUESTION.getOption_1());
                            option2TextView.setText(CURRENT_QUESTION.getOption_2());
                            option3TextView.setText(CURRENT_QUESTION.getOption_3());
                            option4TextView.setText(CURRENT_QUESTION.getOption_4());
                            
                            startTimer();
                        }

                    }, Integer.parseInt(GAME.getAnswer_display_delay_time()) * 1000);
                }

                // On success the same delayed step runs; because the delay starts once the image
                // is on screen, a slow download does not use up answer time.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    //TO CALL THE START TIMER FUNCTION AFTER THE ANSWER DISPLAY DELAY
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            SET_OPTION_ENABLED(true);
                            
                            option1TextView.setText(CURRENT_QUESTION.getOption_1());
                            option2TextView.setText(CURRENT_QUESTION.getOption_2());
                            option3TextView.setText(CURRENT_QUESTION.getOption_3());
                            option4TextView.setText(CURRENT_QUESTION.getOption_4());

                            startTimer();
                        }

                    }, Integer.parseInt(GAME.getAnswer_display_delay_time()) * 1000);
                }

                // A cancelled load posts nothing, so the options stay disabled and no countdown
                // starts for this question.
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else
        {
            // A text question starts the delay as soon as its text is set.
            questionImageView.setVisibility(View.GONE);
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.setText(CURRENT_QUESTION.getQuestion());

            //TO CALL THE START TIMER FUNCTION AFTER THE ANSWER DISPLAY DELAY
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SET_OPTION_ENABLED(true);

                    option1TextView.setText(CURRENT_QUESTION.getOption_1());
                    option2TextView.setText(CURRENT_QUESTION.getOption_2());
                    option3TextView.setText(CURRENT_QUESTION.getOption_3());
                    option4TextView.setText(CURRENT_QUESTION.getOption_4());

                    startTimer();
                }

            }, Integer.parseInt(GAME.getAnswer_display_delay_time()) * 1000);
        }
    }
    
    /**
     * Starts the per-question countdown from GAME's time limit. The bar's max and progress are
     * both set to the limit in milliseconds, and each tick sets progress to the milliseconds left,
     * so the bar drains from full to empty.
     */
    private void startTimer()
    {
        // Max and progress use milliseconds: a limit of "15" gives 15000, the same unit onTick
        // writes.
        timerProgressBar.setMax(Integer.parseInt(GAME.getQuestion_time_limit())
                                * 1000);                                                // SET MAX TIMER DURATION
        timerProgressBar.setProgress(Integer.parseInt(GAME.getQuestion_time_limit())
                                     * 1000);                                           // SET TIMER PROGRESS


        // An interval of 1 ms asks for a tick as often as the main thread can deliver, which keeps
        // the bar moving smoothly; each tick is a main-thread callback.
        countDownTimer = new CountDownTimer(Integer.parseInt(GAME.getQuestion_time_limit()) * 1000, 1) {

            public void onTick(long leftTimeInMilliseconds) {
                // The text is whole seconds plus one: 9999 ms left gives 9 + 1 = "10", 3400 ms
                // gives "4". "0" is written only in onFinish.
                long seconds = leftTimeInMilliseconds / 1000;
                timerProgressBar.setProgress((int) leftTimeInMilliseconds);
                timerTextView.setText("" + (int) (seconds + 1));
            }

            // Runs when the time limit passes with no tap; it submits the question as unanswered.
            public void onFinish() {
                // Cleared so that the surrender handlers skip cancelling a timer that has already
                // ended.
                countDownTimer = null;
                // The submitted time is read from this text in the delayed step below, so a
                // timeout always reports "0".
                timerTextView.setText("0");
                timerProgressBar.setProgress(0);

                // "5" marks no selection: only the correct option stays visible, and the options
                // are disabled, so a late tap cannot also submit.
                DISPLAY_CORRECT_ANSWER("5");

                //TO SHOW THE NEXT QUESTION AFTER SOME TORDIOWN TIME
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i("CURRENT_QUESTION_INDEX", CURRENT_QUESTION_INDEX + " ");

                        // Same advance-and-submit step as the option handlers, sending answer "5".
                        CURRENT_QUESTION_INDEX += 1;
                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size())
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                    get(CURRENT_QUESTION_INDEX)), GAME.getGame_id(),
                                    file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                            String.valueOf(GAME.getQuestions_id().
                                                    get(CURRENT_QUESTION_INDEX - 1)), "5", timerTextView.getText().toString());
                        }
                        else
                        {
                            new FetchGameQuestion().execute("2", String.valueOf(GAME.getQuestions_id().
                                    get(CURRENT_QUESTION_INDEX - 1)), GAME.getGame_id(),
                                    file.getString(SHARED_PREFERENCE.USER_ID, ""), "" +
                                            String.valueOf(GAME.getQuestions_id().
                                                    get(CURRENT_QUESTION_INDEX - 1)), "5", timerTextView.getText().toString());
                        }
                    }

                }, Integer.parseInt(GAME.getCorrect_answer_display_time()) * 1000);
            }
        }.start();
    }

    /**
     * Asks the server for a new game for TOPIC_ID and this player. A reply with result "1" fills
     * GAME and starts the first question; "0" shows the server's message and closes on Ok; a
     * request failure offers Exit or Retry.
     */
    class RegisterNewGame extends AsyncTask<String , Void , String>
    {
        /**
         * Hides the content and error text and shows the loading wheel while the request runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                contentLayout.setVisibility(View.GONE);
                errorTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts a form-encoded request to URLS.NEW_GAME on the background thread and returns the
         * reply body as text. Any exception, from the network or otherwise, becomes the string
         * "NULL", which onPostExecute treats as a connection failure.
         */
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection linkConnection = null;
            String responseBody = "";

            try
            {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // "type" "1", the player id and the topic id are the only fields of this request.
                nameValuePairs.add(new BasicNameValuePair("type", "1"));
                nameValuePairs.add(new BasicNameValuePair("player_id", file.getString(SHARED_PREFERENCE.USER_ID, "")));
                nameValuePairs.add(new BasicNameValuePair("topic_id", TOPIC_ID));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(URLS.NEW_GAME);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // The HTTP status is not checked: any body, including an error page, is returned,
                // and a non-JSON body ends on the parse-failure path in onPostExecute.
                HttpResponse response = httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                responseBody = "NULL";
                e.printStackTrace();
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return responseBody;
        }

        /**
         * Runs on the main thread with the body from doInBackground and dispatches on the JSON
         * "result" field.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            Log.d("NEW GAME RESPONSE" , result);

            //IF ERROR IN SERVER (CRASH ETC)
            if(result.equals("NULL") || result== null)
            {
                // The dialog cannot be dismissed, so the user must choose: Exit finishes the
                // activity, and Retry starts a new RegisterNewGame, whose onPreExecute shows the
                // wheel again.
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
                                                    finish();
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    super.onNegative(dialog);
                                                    new RegisterNewGame().execute("");
                                                    dialog.cancel();
                                                }
                                   })
                                .cancelable(false)
                                .show();
            }
            else
            {
                JSONObject obj = null;
                String response = "";
                String message = "";

                try
                {
                    obj = new JSONObject(result.trim());
                    // A malformed reply is handled as a failed request: the no-connection path.
                    response = obj.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onPostExecute("NULL");
                    return;
                }

                //IF DATA CANNOT BE POPULATED
                if(response.equals("0"))
                {
                    try
                    {
                        // A missing message leaves the dialog text empty instead of failing.
                        message = obj.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ok is the only way out of this dialog, and it closes the activity.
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
                                            finish();
                                        }
                                    })
                                    .cancelable(false)
                                    .show();
                }
                else if(response.equals("1"))
                {
                    //IF DATA POPULATED SUCCESSFULLY
                    try
                    {
                        // Every setting is read as a string. getString throws on any missing key,
                        // which jumps to the catch below, leaving GAME partly filled and no
                        // question requested.
                        JSONObject msgObj = obj.getJSONObject("message");
                        
                        GAME.setCorrect_answer_gain_point(msgObj.getString("correct_answer_gain_point"));
                        GAME.setGame_id(msgObj.getString("game_id"));
                        GAME.setInitial_points(msgObj.getString("initial_points"));
                        GAME.setQuestion_time_limit(msgObj.getString("question_time_limit"));
                        GAME.setWrong_answer_loss_point(msgObj.getString("wrong_answer_loss_point"));
                        GAME.setAnswer_display_delay_time(msgObj.getString("answer_display_delay_time"));
                        GAME.setCorrect_answer_display_time(msgObj.getString("correct_answer_display_time"));

                        // Ids are set only when the string is not empty. A game with no id
                        // leaves whatever list Game holds by default.
                        if (!msgObj.getString("questions_id").equals(""))
                        {
                            // Example: "12,7,30" becomes [12, 7, 30], kept in server order, which
                            // is the order of play. Each piece must be a bare integer, as parseInt
                            // accepts no spaces.
                            String[] array = msgObj.getString("questions_id").split(",");
                            
                            ArrayList<Integer> IDS = new ArrayList<Integer>();
                            for (int i = 0; i < array.length; i++)
                                IDS.add(Integer.parseInt(array[i]));

                            GAME.setQuestions_id(IDS);
                        }

                        //TO SHOW THE FIRST QUESTION
                        if (GAME.getQuestions_id().size() > 0)
                        {
                            // Runs only when there is at least one id. It moves the index from -1
                            // to 0 and asks for the first question in mode "1", which sends only
                            // the question id and no answer; with no ids, nothing is requested and
                            // both the content and the wheel stay hidden.
                            CURRENT_QUESTION_INDEX += 1;
                            new FetchGameQuestion().execute("1", String.valueOf(GAME.getQuestions_id().
                                                        get(CURRENT_QUESTION_INDEX)));
                        }
                    } catch (JSONException e) {
                        // A missing or malformed key ends here with only a stack trace; no dialog
                        // is shown and no question is fetched.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends one request to URLS.NEXT_QUESTION that, in mode "2", also carries the answer to the
     * previous question, and reads back the next question. On success it fills CURRENT_QUESTION
     * and shows it, or closes the activity once the index has run past the list.
     */
    class FetchGameQuestion extends AsyncTask<String , Void , String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try
            {
                contentLayout.setVisibility(View.GONE);
                errorTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * params[0] is the mode. Mode "1" uses only params[1], the question id; mode "2" needs
         * seven values, with params[2] to params[6] being game id, player id, answered question
         * id, answer number and timer text. As in RegisterNewGame, any failure returns "NULL".
         */
        @Override
        protected String doInBackground(String... params) {

            HttpURLConnection linkConnection = null;
            String responseBody = "";

            try
            {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("put_question", params[0]));
                nameValuePairs.add(new BasicNameValuePair("question_id", params[1]));

                Log.d("question_id" , params[1]);
                
                // Only mode "2" adds the answer fields; calling it with fewer than seven values
                // throws on the index, which the catch turns into "NULL".
                if(params[0].equals("2"))
                {
                    nameValuePairs.add(new BasicNameValuePair("game_id", params[2]));
                    nameValuePairs.add(new BasicNameValuePair("player_id", params[3]));
                    nameValuePairs.add(new BasicNameValuePair("put_question_id", params[4]));
                    nameValuePairs.add(new BasicNameValuePair("answer", params[5]));
                    nameValuePairs.add(new BasicNameValuePair("time", params[6]));

                    Log.d("game_id" , params[2]);
                    Log.d("player_id" , params[3]);
                    Log.d("put_question_id" , params[4]);
                    Log.d("answer" , params[5]);
                    Log.d("time" , params[6]);
                }

                HttpClient httpclient = new DefaultHttpClient();
                // Both modes post to the same URL; only the form fields differ.
                HttpPost httppost = new HttpPost(URLS.NEXT_QUESTION);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                responseBody = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                responseBody = "NULL";
                e.printStackTrace();
            } finally {
                if (linkConnection != null) {
                    linkConnection.disconnect();
                }
            }
            return responseBody;
        }

        /**
         * Same dispatch as RegisterNewGame, except that a parse failure is only logged: response
         * stays empty, so neither branch below runs and nothing further happens for this question.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            Log.d("NEXT QUESTION RESPONSE" , result);

            //IF ERROR IN SERVER (CRASH ETC)
            if(result.equals("NULL") || result== null)
            {
                // Exit closes the activity; this dialog cannot be dismissed in any other way.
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
                                                    finish();
                                                }

                                                @Override
                                                public void onNegative(MaterialDialog dialog) {
                                                    super.onNegative(dialog);
                                                    // A failed question fetch also restarts with a new
                                                    // game, from its first question.
                                                    CURRENT_QUESTION_INDEX = -1;
                                                    new RegisterNewGame().execute("");
                                                    dialog.cancel();
                                                }
                                            })
                                .cancelable(false)
                                .show();
            }
            else
            {
                JSONObject obj = null;
                String response = "";
                String message = "";

                try
                {
                    obj = new JSONObject(result.trim());
                    response = obj.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //IF DATA CANNOT BE POPULATED
                if(response.equals("0"))
                {
                    try
                    {
                        // A missing message leaves the dialog text empty.
                        message = obj.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ok closes the activity, ending the game at this question.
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
                                            finish();
                                        }
                                    })
                                    .cancelable(false)
                                    .show();
                }
                else if(response.equals("1"))
                {
                    //IF DATA POPULATED SUCCESSFULLY
                    contentLayout.setVisibility(View.VISIBLE);
                    
                    try
                    {
                        // Every field is overwritten before any view is touched; a missing key
                        // jumps to the catch after some fields may already have changed, and the
                        // question is not shown.
                        JSONObject msgObj = obj.getJSONObject("message");

                        // correct_option is compared with "1" to "4" in DISPLAY_CORRECT_ANSWER,
                        // and type "2" selects the image layout in SHOW_QUESTION.
                        CURRENT_QUESTION.setCorrect_option(msgObj.getString("correct_option"));
                        CURRENT_QUESTION.setId(msgObj.getString("id"));
                        CURRENT_QUESTION.setOption_1(msgObj.getString("option_1"));
                        CURRENT_QUESTION.setOption_2(msgObj.getString("option_2"));
                        CURRENT_QUESTION.setOption_3(msgObj.getString("option_3"));
                        CURRENT_QUESTION.setOption_4(msgObj.getString("option_4"));
                        CURRENT_QUESTION.setQuestion(msgObj.getString("question"));
                        CURRENT_QUESTION.setTopic_id(msgObj.getString("topic_id"));
                        CURRENT_QUESTION.setType(msgObj.getString("type"));

                        // Equality here means the last answer was just submitted: the reply is
                        // parsed but not shown, and the activity closes. Example with three ids:
                        // after the third answer the index is 3, so 3 < 3 fails and finish() runs.
                        if (CURRENT_QUESTION_INDEX < GAME.getQuestions_id().size())
                            SHOW_QUESTION();
                        else
                            finish();
                    } catch (JSONException e) {
                        // A malformed question body ends here with only a stack trace, leaving the
                        // content shown without a new question.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same prompt as onBackPressed, but the dialog can be dismissed; Surrender closes the game.
     */
    public void backFunction(){
        // The dialog can also be dismissed by tapping outside it or by pressing back, which leaves
        // the game running.
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.dialog_title))
                .titleColorRes(R.color.dialog_title)
                .backgroundColorRes(R.color.dialog_background)
                .content(getResources().getString(R.string.play_single_back_message))
                .contentColorRes(R.color.dialog_content)
                .positiveText("Surrender")
                .positiveColorRes(R.color.dialog_positive_text)
                .negativeText("Cancel")
                .negativeColorRes(R.color.dialog_negative_text)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Null before the first question starts and after a timeout's onFinish,
                        // hence the check.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        // Drops every pending step, such as an answer submit or an options reveal,
                        // which would otherwise still run after finish() and could send a request.
                        handler.removeCallbacksAndMessages(null);
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.cancel();
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * Before API level 5 the platform offers no onBackPressed dispatch, so the first press of the
     * back key calls it from here; repeats from a held key are ignored. On later versions this
     * method only passes the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
            // manually defining the onBackPressed function
            onBackPressed();
        }
        // The event still goes on to the default key handling after the dialog has been opened.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back shows a surrender prompt instead of leaving. Resume only closes the dialog; the
     * countdown and any pending delayed step keep running while the dialog is open, since nothing
     * pauses them.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(activity)
                .title(getResources().getString(R.string.dialog_title))
                .titleColorRes(R.color.dialog_title)
                .backgroundColorRes(R.color.dialog_background)
                .content(R.string.play_single_back_message)
                .contentColorRes(R.color.dialog_content)
                .positiveText("Surrender")
                .positiveColorRes(R.color.dialog_positive_text)
                .negativeText("Resume")
                .negativeColorRes(R.color.dialog_negative_text)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Finishing does not cancel a running countDownTimer or delayed handlers,
                        // so both are cancelled here.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        handler.removeCallbacksAndMessages(null);
                        // activity is this same instance, so this is the outer activity's finish,
                        // reached from inside the callback.
                        activity.finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.cancel();
                    }
                })
                .cancelable(false)
                .show();
    }
}
