package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.banner.DeferredAction;

/**
 * An ImageView that shows one bitmap fitted to the view (the base matrix) and lets its owner zoom
 * and pan it on top of that (the zoom matrix). Scale 1 is the fitted size; the owner drives
 * gestures and buttons through zoomTo, zoomToPoint, zoomIn/zoomOut, postTranslate and center.
 */
public class ImageViewTouchBase extends ImageView {

    /** Told about a bitmap the view no longer shows, so its owner can free it. */
    public interface Recycler {
        void recycle(Bitmap bitmap);
    }

    private static final float ZOOM_STEP = 1.25f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final RotateBitmap shown = new RotateBitmap(null, 0);
    private Recycler recycler;
    /** Set when a bitmap arrives before the view has a size; run by the next layout. */
    private Runnable pendingLayout;

    /** Largest scale the zoom methods allow; recomputed for every bitmap. */
    public float mMaxZoom = 4f;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(Recycler recycler) {
        this.recycler = recycler;
    }

    /**
     * Called by DeferredAction when a bitmap had to wait for the first layout.
     */
    public static void applyBitmap(ImageViewTouchBase view, RotateBitmap bitmap, boolean resetZoom) {
        view.setImageRotateBitmapResetBase(bitmap, resetZoom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final Runnable r = pendingLayout;
        if (r != null) {
            pendingLayout = null;
            r.run();
        } else if (changed && shown.getBitmap() != null) {
            fitBaseMatrix(shown, baseMatrix);
            setImageMatrix(currentMatrix());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        showBitmap(bitmap, 0);
    }

    private void showBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        final Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        final Bitmap old = shown.getBitmap();
        shown.setBitmap(bitmap);
        shown.setRotation(rotation);
        if (old != null && old != bitmap && recycler != null) {
            recycler.recycle(old);
        }
    }

    /** Drops the picture (handing it to the recycler) and resets the zoom. */
    public void clear() {
        setImageRotateBitmapResetBase(new RotateBitmap(null, 0), true);
    }

    /**
     * Shows bitmap fitted to the view; resetZoom also returns to scale 1. Before the view has
     * been laid out the call is kept and repeated by the first layout.
     */
    public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetZoom) {
        if (getWidth() <= 0) {
            pendingLayout = new DeferredAction(this, bitmap, resetZoom);
            return;
        }
        if (bitmap.getBitmap() != null) {
            fitBaseMatrix(bitmap, baseMatrix);
            showBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            baseMatrix.reset();
            showBitmap(null, 0);
        }
        if (resetZoom) {
            zoomMatrix.reset();
        }
        setImageMatrix(currentMatrix());
        mMaxZoom = computeMaxZoom();
    }

    /** The zoom on top of the fitted size: 1 when fitted. */
    public float getScale() {
        zoomMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Zooms about the middle of the view. */
    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Zooms so that the view point (x, y) ends up in the middle of the view. */
    public void zoomToPoint(float scale, float x, float y) {
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        zoomMatrix.postTranslate(cx - x, cy - y);
        zoomTo(scale, cx, cy);
    }

    public void zoomIn() {
        if (shown.getBitmap() == null) {
            return;
        }
        zoomTo(getScale() * ZOOM_STEP);
    }

    public void zoomOut() {
        if (shown.getBitmap() == null) {
            return;
        }
        zoomTo(getScale() / ZOOM_STEP);
    }

    /** Moves the picture by (dx, dy) view pixels; center() then applies it. */
    public void postTranslate(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
    }

    /**
     * Keeps the picture on screen: on each asked axis a picture smaller than the view is centred,
     * and a larger one is moved so no gap shows at its edges. Applies the result.
     */
    public void center(boolean horizontal, boolean vertical) {
        final Bitmap bitmap = shown.getBitmap();
        if (bitmap == null) {
            setImageMatrix(currentMatrix());
            return;
        }
        final RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        currentMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (vertical) {
            dy = shift(rect.top, rect.bottom, getHeight());
        }
        if (horizontal) {
            dx = shift(rect.left, rect.right, getWidth());
        }
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix());
    }

    private static float shift(float start, float end, int viewSize) {
        final float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void zoomTo(float scale, float cx, float cy) {
        if (scale > mMaxZoom) {
            scale = mMaxZoom;
        }
        if (scale < 1f) {
            scale = 1f;
        }
        final float delta = scale / getScale();
        zoomMatrix.postScale(delta, delta, cx, cy);
        center(true, true);
    }

    private Matrix currentMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        return displayMatrix;
    }

    /** Rotates the picture upright, then fits it into the view (at most 3x up) and centres it. */
    private void fitBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float w = bitmap.getWidth();
        final float h = bitmap.getHeight();
        matrix.reset();
        if (w <= 0 || h <= 0) {
            return;
        }
        final float scale = Math.min(Math.min(viewWidth / w, viewHeight / h), 3f);
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    /** Enough to see a pixel of the picture as 4 screen pixels, and at least 4x. */
    private float computeMaxZoom() {
        if (shown.getBitmap() == null || getWidth() <= 0 || getHeight() <= 0) {
            return 4f;
        }
        final float fw = (float) shown.getWidth() / getWidth();
        final float fh = (float) shown.getHeight() / getHeight();
        return Math.max(4f, Math.max(fw, fh) * 4f);
    }
}
