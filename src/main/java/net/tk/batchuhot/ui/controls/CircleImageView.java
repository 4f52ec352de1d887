/*
 * Recomputes the circle from the view size and paddings on every draw. The picture is drawn
 * through a circular clip, then the ring is stroked on top. Both setters invalidate, so a change
 * shows on the next draw.
 */
package net.tk.batchuhot.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture clipped to a circle, inside a ring of the border colour.
 * The circle is the largest that fits between the paddings; a border width of 0 draws no ring.
 */
public class CircleImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int borderWidth = 0;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
    }

    /**
     * Width of the ring in pixels.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float centerX = left + width / 2;
        float centerY = top + height / 2;
        // E.g. a 100 by 60 content area gives radius 30, centred in that area. A zero or negative
        // area returns without drawing even the picture.
        float radius = Math.min(width, height) / 2;
        if (radius <= 0) {
            return;
        }

        // The picture fills the circle inside the ring.
        clipPath.reset();
        // Clamped at 0, so a border wider than the radius hides the picture instead of giving a
        // negative radius.
        clipPath.addCircle(centerX, centerY, Math.max(radius - borderWidth, 0), Path.Direction.CW);
        // save and restore limit the clip to the picture, so the ring drawn afterwards is not
        // clipped away.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so a radius less half the width keeps the ring
            // inside the circle: width 4 and radius 30 draw at 28, covering 26 to 30, just outside
            // the 26 clip.
            canvas.drawCircle(centerX, centerY, radius - borderWidth / 2f, borderPaint);
        }
    }
}
