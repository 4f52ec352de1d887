/*
 * A ListView that measures itself tall enough to show every row, so it has nothing of its own to
 * scroll.
 */
package net.tk.batchuhot.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 高度随内容完全展开、自身不滚动的ListView，重写onMeasure()
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context) {
        super(context);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps the size in its lower 30 bits, so MAX_VALUE >> 2 is the largest size
        // that fits; with AT_MOST the list grows to its content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Writes the measured height into the layout params, which must already be set, as they
        // are once the view has a parent.
        params.height = getMeasuredHeight();
    }

}
