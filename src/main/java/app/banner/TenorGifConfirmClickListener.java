/*
 * Dialog button handler that adds the held GIF to favourites through TenorGifHelper, using the
 * activity and view model captured at construction.
 */
package app.banner;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifConfirmClickListener
        implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final TenorGifHelper.FavouriteGifViewModel viewModel;
    public final TenorGifHelper.TenorGif gif;

    public TenorGifConfirmClickListener(FragmentActivity activity, TenorGifHelper.FavouriteGifViewModel viewModel, TenorGifHelper.TenorGif gif) {
        this.activity = activity;
        this.viewModel = viewModel;
        this.gif = gif;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which value is ignored, so whichever button this is attached to performs the add.
        TenorGifHelper.addFavourite(activity, viewModel, gif);
    }
}
