/*
 * Extends HintLetter with a link to the tile that fills the slot; setting objectHint back to null
 * empties the slot.
 */
package net.tk.batchuhot.ui.model;

/**
 * One answer slot: its correct letter (the text), its view, and the hint tile placed in it (null
 * while the slot is empty).
 */
public class AnswerLetter extends HintLetter {

    private HintLetter objectHint;

    public HintLetter getObjectHint() {
        return objectHint;
    }

    public void setObjectHint(HintLetter objectHint) {
        this.objectHint = objectHint;
    }
}
