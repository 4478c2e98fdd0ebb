package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.activity.result.ActivityResultLauncher;

import app.util.AppUtils;

import com.renlevik.plugin.voicemate.VoiceMateHelper;
import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;
import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.R;

public final class ImagePickClickListener implements View.OnClickListener {

	public final VoiceMateProfileDialog fragment;
	public final ActivityResultLauncher callback;

	public ImagePickClickListener(VoiceMateProfileDialog fragment, ActivityResultLauncher callback) {
		this.fragment = fragment;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		Fragment host = this.fragment;
		// The check uses the fragment's current activity, so the fragment must be attached when
		// clicked.
		if (ChatDataHelper.isVipUser(host.getActivity())) {
			// The launcher's input is the MIME type string, so its contract must accept a String.
			callback.launch("image/*");
		} else {
			AppUtils.showLongToast(host.getActivity(), R.string.vip_only);
			VoiceMateHelper.showVipDialog(host.getActivity());
		}
	}
}
