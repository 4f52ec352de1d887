/*
 * Stores one step of a stroke as up to two points plus its kind, so a stroke can be kept as an
 * ordered list of segments and replayed in order. All fields are set in the constructor and have
 * no setters.
 */
package net.tk.batchuhot.ui.model;

import java.io.Serializable;

/**
 * One recorded step of a scratch stroke, so the strokes can be stored and replayed. START and END
 * use only the first point; QUADTO holds the control point and the end point.
 */
public class PathSegment implements Serializable {

    /**
     * Kept fixed so that recorded strokes stay readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    public enum SegmentType {
        START, QUADTO, END
    }

    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private SegmentType mType;

    public PathSegment(float x1, float y1, float x2, float y2, SegmentType type) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.mType = type;
    }

    public float getX1() {
        return x1;
    }

    public float getY1() {
        return y1;
    }

    public float getX2() {
        return x2;
    }

    public float getY2() {
        return y2;
    }

    public SegmentType getType() {
        return mType;
    }
}
