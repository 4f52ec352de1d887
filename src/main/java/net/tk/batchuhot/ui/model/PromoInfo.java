/*
 * Carries the exit promo's on/off flag, title, message and link. The database library builds it
 * through the empty constructor and setters, and it is Java-serialized for the preferences.
 */
package net.tk.batchuhot.ui.model;

import java.io.Serializable;

/**
 * The promo that the exit dialog may show, read from the database value "ads" and kept in the
 * preferences. Property names match the database keys: show, title, message, url_link.
 */
public class PromoInfo implements Serializable {

    /**
     * Kept fixed so that a stored promo still deserializes after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays false when the stored data has no show key.
     */
    private boolean show;
    private String title;
    private String message;
    private String url_link;

    public PromoInfo() {
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl_link() {
        return url_link;
    }

    public void setUrl_link(String url_link) {
        this.url_link = url_link;
    }
}
