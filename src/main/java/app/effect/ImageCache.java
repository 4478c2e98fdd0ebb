/*
 * Loads gift and other CDN images through three layers, checked in order. The first is a static
 * byte map keyed by URL, the second is a file under CdnConfig.rootDir named by the URL's md5, and
 * the third is a background download. Each instance wraps one key and resolves its price once, at
 * construction. showIn fills a two-child container, where child 0 gets the image as its background
 * and child 1 is visible only while the image is missing. showImage instead keeps decoded
 * drawables in the shared static bitmaps map.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.CdnConfig;
import app.dispatch.ActionRunnable;
import call.UpdateCallback;
import app.util.AppUtils;
import com.velbetro.sayhi.SessionManager;
import live.aha.ui.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ImageCache {

	public static String[] names;

	private static int[] giftPrices;
	/**
	 * Decoded drawables shared by all showImage calls, keyed by the same string passed to
	 * loadBytes.
	 */
	public static HashMap<String, BitmapDrawable> bitmaps = new HashMap<>();
	private BitmapDrawable drawable;
	private final String key;
	private final int price;
	/**
	 * A key mapped to null means a download has started and has not stored bytes, and loadBytes
	 * then returns null without touching disk or network.
	 */
	private static final HashMap<String, byte[]> rawBytes = new HashMap<>();

	public ImageCache(Context context, String key) {
		drawable = null;
		this.key = key;
		// The price is looked up eagerly, so constructing with a key that has no parsable number
		// throws NumberFormatException.
		this.price = lookupPrice(context, key);
	}

	public static void download(UpdateCallback onResult, File dstFile, String url) {
		// The null marker is set before fetching. A download that fails or returns no bytes leaves
		// the marker in place.
		synchronized (rawBytes) { rawBytes.put(url, null); }
		try{
			byte[] data = com.melrabex.chatroulette.request.ImageDownloader.loadBytes(url);
			if (data != null && data.length > 0) {
				synchronized (rawBytes) { rawBytes.put(url, data); }
				FileOutputStream fos = new FileOutputStream(dstFile);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				// The callback fires only after bytes are both in memory and on disk, always with
				// error code 0 and null data.
				onResult.onUpdate(0, null);
			}
		}catch(Exception ignored) {
			ignored.printStackTrace();
		}
	}

	// Memory cache first, then the file cache, then a background download.
	private static byte[] loadBytes(Activity activity, UpdateCallback onResult, final String url) {
		synchronized (rawBytes) {
			byte[] data = rawBytes.get(url);
			if (data != null) {
				return data;
			}else if (rawBytes.containsKey(url)) {
				return null;
			}

		}
		// The file name is the md5 of the URL, the same name that showIn and the download target
		// use, so all three paths share one file.
		final File file = new File(CdnConfig.rootDir, AppUtils.md5(url));
		if( file.exists()) {
			try {
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int n;
					byte[]buffer = new byte[256];
					while ((n = in.read(buffer)) > -1) {
						bos.write(buffer, 0, n);
					}
					bos.flush();
					byte[] data =  bos.toByteArray();
					synchronized (rawBytes) { rawBytes.put(url, data); }
					bos.close();
					return data;
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Without a network connection nothing is queued, and the next call will look at memory
		// and disk again.
		if (!AppUtils.isNetworkConnected(activity)) {
			return null;
		}
		// The download runs on the shared executor, and the caller gets null now and must rely on
		// onResult.
		SessionManager.executor.execute(new ActionRunnable(url, file, onResult, 4));
		return null;
	}

	public static void showImage(Activity ac, TextView vip, ImageView iv, final String key, UpdateCallback updateCallback) {

		// A cached drawable skips loading entirely. Otherwise the bytes are decoded and stored in
		// bitmaps, or the view is left untouched if the bytes are still pending.
		Drawable bmd = bitmaps.get(key);
		if (bmd != null) {
			iv.setImageDrawable(bmd);
		} else {
			byte[] data = loadBytes(ac, updateCallback, key);
			if (data != null) {
				BitmapDrawable bd = new BitmapDrawable(vip.getResources(),
						BitmapFactory.decodeByteArray(data, 0, data.length));
				bitmaps.put(key, bd);
				iv.setImageDrawable(bd);
			}
		}
	}

	// Gift numbers start at 1 and may follow a prefix ending in '_'.
	public static int lookupPrice(Context context, String cdnPath) {
		if (giftPrices == null) {
			giftPrices = context.getResources().getIntArray(R.array.gift_price);
		}
		// For "g-st_3" pos is 4, the parsed number is 3, and the price is giftPrices[2]; for "5"
		// it is giftPrices[4].
		int pos = cdnPath.indexOf("_");
		int num;
		if ( pos == -1) {
			num = Integer.parseInt(cdnPath);
		}else {
			num = Integer.parseInt(cdnPath.substring(pos + 1));
		}
		num -= 1;
		// A number past the end of the price array gives price 0.
		if (giftPrices.length > num) {
			return giftPrices[num];
		}
		return 0;
	}

	public final void showIn(Activity ac, ViewGroup parent, UpdateCallback updateCallback) {
		// The decoded drawable is kept on this instance, so later calls skip the file read.
		if (drawable != null) {
			parent.getChildAt(1).setVisibility(View.GONE);
			parent.getChildAt(0).setBackgroundDrawable(drawable);
		} else {
			Bitmap bm = null;
			File file = new File(CdnConfig.rootDir, AppUtils.md5(key));
			if (file.exists()) {
				InputStream is;
				try {
					is = new BufferedInputStream(new FileInputStream(file));
					bm =BitmapFactory.decodeStream(is);
					is.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bm != null) {
				drawable = new BitmapDrawable(ac.getResources(), bm);
				parent.getChildAt(1).setVisibility(View.GONE);
				parent.getChildAt(0).setBackgroundDrawable(drawable);
			} else {
				// While the image is missing, child 1 is shown and child 0 has no background, and
				// loadBytes starts the fetch whose callback can trigger a later showIn.
				parent.getChildAt(1).setVisibility(View.VISIBLE);
				parent.getChildAt(0).setBackgroundDrawable(null);

				loadBytes(ac, updateCallback, key);
			}
		}
	}

	public final String getKey() {
		return key;
	}

	@Override
	public final boolean equals(Object o) {
		// A non-ImageCache argument makes the cast throw, which is caught and answered with false.
		try{
			final ImageCache img = (ImageCache)o;
			return key.equals(img.key);
		}catch(Exception ignored) {

		}
		return false;
	}

	public final int getPrice() {
		return price;
	}

}
