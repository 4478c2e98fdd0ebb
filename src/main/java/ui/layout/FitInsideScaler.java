/*
 * Sizes an image view to fit entirely inside its container with the image's aspect ratio kept. One
 * side matches the container and the other is smaller. The result is centered, and the passed
 * params object is updated and returned.
 */
package ui.layout;

import android.view.Gravity;
import android.widget.FrameLayout;

public final class FitInsideScaler implements LayoutScaler {

    @Override
    public FrameLayout.LayoutParams computeLayout(
            int containerWidth,
            int containerHeight,
            int imageWidth,
            int imageHeight,
            FrameLayout.LayoutParams params
    ) {
        float containerRatio = (float) containerWidth / (float) containerHeight;
        float imageRatio = (float) imageWidth / (float) imageHeight;

        int scaledWidth;
        int scaledHeight;

        // For a 1000x500 container (2.0) and a 400x400 image (1.0), height wins: 500 tall and 1.0
        // * 500 = 500 wide, leaving side margins.
        if (containerRatio > imageRatio) {
            // Use full height, scale width proportionally
            scaledHeight = containerHeight;
            scaledWidth = (int) (imageRatio * containerHeight);
        } else {
            // Use full width, scale height proportionally
            scaledWidth = containerWidth;
            scaledHeight = (int) (containerWidth / imageRatio);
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
