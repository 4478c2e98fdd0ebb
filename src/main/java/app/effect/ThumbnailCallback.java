/*
 * Handles a finished icon download for one list row, in the same way ImageFileCallback handles
 * images. It decodes the file, stores the icon drawable on the PromptItem, and posts a
 * CompoundDrawableSetter to show it in the status view.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import app.chat.CdnConfig;
import call.CallViewHolder;
import call.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

final class ThumbnailCallback implements UpdateCallback {

	final Activity activity;
	final int requestId;
	final CallViewHolder holder;
	final PromptItem owner;

	ThumbnailCallback(PromptItem owner, int requestId, CallViewHolder holder, Activity ac) {
		this.owner = owner;
		this.requestId = requestId;
		this.holder = holder;
		this.activity = ac;
	}

	@Override
	public final void onUpdate(int errorCode, Object updateData) {
		final Activity activity = this.activity;
		// A result is used only when the error code is 0 and the holder still shows the requested
		// position, so a recycled row is not given another item's icon.
		if (errorCode != 0) return;
		// Ignore results for a holder that has since been rebound.
		if (requestId != this.holder.position) return;
		// updateData is taken as a file name relative to CdnConfig.rootDir.
		File f = new File(CdnConfig.rootDir, (String) updateData);
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(f));
			Bitmap bm = BitmapFactory.decodeStream(is);
			// An undecodable file leaves the icon unset, so the next bind tries again.
			if (bm == null) return;
			// An early return on a null bitmap still runs the finally block, which closes the
			// stream because it has not yet been nulled.
			PromptItem.setIconDrawable(owner, new BitmapDrawable(activity.getResources(), bm));
			// The setter reads the icon back from the owner, so the icon must be stored first.
			activity.runOnUiThread(new CompoundDrawableSetter(this, this.holder));
			is.close();
			is = null;

		} catch (Exception ignored) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
