package net.tk.batchuhot.ui.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * One tile of the memory and pairs challenges: its picture (null for a blank tile), whether it is
 * found, and the views that show it.
 */
public class Card {

    private int id;
    private Bitmap bitmap;
    /**
     * Starts false, and only setFind changes it.
     */
    private boolean find;
    private View mark;
    private ImageView imgMain;

    /**
     * The id and picture are fixed at construction, since neither has a setter.
     */
    public Card(int id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    /**
     * Both cards of a pair share the same id.
     */
    public int getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isFind() {
        return find;
    }

    public void setFind(boolean find) {
        this.find = find;
    }

    /**
     * The cover drawn over the picture.
     */
    public View getMark() {
        return mark;
    }

    public void setMark(View mark) {
        this.mark = mark;
    }

    public ImageView getImgMain() {
        return imgMain;
    }

    public void setImgMain(ImageView imgMain) {
        this.imgMain = imgMain;
    }
}
