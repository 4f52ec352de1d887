/*
 * Holds one offered app's name, description, coin reward, package name and icon address. The
 * database library fills it through the empty constructor and setters, and it is Java-serialized
 * when it is kept in the preferences.
 */
package net.tk.batchuhot.ui.model;

import java.io.Serializable;

/**
 * An app offered for coins, one child of the database list "qcs". Serializable because the last
 * one opened is kept in the preferences. Property names match the database keys: name, content,
 * coins, package_name, url_icon.
 */
public class PlayerInfo implements Serializable {

    /**
     * Kept fixed so that the stored copy still deserializes after compatible changes to this
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String content;
    private int coins;
    private String package_name;
    private String url_icon;

    /**
     * Needed by the database library, which creates the object before it calls the setters.
     */
    public PlayerInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Coins granted once the app is installed.
     */
    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getUrl_icon() {
        return url_icon;
    }

    public void setUrl_icon(String url_icon) {
        this.url_icon = url_icon;
    }
}
