// Stand-in for the Facebook SDK's AccessToken: the current one exists while LoginManager.setAccount holds an account.
package com.facebook;

import com.facebook.login.LoginManager;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * A new token built from LoginManager's account on each call; the SDK keeps the token set at
     * login.
     */
    public static AccessToken getCurrentAccessToken() {
        return LoginManager.getMe() == null ? null : new AccessToken(LoginManager.getMe().optString("id"));
    }
}
