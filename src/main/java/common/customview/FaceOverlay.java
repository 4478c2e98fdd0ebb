/*
 * Custom view that draws a face marker over a camera preview: a dot at the face centre and a
 * rectangle of the face's size, both in a green stroke. Face coordinates are scaled by the width
 * and height factors, and x is mirrored against the view width for a front camera. onDraw draws
 * only when a face is set.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class FaceOverlay extends View {

    /**
     * Built once in the constructor with anti-aliasing, a 5 px stroke and STROKE style, so the
     * rectangle and dot are outlines.
     */
    private final Paint mPaint;
    private face.FaceInfo mFace;//人脸数据
    private int previewWidth = 1280;
    private int previewHeight = 720;
    /**
     * Used by scaleX and scaleY to multiply face coordinates into view pixels.
     */
    private float mWidthScaleFactor = 1.0f;
    private float mHeightScaleFactor = 1.0f;
    /**
     * When true, translateX mirrors x against the view width.
     */
    private boolean isFrontCamera;
    private PointF mPoint = new PointF();
    private static final float FACE_POSITION_RADIUS = 10.0f;


    public FaceOverlay(Context context) {
        this(context, null, 0);
    }

    public FaceOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5.0f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFace(canvas);
    }

    public float scaleX(float horizontal) {
        return horizontal * mWidthScaleFactor;
    }

    public float scaleY(float vertical) {
        return vertical * mHeightScaleFactor;
    }

    /**
     * With a front camera, x is measured from the right edge. For example, with a view width of
     * 720 and scaled x of 140, the result is 580.
     */
    public float translateX(float x) {
        if (isFrontCamera) {
            return getWidth() - scaleX(x);
        } else {
            return scaleX(x);
        }

    }

    public float translateY(float y) {
        return scaleY(y);
    }


    /**
     * Example: a face at (100, 200) sized 80×60 with both factors at 1.0, a front camera and a 720
     * px wide view gives a centre of (580, 230) and a rectangle from (540, 200) to (620, 260).
     */
    private void drawFace(Canvas canvas) {
        if (mFace != null) {
            float centerX = translateX(mFace.getPosition().x + mFace.getWidth() / 2.0f);
            float centerY = translateY(mFace.getPosition().y + mFace.getHeight() / 2.0f);

            // Draw a dot at the face center.
            canvas.drawCircle(centerX, centerY, FACE_POSITION_RADIUS, mPaint);
            // Half sizes are scaled but not mirrored, so the rectangle stays centred on the
            // translated centre.
            float halfWidth = scaleX(mFace.getWidth() / 2.0f);
            float halfHeight = scaleY(mFace.getHeight() / 2.0f);
            // Draw the rectangle contour
            canvas.drawRect(centerX - halfWidth, centerY - halfHeight,
                    centerX + halfWidth, centerY + halfHeight, mPaint);
        }
    }

}
