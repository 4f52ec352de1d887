/*
 * Wraps the Facebook SDK for a single activity. One CallbackManager is created in the constructor
 * and shared by the login callback and the share dialog. Login runs as a chain of asynchronous
 * steps: the login screen, then the "me" Graph request that builds a FacebookSession, then the
 * friends request that saves the list to SessionPrefs. Only after all three does the LoginCallback
 * fire. Sharing a bitmap or a link opens the same ShareDialog, and its outcome goes to the share
 * callback given at construction.
 */
package net.tk.batchuhot.facebook;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;

/**
 * Facebook login, friend list and sharing for MainActivity. Every share reports to the callback
 * given here; MainActivity passes its activity results on through getCallbackManager().
 */
public class FacebookManager {
    private final MainActivity activity;
    private final CallbackManager callbackManager;
    /**
     * Created once against the activity. shareImage and share only call show on it, so every share
     * reports to the callback registered in the constructor.
     */
    private final ShareDialog shareDialog;

    /**
     * appId is not used: the stand-in SDK needs no app registration.
     */
    public FacebookManager(MainActivity activity, FacebookCallback<Sharer.Result> shareCallback, String appId) {
        this.activity = activity;
        // Each FacebookManager gets its own manager, and login and share results arrive only when
        // this exact instance receives the activity results.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Logs in, then reads "me" into the session and stores the friend list before reporting, so a
     * caller can read SessionPrefs.getFriendList() at once. A failed or cancelled login, or a
     * failed "me", reports a null session. The session is not stored here; callers store it.
     */
    public void login(final LoginCallback callback) {
        // Registered on the LoginManager singleton with this object's callbackManager each time
        // login runs, and before the login screen starts, so the result is routed back here.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Success does not report yet: the token goes on to the "me" request, and the
                // callback fires only after the friends request has answered too.
                requestMe(result.getAccessToken(), callback);
            }

            @Override
            public void onCancel() {
                callback.onLoginResult(null);
            }

            @Override
            public void onError(FacebookException error) {
                callback.onLoginResult(null);
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * A null answer ends the chain with a null session; otherwise the session is built and friends
     * are fetched before reporting.
     */
    private void requestMe(final AccessToken token, final LoginCallback callback) {
        GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object) {
                if (object == null) {
                    callback.onLoginResult(null);
                    return;
                }
                // optString gives "" for a missing key, so every session field is non-null: an
                // answer without "picture" yields avatarUrl "", and one without "id" yields userId
                // "".
                JSONObject picture = object.optJSONObject("picture");
                JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
                String avatarUrl = pictureData != null ? pictureData.optString("url") : "";
                final FacebookSession session = new FacebookSession(object.optString("id"),
                        object.optString("name"), avatarUrl);
                // The Runnable runs after any friends answer, so a failed friends request still
                // reports the session, with the previously stored list left in SessionPrefs.
                requestFriendList(token, new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoginResult(session);
                    }
                });
            }
        }).executeAsync();
    }

    /**
     * Null when no login has succeeded in this process.
     */
    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Stores the friends as a JSON array of {"id", "name"} with SessionPrefs.setFriendList when the
     * answer arrives; a failed request keeps the stored list.
     */
    public void requestFriendList(AccessToken token) {
        requestFriendList(token, null);
    }

    /**
     * then runs after every answer, null or not; the public overload passes null, so there only
     * the stored list can change.
     */
    private void requestFriendList(AccessToken token, final Runnable then) {
        GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects) {
                if (objects != null) {
                    // The array's JSON text is stored as a single string, replacing the previous
                    // list entirely.
                    SessionPrefs.setFriendList(objects.toString());
                }
                if (then != null) {
                    then.run();
                }
            }
        }).executeAsync();
    }

    /**
     * The bitmap is the only photo in the content, and the outcome reaches the share callback, not
     * the caller.
     */
    public void shareImage(Bitmap bitmap) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        shareDialog.show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    public void share(String link, String title, String description) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentTitle(title)
                .setContentDescription(description)
                .build();
        shareDialog.show(content);
    }

    public interface LoginCallback {
        /**
         * session is null when the login failed or was cancelled.
         */
        void onLoginResult(FacebookSession session);
    }
}
