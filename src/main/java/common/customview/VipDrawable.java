/*
 * Draws a base drawable and, when the resource resolves, a smaller badge over its bottom-right
 * corner. Size, opacity and intrinsic dimensions come from the base alone, while alpha and color
 * filter go to both.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class VipDrawable extends Drawable {

  private final Drawable mDrawable;
  private final Drawable vDrawable;

  public VipDrawable(Context context, Drawable drawable, int resId) {
    mDrawable = drawable;
    vDrawable = ContextCompat.getDrawable(context, resId);
  }

  @Override
  public void draw(Canvas canvas) {
    mDrawable.draw(canvas);
    if (vDrawable != null) {
      vDrawable.draw(canvas);
    }
  }

  @Override
  public int getIntrinsicHeight() {
    return mDrawable.getIntrinsicHeight();
  }

  @Override
  public int getIntrinsicWidth() {
    return mDrawable.getIntrinsicWidth();
  }

  @Override
  public int getOpacity() {
    return mDrawable.getOpacity();
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    mDrawable.setBounds(bounds);
    if (vDrawable != null) {
      // bottom right, not limit to bounds
      int size = Math.round(Math.min(bounds.width(), bounds.height()) / 3.75f);
      vDrawable.setBounds(bounds.width() - size, bounds.height() - size, bounds.width(), bounds.height());
    }
  }

  /**
   * Forwards release only when the base is a RoundDrawable; otherwise does nothing.
   */
  public void release() {
    if (mDrawable instanceof RoundDrawable) {
      ((RoundDrawable) mDrawable).release();
    }
  }

  @Override
  public void setAlpha(int alpha) {
    mDrawable.setAlpha(alpha);
    if (vDrawable != null) {
      vDrawable.setAlpha(alpha);
    }
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    mDrawable.setColorFilter(colorFilter);
    if (vDrawable != null) {
      vDrawable.setColorFilter(colorFilter);
    }
  }
}
