/*
 * Dialog button handler whose action depends on kind. Kind 0 removes a GIF from favourites. Any
 * other kind taps the mask view, if the layout has one, and queues a profile update on the shared
 * session executor. Owner and payload are untyped and cast per kind, so callers must pass the
 * matching types or the cast throws ClassCastException.
 */
package app.banner;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import common.fragmentbinding.ProfileUpdateTask;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Object payload, owner;
    public final int kind;

    public DialogButtonClickListener(Object owner, Object payload, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                TenorGifHelper.FavouriteGifViewModel viewModel = (TenorGifHelper.FavouriteGifViewModel) owner;
                TenorGifHelper.TenorGif gif = (TenorGifHelper.TenorGif) payload;
                viewModel.setFavourite(gif, false);
                dialog.dismiss();
                break;
            default: {

                FragmentActivity activity = (FragmentActivity) owner;
                ViewPager2 myViewPager = (ViewPager2) payload;
                // Simulates a tap on the view with the platform mask id, if the layout has one,
                // before the update is queued.
                View maskView = activity.findViewById(android.R.id.mask);
                if (maskView != null) {
                    maskView.performClick();
                }
                // The task is built with code 11 and runs on the executor, so the dialog closes
                // without waiting for it.
                SessionManager.executor.execute(new ProfileUpdateTask(
                        11, activity, myViewPager));
                dialog.dismiss();
            }
            break;
        }
    }
}
