package net.tk.batchuhot.ui.model;

import android.view.View;

/**
 * One answer slot: its correct letter, its view, and the hint tile placed in it (null while the
 * slot is empty).
 */
public class AnswerLetter {

    private int id;
    private String text;
    private View child;
    private HintLetter objectHint;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The correct letter of this slot.
     */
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

    public HintLetter getObjectHint() {
        return objectHint;
    }

    public void setObjectHint(HintLetter objectHint) {
        this.objectHint = objectHint;
    }
}
