/*
 * Describes one selectable option by a numeric type and a key string, and loads its images and
 * plugin. For type 0 the constructor resolves the key to a concrete EffectBase; other types keep
 * no effect. Each image loader builds a CDN URL from the key and uses its md5 as both the
 * AvatarCache key and the file name under CdnConfig.rootDir. It tries memory first, then the file
 * (caching what it decodes), and otherwise starts a download through
 * TrackingInstant.requestWithName with the caller's callback. parseList and toJson use the same
 * JSON shape, keyed by type.
 */
package app.effect;

import app.util.AnimationHelper;
import app.util.AppUtils;
import app.util.BlackAndWhiteEffect;
import app.util.BrightnessEffect;
import app.util.ContrastEffect;
import app.util.CrossProcessEffect;
import app.util.DocumentaryEffect;
import app.util.DuotoneEffect;
import app.util.EffectBase;
import app.util.FillLightEffect;
import app.util.GammaEffect;
import app.util.HueEffect;
import app.util.LomoEffect;
import app.util.NoEffect;
import app.util.PosterizeEffect;
import app.util.SaturationEffect;
import app.util.SepiaEffect;
import app.util.SharpnessEffect;
import app.util.TemperatureEffect;
import app.util.TintEffect;
import app.util.VignetteEffect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import call.UpdateCallback;
import app.chat.CdnConfig;
import app.chat.action.MultiTaskRunnable;
import app.room.EmptyUpdateListener;
import com.velbetro.sayhi.ChatDataHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONObject;

public final class EffectOption {

	/**
	 * Type 0 options can carry an effect; type 1 icons use the "_small" image; type 2 uses banner
	 * and scaled images and may carry a suffix.
	 */
	private final int type;
	private final String key;
	private final EffectBase effect;
	/**
	 * Set only by parseList, for type 2 values that contain '_'; it stays null otherwise, and
	 * showSuffix then does nothing.
	 */
	private String suffix;// suffix parsed from the key

	public EffectOption(final int type, final Context context, final String key) {
		this.type = type;
		this.key = key;
		// Only type 0 resolves an effect, so for every other type getEffect returns null and
		// getName falls back to the random label.
		if (type == 0) {
			EffectBase effect = null;
			// Keys are matched against localized string resources, so a key that matches none of
			// them leaves effect null, just as for non-zero types.
			if (key.equals(context.getString(R.string.effect_key_black_and_white))) {
				effect = new BlackAndWhiteEffect(0);
			} else if (key.equals(context.getString(R.string.effect_key_contrast))) {
				effect = new ContrastEffect(.8f);
			} else if (key.equals(context.getString(R.string.effect_key_lamoish))) {
				effect = new LomoEffect(0);
			} else if (key.equals(context.getString(R.string.effect_key_sepia))) {
				effect = new SepiaEffect(0);
			} else if (key.equals(context.getString(R.string.effect_key_sharpness))) {
				effect = new SharpnessEffect(.7F);
			} else if (key.equals(context.getString(R.string.effect_key_temperature))) {
				effect = new TemperatureEffect(.7F);
			} else if (key.equals(context.getString(R.string.effect_key_tint))) {
				effect = new TintEffect();
			} else if (key.equals(context.getString(R.string.effect_key_saturation))) {
				effect = new SaturationEffect(.3F);
			} else if (key.equals(context.getString(R.string.effect_key_no_effect))) {
				effect = new NoEffect();
			} else if (key.equals(context.getString(R.string.effect_key_hue))) {
				effect = new HueEffect(.9f);
			} else if (key.equals(context.getString(R.string.effect_key_gamma))) {
				effect = new GammaEffect(.8F);
			} else if (key.equals(context.getString(R.string.effect_key_brightness))) {
				effect = new BrightnessEffect(.7f);
			} else if (key.equals(context.getString(R.string.effect_key_vignette))) {
				effect = new VignetteEffect();
			} else if (key.equals(context.getString(R.string.effect_key_fillLight))) {
				effect = new FillLightEffect(.3F);
			} else if (key.equals(context.getString(R.string.effect_key_posterize))) {
				effect = new PosterizeEffect(0);
			} else if (key.equals(context.getString(R.string.effect_key_documentary))) {
				effect = new DocumentaryEffect(0);
			} else if (key.equals(context.getString(R.string.effect_key_cross_process))) {
				effect = new CrossProcessEffect(0);
			} else if (key.equals(context.getString(R.string.effect_key_duotone))) {
				effect = new DuotoneEffect(0xBC2617, 0xCCF53E, context.getString(R.string.effect_value_duotone));
			} else if (key.equals("DU2")) {
				effect = new DuotoneEffect(0x532D3C, 0xE3EAA6, context.getString(R.string.effect_value_duotone2));
			}
			this.effect = effect;
		} else {
			this.effect = null;
		}
	}

	/**
	 * plays the plugin animation, inflating the animation view if needed
	 */
	public static void runPlugin(final EffectOption option, final Activity context, final String data) {
		try {
			final View found = context.findViewById(R.id.iv_anim);
			// The stub is inflated only when the animation view is not yet in the layout, because
			// an inflated ViewStub is replaced by its layout.
			final View animView = found == null ? ((ViewStub) context.findViewById(R.id.stub_anim)).inflate() : found;
			// The plugin name is a fixed package prefix followed by the key; downloadPlugin builds
			// the same name.
			final String fullName = "com.renlevik.plugin." + option.key;
			final AnimationHelper helper = new AnimationHelper(context);
			final UpdateCallback cb = new EmptyUpdateListener();
			// Playback runs on a new thread, so exceptions thrown there are not caught by the
			// surrounding try.
			new Thread(() -> AnimationHelper.playAnimation(helper, fullName, data, cb, context, animView, false)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * load background with image
	 */
	public final void loadBackground(final Activity context, final View view, final boolean cropImage,
			final UpdateCallback cb) {
		try {
			// The "cancel" key clears the background instead of loading an image.
			if (key.equals("cancel")) {
				view.setBackgroundDrawable(null);
			} else {
				// load background
				final String url = CdnConfig.cloudfrontHostF + key;
				// The md5 of the URL is both the memory-cache key and the file name on disk.
				final String namekey = AppUtils.md5(url);

				final ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
				Bitmap bmp;
				bmp = AvatarCache.getCachedBitmap(namekey);
				if (bmp != null) {
					if (cropImage) {
						// The cropped copy is cached under its own key with a "crop" suffix, so
						// repeated cropped loads reuse it.
						Bitmap bitmap = AvatarCache.getCachedBitmap(namekey + "crop");
						if (bitmap == null) {
							int width = bmp.getWidth();
							// Height is 4/3 of the width with integer division; for example, width
							// 600 gives height 800, and extractThumbnail scales and crops the
							// bitmap to 600x800.
							int height = width * 4 / 3;
							bitmap = ThumbnailUtils.extractThumbnail(bmp, width, height);
							AvatarCache.cacheBitmap(namekey + "crop", bitmap);
						}
						view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
					} else {
						view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
					}

				} else {
					// load background from file or request it
					FileInputStream fis = null;
					try {
						File file = new File(CdnConfig.rootDir, namekey);
						if (file.exists()) {
							fis = new FileInputStream(file);
							bmp = BitmapFactory.decodeStream(new BufferedInputStream(fis));
							// The uncropped bitmap is cached first, so a later uncropped call
							// finds the full image even after a cropped load.
							AvatarCache.cacheBitmap(namekey, bmp);
							if (cropImage) {
								bmp = ThumbnailUtils.extractThumbnail(bmp, bmp.getWidth(),
										bmp.getWidth() * 4 / 3);
								AvatarCache.cacheBitmap(namekey + "crop", bmp);
							}
							view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bmp));
						} else if (cb != null) {
							TrackingInstant.requestWithName(context, url, namekey, cb);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (Exception ignored) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * call this function from UI only
	 */
	public final void loadIcon(final Activity context, final ImageView view, final UpdateCallback cb) {
		final String specialKey = key;
		// "random" is special only for type 0, while "cancel" is recognized for any type.
		if (type == 0 && specialKey.equals("random")) {
			// for random
			view.setImageResource(R.drawable.bt_random);
		} else if (specialKey.equals("cancel")) {
			// for cancel
			view.setImageResource(R.drawable.bt_cancel);
		} else {
			String namekey;
			final String sUrl;
			// The URL depends on the type; for key "Abc", type 2 gives hostI + "Abc/banner", type
			// 1 gives hostF + "Abc_small", and type 0 gives hostF + "abc".
			if (type == 2) {
				sUrl = CdnConfig.cloudfrontHostI + specialKey + "/banner";
				namekey = AppUtils.md5(sUrl);
			} else if (type == 1) {
				sUrl = CdnConfig.cloudfrontHostF + specialKey + "_small";
				namekey = AppUtils.md5(sUrl);
			} else {
				sUrl = CdnConfig.cloudfrontHostF + specialKey.toLowerCase();
				namekey = AppUtils.md5(sUrl);
			}
			final ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
			Bitmap bmp = AvatarCache.getCachedBitmap(namekey);
			if (bmp == null) {
				// load icon from file or request it
				FileInputStream fis = null;
				try {
					File file = new File(CdnConfig.rootDir, namekey);
					if (!file.exists()) {
						// A download placeholder is shown, and the request is started with cb; the
						// view is not updated here after the request.
						view.setImageResource(R.mipmap.bt_download_normal);
						TrackingInstant.requestWithName(context, sUrl, namekey, cb);
					} else {
						fis = new FileInputStream(file);
						bmp = BitmapFactory.decodeStream(new BufferedInputStream(fis));
						AvatarCache.cacheBitmap(namekey, bmp);
						view.setImageBitmap(bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception ignored) {
						}
					}
				}
			} else {
				view.setImageBitmap(bmp);
			}
		}
	}

	public final void loadScaledIcon(final Activity context, final ImageView view, final String suffix,
			final UpdateCallback cb) {
		// suffix selects the scaled image to load
		final String sUrl = CdnConfig.cloudfrontHostI + key + "/scale/" + suffix;
		final String namekey = AppUtils.md5(sUrl);
		final ConcurrentHashMap<String, UserProfile> userCache = TrackingInstant.userCache;
		Bitmap bmp = AvatarCache.getCachedBitmap(namekey);
		if (bmp == null) {
			// load image from file or request it

			FileInputStream fis = null;
			try {
				File file = new File(CdnConfig.rootDir, namekey);
				// Unlike loadBackground, the request is made even when cb is null.
				if (!file.exists()) {
					view.setImageResource(R.mipmap.bt_download_normal);
					TrackingInstant.requestWithName(context, sUrl, namekey, cb);
				} else {
					fis = new FileInputStream(file);
					bmp = BitmapFactory.decodeStream(new BufferedInputStream(fis));
					AvatarCache.cacheBitmap(namekey, bmp);
					view.setImageBitmap(bmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ignored) {
					}
				}
			}

		} else {
			view.setImageBitmap(bmp);
		}
	}

	public final String getKey() {
		return key;
	}

	public final String getName(final Activity context) {
		// With no effect (non-zero types or an unmatched key), the label is the random string
		// resource.
		return effect != null ? effect.getLabel(context) : context.getString(R.string.random);
	}

	public final EffectBase getEffect() {
		return effect;
	}

	public final int getType() {
		return type;
	}

	/**
	 * run a task with the suffix on the UI thread
	 */
	public final void showSuffix(final Activity context) {
		if (suffix != null) {
			// The task runs on the UI thread with this option and its parsed suffix.
			context.runOnUiThread(new MultiTaskRunnable(this, context, this.suffix));
		}
	}

	public final void downloadPlugin(final Activity context, final UpdateCallback uc) {
		final String fullName = "com.renlevik.plugin." + key;
		// The download is queued on the shared executor, not run on the calling thread.
		ChatDataHelper.executor.execute(new RequestTask(0, context, uc, fullName));
	}

	public final JsonMessage toJson() {
		try {
			final JSONObject gt = new JSONObject();
			// The type becomes the JSON key; for example, type 1 with key "x" gives {"1":"x"}, the
			// same shape parseList reads.
			gt.put(String.valueOf(type), key);

			final JSONObject jo = new JSONObject();
			jo.put("e", "aha");
			jo.put("k", "effect");
			jo.put("gt", gt);
			return JsonMessage.wrap(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when building the JSON throws; callers get null in that case.
		return null;
	}

	/**
	 * parse json to array list of effect options
	 */
	public static ArrayList parseList(final Activity c, final JSONObject jo) {
		final ArrayList<EffectOption> effects = new ArrayList<>();
		try {
			String type;
			String key;
			for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
				key = keys.next();
				// Every JSON key must be an integer; a non-numeric key throws, the outer catch
				// ends the loop, and only the options built so far are returned.
				final int typeNumeric = Integer.valueOf(key);

				final String keyStr;
				String suffix = null;
				if (typeNumeric == 2) {
					type = jo.getString(key);
					// The split is at the first '_'; for example, "abc_2x_y" gives key "abc" and
					// suffix "2x_y". The key is only split for type 2.
					int trimpos = type.indexOf("_");
					// the part after the first '_' is kept as suffix
					if (trimpos > -1) {
						suffix = type.substring(trimpos + 1);
						keyStr = type.substring(0, trimpos);
					} else {
						keyStr = type;
					}

				} else {
					keyStr = jo.getString(key);
				}

				final EffectOption e = new EffectOption(typeNumeric, c, keyStr);

				// if the key carries a suffix
				if (suffix != null) {
					e.suffix = suffix;
				}

				// Options appear in the order JSONObject.keys() yields them.
				effects.add(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return effects;
	}

}
