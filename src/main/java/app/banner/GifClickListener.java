/*
 * Click handler for a GIF dialog: it keeps the activity, the favourite-GIF view model, the chosen
 * GIF and the open dialog, and on each click hands all four to
 * TenorGifHelper.addFavouriteAndDismiss, which does the actual work.
 */
package app.banner;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class GifClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;
    public final TenorGifHelper.FavouriteGifViewModel callback;
    public final TenorGifHelper.TenorGif adapter;

    public GifClickListener(final FragmentActivity activity, final TenorGifHelper.FavouriteGifViewModel callback, final TenorGifHelper.TenorGif adapter, final AlertDialog dialog) {
        this.activity = activity;
        this.callback = callback;
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        // The listener keeps no state of its own, so every click repeats the same call with the
        // same four objects.
        TenorGifHelper.addFavouriteAndDismiss(activity, callback, adapter, dialog);
    }
}
