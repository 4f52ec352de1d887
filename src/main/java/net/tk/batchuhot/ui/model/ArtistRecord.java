/*
 * Holds one artist's name, picture asset name and vote count. The database library reads and
 * writes these fields by property name, and the empty constructor lets it build the object before
 * the setters fill it.
 */
package net.tk.batchuhot.ui.model;

/**
 * An artist as stored at "NgheSi/&lt;key&gt;" in the database. Property names match the database
 * keys: name, img_name, like.
 */
public class ArtistRecord implements java.io.Serializable {

    private String name;
    private String img_name;
    private int like;

    public ArtistRecord() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The asset name of the artist's encrypted picture.
     */
    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    /**
     * The artist's vote count.
     */
    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
