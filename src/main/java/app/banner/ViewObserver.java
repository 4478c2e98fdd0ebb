/*
 * Observer with two modes. Mode 0 hands a search page to the search fragment along with its
 * progress bar, message text and adapter. Any other mode runs a one-time logo or loading animation
 * for a waiting fragment, driven by a two-flag status array. The view, obj and obj2 fields take
 * different types in each mode.
 */
package app.banner;

import app.match.MatchPagerAdapter;
import app.util.AnimHelper;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

public final class ViewObserver implements androidx.lifecycle.Observer<Object> {
 
    private final View view;
    private final Object obj;
    private final Object obj2;
	private final int action;
	private final Fragment fragment;

    public ViewObserver(Fragment fragment, View view, Object obj, Object obj2, int action) {
		this.action = action;
		this.fragment = fragment;
		this.view = view;
		this.obj = obj;
		this.obj2 = obj2;
    }
   
    @Override
    public void onChanged(Object obj) {
        switch (this.action) {
			case 0:
				TenorGifHelper.SearchFragment.onSearchResult(
					(TenorGifHelper.SearchFragment) this.fragment,
					(ProgressBar) this.view,
					(TextView) this.obj,
					(TenorGifHelper.GifAdapter) this.obj2, 
					(TenorGifHelper.SearchPage) obj
					);
				break;
			default:
				MatchPagerAdapter.WaitingFragment f = (MatchPagerAdapter.WaitingFragment) this.fragment;
				// this.obj is the captured view model, not the emitted value, which the parameter
				// obj shadows.
				MatchPagerAdapter.MatchViewModel viewHandler = (MatchPagerAdapter.MatchViewModel) this.obj;
				int[] palette = (int[]) this.obj2;
				boolean[] status = (boolean[]) obj;
				// status[1] marks the animation as already handled
				if ( !status[1] ) {
					// Setting status[1] in the shared array makes later emissions of the same
					// array skip the animation.
					status[1] = true;
					// status[0] chooses between starting the logo animation and stopping the
					// loading one.
					if (status[0]) {
						// Palette entries 1 and 2 are passed along with the model's colour index;
						// entry 0 is not used here.
						AnimHelper.showLogoAnim( f.getActivity(), view, viewHandler.getColorIndex(), palette[1], palette[2]);
					} else {
						AnimHelper.stopLoadingAnim(f.getActivity(), view);
					}
				}
				break;
		}
    }
}
