/*
 * Ignores all four size arguments and sets the given params to MATCH_PARENT in both directions.
 * Gravity is left as it was, and the same object is returned.
 */
package ui.layout;

import android.widget.FrameLayout;

public final class MatchParentScaler implements LayoutScaler {

    @Override
    public FrameLayout.LayoutParams computeLayout(
            int containerWidth,
            int containerHeight,
            int imageWidth,
            int imageHeight,
            FrameLayout.LayoutParams params
    ) {
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        return params;
    }
}
