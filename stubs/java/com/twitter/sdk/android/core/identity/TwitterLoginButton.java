// Stand-in for the Twitter SDK's TwitterLoginButton: a Button whose click reports the session set by
// Twitter.setAccount to the callback (failure when there is none), on the main looper.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TwitterSession session = Twitter.getSessionManager().getActiveSession();
                        if (callback == null) return;
                        if (session == null) callback.failure(new TwitterException("Authorization failed"));
                        else callback.success(new Result<TwitterSession>(session));
                    }
                });
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * Does nothing, since a click here answers by itself; Twitter's button completes its login
     * from this activity result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
