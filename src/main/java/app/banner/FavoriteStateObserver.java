/*
 * LiveData observer whose kind, fixed at construction, picks how each emitted value is handled.
 * Kind 0 treats the value as a GIF URL string and passes it with the held view model to
 * SmileyPanel.sendGifUrl. Any other kind treats the value as a Pair and updates a favorite button:
 * with both parts present it enables the button and picks the on or off icon, otherwise a short
 * error toast is shown.
 */
package app.banner;

import androidx.lifecycle.Observer;

import androidx.core.util.Pair;
import app.util.AppUtils;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.aha.ui.R;

public final class FavoriteStateObserver implements Observer {
    public final Object target;
    public final Object view;
    public final int kind;

    public FavoriteStateObserver(int kind, Object target, Object view) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onChanged(Object object) {
        int kind = this.kind;
        Object view = this.view;
        Object target = this.target;
        switch (kind) {
            case 0:
                ((SmileyPanel) target).sendGifUrl((SmileyPanel.SmileyViewModel) view, (String) object);
                return;
            default:
                {
                    Fragment fragment = (TenorGifViewActivity.TenorGifFragment) target;
                    ImageView imageView = (ImageView) view;
                    Pair result = (Pair) object;
                    int flag = TenorGifViewActivity.TenorGifFragment.FRAGMENT_FLAG;
                    if (result.first != null) {
                        Object entry = result.second;
                        if (entry != null) {
                            imageView.setEnabled(true);
                            // A dbId of 0 or more shows the on icon; a negative dbId such as -1
                            // shows the off icon.
                            if (((TenorGifHelper.TenorGif) entry).dbId >= 0L) {
                                imageView.setImageResource(R.drawable.gif_bt_fav_on);
                                return;
                            }
                            imageView.setImageResource(R.drawable.gif_bt_fav_off);
                            return;
                        }
                    }
                    // Reached when the pair's first or second part is null; the button's enabled
                    // state and icon are left as they were.
                    AppUtils.showShortToast(fragment.getActivity(), R.string.error_try_later);
                    return;
                }
        }
    }
}
