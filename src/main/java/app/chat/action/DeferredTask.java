/*
 * Runnable whose kind picks one of three jobs, with its four Object fields cast to the types that
 * job needs. Kind 0 sends a profile update and kind 1 a withdraw request. Any other kind downloads
 * an image into an app-private file, decodes it, and caches the drawable in
 * ThemeManager.namedDrawables under the file name. It then hands the drawable to a UI task on the
 * activity's main thread.
 */
package app.chat.action;

import app.util.AppUtils;
import app.dispatch.ShowToastQuietTask;
import app.network.call.WithdrawRequest;
import app.theme.ThemeManager;
import com.velbetro.sayhi.ChatDataHelper;
import call.UpdateCallback;
import live.aha.ui.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public final class DeferredTask implements Runnable {

	public final int kind;
	public final Object primary;
	public final Object secondary;
	public final Object tertiary;
	public final Object extra;

	/**
	 * The fields are untyped, so the caller must pass objects that match the casts in run for the
	 * chosen kind, or run throws ClassCastException.
	 */
	public DeferredTask(final Object primary, final Serializable secondary, final Object tertiary, final Object extra, final int kind) {
		this.kind =kind;
		this.primary = primary;
		this.secondary = secondary;
		this.tertiary = tertiary;
		this.extra = extra;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		switch (kind) {
			case 0:
				// Kind 0 expects a Context, a key list, a value list of the same length, and an
				// optional callback.
				ProfileUpdateRequest.updateProfile(
						(Context)primary,
						(List<String>)secondary,
						(List<String>)tertiary,
						(UpdateCallback)extra);
				break;
			case 1:
				// Kind 1 expects a Context, two Strings and a callback.
				WithdrawRequest.requestWithdraw(
						(Context)primary,
						(String)secondary,
						(String)tertiary,
						(UpdateCallback)extra);
				break;
			// Every kind other than 0 and 1 downloads an image and shows it in textview.
			default:
				final Activity activity = (Activity)primary;
				final String name = (String)secondary;
				final String savePath = (String)tertiary;
				final TextView textview = (TextView)extra;
				HashMap<Integer, Timer> hashmap = ChatDataHelper.timers;
				try {
					AppUtils.downloadScaledImage(activity,  name,  savePath);
					// Reads back the file that downloadScaledImage saved under savePath in the
					// activity's private storage.
					FileInputStream fis = activity.openFileInput(savePath);
					Bitmap bm = BitmapFactory.decodeStream(fis);
					fis.close();
					// decodeStream returns null for data it cannot decode, and throwing here sends
					// that case to the same fallback as an I/O failure.
					if (bm == null) {
						throw new Exception("image could not be decoded");
					}
					final BitmapDrawable d = new BitmapDrawable(activity.getResources(), bm);
					ThemeManager.namedDrawables.put(savePath, d);
					// View changes must run on the main thread, so both the success path and the
					// fallback post to it.
					activity.runOnUiThread(new ShowToastQuietTask(9,textview, d));
				}catch(Exception ex) {
					// Any failure, from download through decode, runs the fallback UI task
					// instead: the plain wink picture.
					activity.runOnUiThread(() -> textview.setBackground(activity.getDrawable(R.drawable.zwink)));
				}
				break;
		}
	}
}
