/*
 * Update callback with two modes. Action 0 shows a saved or failed toast on the fragment's
 * activity. Any other action records the time of a successful upload in shared preferences. Result
 * code 0 means success in both modes, and the target is a fragment or a context to match.
 */
package app.banner;

import call.UpdateCallback;
import app.util.AppUtils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import live.aha.ui.R;

public final class SaveResultCallback implements UpdateCallback {

	private final Object target;

	private final int action;

	public SaveResultCallback(Object target, int action) {
		this.action = action;
		this.target = target;
	}

	@Override
	public void onUpdate(int i, Object obj) {
		if ( this.action == 0 ) {
			final TenorGifViewActivity.TenorGifFragment f = (TenorGifViewActivity.TenorGifFragment) target;
			final FragmentActivity a = f.getActivity();
			// A fragment with no activity has no context for a toast, so the result is dropped.
			if ( a == null ) return;
			if ( i == 0 ) {
				AppUtils.showShortToast(a, R.string.saved);
			} else {
				AppUtils.showShortToast(a, R.string.msg_status_send_failed);
			}
		} else {
			final Context context = (Context) target;
			if (i == 0) {
				try {
					// Only success is recorded, as milliseconds since the epoch under "lastUpl";
					// apply writes asynchronously.
					context.getSharedPreferences("rxs", 0).edit().putLong("lastUpl", System.currentTimeMillis()).apply();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
