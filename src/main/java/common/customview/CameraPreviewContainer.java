/*
 * A FrameLayout whose dispatchDraw and onLayout just delegate to the parent. During measurement it
 * catches IllegalStateException from super.onMeasure and prints its stack trace rather than
 * letting it propagate.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraPreviewContainer extends FrameLayout {

    public CameraPreviewContainer(Context context) {
        this(context, null);
    }

    public CameraPreviewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreviewContainer(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The exception is not rethrown; any measured size set before it was thrown is left as it
        // was.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }
}
