package com.melrabex.chatroulette.request;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.chat.CdnConfig;

/**
 * Picture loading for chat rows.
 */
public final class ImagePicker {

    private ImagePicker() {
    }

    /**
     * Loads the picture or GIF at url into the view (a GIF plays), through the host setting that
     * CdnConfig.route applies. Nothing is loaded for a finishing or destroyed activity.
     */
    public static void loadImage(Activity activity, ImageView view, String url) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Glide.with(activity).load(CdnConfig.route(url)).into(view);
    }
}
