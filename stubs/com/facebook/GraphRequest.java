/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the Graph requests "me" and "my friends", answered for the one local account. The friends are
 * read from the class path resource /facebook-friends.json (stubs/facebook-friends.json).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The callbacks get the data alone, on the main thread; null when the request fails (no token,
 * or the data file can't be read).
 */
public class GraphRequest {
    private static final String ME_NAME = "Người chơi";

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    /**
     * Answers {"id", "name", "picture": {"data": {"url"}}} of the token's account; the picture
     * url is "".
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    /**
     * Answers the friends as a JSON array of {"id", "name"}.
     */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /**
     * Unlike the SDK, which returns a GraphRequestAsyncTask and runs the request in the
     * background, this returns nothing and builds the answer on the calling thread; only the
     * callback is posted to the main thread.
     */
    public void executeAsync() {
        final JSONObject me = objectCallback != null ? loadMe() : null;
        final JSONArray friends = arrayCallback != null ? loadFriends() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (objectCallback != null) {
                    objectCallback.onCompleted(me);
                } else {
                    arrayCallback.onCompleted(friends);
                }
            }
        });
    }

    private JSONObject loadMe() {
        if (accessToken == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject().put("url", "");
            return new JSONObject()
                    .put("id", accessToken.getUserId())
                    .put("name", ME_NAME)
                    .put("picture", new JSONObject().put("data", data));
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONArray loadFriends() {
        if (accessToken == null) {
            return null;
        }
        try (InputStream in = GraphRequest.class.getResourceAsStream("/facebook-friends.json")) {
            if (in == null) {
                return null;
            }
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects);
    }
}
