/*
 * Holds 19 distinct string tags, each a CamelCase word. Settings passes PROFILE to Quiz.selectItem
 * to switch section, so the value that gets passed around is a tag's text, not its field name.
 */
package norrelio.GuessWhat352.utils;

/**
 * Tags of the fragments shown in Quiz and the interview screens.
 */
public class TAG {
	/**
	 * Keep every value unique: two equal tags could not be told apart by anything that selects by
	 * tag.
	 */
	public static final String HOME = "Home";
	public static final String TOPIC = "Topic";
	public static final String FRIENDS = "Friends";
	public static final String HISTORY = "History";
	public static final String MESSAGE = "Message";
	public static final String CHATING = "Chating";
	public static final String DISCUSSION = "Discussion";
	public static final String DISCUSSION_CHAT = "DiscussionChat";
	public static final String RECENT_TOPIC_DISCUSSION = "RecentTopicDiscussion";
	public static final String ACHIEVEMENTS = "Achievements";
	public static final String STORE = "Store";
	public static final String SETTINGS = "Settings";
	public static final String PROFILE = "Profile";
	public static final String PLAY_NOW_MODE = "PlayNowMode";
	public static final String INTERVIEW_QUESTION_CATEGORY = "InterviewQuestionCategory";
	public static final String INTERVIEW_QUESTIONS_LIST = "InterviewQuestionsList";
	public static final String INTERVIEW_QUESTION = "InterviewQuestion";
	public static final String ADD_INTERVIEW_QUESTION = "AddInterviewQuestion";
	public static final String IMPROVE_QUESTION = "ImproveQuestion";
}
