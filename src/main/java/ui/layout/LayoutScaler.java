package ui.layout;

import android.widget.FrameLayout;

/**
 * The returned params may be the instance passed in, so callers should not assume a separate copy.
 */
public interface LayoutScaler {

    /**
     * Computes the layout parameters needed to scale and position an image view
     * within a container.
     *
     * @param containerWidth  The width of the container view in pixels.
     * @param containerHeight The height of the container view in pixels.
     * @param imageWidth      The width of the image in pixels.
     * @param imageHeight     The height of the image in pixels.
     * @param existingParams  The current layout parameters to modify.
     * @return The updated layout parameters.
     */
    FrameLayout.LayoutParams computeLayout(
            int containerWidth,
            int containerHeight,
            int imageWidth,
            int imageHeight,
            FrameLayout.LayoutParams existingParams
    );
}
