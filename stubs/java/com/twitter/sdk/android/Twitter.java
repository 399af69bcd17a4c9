// Stand-in for the Twitter SDK's Twitter kit. Holds no account until a test or run calls
// Twitter.setAccount(userId, userName, email) (email may be null); setAccount(0, null, null) removes it.
// While one is set its session is the active session and a TwitterLoginButton click succeeds.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    private static TwitterSession session;
    private static String email;

    /**
     * The auth config is ignored here.
     */
    public Twitter(TwitterAuthConfig config) {
    }

    public static void setAccount(long userId, String userName, String email) {
        Twitter.session = userName == null ? null
                : new TwitterSession(new TwitterAuthToken("token-" + userId, "secret-" + userId), userId, userName);
        Twitter.email = email;
    }

    public static String getEmail() {
        return email;
    }

    public static SessionManager getSessionManager() {
        return new SessionManager();
    }

    public static class SessionManager {
        public TwitterSession getActiveSession() {
            return session;
        }
    }
}
