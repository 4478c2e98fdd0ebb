/*
 * Draws an indeterminate progress strip by tiling one drawable across the view and sliding it
 * rightward over time. onDraw derives a pixel offset from elapsed uptime and calls invalidate so
 * the view redraws every frame while a drawable is set. onMeasure fixes the height to the
 * drawable's intrinsic height.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ImageProgressBar extends View {
  private Drawable mDrawable = null;
  /**
   * Milliseconds the pattern takes to move one full view width.
   */
  private int mDuration = 5000;
  /**
   * -1 means not started; the first getOffset call records the start time.
   */
  private long mStartTimer = -1;

  public ImageProgressBar(Context context) {
    this(context, null);
  }

  public ImageProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  private void drawProgress(Canvas canvas, int offset) {
    int width = getWidth();
    int height = getHeight();
    int drawableWidth = mDrawable.getIntrinsicWidth();
    int left = offset % drawableWidth;
    int right = left;
    int drawableHeight = mDrawable.getIntrinsicHeight();
    int top = (height - drawableHeight) / 2;
    int bottom = top + drawableHeight;
    // Drawing starts one tile left of the wrapped offset so the left edge is covered. Example:
    // with width 300, tile 40 and offset 150, left becomes 30, so tiles run from -10 to 330.
    left -= drawableWidth;
    while (left < width) {
      mDrawable.setBounds(left, top, right, bottom);
      mDrawable.draw(canvas);
      left += drawableWidth;
      right += drawableWidth;
    }
  }

  private long getCurrentTimer() {
    return SystemClock.uptimeMillis();
  }

  private int getOffset() {
    final long currentTimer = getCurrentTimer();
    if (mStartTimer < 0) {
      mStartTimer = currentTimer;
      return 0;
    }
    int width = getWidth();
    // Example: with width 500 and duration 5000, 2000 ms elapsed gives an offset of 200 px.
    return (int)(((currentTimer - mStartTimer) * width) / mDuration);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (mDrawable != null) {
      drawProgress(canvas, getOffset());
      invalidate();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (mDrawable != null) {
      setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
          mDrawable.getIntrinsicHeight());
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setIndeterminateDrawable(int id) {
    mDrawable = ContextCompat.getDrawable(getContext(), id);
    // The measured height depends on the drawable, so layout must run again.
    requestLayout();
  }
}
