/*
 * Pairs an ArtistRecord with its key, both set once in the constructor and never changed. Being
 * Serializable lets an entry travel in fragment arguments.
 */
package net.tk.batchuhot.ui.model;

/**
 * An artist together with its database key, which the votes are written under.
 */
public class ArtistEntry implements java.io.Serializable {

    private ArtistRecord artist;
    private String key;

    public ArtistEntry(ArtistRecord artist, String key) {
        this.artist = artist;
        this.key = key;
    }

    public ArtistRecord getArtist() {
        return artist;
    }

    public String getKey() {
        return key;
    }
}
