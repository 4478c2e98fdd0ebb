package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import activityresult.ActivityLauncher;

import app.util.AppUtils;

import com.renlevik.plugin.voicemate.VoiceMateHelper;
import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;
import com.velbetro.sayhi.ChatUtils;

import live.aha.ui.R;

public final class ImagePickClickListener implements View.OnClickListener {

	public final VoiceMateProfileDialog fragment;
	public final ActivityLauncher callback;

	public ImagePickClickListener(VoiceMateProfileDialog fragment, ActivityLauncher callback) {
		this.fragment = fragment;
		this.callback = callback;
	}

	@Override
	public final void onClick(View v) {
		Fragment host = this.fragment;
		// Only VIP users may pick an image. Others get a long toast and the VIP dialog instead.
		if (ChatUtils.isVip(host.getActivity())) {
			callback.launch("image/*");
		} else {
			AppUtils.showLongToast(host.getActivity(), R.string.vip_only);
			VoiceMateHelper.showVipDialog(host.getActivity());
		}
	}
}
