/*
 * Activity-result callback for a picked Uri. A null result is ignored; otherwise a UriUploadTask
 * built from the dialog, the Uri, the launcher and 2 runs on the shared CdnConfig executor.
 */
package app.ui;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultCallback;

import app.chat.CdnConfig;

import com.renlevik.plugin.voicemate.UriUploadTask;
import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;

public final class UriResultHandler implements ActivityResultCallback {

	public final VoiceMateProfileDialog fragment;
	public final ActivityResultLauncher resultCallback;

	public UriResultHandler(VoiceMateProfileDialog fragment, ActivityResultLauncher resultCallback) {
		this.fragment = fragment;
		this.resultCallback = resultCallback;
	}

	@Override
	public final void onActivityResult(Object uri) {
		Uri picked = (Uri) uri;
		if (picked != null) {
			// The task runs on the shared executor rather than on the callback's thread.
			CdnConfig.executor.execute(new UriUploadTask(fragment, picked, resultCallback, 2));
		}
	}
}
