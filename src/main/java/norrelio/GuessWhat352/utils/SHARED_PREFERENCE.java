/*
 * Gathers string constants only: the file name PREFERENCE, keys for app configuration, keys for
 * the signed-in user's details, and two values for LOGIN_WITH. Apart from PREFERENCE and those two
 * values, each constant's text equals its field name; for example, USER_ID is "USER_ID".
 */
package norrelio.GuessWhat352.utils;

/**
 * Name of the preference file and the keys stored in it.
 */
public class SHARED_PREFERENCE {
	/**
	 * If this name changes, later lookups go to a different file, and values saved under the old
	 * name are no longer read.
	 */
	public static final String PREFERENCE = "GuessWhat352";

	/**
	 * Keys are case-sensitive strings; category is lower case while MCQ is upper case, so each
	 * must be used exactly as defined.
	 */
	public static final String category = "category";
	public static final String admob_id = "admob_id";
	public static final String link_1 = "link_1";
	public static final String MCQ = "MCQ";
	public static final String DO_YOU_KNOW = "DO_YOU_KNOW";
	public static final String INTERVIEW_QUESTIONS = "INTERVIEW_QUESTIONS";
	public static final String INTERVIEW_MCQ_QUESTIONS = "INTERVIEW_MCQ_QUESTIONS";
	public static final String _10_THINGS_YOU_WANT_TO_KNOW = "_10_THINGS_YOU_WANT_TO_KNOW";
	public static final String _4_PIC_1_WORD = "_4_PIC_1_WORD";
	public static final String IDENTIFY_IMAGE = "IDENTIFY_IMAGE";

	public static final String USER_ID = "USER_ID";
	public static final String EMAIL_ID = "EMAIL_ID";
	public static final String GCM_ID = "GCM_ID";
	public static final String GOOGLE_ID = "GOOGLE_ID";
	public static final String FACEBOOK_ID = "FACEBOOK_ID";
	public static final String TWITTER_ID = "TWITTER_ID";
	public static final String NAME = "NAME";
	public static final String TITLE = "TITLE";
	public static final String COUNTRY_ID = "COUNTRY_ID";
	public static final String COUNTRY_NAME = "COUNTRY_NAME";
	public static final String COUNTRY_FLAG = "COUNTRY_FLAG";
	public static final String PROFILE_PIC = "PROFILE_PIC";
	public static final String LOGIN_WITH = "LOGIN_WITH";
	public static final String LOGOUT = "LOGOUT";
	public static final String CONNECTED_WITH_FACEBOOK = "CONNECTED_WITH_FACEBOOK";
	public static final String CONNECTED_WITH_GOOGLE = "CONNECTED_WITH_GOOGLE";

	/** Values stored under LOGIN_WITH. */
	public static final String FACEBOOK = "facebook";
	/**
	 * Lower case, unlike the key names, so a check of LOGIN_WITH must compare against these exact
	 * strings with equals.
	 */
	public static final String GOOGLE = "google";
}
