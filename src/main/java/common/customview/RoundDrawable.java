/*
 * Draws a bitmap clipped to a rounded rectangle or a circle through a BitmapShader, with an
 * optional badge drawable in the bottom-right corner. The constructors fix the intrinsic size to a
 * square of the bitmap's shorter side. onBoundsChange sets the drawing rectangle and moves the
 * badge to the real bounds, and draw paints the shaded shape first and the badge on top.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.chat.UserPrefs;

public class RoundDrawable extends Drawable {

    /**
     * A radius value of exactly 1 is treated as a request for a circle, so a 1-pixel corner radius
     * cannot be drawn.
     */
    public static final int ROUND_CORNER_DPI_CIRCLE = 1;
    public static final int ROUND_CORNER_DPI_DEFAULT = 5;
    public static final int VERIFIED_RESOURCE_NONE = -1;
    private final Drawable vDrawable;

    private Bitmap mBitmap;
    private int mSquareWidth;
    private final float mCornerRadius;
    private final BitmapShader mBitmapShader;
    private final Paint mPaint;

    private final RectF mRect = new RectF();
    private final int mVerifiedResource;

    /**
     * @param bitmap The bitmap to use.
     * @param dpi The corner radius; {@link #ROUND_CORNER_DPI_CIRCLE} draws a circle.
     */
    public RoundDrawable(Context context, Bitmap bitmap, int dpi) {
        this(context, bitmap, dpi, Math.min(bitmap.getWidth(), bitmap.getHeight()), -1);
    }

    /**
     * A verifiedResource of zero or below means no badge.
     */
    public static RoundDrawable obtain(Context context, Bitmap bitmap, boolean circle,
                                       int verifiedResource) {
        return new RoundDrawable(context, bitmap, circle ? ROUND_CORNER_DPI_CIRCLE :
                ROUND_CORNER_DPI_DEFAULT, verifiedResource > 0 ? verifiedResource : VERIFIED_RESOURCE_NONE);
    }

    public RoundDrawable(Context context, Bitmap bitmap, int dpi, int verifiedResource) {
        this(context, bitmap, dpi, Math.min(bitmap.getWidth(), bitmap.getHeight()),
                verifiedResource);
    }

    public RoundDrawable(Context context, Bitmap bitmap) {
        // The corner radius comes from UserPrefs.getMessageLimit for this context.
        this(context, bitmap, UserPrefs.getMessageLimit(context));
    }

    private RoundDrawable(Context context, Bitmap bitmap, int dpi, int squareWidth,
                          int verifiedResource) {
        // The radius is used as given, in pixels, with no density conversion.
        mCornerRadius = dpi;
        mBitmap = bitmap;
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(mBitmapShader);
        mPaint.setFilterBitmap(true);
        mSquareWidth = squareWidth;
        mVerifiedResource = verifiedResource;
        if (verifiedResource != VERIFIED_RESOURCE_NONE) {
            // The badge side is the square width divided by 3.75, so a 150-pixel bitmap gives a
            // 40-pixel badge at (110,110)-(150,150). onBoundsChange recomputes this from the
            // actual bounds.
            int size = Math.round(squareWidth / 3.75f);
            vDrawable = androidx.core.content.ContextCompat.getDrawable(context, verifiedResource);
            vDrawable.setBounds(mSquareWidth - size, mSquareWidth - size,
                    mSquareWidth, mSquareWidth);
        } else
            vDrawable = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCornerRadius == ROUND_CORNER_DPI_CIRCLE) {
            // The circle radius is half the intrinsic square width, not of the bounds: a 150-pixel
            // square gives 75. The shader is not scaled, so bitmap pixels map one-to-one from the
            // top-left corner, and CLAMP repeats the edge pixels beyond the bitmap.
            int radius = mSquareWidth >> 1;
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        } else {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }
        if (mVerifiedResource != VERIFIED_RESOURCE_NONE && vDrawable != null)
            vDrawable.draw(canvas);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSquareWidth;
    }

    @Override
    public int getIntrinsicWidth() {
        return mSquareWidth;
    }


    @Override
    public int getOpacity() {
        // Translucent because the corners outside the rounded shape stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Until bounds are set, mRect is empty and nothing is drawn.
        mRect.set(0, 0, bounds.width(), bounds.height());
        if (vDrawable != null) {
            int size = Math.round(Math.min(bounds
                    .width(), bounds.height()) / 3.75f);
            vDrawable.setBounds(bounds.width() - size, bounds.height() - size,
                    bounds.width(), bounds.height());
        }
    }

    /**
     * After recycling, the drawable must not be drawn again, because the shader still refers to
     * this bitmap.
     */
    public void release() {
        mBitmap.recycle();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
}
