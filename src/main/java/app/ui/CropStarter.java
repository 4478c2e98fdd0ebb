/*
 * Runnable that builds a CropImage activity intent for the given file and launches it through the
 * supplied launcher. The crop result returns to whichever callback that launcher was registered
 * with.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.activity.result.ActivityResultLauncher;

import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

import live.aha.ui.R;

public final class CropStarter implements Runnable {

	public final VoiceMateProfileDialog fragment;
	public final ActivityResultLauncher callback;
	public final File file;
	public final Activity activity;

	public CropStarter(VoiceMateProfileDialog fragment, ActivityResultLauncher callback, File file, FragmentActivity activity) {
		this.fragment = fragment;
		this.callback = callback;
		this.file = file;
		this.activity = activity;
	}

	@Override
	public final void run() {
		Fragment host = this.fragment;
		// Uri.fromFile gives a file Uri for the file's path.
		CropImage.ActivityBuilder builder = CropImage.activity(Uri.fromFile(file));
		// The button label comes from the host fragment's resources, so the fragment must be
		// attached when this runs.
		builder.setCropMenuCropButtonTitle(host.getString(R.string.save));
		// The crop box is fixed to a 1:1 square, and the output is requested at 512 by 512.
		builder.setAspectRatio(1, 1);
		builder.setFixAspectRatio(true);
		builder.setRequestedSize(512, 512);
		Intent intent = builder.getIntent(activity);
		callback.launch(intent);
	}
}
