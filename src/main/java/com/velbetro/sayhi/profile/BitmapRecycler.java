/*
 * Recycler for ImageViewTouchBase that frees a bitmap's pixel memory when the view releases it; a
 * null bitmap is ignored.
 */
package com.velbetro.sayhi.profile;

import android.graphics.Bitmap;

import common.customview.ImageViewTouchBase;

final class BitmapRecycler implements ImageViewTouchBase.Recycler {
    // This method comes from: ImageViewTouchBase.Recycler interface
    @Override
    public final void recycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public BitmapRecycler() {}
}
