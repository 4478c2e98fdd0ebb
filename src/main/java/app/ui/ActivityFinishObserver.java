/*
 * LiveData observer whose behaviour is fixed by the mode given at construction. In mode 0 the
 * value is an error message for a VoiceMateActivity. In any other mode the value is an int pair
 * that sets the target view's height.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import app.util.AppUtils;

import com.renlevik.plugin.voicemate.VoiceMateActivity;

public final class ActivityFinishObserver implements Observer {

	public final int mode;
	public final KeyEvent.Callback target;

	public ActivityFinishObserver(KeyEvent.Callback target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onChanged(Object error) {
		switch (mode) {
			case 0: {
				Activity activity = (VoiceMateActivity) target;
				String s = (String) error;
				// A null or empty message does nothing; otherwise the toast is shown first and
				// then the activity finishes.
				if (!TextUtils.isEmpty(s)) {
					AppUtils.showLongToast(activity, s);
					activity.finish();
				}
				return;
			}
			default: {
				View view = (View) target;
				int[] is = (int[]) error;
				// The height is the first element minus the second, clamped at zero; e.g. {300,
				// 120} gives 180 and {100, 250} gives 0.
				int max = Math.max(0, is[0] - is[1]);
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				// Equal heights are skipped, so an unchanged value does not trigger a new layout
				// request.
				if (layoutParams.height != max) {
					layoutParams.height = max;
					view.setLayoutParams(layoutParams);
				}
				return;
			}
		}
	}
}
