package com.velbetro.sayhi.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a square crop frame over it. Dragging inside the frame
 * moves it, dragging a corner resizes it about the opposite corner; the frame always stays on the
 * picture. Outside the frame the picture is dimmed.
 */
final class CropImageView extends View {
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int CORNER = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    /** The picture's bounds in view coordinates. */
    private final RectF imageRect = new RectF();
    /** The crop frame in view coordinates. */
    private final RectF crop = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private final float minSize;

    private int mode = NONE;
    private float lastX;
    private float lastY;
    /** The fixed corner while a corner is dragged, and the directions the dragged one lies in. */
    private float anchorX;
    private float anchorY;
    private int dirX;
    private int dirY;

    CropImageView(Context context) {
        super(context);
        handleRadius = dp(context, 24);
        minSize = dp(context, 48);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(dp(context, 2));
        handlePaint.setColor(Color.WHITE);
    }

    private static float dp(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /** Turns the picture a quarter turn clockwise; the frame starts again in the middle. */
    void rotate() {
        if (bitmap == null) {
            return;
        }
        final Matrix m = new Matrix();
        m.postRotate(90);
        final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        setBitmap(rotated);
    }

    /** The part of the picture inside the frame, at the picture's own resolution. */
    Bitmap getCroppedBitmap() {
        if (bitmap == null || crop.isEmpty()) {
            return null;
        }
        final Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return null;
        }
        final RectF r = new RectF(crop);
        inverse.mapRect(r);
        final int left = Math.max(0, Math.round(r.left));
        final int top = Math.max(0, Math.round(r.top));
        final int right = Math.min(bitmap.getWidth(), Math.round(r.right));
        final int bottom = Math.min(bitmap.getHeight(), Math.round(r.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture into the view and puts a frame of 80% of its shorter side in the middle. */
    private void layoutImage() {
        matrix.reset();
        imageRect.setEmpty();
        crop.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final float bw = bitmap.getWidth();
        final float bh = bitmap.getHeight();
        final float scale = Math.min(getWidth() / bw, getHeight() / bh);
        final float dx = (getWidth() - bw * scale) / 2f;
        final float dy = (getHeight() - bh * scale) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        imageRect.set(0, 0, bw, bh);
        matrix.mapRect(imageRect);
        final float side = Math.min(imageRect.width(), imageRect.height()) * 0.8f;
        crop.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // Dim everything but the frame: above, below, left and right of it.
        canvas.drawRect(0, 0, getWidth(), crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, dimPaint);
        canvas.drawRect(crop, framePaint);
        final float r = handleRadius / 4;
        canvas.drawCircle(crop.left, crop.top, r, handlePaint);
        canvas.drawCircle(crop.right, crop.top, r, handlePaint);
        canvas.drawCircle(crop.left, crop.bottom, r, handlePaint);
        canvas.drawCircle(crop.right, crop.bottom, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = pickMode(x, y);
                lastX = x;
                lastY = y;
                if (mode != NONE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (mode == CORNER) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    /** A corner within reach picks resizing, a touch inside the frame moving. */
    private int pickMode(float x, float y) {
        final float[][] corners = {
                {crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
        for (float[] c : corners) {
            if (Math.hypot(x - c[0], y - c[1]) <= handleRadius) {
                dirX = c[0] == crop.left ? -1 : 1;
                dirY = c[1] == crop.top ? -1 : 1;
                anchorX = dirX < 0 ? crop.right : crop.left;
                anchorY = dirY < 0 ? crop.bottom : crop.top;
                return CORNER;
            }
        }
        return crop.contains(x, y) ? MOVE : NONE;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(imageRect.left - crop.left, Math.min(dx, imageRect.right - crop.right));
        dy = Math.max(imageRect.top - crop.top, Math.min(dy, imageRect.bottom - crop.bottom));
        crop.offset(dx, dy);
    }

    /** Keeps the frame square, at least minSize (when the picture allows) and on the picture. */
    private void resizeTo(float x, float y) {
        final float maxX = dirX > 0 ? imageRect.right - anchorX : anchorX - imageRect.left;
        final float maxY = dirY > 0 ? imageRect.bottom - anchorY : anchorY - imageRect.top;
        final float max = Math.min(maxX, maxY);
        float size = Math.max(dirX * (x - anchorX), dirY * (y - anchorY));
        size = Math.min(Math.max(size, Math.min(minSize, max)), max);
        final float otherX = anchorX + dirX * size;
        final float otherY = anchorY + dirY * size;
        crop.set(Math.min(anchorX, otherX), Math.min(anchorY, otherY),
                Math.max(anchorX, otherX), Math.max(anchorY, otherY));
    }
}
