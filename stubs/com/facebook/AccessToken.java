/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the token of the signed-in local account, kept in memory only.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String userId;

    /**
     * The SDK's AccessToken is built from the token string, application id, user id and more; here
     * the user id alone.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Null until a login succeeds. Kept in memory only, so a new process starts signed out; tests
     * may set it back to null.
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
