package face;

import android.graphics.PointF;

/**
 * A detected face in preview coordinates: its top-left corner and its size, as FaceOverlay draws
 * it.
 */
public final class FaceInfo {
    private final PointF position;
    private final float width;
    private final float height;

    public FaceInfo(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
