/*
 * Holds one game's two player ids, its scoring and timing settings, and the list of question ids.
 * Every setting is stored as text, so code using a time limit or point value must parse it first;
 * only the question ids are Integer.
 */
package norrelio.GuessWhat352.model;

import java.util.ArrayList;

/** A game's settings and question ids. */
public class Game {
    private String game_id = "";
    private String player_1_id = "";
    private String player_2_id = "";
    /**
     * Points and times are strings; Integer.parseInt on the default "" throws
     * NumberFormatException, so parsing a setting that was never set fails.
     */
    private String correct_answer_gain_point = "";
    private String question_time_limit = "";
    private String answer_display_delay_time = "";
    private String correct_answer_display_time = "";
    private String wrong_answer_loss_point = "";
    private String initial_points = "";
    /**
     * Starts as an empty list rather than null, so a new Game can be iterated or added to without
     * a check.
     */
    private ArrayList<Integer> questions_id = new ArrayList<Integer>();

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getPlayer_1_id() {
        return player_1_id;
    }

    public void setPlayer_1_id(String player_1_id) {
        this.player_1_id = player_1_id;
    }

    public String getPlayer_2_id() {
        return player_2_id;
    }

    public void setPlayer_2_id(String player_2_id) {
        this.player_2_id = player_2_id;
    }

    public String getCorrect_answer_gain_point() {
        return correct_answer_gain_point;
    }

    public void setCorrect_answer_gain_point(String correct_answer_gain_point) {
        this.correct_answer_gain_point = correct_answer_gain_point;
    }

    public String getQuestion_time_limit() {
        return question_time_limit;
    }

    public void setQuestion_time_limit(String question_time_limit) {
        this.question_time_limit = question_time_limit;
    }

    public String getAnswer_display_delay_time() {
        return answer_display_delay_time;
    }

    public void setAnswer_display_delay_time(String answer_display_delay_time) {
        this.answer_display_delay_time = answer_display_delay_time;
    }

    public String getCorrect_answer_display_time() {
        return correct_answer_display_time;
    }

    public void setCorrect_answer_display_time(String correct_answer_display_time) {
        this.correct_answer_display_time = correct_answer_display_time;
    }

    public void setWrong_answer_loss_point(String wrong_answer_loss_point) {
        this.wrong_answer_loss_point = wrong_answer_loss_point;
    }

    public void setInitial_points(String initial_points) {
        this.initial_points = initial_points;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result change this
     * Game.
     */
    public ArrayList<Integer> getQuestions_id() {
        return questions_id;
    }

    /**
     * Keeps the caller's list object, so later changes by the caller show up here; passing null
     * replaces the empty default.
     */
    public void setQuestions_id(ArrayList<Integer> questions_id) {
        this.questions_id = questions_id;
    }
}
