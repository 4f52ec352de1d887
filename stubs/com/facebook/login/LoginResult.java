/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * what a successful login hands to its callback.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    /**
     * The SDK's LoginResult also carries the recently granted and denied permissions.
     */
    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
