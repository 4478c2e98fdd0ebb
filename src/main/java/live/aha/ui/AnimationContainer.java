package live.aha.ui;

import android.view.View;

/**
 * Small view animations driven by a pager's scroll.
 */
final class AnimationContainer {

    private AnimationContainer() {
    }

    /**
     * Moves the floating logo with the pager: at page 0 it sits where the layout put it, and each
     * page scrolled moves it by a quarter of the pager's width towards the side the pages leave
     * to, turning it once around per page. Half-way between two pages it is faded to half
     * opacity.
     */
    static void moveFloatingLogo(View pager, int position, float positionOffset, View logo) {
        if (logo == null || pager == null) {
            return;
        }
        final float pages = position + positionOffset;
        final boolean rtl = pager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        final float shift = pager.getWidth() / 4f * pages;
        logo.setTranslationX(rtl ? shift : -shift);
        logo.setRotation(360f * pages);
        logo.setAlpha(1f - 0.5f * (float) Math.sin(Math.PI * positionOffset));
    }
}
