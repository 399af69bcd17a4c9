/*
 * Builds every server address once, when the class is first initialised, by appending a fixed path
 * to SERVER. Because SERVER comes from System.getProperty, none of these fields are compile-time
 * constants: they are not inlined into other classes, they cannot be switch case labels, and
 * reading any of them runs this class's static initialisation.
 */
package norrelio.GuessWhat352.utils;

/**
 * Addresses of the game server. The base is the system property "guesswhat.server"
 * (default http://localhost:8352/); each address is the base plus the name in lower case.
 */
public class URLS {
	/**
	 * Read once, at class initialisation, so setting guesswhat.server afterwards changes no field.
	 * The base must end with a slash: a base of "abc" would make SIGN_IN "abcsign_in".
	 */
	public static final String SERVER = System.getProperty("guesswhat.server", "http://localhost:8352/");

	/**
	 * SERVER must stay declared above these lines, because Java rejects a static initialiser that
	 * reads a later static field by its simple name.
	 */
	public static final String ACCEPT_REJECT_FRIEND_REQUEST = SERVER + "accept_reject_friend_request";
	public static final String ADD_FRIEND = SERVER + "add_friend";
	public static final String AUTHORIZATION = SERVER + "authorization";
	public static final String CANCEL_GAME_REQUEST = SERVER + "cancel_game_request";
	public static final String CHATING_LIST = SERVER + "chating_list";
	public static final String CHECK_FACEBOOK_DETAILS = SERVER + "check_facebook_details";
	public static final String CHECK_GOOGLE_DETAILS = SERVER + "check_google_details";
	public static final String CONFIG_APP = SERVER + "config_app";
	public static final String COUNTRY_LIST = SERVER + "country_list";
	public static final String CREATE_NEW_CATEGORY = SERVER + "create_new_category";
	public static final String CREATE_NEW_DISCUSSION_TOPIC = SERVER + "create_new_discussion_topic";
	public static final String CREATE_NEW_MCQ_CATEGORY = SERVER + "create_new_mcq_category";
	/**
	 * The path text is sent exactly as written, so it must match the server route character for
	 * character; under any base this ends in do_you_kow.
	 */
	public static final String DO_YOU_KOW = SERVER + "do_you_kow";
	public static final String DO_YOU_KOW_CATEGORY = SERVER + "do_you_kow_category";
	public static final String FETCH_CHAT_MESSAGE = SERVER + "fetch_chat_message";
	public static final String FETCH_DISCUSSION_MESSAGES = SERVER + "fetch_discussion_messages";
	public static final String FETCH_MAIN_TOPICS = SERVER + "fetch_main_topics";
	public static final String FETCH_RECENT_DISCUSSION = SERVER + "fetch_recent_discussion";
	public static final String FETCH_TOPICS = SERVER + "fetch_topics";
	public static final String FORGOT_PASSWORD = SERVER + "forgot_password";
	public static final String FRIENDS = SERVER + "friends";
	public static final String GAME_COMPLETED = SERVER + "game_completed";
	public static final String GAME_RESULT = SERVER + "game_result";
	public static final String HOME_CONTENT = SERVER + "home_content";
	public static final String INSERT_NEW_DISCUSSION_MESSAGE = SERVER + "insert_new_discussion_message";
	public static final String INTERVIEW_MCQ_QUESTIONS = SERVER + "interview_mcq_questions";
	public static final String INTERVIEW_MCQ_QUESTIONS_CATEGORY = SERVER + "interview_mcq_questions_category";
	public static final String INTERVIEW_QUESTIONS = SERVER + "interview_questions";
	public static final String INTERVIEW_QUESTIONS_CATEGORY = SERVER + "interview_questions_category";
	public static final String LANGUAGE_LIST = SERVER + "language_list";
	public static final String MAKE_GAME_REQUEST = SERVER + "make_game_request";
	public static final String MARK_ALL_READED = SERVER + "mark_all_readed";
	public static final String NEW_GAME = SERVER + "new_game";
	public static final String NEXT_QUESTION = SERVER + "next_question";
	public static final String SEND_GAME_DETAILS = SERVER + "send_game_details";
	public static final String SEND_MESSAGE = SERVER + "send_message";
	public static final String SIGN_UP = SERVER + "sign_up";
	public static final String SOME_THING_TO_KNOW = SERVER + "some_thing_to_know";
	public static final String TOTAL_TOPIC_COUNT = SERVER + "total_topic_count";
	/**
	 * These last three follow TOTAL_TOPIC_COUNT instead of continuing the alphabetical order; the
	 * order has no effect, since each field is independent.
	 */
	public static final String SIGN_IN = SERVER + "sign_in";
	public static final String ADD_INTERVIEW_QUESTION = SERVER + "add_interview_question";
	public static final String ADD_INTERVIEW_MCQ_QUESTION = SERVER + "add_interview_mcq_question";
}
