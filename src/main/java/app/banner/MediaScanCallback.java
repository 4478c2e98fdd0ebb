/*
 * Media-scan completion listener that reports code 0 with the scanned file's URI to the callback;
 * a null callback or null URI produces no call at all.
 */
package app.banner;

import android.media.MediaScannerConnection;
import android.net.Uri;

import call.UpdateCallback;

public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {

	public MediaScanCallback(UpdateCallback callback) {
		this.callback = callback;
	}
	
	private final UpdateCallback callback;
	@Override
	public void onScanCompleted(String path, Uri uri) {
		if (callback != null && uri != null) {
			callback.onUpdate(0, uri); 
		}
	}
}
