/*
 * Links a hint letter's text and id with the view that draws it. All three start unset and are
 * filled through the setters.
 */
package net.tk.batchuhot.ui.model;

import android.view.View;

/**
 * One letter tile of the hint pool and the view that shows it.
 */
public class HintLetter {

    private int id;
    private String text;
    private View child;

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public View getChild() {
        return child;
    }

    public void setChild(View child) {
        this.child = child;
    }
}
