/*
 * LiveData observer that loads each new URL string into the image view with Glide, cropped to a
 * circle and tied to the fragment's lifecycle.
 */
package app.ui;

import android.widget.ImageView;

import androidx.lifecycle.Observer;


import com.bumptech.glide.Glide;
import com.renlevik.plugin.voicemate.VoiceMateProfileDialog;

public final class ImageLoadObserver implements Observer {

	public final VoiceMateProfileDialog fragment;
	public final ImageView imageView;

	public ImageLoadObserver(VoiceMateProfileDialog fragment, ImageView imageView) {
		this.fragment = fragment;
		this.imageView = imageView;
	}

	@Override
	public final void onChanged(Object url) {
		String s = (String) url;
		// Any exception, such as Glide rejecting a fragment that is not attached, is only printed,
		// and the image is left as it was.
		try {
			Glide.with(fragment).load(s).circleCrop().into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
