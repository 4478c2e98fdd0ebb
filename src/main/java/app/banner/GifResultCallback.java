package app.banner;

import call.UpdateCallback;
import app.util.AppUtils;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.aha.ui.R;

/**
 * Code 0 shares the copied file from the UI thread with the fragment, activity and name. Other codes show
 * a retry toast.
 */
public final class GifResultCallback implements UpdateCallback {
	
	private final String name;
    private final TenorGifViewActivity.TenorGifFragment f;
    
    public GifResultCallback(TenorGifViewActivity.TenorGifFragment f, String name) {
	this.f = f;
	this.name = name;
    }
    
    @Override
    public void onUpdate(int i, Object obj) {
		final FragmentActivity activity = f.getActivity();
		// A detached fragment has no activity, so the result is dropped.
		if (activity == null) return;
		if (i == 0) {
			activity.runOnUiThread(
				() -> TenorGifViewActivity.TenorGifFragment.shareFile(f, activity, name)
			);
		} else {
			AppUtils.showShortToast(activity, R.string.error_try_later);
		}
    }
}
