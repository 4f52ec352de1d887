/*
 * A Universal Image Loader displayer that redraws a loaded bitmap with rounded corners into a new
 * bitmap, sized from the target ImageView and its scale type. display accepts only
 * ImageView-backed targets, and roundCorners picks source and destination rectangles for each
 * scale type. drawRoundedBitmap paints an opaque rounded mask and draws the bitmap through it with
 * SRC_IN. If the view has been collected, the scale type is null, or memory runs out, the original
 * bitmap is returned unchanged.
 */
package net.tk.batchuhot.ui.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.L;

public class RoundedCornerProcessor implements BitmapDisplayer {
	/**
	 * Corner radius in pixels, used for both axes of drawRoundRect.
	 */
	private final int radius;

	public RoundedCornerProcessor(int radius) {
		this.radius = radius;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
				  LoadedFrom loadedFrom) {
		// Only ImageViewAware instances are accepted; anything else throws.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException(
					"ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		imageAware.setImageBitmap(roundCorners(bitmap, (ImageViewAware) imageAware, radius));
	}

	public static Bitmap roundCorners(Bitmap sourceBitmap,
			ImageViewAware imageAware, int roundPixels) {
		ImageView imageView = imageAware.getWrappedView();
		if (imageView == null) {
			L
					.w("View is collected probably. Can't round bitmap corners without view properties.");
		} else {
			Bitmap convertedBitmap;
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();
			int viewWidth = imageAware.getWidth();
			int viewHeight = imageAware.getHeight();
			// A view size of 0 or less (not yet laid out) falls back to the bitmap size.
			if (viewWidth <= 0)
				viewWidth = width;
			if (viewHeight <= 0)
				viewHeight = height;
			ImageView.ScaleType scaleType = imageView.getScaleType();

			if (scaleType == null) {
				convertedBitmap = sourceBitmap;
			} else {

				Rect srcRect = null;
				Rect destRect = null;
				switch (scaleType) {
				case CENTER_INSIDE:
					int drawableWidth, drawableHeight;
					// Fits the whole bitmap inside the view, capped at its own size; view 200x100
					// and bitmap 400x400 give a ratio of 2 > 1, a drawn size of 100x100 and dest
					// (50,0,150,100) in a 200x100 result.
					float vRatio = (float) viewWidth / viewHeight;
					float bRatio = (float) width / height;
					if (vRatio > bRatio) {
						drawableHeight = Math.min(viewHeight, height);
						drawableWidth = (int) (width / ((float) height / (float) drawableHeight));
					} else {
						drawableWidth = Math.min(viewWidth, width);
						drawableHeight = (int) (height / ((float) width / (float) drawableWidth));
					}
					int leftOffset = (viewWidth - drawableWidth) / 2;
					int topOffset = (viewHeight - drawableHeight) / 2;

					srcRect = new Rect(0, 0, width, height);
					destRect = new Rect(leftOffset, topOffset, drawableWidth
							+ leftOffset, drawableHeight + topOffset);

					break;
				case FIT_XY:
					srcRect = new Rect(0, 0, width, height);
					destRect = new Rect(0, 0, viewWidth, viewHeight);
					break;
				case CENTER:
				case MATRIX:
					// Takes the centered part of the bitmap, no bigger than the view, without
					// scaling; bitmap 300x300 and view 100x200 give src (100,50,200,250) and a
					// 100x200 result.
					int drawWidth = Math.min(viewWidth, width);
					int drawHeight = Math.min(viewHeight, height);
					int left = (width - drawWidth) / 2;
					int top = (height - drawHeight) / 2;
					width = left + drawWidth;
					height = top + drawHeight;

					srcRect = new Rect(left, top, width, height);
					destRect = new Rect(0, 0, drawWidth, drawHeight);
					viewWidth = drawWidth;
					viewHeight = drawHeight;
					break;
				case CENTER_CROP:
					float bitmapRatio =  (float)width
							/ height;
					float viewRatio =  (float)viewWidth
							/ viewHeight;

					// Crops the bitmap to the view's aspect ratio, and the output keeps the
					// cropped source size rather than the view size; bitmap 400x400 and view
					// 200x100 give height (400/200)*100=200, top 100, src (0,100,400,300) and a
					// 400x200 result.
					if (viewRatio > bitmapRatio) {
						int scaledBitmapHeight = (int) (((float) width / (float) viewWidth) * viewHeight);
						left = 0;
						top = (height - scaledBitmapHeight) / 2;
						height = scaledBitmapHeight;
					} else {
						int scaledBitmapWidth = (int) ((((float) height / (float) viewHeight)) * viewWidth);
						left = (width - scaledBitmapWidth) / 2;
						top = 0;
						width = scaledBitmapWidth;
					}

					srcRect = new Rect(left, top, left + width, top + height);
					destRect = new Rect(0, 0, width, height);
					viewWidth = width;
					viewHeight = height;
					break;
				default:
					// Other scale types shrink one view side to the bitmap's aspect ratio and draw
					// at the top-left; view 200x100 and bitmap 400x400 give width
					// 400/(400/100)=100, so a 100x100 result.
					if ((float) viewWidth / viewHeight > (float) width / height) {
						viewWidth = (int) (width / ((float) height / viewHeight));
					} else {
						viewHeight = (int) (height / ((float) width / viewWidth));
					}
					srcRect = new Rect(0, 0, width, height);
					destRect = new Rect(0, 0, viewWidth, viewHeight);
					break;

				}
				try {
					convertedBitmap = drawRoundedBitmap(sourceBitmap, roundPixels,srcRect,destRect,viewWidth,viewHeight);
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the unrounded bitmap is shown instead.
					convertedBitmap = sourceBitmap;
					L
							.e(e,
									"Can't create bitmap with rounded corners. Not enough memory.");
				}
			}
			sourceBitmap = convertedBitmap;
		}
		return sourceBitmap;
	}

	private static Bitmap drawRoundedBitmap(Bitmap bitmap, int radiusInPx,
			Rect source, Rect dest, int wantedWidth, int wantedHeight) {
		Bitmap result = Bitmap.createBitmap(wantedWidth, wantedHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		// Only the mask's alpha matters under SRC_IN, so any opaque color works.
		final int color = 0xff000000;
		final Paint paint = new Paint();
		final Rect clearRect = dest;
		final RectF rectF = new RectF(clearRect);
		paint.setAntiAlias(true);
		// Starts fully transparent, so everything outside the rounded rectangle, including
		// CENTER_INSIDE margins, stays transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, radiusInPx, radiusInPx, paint);
		// SRC_IN keeps bitmap pixels only where the mask is opaque, which cuts the bitmap to the
		// rounded outline.
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, source, rectF, paint);
		return result;
	}
}
