/*
 * LiveData observer with two modes. In mode 0, a non-empty String value is shown as a long toast
 * and the VoiceMateActivity finishes. In any other mode, a Boolean value sets the image view's
 * favourite icon.
 */
package app.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import app.util.AppUtils;

import com.renlevik.plugin.voicemate.VoiceMateActivity;

import live.aha.n.voicemate.R;

public final class FavouriteIconObserver implements Observer {

	public final int mode;
	public final KeyEvent.Callback target;

	public FavouriteIconObserver(KeyEvent.Callback target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onChanged(Object error) {
		switch (mode) {
			case 0: {
				Activity activity = (VoiceMateActivity) target;
				String s = (String) error;
				if (!TextUtils.isEmpty(s)) {
					AppUtils.showLongToast(activity, s);
					// An empty or null message leaves the activity open.
					activity.finish();
				}
				return;
			}
			default: {
				ImageView view = (ImageView) target;
				Boolean favourite = (Boolean) error;
				// A null value leaves the icon unchanged; true selects the full favourite drawable
				// and false selects the plain one.
				if (favourite != null) {
					view.setImageResource(favourite.booleanValue() ? R.drawable.voice_mate_favourite_full
							: R.drawable.voice_mate_favourite);
				}
				return;
			}
		}
	}
}
