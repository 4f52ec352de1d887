/*
 * Pairs a player id with that player's vote count for one artist. The empty constructor and
 * setters let the database library build the object from the stored keys.
 */
package net.tk.batchuhot.ui.model;

/**
 * How many times one player voted for one artist, kept at
 * "artists_users/&lt;artist key&gt;/&lt;android id&gt;" in the database. Property names match the
 * database keys: userid, like.
 */
public class UserVote {

    private String userid;
    private int like;

    public UserVote() {
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
