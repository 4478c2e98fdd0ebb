/*
 * Observer for the encoded GIF file of an encoder dialog, acting on a fixed action code. Code 1
 * saves the file, first requesting the storage write permission on versions before Q if it is
 * missing. Code 2 shares the file through a chooser and then dismisses the dialog. Any other code
 * ignores the file. Saving runs on SessionManager.executor and reports through the given callback.
 */
package app.banner;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;

import call.UpdateCallback;
import app.util.AppUtils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.melrabex.chatroulette.request.GifSaveTask;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.viewhelper.AnimListActivity;

import java.io.File;

import live.aha.ui.R;

public final class GifSaveObserver implements Observer {
	public GifSaveObserver(AnimListActivity.GifEncoderDialog fragment, int action, UpdateCallback callback, ActivityResultLauncher<String> dialogs) {
		this.fragment = fragment;
		this.action = action;
		this.callback = callback;
		this.helper=dialogs;
	}

	private final int action;
	private final UpdateCallback callback;
	private final AnimListActivity.GifEncoderDialog fragment;
	private final ActivityResultLauncher<String> helper;
	@Override
	public void onChanged(Object obj) {
		final File file = (File) obj;
		final AnimListActivity.GifEncoderDialog f = this.fragment;
		if(this.action == 1 ) {
			// Before Q, writing to shared storage requires WRITE_EXTERNAL_STORAGE; from Q onward
			// the check is skipped and the save runs directly.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(f.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   != PackageManager.PERMISSION_GRANTED) {
				// When the permission is missing, only the request is launched and this emission
				// does not save the file.
				this.helper.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				// GifSaveTask receives the activity, the callback, the file and its name, and runs
				// on the shared executor rather than in this callback.
				SessionManager.executor.execute(new GifSaveTask(f.getActivity(), this.callback, file, file.getName()));
			}
		} else if (this.action == 2) {

			final Uri uri =
                AppUtils.getShareUri(f.getContext(), file.getName());
			if (uri != null) {
				final Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/gif");
				share.putExtra(Intent.EXTRA_STREAM, uri);
				f.startActivity(Intent.createChooser(share, f.getString(R.string.share)));
			} else {
				AppUtils.showLongToast(f.getActivity(), R.string.error_feature_not_supported);
			}
			// The dialog is dismissed after either outcome of the share attempt.
			f.dismiss();
		}
	}
}
