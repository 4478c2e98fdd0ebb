/*
 * Draws its image clipped to a speech-bubble outline, a rounded rectangle with a small triangular
 * arrow on one side, painted through a BitmapShader. calculateDrawableSizes builds the shader, the
 * center-crop matrix and the outline path lazily on the first draw, with help from calculate. They
 * are reused until a new image, a drawable-state change or a new arrow side clears the shader.
 * Pressed and disabled states tint or fade the paint at draw time, and without a usable bitmap the
 * view falls back to ordinary ImageView drawing.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.effect.AvatarCache;

import app.util.AppUtils;

import live.aha.ui.R;

public class BubbleImageView extends ImageView {

	/**
	 * START and END are resolved against the layout direction in calculate, so START means the
	 * left side in LTR and the right side in RTL.
	 */
	public enum ArrowPosition {

		START, END
	}
	private static final int DEFAULT_HEIGHT_DIP = 7;
	/**
	 * Multiplies each RGB channel by 0xCC/0xFF, darkening the image while it is pressed.
	 */
	private final ColorFilter _pressedFilter = new LightingColorFilter(0xFFCCCCCC, 1);
	private final int _disabledAlpha = 100;
	private ArrowPosition mArrowPosition = ArrowPosition.START;
	protected final Paint imagePaint;
	private final Path path = new Path();
	protected final Matrix matrix = new Matrix();
	protected BitmapShader shader;
	private int borderWidth = 0;
	private int triangleHeightPx;
	/**
	 * Distance in view pixels from bitmap y 0 to the arrow's upper corner; calculate divides it by
	 * the scale because the path lives in bitmap coordinates.
	 */
	private int mOffset;
	private final RectF RECT_F = new RectF();

	public BubbleImageView(Context context) {
		this(context, null);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The triangle height is kept in view pixels (7dp) and converted to bitmap units in
		// calculate.
		triangleHeightPx = AppUtils.dpToPx(context, DEFAULT_HEIGHT_DIP);
		mOffset = triangleHeightPx;
		mOffset = AppUtils.dpToPx(context, 20);
		imagePaint = new Paint();
		imagePaint.setAntiAlias(true);
	}

	/**
	 * Returns true only when it painted the bubble; false makes onDraw let ImageView draw instead,
	 * for example for a non-bitmap drawable or a view with no size yet.
	 */
	private boolean drawShape(Canvas canvas) {
		if (shader == null) {
			Bitmap bitmap = calculateDrawableSizes();

			if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				imagePaint.setShader(shader);
			}
		}
		if (shader != null && getWidth() > 0 && getHeight() > 0) {
			canvas.save();
			// The path and shader are both in bitmap coordinates, so the canvas takes the crop
			// matrix for this draw and restore undoes it.
			canvas.concat(matrix);

			boolean enabled = false;
			boolean pressed = false;
			for (int state : getDrawableState()) {
				if (state == android.R.attr.state_enabled) {
					enabled = true;
				}
				else if (state == android.R.attr.state_pressed) {
					pressed = true;
				}
			}
			// Alpha is reset on every draw because the disabled branch lowers it on the same
			// reused paint.
			imagePaint.setAlpha(255);
			if (enabled && pressed) {
				imagePaint.setColorFilter(_pressedFilter);
			}
			else if (!enabled) {
				imagePaint.setColorFilter(null);
				imagePaint.setAlpha(_disabledAlpha);
			}
			else {
				imagePaint.setColorFilter(null);
			}

			canvas.drawPath(path, imagePaint);
			canvas.restore();

			return true;

		}
		return false;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		resetShape();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawShape(canvas)) {
			super.onDraw(canvas);
		}
	}

	// Builds the bubble outline: a rounded rectangle with a triangular arrow on the start or end side.
	private void calculate(int bitmapWidth, int bitmapHeight, float viewWidth, float viewHeight, float scale, float dx, float dy) {
		// Coordinates are in bitmap space, with the rectangle covering only the visible crop.
		// Example: a 200x100 bitmap in a 100x100 view gives scale 1 and dx -50, so left is 50 and
		// arrowRectWidth is 100, spanning bitmap x 50 to 150.
		final float left = -dx;
		final float top = -dy;
		final float triangleHeightScaled = triangleHeightPx / scale;
		float positionRect = 0;
		float positionMainBorder = 0;
		float arrowRectWidth = dx * 2 + bitmapWidth;
		float arrowRectHeight = dy * 2 + bitmapHeight;
		// Y of the arrow tip; the triangle spans arrowPos plus and minus triangleHeightScaled.
		float arrowPos = mOffset / scale + triangleHeightScaled;

		path.reset();
		path.setFillType(Path.FillType.EVEN_ODD);

		// The arrow goes on the left when START meets LTR or END meets RTL; every other
		// combination puts it on the right.
		if (ArrowPosition.START.equals(mArrowPosition) && getLayoutDirection() == View.LAYOUT_DIRECTION_LTR || ArrowPosition.END.equals(mArrowPosition) && getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
			// The rectangle is pushed in by one triangle height so the arrow tip at left stays
			// inside the crop.
			positionRect = triangleHeightScaled + left;
			positionMainBorder = arrowRectWidth + positionRect - triangleHeightScaled;
			RECT_F.set(positionRect, top, positionMainBorder, arrowRectHeight + top);

			// The corner radius is one sixteenth of the bitmap width in bitmap units, so it scales
			// along with the image.
			path.addRoundRect(RECT_F, (bitmapWidth >> 4), (bitmapWidth >> 4), Path.Direction.CW);
			path.moveTo(left, arrowPos);
			path.lineTo(positionRect, arrowPos - triangleHeightScaled);
			path.lineTo(positionRect, triangleHeightScaled + arrowPos);
			path.lineTo(left, arrowPos);
			return;
		}
		else {
			// The tip sits on the right edge of the crop and the rectangle stops one triangle
			// height short of it.
			float arrowTip = arrowRectWidth + left;
			positionRect = arrowTip - triangleHeightScaled;
			RECT_F.set(left, top, positionRect, arrowRectHeight + top);


			path.addRoundRect(RECT_F, (bitmapWidth >> 4), (bitmapWidth >> 4), Path.Direction.CW);


			path.moveTo(arrowTip, arrowPos);
			path.lineTo(positionRect, arrowPos - triangleHeightScaled);
			path.lineTo(positionRect, triangleHeightScaled + arrowPos);
			path.lineTo(arrowTip, arrowPos);
		}

	}

	private Bitmap calculateDrawableSizes() {
		Drawable drawable = null;

		// borderWidth stays 0, so these equal the view size; postTranslate below adds the border
		// back in view pixels.
		final float viewWidth = Math.round(getWidth() - (borderWidth << 1));
		final float viewHeight = Math.round(getHeight() - (borderWidth << 1));
		Bitmap bitmap = null;
		// With no drawable set, a placeholder resource bitmap is decoded once and shared through
		// AvatarCache, keyed by its resource id.
		if (getDrawable() == null) {
			final String key = String.valueOf(R.drawable.zimg_photo);
			bitmap = AvatarCache.getCachedBitmap(key);
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zimg_photo);
				if (bitmap != null) {
					AvatarCache.cacheBitmap(key, bitmap);
				}
			}
		}
		else {
			// getCurrent picks the active child of state-based drawables; anything that is not a
			// BitmapDrawable leaves bitmap null.
			drawable = getDrawable().getCurrent();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) (drawable)).getBitmap();
			}
		}

		if (bitmap != null) {
			final int bitmapWidth = bitmap.getWidth();
			final int bitmapHeight = bitmap.getHeight();

			if (bitmapWidth > 0 && bitmapHeight > 0) {

				float dx = 0;
				float dy = 0;
				float scale;
				// Center-crop: the side that would leave a gap is fitted to the view and the other
				// is centered with a negative offset. Example: 200*100 > 100*100, so scale is 1
				// and dx is round((100 - 200) / 2) = -50.
				if (bitmapWidth * viewHeight > viewWidth * bitmapHeight) {
					scale = viewHeight / bitmapHeight;
					dx = Math.round((viewWidth / scale - bitmapWidth) / 2);
				}
				else {
					scale = viewWidth / bitmapWidth;
					dy = Math.round((viewHeight / scale - bitmapHeight) / 2);
				}
				// preTranslate shifts by dx, dy in bitmap units before scaling, while
				// postTranslate shifts by the border in view pixels after it.
				matrix.setScale(scale, scale);
				matrix.preTranslate(dx, dy);
				matrix.postTranslate(borderWidth, borderWidth);

				calculate(bitmapWidth, bitmapHeight, viewWidth, viewHeight, scale, dx, dy);
				return bitmap;
			}
		}
		// Without a usable bitmap the outline is cleared and null makes drawShape return false.
		path.reset();
		return null;
	}

	/**
	 * Only drops the shader, so the next draw rebuilds it from the new image.
	 */
	private void onImageDrawableReset() {
		shader = null;
		if (imagePaint != null) {
			imagePaint.setShader(null);
		}
	}

	/**
	 * Also invalidates, so state and arrow changes repaint with a freshly built shader and path.
	 */
	private void resetShape() {
		shader = null;
		if (imagePaint != null) {
			imagePaint.setShader(null);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a view that has already built its shader recomputes here; otherwise the first draw
		// does it.
		if (shader != null) {
			calculateDrawableSizes();
		}
	}

	public void setArrowPosition(ArrowPosition arrowPosition) {
		if (arrowPosition != null) {
			mArrowPosition = arrowPosition;
			resetShape();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		onImageDrawableReset();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		onImageDrawableReset();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		onImageDrawableReset();
	}

}
