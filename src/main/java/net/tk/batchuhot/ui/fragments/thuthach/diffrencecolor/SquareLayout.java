/*
 * Shrinks the larger of the measured width and height to match the smaller one, then measures the
 * children with both sizes fixed, so the layout measures square.
 */
package net.tk.batchuhot.ui.fragments.thuthach.diffrencecolor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example, 1080 by 1500 becomes 1080 by 1080, and 900 by 600 becomes 600 by 600; with both
     * ratios at 1, the +0.5 rounding changes nothing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // cho chiều cao = chiều rộng
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int dx =1;
        final int dy =1;
        if (width > (int) (dx * height + 0.5)) {
            width = (int) (dx * height + 0.5);
        } else {
            height = (int) (width / dy + 0.5);
        }
        int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(newWidthSpec,newHeightSpec);
    }
}
