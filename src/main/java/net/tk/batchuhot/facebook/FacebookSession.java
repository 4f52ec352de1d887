/*
 * Holds the user's id, name and avatar URL as values that never change after construction.
 * FacebookManager builds it from the "me" answer, where missing fields become empty strings. The
 * fixed serialVersionUID keeps stored copies loadable as long as the fields stay the same.
 */
package net.tk.batchuhot.facebook;

import java.io.Serializable;

/**
 * The signed-in Facebook user, filled from the "me" request. Stored in SessionPrefs, so it stays
 * Serializable.
 */
public class FacebookSession implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String userName;
    private final String avatarUrl;

    public FacebookSession(String userId, String userName, String avatarUrl) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
