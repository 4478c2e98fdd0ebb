package app.adapter;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to its bounds with corners of the given radius in pixels.
 */
final class RoundedOutlineProvider extends ViewOutlineProvider {
    private final int radius;

    RoundedOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
