package norrelio.GuessWhat352.utils;

/**
 * Keys of the outside services. Placeholders: no real keys are kept here.
 */
public class STRINGS {
	/**
	 * Compile-time constants are copied into callers at build time. A changed value takes effect
	 * only after its users are recompiled.
	 */
	public static final String BUGSENSE_ID = "bugsense-id";
	public static final String TWITTER_CUSTOMER_KEY = "twitter-customer-key";
	public static final String TWITTER_CUSTOMER_SECRET = "twitter-customer-secret";
}
