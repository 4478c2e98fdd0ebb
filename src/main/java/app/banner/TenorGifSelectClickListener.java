/*
 * Dialog button handler that calls setHistory with false for the held GIF on the view model,
 * whichever button was pressed.
 */
package app.banner;

import android.content.DialogInterface;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class TenorGifSelectClickListener implements DialogInterface.OnClickListener {
    public final TenorGifHelper.FavouriteGifViewModel viewModel;
    public final TenorGifHelper.TenorGif gif;

    public TenorGifSelectClickListener(TenorGifHelper.FavouriteGifViewModel viewModel, TenorGifHelper.TenorGif gif) {
        this.viewModel = viewModel;
        this.gif = gif;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        viewModel.setHistory(gif, false);
    }
}
