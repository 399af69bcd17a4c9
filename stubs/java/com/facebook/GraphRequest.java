// Stand-in for the Facebook SDK's GraphRequest: answers "me" and friends from LoginManager.setAccount
// (empty JSON when no account is set), on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final Runnable answer;

    private GraphRequest(Runnable answer) {
        this.answer = answer;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                JSONObject me = LoginManager.getMe();
                callback.onCompleted(me == null ? new JSONObject() : me, new GraphResponse());
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                JSONArray friends = LoginManager.getFriends();
                callback.onCompleted(friends == null ? new JSONArray() : friends, new GraphResponse());
            }
        });
    }

    /**
     * Parameters, such as a fields list, are ignored here, unlike the Facebook SDK, which sends
     * them with the request; the whole stored object comes back.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
