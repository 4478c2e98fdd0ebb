package common.customview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page transition for ViewPager2: a page leaving the centre shrinks to 85 % and fades towards
 * half opacity, while it slides back so the pages stay side by side.
 */
public final class ZoomOutPageTransformer2 implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        final int pageWidth = page.getWidth();
        final int pageHeight = page.getHeight();

        if (position < -1 || position > 1) {
            // off screen
            page.setAlpha(0f);
            return;
        }
        final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        final float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        final float horzMargin = pageWidth * (1 - scaleFactor) / 2;
        if (position < 0) {
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
