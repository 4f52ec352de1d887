/*
 * Holds a player's user name, login id, full name, avatar address, level and VIP flag, read from
 * and written to the database by property name. The empty constructor serves the database library,
 * and the full constructor builds a record in one step.
 */
package net.tk.batchuhot.ui.model;

/**
 * A player as recorded at "users/&lt;android id&gt;" in the database. Property names match the
 * database keys: username, fbid, fullname, avatarurl, level, vip.
 */
public class UserInfo {

    private String username;
    private String fbid;
    private String fullname;
    private String avatarurl;
    /**
     * Stays 0 when the object is built through the empty constructor and the stored data has no
     * level.
     */
    private int level;
    private boolean vip;

    public UserInfo() {
    }

    /**
     * The arguments follow the field order, and the first four are all Strings. Swapping two of
     * them still compiles, so check the callers whenever this order changes.
     */
    public UserInfo(String username, String fbid, String fullname, String avatarurl, int level, boolean vip) {
        this.username = username;
        this.fbid = fbid;
        this.fullname = fullname;
        this.avatarurl = avatarurl;
        this.level = level;
        this.vip = vip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The Facebook user id, or the android id for a player without a login.
     */
    public String getFbid() {
        return fbid;
    }

    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
