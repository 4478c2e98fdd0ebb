/*
 * Plays two roles depending on which interface method is called, and both fields change meaning
 * with the role. As an expand callback, the fields are a favourite adapter and one of its row
 * holders. As an activity-result callback, they are a profile dialog and a MutableLiveData. The
 * cropped image's Uri is then handed, together with that dialog and LiveData, to an
 * ActivityResultTask that runs on the shared CdnConfig executor.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.MutableLiveData;

import androidx.activity.result.ActivityResultCallback;

import app.chat.CdnConfig;

import com.renlevik.plugin.voicemate.ActivityResultTask;
import com.renlevik.plugin.voicemate.FavouriteListDialog;
import com.renlevik.plugin.voicemate.SimpleExpandableViewGroup;
import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;
import com.theartofdev.edmodo.cropper.CropImage;

public final class CropResultHandler implements SimpleExpandableViewGroup.Callback, ActivityResultCallback {

	public final Object owner;
	public final Object lifecycleOwner;

	public CropResultHandler(Object owner, Object lifecycleOwner) {
		this.owner = owner;
		this.lifecycleOwner = lifecycleOwner;
	}

	/**
	 * As the expand listener of a favourite row (owner the adapter, lifecycleOwner the row's
	 * holder): the row's arrow and remembered expansion follow the new state.
	 */
	@Override
	public final void onExpandStateChanged(int state) {
		FavouriteListDialog.FavouriteAdapter.onAudioStateChanged((FavouriteListDialog.FavouriteAdapter) owner,
				(FavouriteListDialog.FavouriteViewHolder) lifecycleOwner, state);
	}

	@Override
	public final void onActivityResult(Object r) {
		VoiceMateProfileDialog dialog = (VoiceMateProfileDialog) owner;
		MutableLiveData data = (MutableLiveData) lifecycleOwner;
		ActivityResult result = (ActivityResult) r;
		// -1 is Activity.RESULT_OK; cancelled results and results without data are ignored.
		if (result != null && result.getResultCode() == -1 && result.getData() != null) {
			Intent intent = result.getData();
			// The Uri is read from the CropImage result parcelled under the
			// CROP_IMAGE_EXTRA_RESULT extra.
			Uri uri = (intent != null ? (CropImage.ActivityResult) intent.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")
					: null).getUri();
			// The work is passed to the shared executor instead of running on the callback's
			// thread.
			CdnConfig.executor.execute(new ActivityResultTask(dialog, uri, data, 1));
		}
	}
}
