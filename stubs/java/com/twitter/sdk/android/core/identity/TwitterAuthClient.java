// Stand-in for the Twitter SDK's TwitterAuthClient: requestEmail answers the email given to Twitter.setAccount
// (failure when there is none), on the main looper.
package com.twitter.sdk.android.core.identity;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /**
     * The session is ignored; the email set in Twitter.setAccount answers.
     */
    public void requestEmail(TwitterSession session, final Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Twitter.getEmail() == null) callback.failure(new TwitterException("No email"));
                else callback.success(new Result<String>(Twitter.getEmail()));
            }
        });
    }
}
