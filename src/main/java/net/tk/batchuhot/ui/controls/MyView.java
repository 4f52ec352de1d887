/*
 * A scratch-off card view: an opaque bitmap the size of the view is erased by finger strokes drawn
 * with a CLEAR-mode paint, and onDraw copies that bitmap to the screen. onTouchEvent sends down,
 * move and up events to touchStart, touchMove and touchUp. These build a smoothed Path and record
 * each step as a PathSegment in paths, which drawPaths can replay later. During moves, the share
 * of transparent pixels is sampled and passed to the PercentListener. onSizeChanged creates the
 * bitmap and its canvas, so it must run before drawing, replaying, clearing or sampling.
 */
package net.tk.batchuhot.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.tk.batchuhot.ui.model.PathSegment;

/**
 * 手势大刮刮卡
 */
public class MyView extends View {

    /**
     * 被覆盖的Bitmap
     */
    private Bitmap cacheBitmap;
    private Canvas bitmapCanvas;
    private Path path;
    private Paint bitmapPaint;
    /**
     * Opaque gray drawn over the bitmap by onSizeChanged, fillBackground and resetAll; strokes
     * erase it to transparent.
     */
    private int backgroundColor = 0xff888888;
    private Paint strokePaint;
    /**
     * Starting brush width; onSizeChanged replaces it with the view width divided by 90, so a 900
     * px wide view gets 10 px.
     */
    private int strokeWidth = 10;
    private BlurMaskFilter blurFilter;
    private float blurRadius = 2f;
    /**
     * Last accepted touch point; touchMove uses it as the curve's control point, and touchUp draws
     * its closing line to it.
     */
    private float lastX;
    private float lastY;
    private PercentListener percentListener;
    /**
     * Stroke steps in touch order; getPaths returns this list and drawPaths can replay one like
     * it.
     */
    private ArrayList<PathSegment> paths;
    /**
     * When false, touches are ignored and nothing is recorded.
     */
    private boolean canScratch = true;

    public MyView(Context context) {
        super(context);
        initPaint();
    }

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paths = new ArrayList<>();
        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        // CLEAR makes each stroke set bitmap pixels to transparent instead of painting a color;
        // computeClearedPercent counts those transparent pixels.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        strokePaint.setMaskFilter(blurFilter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("TAG", "onSizeChanged:" + (w / 10));
        // Integer division: views narrower than 90 px get width 0, which Paint draws as a
        // hairline.
        strokeWidth = w / 90;
        // 设置笔刷宽度
        if (strokePaint != null)
            strokePaint.setStrokeWidth(strokeWidth);

        // Each resize makes a fresh bitmap and refills it, so earlier scratches disappear from the
        // bitmap while paths keeps its entries.
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(cacheBitmap);
        // 在bitmapCanvas上绘制灰色
        bitmapCanvas.drawColor(backgroundColor);
        Log.d("TAG", "onSizeChanged w:" + w + " h:" + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The unfinished path is drawn into the bitmap on every frame so erasing shows before the
        // finger lifts; repeating it changes nothing, because cleared pixels stay cleared.
        Log.d("TAG", "onDraw");
        // 将前面已经画过的轨迹显示出来
        bitmapCanvas.drawPath(path, strokePaint);
        // 将cacheBitmap中的内容显示出来
        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
    }

    /**
     * 手指点下屏幕时调用
     */
    private void touchStart(float x, float y) {
        Log.d("TAG", "touch_start");
        // 重置绘制路径
        path.reset();
        // 移动到下笔的位置
        path.moveTo(x, y);
        // A START segment uses only the first point; the zeros are placeholders.
        paths.add(new PathSegment(x, y, 0, 0, PathSegment.SegmentType.START));
        // 记录最后的位置
        lastX = x;
        lastY = y;
    }

    /**
     * 手指在屏幕上滑动时调用
     */
    private void touchMove(float x, float y) {
        Log.d("TAG", "touch_move");
        // Moves under 4 px on both axes are skipped without updating lastX/lastY, so small steps
        // add up until the distance reaches 4.
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // 判断是否大于最小滑动距离
        if (dx >= 4 || dy >= 4) {
            // 计算控制点坐标
            float controlX = lastX;
            float controlY = lastY;
            //  移动轨迹的结束点的坐标
            float endX = (lastX + x) / 2;
            float endY = (lastY + y) / 2;
            path.quadTo(controlX, controlY, endX, endY);
            paths.add(new PathSegment(controlX, controlY, endX, endY, PathSegment.SegmentType.QUADTO));
            // 记录最后点的位置
            lastX = x;
            lastY = y;
        }
    }

    /**
     * 手指从屏幕上松开的时候调用此方法
     */
    private void touchUp() {
        Log.d("TAG", "touch_up");
        // Closes the gap from the last midpoint to the last real touch point.
        path.lineTo(lastX, lastY);
        paths.add(new PathSegment(lastX, lastY, 0, 0, PathSegment.SegmentType.END));
        // 将一条完整的路径保存下来(相当于手放开，路径就断开)
        bitmapCanvas.drawPath(path, strokePaint);
        // Reset after the final stroke is committed, so later frames don't draw it again.
        path.reset();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the view gets no later events of that gesture.
        if (!canScratch) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 当手指按下的时候
                touchStart(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE: // 当手指在屏幕上滑动的时候
                touchMove(x, y);
                invalidate();
                if (percentListener != null) {
                    // Runs on every move that gets here, sampling every 10th pixel on the UI
                    // thread.
                    percentListener.onPercent(computeClearedPercent(10));
                }
                break;
            case MotionEvent.ACTION_UP: // 当手指离开屏幕的时候
                touchUp();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 计算透明像素(已刮除部分)的百分比
     *
     * @param scaledSize 采样步长
     * @return percent 透明像素的百分比
     */
    public float computeClearedPercent(int scaledSize) {
        int w = cacheBitmap.getWidth();
        int h = cacheBitmap.getHeight();

        int clearedCount = 0;// 透明色像素个数
        // Samples start at pixel 0 and step by scaledSize on both axes; scaledSize must be at
        // least 1, since 0 keeps the loop from advancing.
        for (int i = 0; i < w; i += scaledSize) {
            for (int j = 0; j < h; j += scaledSize) {
                // 透明色像素个数
                if (Color.alpha(cacheBitmap.getPixel(i, j)) == 0) {
                    clearedCount++;
                }
            }

        }

        //透明像素的百分比
        // The loops read ceil(w / step) by ceil(h / step) samples, so the same count divides.
        float result = clearedCount / (float) ((w + scaledSize - 1) / scaledSize * ((h + scaledSize - 1) / scaledSize)) * 100f;

        return result;
    }

    /**
     * 刮到百分比回调函数
     */
    public interface PercentListener {
        void onPercent(float percent);
    }

    /**
     * 设置刮刮卡刮除的百分比监听接口
     *
     * @param listener 刮刮卡刮除的百分比监听接口
     */
    public void setOnGetPercent(PercentListener listener) {
        // Passing null turns the callbacks off.
        this.percentListener = listener;
    }

    public ArrayList<PathSegment> getPaths() {
        return this.paths;
    }

    public void setPaths(ArrayList<PathSegment> mPaths) {
        // Swaps the list without drawing anything; later touches append to the list passed in.
        this.paths = mPaths;
    }

    public void drawPaths(ArrayList<PathSegment> mPaths) {
        Log.d("TAG", "drawPaths");
        // Also adopts the given list, so later touches append to it; the loop draws into the
        // bitmap but does not invalidate, and the last stroke stays in path for onDraw.
        paths = mPaths;
        for (PathSegment segment : paths) {
            switch (segment.getType()) {
                case START:
                    path.reset();
                    path.moveTo(segment.getX1(), segment.getY1());
                    break;
                case QUADTO:
                    path.quadTo(segment.getX1(), segment.getY1(), segment.getX2(), segment.getY2());
                    break;
                case END:
                    path.lineTo(segment.getX1(), segment.getY1());
                    break;
            }
            // The path built so far is drawn after every segment; drawing its earlier parts again
            // only clears pixels that are already clear.
            bitmapCanvas.drawPath(path, strokePaint);
        }
    }

    public void setCanScratch(boolean mCanScratch) {
        this.canScratch = mCanScratch;
    }

    /**
     * 刷新自身的画面，并回调刮除的百分比
     */
    public void refreshPercent() {
        // Also needed after drawPaths or clearScratches, since neither one invalidates.
        invalidate();
        if (percentListener != null) {
            percentListener.onPercent(computeClearedPercent(10));
        }
    }

    /**
     * 清除所有的涂鸦笔迹
     */
    public void clearScratches() {
        // Makes the whole bitmap transparent, so the card appears fully scratched and sampling
        // reports 100%.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        path.reset();
        paths.clear();
    }

    /**
     * 在自身画布上填充背景色
     */
    public void fillBackground() {
        // Hides all scratches but keeps paths, unlike resetAll, which also clears it.
        bitmapCanvas.drawColor(backgroundColor);
        invalidate();
    }

    /**
     * 涂鸦控件复位
     */
    public void resetAll() {
        bitmapCanvas.drawColor(backgroundColor);
        path.reset();
        paths.clear();
        invalidate();
    }

}
