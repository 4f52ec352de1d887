/*
 * Arranges child views left to right in rows, starting a new row when the next child's width plus
 * horizontal margins would pass the content width. onMeasure runs this wrap once to size the
 * children and adds up the row heights to get the layout's own size. onLayout repeats the same
 * wrap on the measured sizes and stores each row's views, height and left offset in three parallel
 * lists, then places every child. The container's gravity shifts whole rows sideways and the whole
 * block of rows up or down. Each child's LayoutParams gravity can also move that child within its
 * row.
 */
package net.tk.batchuhot.ui.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.tk.flowlayout.R;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FlowLayout extends ViewGroup {

  /**
   * Defaults to start (left below API 14) and top. setGravity keeps both axes filled in, so
   * onLayout always finds a horizontal part and a vertical part.
   */
  private int gravity = (supportsStartGravity() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;

  /**
   * Rows of visible children in order; index i here matches index i of lineHeights and
   * lineOffsets. All three lists are cleared and refilled on each onLayout.
   */
  private final List<List<View>> lineViews = new ArrayList<List<View>>();

  /**
   * Height of each row: the largest child height in it, with vertical margins included.
   */
  private final List<Integer> lineHeights = new ArrayList<Integer>();

  /**
   * Left edge of each row in this view's coordinates: padding left plus the horizontal gravity
   * share of the row's unused width.
   */
  private final List<Integer> lineOffsets = new ArrayList<Integer>();

  public FlowLayout(Context context) {
	this(context, null);
  }

  public FlowLayout(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
  }

  public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	// Reads android:gravity from the layout attributes and from the default style.
	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);
	try {
	  int gravity = a.getInt(R.styleable.FlowLayout_android_gravity, -1);
	  // The attribute falls back to -1 when absent, so only a positive value that is actually set
	  // replaces the default gravity.
	  if (gravity > 0) {
		setGravity(gravity);
	  }
	} finally {
	  a.recycle();
	}
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	// Content width the rows may use; each child's width, including its horizontal margins, counts
	// against it.
	int maxWidthAvailable = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
	int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	int maxWidth = 0;
	int lineWidth = 0;
	int lineHeight = 0;
	// Running total of the layout height. It starts from the vertical padding and grows by one row
	// height each time a row closes.
	int measuredLayoutHeight = getPaddingTop() + getPaddingBottom();
	int count = getChildCount();
	for (int childIndex = 0; childIndex < count; childIndex++) {
	  View child = getChildAt(childIndex);
	  boolean lastChild = (childIndex == count - 1);
	  if (child.getVisibility() != GONE) {
		// The child is measured here and then measured again below with specs built from its own
		// LayoutParams. The second measurement is the one read afterwards.
		measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, measuredLayoutHeight);
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int childWidthMode, childWidthSize, childHeightMode, childHeightSize;
		// MATCH_PARENT fills the whole content width minus the child's own margins. A fixed size
		// is used as is, and WRAP_CONTENT may take up to the full content width.
		if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
		  childWidthMode = MeasureSpec.EXACTLY;
		  childWidthSize = maxWidthAvailable - (lp.leftMargin + lp.rightMargin);
		} else if (lp.width >= 0) {
		  childWidthMode = MeasureSpec.EXACTLY;
		  childWidthSize = lp.width;
		} else {
		  childWidthMode = MeasureSpec.AT_MOST;
		  childWidthSize = maxWidthAvailable;
		}
		// A fixed height is exact. Otherwise the child is unbounded when this layout is unbounded,
		// and else capped at the height this layout was offered.
		if (lp.height >= 0) {
		  childHeightMode = MeasureSpec.EXACTLY;
		  childHeightSize = lp.height;
		} else {
		  if (heightMode == MeasureSpec.UNSPECIFIED) {
			childHeightMode = MeasureSpec.UNSPECIFIED;
			childHeightSize = 0;
		  } else {
			childHeightMode = MeasureSpec.AT_MOST;
			childHeightSize = measuredHeight;
		  }
		}
		child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
			MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode));
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();
		childWidth += lp.leftMargin + lp.rightMargin;
		// Wrap check. With 300 px available and children 120, 120 and 100 wide including margins,
		// the rows become [120, 120] at 240 px and [100]. maxWidth ends at 240.
		if (lineWidth + childWidth > maxWidthAvailable) {
		  maxWidth = Math.max(maxWidth, lineWidth);
		  lineWidth = childWidth;
		  // A row's height is added only at this point, when a child opens the next row.
		  measuredLayoutHeight += lineHeight;
		  childHeight += lp.topMargin;
		  childHeight += lp.bottomMargin;
		  lineHeight = childHeight;
		} else {
		  lineWidth += childWidth;
		  childHeight += lp.topMargin;
		  childHeight += lp.bottomMargin;
		  lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row never meets a wrapping child, so it is closed here. The else-if below does
		// the same when the last child is GONE.
		if (lastChild) {
		  maxWidth = Math.max(maxWidth, lineWidth);
		  measuredLayoutHeight += lineHeight;
		}
	  } else if (lastChild) {
		maxWidth = Math.max(maxWidth, lineWidth);
		measuredLayoutHeight += lineHeight;
	  }
	}
	// With no children the loop adds nothing, so the size is the padding alone.
	int width = getPaddingLeft() + getPaddingRight() + maxWidth;
	int height = measuredLayoutHeight;
	// An EXACTLY spec wins on each axis; otherwise the measured content size plus padding is
	// reported.
	setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : width,
		heightMode == MeasureSpec.EXACTLY ? measuredHeight : height);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	// The row lists are rebuilt from scratch, so rows from an earlier pass do not carry over after
	// a change in children or width.
	lineViews.clear();
	lineHeights.clear();
	lineOffsets.clear();
	int width = getWidth() - getPaddingLeft() - getPaddingRight();
	int height = getHeight();
	// Sum of padding top and all row heights, used below for vertical gravity; padding bottom is
	// not part of it.
	int linesSum = getPaddingTop();
	float horizontalGravityFactor;
	// Under this mask START and END keep only their LEFT and RIGHT bits, so they map to left and
	// right without reading the layout direction. Other values, such as FILL_HORIZONTAL, fall
	// through to the left-aligned default.
	switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
	case Gravity.LEFT:
	  horizontalGravityFactor = 0;
	  break;

	case Gravity.RIGHT:
	  horizontalGravityFactor = 1;
	  break;

	case Gravity.CENTER_HORIZONTAL:
	  horizontalGravityFactor = 0.5f;
	  break;

	default:
	  horizontalGravityFactor = 0;
	}
	int lineWidth = 0;
	int lineHeight = 0;
	List<View> lineViews = new ArrayList<View>();

	// Split the visible children into lines that fit the available width
	for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
	  View child = getChildAt(childIndex);
	  if (child.getVisibility() != GONE) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int childWidth = child.getMeasuredWidth();
		int childHeight = child.getMeasuredHeight();
		childWidth += lp.leftMargin + lp.rightMargin;
		childHeight += lp.bottomMargin;
		childHeight += lp.topMargin;
		// Same wrap rule as onMeasure, so the rows match the measured height. If the first visible
		// child alone is wider than the content width, an empty row of height zero is recorded
		// before it.
		if (lineWidth + childWidth > width) {
		  linesSum += lineHeight;
		  lineHeights.add(lineHeight);
		  this.lineViews.add(lineViews);
		  // Offset example: content width 300 and row width 240. Centered gives 0.5 × 60 = 30 plus
		  // padding left; right-aligned gives 60 plus padding left.
		  this.lineOffsets.add((int) (horizontalGravityFactor * (width - lineWidth)) + this.getPaddingLeft());
		  lineHeight = 0;
		  lineWidth = 0;
		  lineViews = new ArrayList<View>();
		}
		lineWidth += childWidth;
		lineHeight = Math.max(lineHeight, childHeight);
		lineViews.add(child);
	  }
	}
	// Closes the last row. It is added even when every child is GONE, which gives one empty row of
	// height zero.
	linesSum += lineHeight;
	lineHeights.add(lineHeight);
	this.lineViews.add(lineViews);
	this.lineOffsets.add((int) (horizontalGravityFactor * (width - lineWidth)) + this.getPaddingLeft());
	int verticalGravityOffset;
	switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
	case Gravity.TOP:
	  verticalGravityOffset = 0;
	  break;

	case Gravity.CENTER_VERTICAL:
	  // Shift applied to every child. Example: height 500, padding top 10 and rows of 100 and 80
	  // make linesSum 190, so centering moves the block down by 155 and bottom gravity moves it
	  // down by 310.
	  verticalGravityOffset = (height - linesSum) / 2;
	  break;

	case Gravity.BOTTOM:
	  verticalGravityOffset = height - linesSum;
	  break;

	default:
	  verticalGravityOffset = 0;
	}
	int limit = this.lineViews.size();
	int lineTop = this.getPaddingTop();
	for (int i = 0; i < limit; i++) {
	  int currentLineHeight = this.lineHeights.get(i);
	  lineViews = this.lineViews.get(i);
	  int childLeft = this.lineOffsets.get(i);
	  int children = lineViews.size();
	  for (int j = 0; j < children; j++) {
		View view = lineViews.get(j);
		if (view.getVisibility() != GONE) {
		  LayoutParams lp = (LayoutParams) view.getLayoutParams();
		  // A MATCH_PARENT height child is measured again now that the row height is known, so it
		  // fills the row minus its vertical margins.
		  if (lp.height == LayoutParams.MATCH_PARENT) {
			int childWidthMode, childWidthSize;
			if (lp.width == LayoutParams.MATCH_PARENT) {
			  childWidthMode = MeasureSpec.EXACTLY;
			  childWidthSize = width - (lp.leftMargin + lp.rightMargin);
			} else if (lp.width >= 0) {
			  childWidthMode = MeasureSpec.EXACTLY;
			  childWidthSize = lp.width;
			} else {
			  childWidthMode = MeasureSpec.AT_MOST;
			  childWidthSize = width;
			}
			int addHeight = currentLineHeight - lp.topMargin - lp.bottomMargin;
			view.measure(MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
				MeasureSpec.makeMeasureSpec(addHeight, MeasureSpec.EXACTLY));
		  }
		  int childWidth = view.getMeasuredWidth();
		  int childHeight = view.getMeasuredHeight();
		  int localOffset = 0;

		  // isVertical is false for the default -1, so such children stay at the top of the row.
		  // The cases match only exact values; a combined value such as BOTTOM|RIGHT matches none
		  // and also leaves the offset at 0.
		  if (Gravity.isVertical(lp.gravity)) {
			switch (lp.gravity) {
			case Gravity.TOP:
			  localOffset = 0;
			  break;

			case Gravity.CENTER_VERTICAL:
			case Gravity.CENTER:
			  // Example: a row 100 high and a child 40 high with no margins gives 30 here, and 60
			  // for BOTTOM.
			  localOffset = (currentLineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
			  break;

			case Gravity.BOTTOM:
			  localOffset = currentLineHeight - childHeight - lp.topMargin - lp.bottomMargin;
			  break;
			}
		  }

		  int viewLeft = childLeft + lp.leftMargin;
		  int viewTop = lineTop + lp.topMargin + localOffset;
		  int viewRight = childLeft + childWidth + lp.leftMargin;
		  int viewBottom = lineTop + localOffset + childHeight + lp.topMargin;

		  // The container's vertical gravity is added last, so the row and child offsets stay
		  // relative to the row.
		  view.layout(viewLeft, viewTop + verticalGravityOffset, viewRight, viewBottom + verticalGravityOffset);
		  // Advances past this child's width and both horizontal margins, the same way the row
		  // width was summed.
		  childLeft += childWidth + lp.leftMargin + lp.rightMargin;
		}
	  }
	  lineTop += currentLineHeight;
	}
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
	// Children without their own params fill this layout in both directions.
	return newDefaultLayoutParams();
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
	return newLayoutParams(attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
	// Converted params keep only width and height. Margins start at zero and gravity at -1.
	return toFlowLayoutParams(lp);
  }

  protected LayoutParams toFlowLayoutParams(ViewGroup.LayoutParams lp) {
	return new LayoutParams(lp);
  }

  public LayoutParams newLayoutParams(AttributeSet attrs) {
	return new LayoutParams(getContext(), attrs);
  }

  protected LayoutParams newDefaultLayoutParams() {
	return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public void setGravity(int gravity) {
	if (this.gravity != gravity) {
	  if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
		gravity |= supportsStartGravity() ? Gravity.START : Gravity.LEFT;
	  }
	  if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
		gravity |= Gravity.TOP;
	  }
	  this.gravity = gravity;
	  requestLayout();
	}
  }

  public int getGravity() {
	return gravity;
  }

  private static boolean supportsStartGravity() {
	// START gravity needs API 14 (ICE_CREAM_SANDWICH).
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static class LayoutParams extends ViewGroup.MarginLayoutParams {
	/**
	 * -1 means unset; onLayout then leaves the child at the top of its row.
	 */
	public int gravity = -1;

	public LayoutParams(Context c, AttributeSet attrs) {
	  super(c, attrs);

	  TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);

	  try {
		// Read from android:layout_gravity; it is -1 when the attribute is absent.
		gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
	  } finally {
		a.recycle();
	  }
	}

	public LayoutParams(int width, int height) {
	  super(width, height);
	}

	public LayoutParams(ViewGroup.LayoutParams source) {
	  super(source);
	}
  }
}
