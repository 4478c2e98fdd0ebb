/*
 * Paints a filled red circle inscribed in its bounds, with the white count centred on it. The
 * intrinsic width and height are one square size, converted from dp to pixels, so a container that
 * uses the intrinsic size lays it out as a square of that side.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Red badge with the unread count; a count below 1 draws the dot alone.
 */
public class NewMsgDrawable extends Drawable {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int count;
    private final int size;

    protected NewMsgDrawable(Context context, int count, int sizeDp) {
        this.count = count;
        this.size = (int) (sizeDp * context.getResources().getDisplayMetrics().density);
        circle.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(size * 0.6f);
    }

    public static NewMsgDrawable obtain(Context context, int count) {
        // A positive count gets the 18 dp badge that holds a number; zero or a negative count gets
        // the 10 dp plain dot.
        return new NewMsgDrawable(context, count, count > 0 ? 18 : 10);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Half the shorter side, so bounds that are not square still give a round badge that fits
        // inside them.
        float r = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, circle);
        if (count > 0) {
            // Counts above 99 show as "99+", so three digits never have to fit in the circle; 100
            // draws "99+", while 42 draws "42".
            String label = count > 99 ? "99+" : String.valueOf(count);
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the middle of the glyphs sits on the circle's centre.
            canvas.drawText(label, b.exactCenterX(), b.exactCenterY() - (text.descent() + text.ascent()) / 2, text);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        circle.setAlpha(alpha);
        text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the circle takes the filter; the label keeps its white paint.
        circle.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
