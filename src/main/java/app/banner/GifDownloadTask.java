/*
 * Runnable with two jobs chosen by action. Code 0 adds a GIF to a favourites list through the view
 * model's static saveToList. Any other value downloads one animation frame over HTTP into a file.
 * The download builds the frame URL from a CDN host, a path and a name, then streams the response
 * into the output file through a caller-supplied buffer. On any failure it deletes the file. The
 * types of the constructor arguments change with the action.
 */
package app.banner;

import androidx.lifecycle.MutableLiveData;

import app.chat.CdnConfig;

import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public final class GifDownloadTask implements Runnable {

	private final Object obj1;
	private final Object obj2;
	/**
	 * For action 0 this is passed unchanged to saveToList; in the download it is the zero-based
	 * frame index.
	 */
	private final int index;
	private final Serializable obj3;
	private final Object obj4;
	private final int action;
	public GifDownloadTask(Object obj1, Object obj2, int index, Serializable obj3, Object obj4, int action) {
		this.action = action;
		this.obj1 = obj1;
		this.obj2 = obj2;
		this.index = index;
		this.obj3 = obj3;
		this.obj4 = obj4;
	}

	@Override
	public void run() {
		switch(action) {
			case 0:
				TenorGifHelper.FavouriteGifViewModel.saveToList(
					(TenorGifHelper.FavouriteGifViewModel) this.obj1,
					(TenorGifHelper.TenorGif) this.obj2,
					this.index,
					(ArrayList<TenorGifHelper.TenorGif>) this.obj3, (MutableLiveData<ArrayList<TenorGifHelper.TenorGif>>) this.obj4
				);
				break;
			default:
				final String cloudfrontURL = (String) this.obj1;
				final String gifName = (String) this.obj2;
				final File outputFile = (File) this.obj3;
				// Each read fills at most the buffer's length; the buffer must have a nonzero
				// length, since a read into an empty array returns 0 rather than -1.
				final byte[] buffer = (byte[]) this.obj4;
				try {
					// frames are numbered from 1
					String link = CdnConfig.cloudfrontHostI + cloudfrontURL
									   + "/anim/" + gifName + (this.index + 1);
					// With index 0 and gifName "wave", the link ends in "/anim/wave1"; it goes
					// through CdnConfig.route before the connection is opened.
					HttpURLConnection cl = (HttpURLConnection) (new URL(CdnConfig.route(link))).openConnection();
					try {
						// Only connecting is bounded, at 15 seconds; no read timeout is set here.
						cl.setConnectTimeout(15000);
						InputStream is = cl.getInputStream();
						try {
							// createNewFile does nothing if the file already exists, and
							// FileOutputStream then truncates it, so an older frame is
							// overwritten.
							outputFile.createNewFile();
							OutputStream ot = new FileOutputStream(outputFile);
							try {
								int read;
								while ((read = is.read(buffer)) != -1) ot.write(buffer, 0, read);
							} finally {
								ot.close();
							}
						} finally {
							// Failures while closing the input are ignored so they cannot replace
							// an exception from the copy.
							try {
								is.close();
							} catch(Exception ig) {
							}
						}
					} finally {
						// Disconnect runs even when opening the stream or copying throws.
						cl.disconnect();
					}
				} catch(Exception ig) {
					ig.printStackTrace();
					try {
						// The partial or empty file is removed so a failed frame does not remain
						// on disk.
						outputFile.delete();
					} catch(Exception ig_2){}
					ig.printStackTrace();
				}
				break;
		}
	}
}
