/*
 * Runnable that performs one of three deferred steps chosen by an action code: applying a
 * favourite change to a GIF view model, applying a bitmap to a zoomable image view, or finishing a
 * video load. The generic constructor takes the code explicitly, while the three-argument one
 * fixes it to 1. The target and extra objects must match the types the chosen code expects.
 */
package app.banner;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import common.customview.ImageViewTouchBase;
import common.customview.RotateBitmap;

import java.io.File;

import app.util.AppUtils;
import live.aha.ui.R;
import live.aha.ui.VideoViewActivity;

public final class DeferredAction implements Runnable {
	
    private final Object target;
    private final boolean flag;
	private final Object extra;
	/**
	 * A value of 0 applies a favourite, 1 applies a bitmap, and any other value runs the video
	 * branch.
	 */
	private final int action;

	public DeferredAction(
		int action, 
		Object target,
		Object extra,
		boolean flag
	) {
		this.action = action;
	    this.target = target;
	    this.flag = flag;
	    this.extra = extra;
	}
	
	public DeferredAction(ImageViewTouchBase image, RotateBitmap rotateBitmap, boolean flag) {
		this.action = 1;
		this.target = image;
		this.extra = rotateBitmap;
		this.flag = flag;
	}

    @Override
    public final void run() {
		switch (this.action) {
			case 0:
				TenorGifHelper.GifPickerViewModel.applyFavourite(
					(TenorGifHelper.GifPickerViewModel) target, flag, (TenorGifHelper.TenorGif) extra);
				break;
			case 1:
				ImageViewTouchBase.applyBitmap((ImageViewTouchBase) target, (RotateBitmap) extra, flag);
				break;
			default:
				VideoViewActivity va = (VideoViewActivity) target;
				File f = ((File) extra);
				// The progress indicator is dismissed before flag is checked, so it goes away on
				// both outcomes.
				ChatDataHelper.dismissProgress();
				// When flag is true, a player fragment is shown with the file's absolute path
				// under the "file" key.
				if (flag) {
					FragmentTransaction ft = va.getSupportFragmentManager().beginTransaction();
					Fragment fragment = new VideoViewActivity.VideoPlayerFragment();
					Bundle b = new Bundle();
					b.putString("file", f.getAbsolutePath());
					fragment.setArguments(b);
					// Replacing android.R.id.content places the player over the activity's whole
					// content; the "videoview" tag lets the fragment be looked up by tag later.
					ft.replace(android.R.id.content, fragment, "videoview");
					ft.commit();
				} else {
					// When flag is false, the user sees a try-later toast and the activity is
					// finished.
					AppUtils.showShortToast(va, R.string.error_try_later);
					va.finish();
				}
				break;
		}
	}
}
