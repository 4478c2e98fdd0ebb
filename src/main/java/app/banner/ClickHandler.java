/*
 * One click listener serves three kinds of target, chosen by a numeric action code. Codes 0 and 1
 * forward the tap to an adapter's static onItemClick along with its view holder. Any other code
 * saves the GIF currently held by a picker view model. The two Object fields hold different types
 * for each code, so callers must pair the code with matching objects or the casts fail.
 */
package app.banner;

import androidx.core.util.Pair;

import android.view.View;
import android.widget.ImageView;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; every value other than 0 and 1 falls through to the save
     * branch.
     */
    private final int action;
    public final Object obj;
    public final Object obj2;

    public ClickHandler(int action, Object obj, Object obj2) {
        this.action = action;
        this.obj = obj;
        this.obj2 = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
        case 0:
           WordSuggestPopup.SuggestionAdapter.onItemClick((WordSuggestPopup.SuggestionAdapter) this.obj,
                   (WordSuggestPopup.ImageViewHolder) this.obj2);
           break;
        case 1:
           ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter.onItemClick(
                   (ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter) this.obj,
                   (ExploreAnimListActivity.ExploreAnimFragment.AnimViewHolder) this.obj2);
           break;
        default:
            TenorGifHelper.GifPickerViewModel viewModel =
                (TenorGifHelper.GifPickerViewModel) this.obj;
            ImageView img = (ImageView) this.obj2;
            // Any exception, including a failed cast, is printed and swallowed so the click cannot
            // crash the app.
            try {
                // The second element of the state pair holds the GIF; when no state has been
                // posted yet the value is null and the tap does nothing.
                Pair gifFile = viewModel.getGifState().getValue();
                    if (gifFile != null) {
                        TenorGifHelper.TenorGif gif = (TenorGifHelper.TenorGif) gifFile.second;
                        // The image is disabled before saving so further taps cannot start a
                        // second save; nothing in this class enables it again.
                        img.setEnabled(false);
                        // The second argument is true exactly when dbId is negative: -1 gives
                        // true, 0 gives false.
                        viewModel.saveGif(gif, gif.dbId < 0);
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }
}
