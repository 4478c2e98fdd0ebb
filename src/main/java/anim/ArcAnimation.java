package anim;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from where it is laid out by (toX, toY) pixels while turning it by degrees around
 * its centre; the arc menu uses it to fly its items out from and back to the centre button.
 */
public class ArcAnimation extends Animation {
    private final float toX;
    private final float toY;
    private final float degrees;
    private float pivotX;
    private float pivotY;

    public ArcAnimation(float toX, float toY, float degrees) {
        this.toX = toX;
        this.toY = toY;
        this.degrees = degrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width * 0.5f;
        pivotY = height * 0.5f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();
        final float angle = degrees * interpolatedTime;
        if (angle != 0.0f) {
            matrix.setRotate(angle, pivotX, pivotY);
        }
        matrix.postTranslate(toX * interpolatedTime, toY * interpolatedTime);
    }
}
