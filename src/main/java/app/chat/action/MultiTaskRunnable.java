/*
 * Runs one of several background jobs chosen by taskType, using up to three untyped arguments
 * whose meaning depends on the type. Type 0 translates text over HTTP and reports to a callback.
 * Type 3 waits briefly and then posts an animation task to the UI thread. The other types cast
 * their arguments and forward them to static methods elsewhere. Each argument must sit in the slot
 * its type reads, or the cast in run fails.
 */
package app.chat.action;

import app.chat.CdnConfig;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.effect.EffectOption;
import app.effect.UserProfile;
import app.util.FaceDetectHelper;

import call.UpdateCallback;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import live.aha.ui.CallMatchController;
import live.aha.ui.SoloReceivingActivity;

import org.json.JSONArray;

public final class MultiTaskRunnable implements Runnable {
	public final Object arg1, arg2, arg3;
	public final int taskType;
	public MultiTaskRunnable(final int taskType, final Activity context, final Object cb, final String url) {
		this.taskType = taskType;
		arg1 = context;
		arg2 = url;
		arg3 = cb;
	}

	public MultiTaskRunnable(final EffectOption effectOption, final Activity context, final String file) {
		taskType = 2;
		arg1 = effectOption;
		arg3 = context;
		arg2 = file;
	}

	/**
	 * The argument order is arg2, arg1, arg3. RequestStarter passes language, text and callback,
	 * so type 0 finds the target language in arg2 and the text in arg1.
	 */
	public MultiTaskRunnable(final Object arg2, final Object arg1, final Object arg3, final int taskType) {
		this.taskType = taskType;
		this.arg2 = arg2;
		this.arg1 = arg1;
		this.arg3 = arg3;
	}

	@Override
	public final void run() {
		switch (taskType) {
			case 0:
				try {
					// The target language goes in tl and the URL-encoded text in q. The URL then
					// passes through CdnConfig.route before the connection opens.
					final String url = "https://translate.googleapis.com/translate_a/single?ie=UTF-8&oe=UTF-8&client=gtx&sl=auto&tl=" + (String) arg2 + "&dt=t&q=" + URLEncoder.encode((String) arg1, "utf-8");
					final URLConnection c = new URL(CdnConfig.route(url)).openConnection();
					((HttpURLConnection) c).setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:20.0) Gecko/20100101 Firefox/20.0");
					c.setDoOutput(true);
					final BufferedInputStream bufferedinputstream = new BufferedInputStream(c.getInputStream());
					final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					final byte[] b = new byte[4096];
					int n;
					// Reads the whole body into memory in 4 KB chunks before parsing it as a JSON
					// array.
					while (-1 != (n = bufferedinputstream.read(b, 0, b.length))) {
						bytes.write(b, 0, n);
					}
					bufferedinputstream.close();
					final JSONArray ja = new JSONArray(bytes.toString("UTF-8"));
					// The translation is the first element, an array of segments. The first string
					// of each segment is appended, so [[["Hola ",...],["mundo",...]]] gives "Hola
					// mundo".
					if (ja.length() > 0) {
						final JSONArray ja1 = ja.optJSONArray(0);
						if (ja1 != null && ja1.length() > 0) {
							final StringBuilder sb = new StringBuilder(((String) arg1).length() * 2);
							for (int i = 0, j = ja1.length(); i < j; ++i) {
								final JSONArray ja2 = ja1.optJSONArray(i);
								if (ja2 != null && ja2.length() > 0) {
									final String str = ja2.optString(0);
									if (!TextUtils.isEmpty(str)) {
										sb.append(str);
									}
								}
							}
							final String trans = sb.toString();
							if (!TextUtils.isEmpty(trans)) {
								((UpdateCallback) arg3).onUpdate(0, trans);
								return;
							}
						}
					}
				} catch (Exception e) {
					// Any exception, a missing segment array or an empty joined text falls through
					// to report code 128 with a null result.
					e.printStackTrace();
				}
				((UpdateCallback) arg3).onUpdate(128, null);
				break;
			case 1:
				VideoUploadRequest.uploadVideo((Context) arg2, (File) arg1, (UpdateCallback) arg3);
				break;
			case 2: {
				EffectOption.runPlugin((EffectOption) arg1, ((Activity) arg3), (String) arg2);
				break;
			}
			case 3: {
				try {
					// The 100 ms pause runs on the worker thread before the task is posted to the
					// UI thread. Any exception, including an interrupt, is swallowed.
					Thread.sleep(100L);
					((Activity) arg2).runOnUiThread(new androidx.core.content.res.SmallTaskRunnable(10, (View) arg1, (Animation) arg3));
				} catch (Exception e) {
				}
				break;
			}
			case 4:
				ProfileOthersNewActivity.onResultReceived((ProfileOthersNewActivity) arg1, (String) arg2, arg3);
				break;
			case 5:
				FaceDetectHelper.processBitmap((FaceDetectHelper) arg2, (Bitmap) arg1, arg3);
				break;
			case 6:
				SoloReceivingActivity.showImage((SoloReceivingActivity) arg1, (String) arg2, (ImageView) arg3);
				break;
			default:
				CallMatchController.showAvatar((CallMatchController) arg2, (UserProfile) arg1, (ImageView) arg3);
		}
	}
}
