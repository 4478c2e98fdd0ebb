/*
 * Sizes an image view to cover its container while keeping the image's aspect ratio. One side
 * matches the container and the other may overflow. The result is centered, and the same params
 * object is updated and returned.
 */
package ui.layout;

import android.view.Gravity;
import android.widget.FrameLayout;

public final class FillScaler implements LayoutScaler {

    @Override
    public FrameLayout.LayoutParams computeLayout(
            int containerWidth,
            int containerHeight,
            int imageWidth,
            int imageHeight,
            FrameLayout.LayoutParams params
    ) {
        float containerAspect = (float) containerWidth / (float) containerHeight;
        float imageAspect = (float) imageWidth / (float) imageHeight;

        int scaledWidth;
        int scaledHeight;

        // For a 1000x500 container (aspect 2.0) and a 400x400 image (1.0), width wins: 1000 by
        // 1000 / 1.0 = 1000, which overflows the height.
        if (containerAspect > imageAspect) {
            // Fit to width
            scaledWidth = containerWidth;
            scaledHeight = (int) (containerWidth / imageAspect);
        } else {
            // Fit to height
            scaledHeight = containerHeight;
            scaledWidth = (int) (imageAspect * containerHeight);
        }

        // Leave the params unchanged when neither size is positive
        if (scaledWidth <= 0 && scaledHeight <= 0) {
            return params;
        }

        params.width = scaledWidth;
        params.height = scaledHeight;
        params.gravity = Gravity.CENTER;
        return params;
    }
}
