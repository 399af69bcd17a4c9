// Stand-in for the Facebook SDK's LoginManager. Holds no account until a test or run calls
// LoginManager.setAccount(me, friends): me is the Graph "me" object (id, name, first_name, last_name,
// email, gender, birthday, picture:{data:{url}}), friends a JSONArray of {"id","name"} objects;
// setAccount(null, null) removes it. A login then succeeds, or without an account ends in onCancel,
// on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject me;
    private static JSONArray friends;

    private FacebookCallback<LoginResult> callback;

    public static void setAccount(JSONObject me, JSONArray friends) {
        LoginManager.me = me;
        LoginManager.friends = friends;
    }

    public static JSONObject getMe() {
        return me;
    }

    public static JSONArray getFriends() {
        return friends;
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Activity and permissions are ignored; the SDK opens its login screen and reports through
     * CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(null);
    }

    public void logIn(final FacebookCallback<LoginResult> buttonCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishLogIn(buttonCallback != null ? buttonCallback : callback);
            }
        });
    }

    private static void finishLogIn(FacebookCallback<LoginResult> callback) {
        if (callback == null) return;
        if (me == null) callback.onCancel();
        else callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
    }
}
