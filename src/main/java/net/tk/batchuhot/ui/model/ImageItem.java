/*
 * Carries one question's picture asset name, correct answer, letter pool, note and name from the
 * questions table to the game. It is Java-serialized as part of the stored question list.
 */
package net.tk.batchuhot.ui.model;

import java.io.Serializable;

/**
 * One quiz question, a row of the "questions" table. Serializable because the question list is
 * stored in the preferences.
 */
public class ImageItem implements Serializable {

    /**
     * Kept fixed so that question lists stored earlier still deserialize after compatible changes
     * to this class.
     */
    private static final long serialVersionUID = 1L;

    private String img_name;
    private String answer;
    private String wrong_answer;
    private String note;
    private String name;

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * The letter pool of the hint tiles; it holds every letter of the answer.
     */
    public String getWrong_answer() {
        return wrong_answer;
    }

    public void setWrong_answer(String wrong_answer) {
        this.wrong_answer = wrong_answer;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
