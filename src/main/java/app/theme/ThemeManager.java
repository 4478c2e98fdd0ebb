/*
 * Applies the theme from an installed theme package to views through static helpers.
 * inflateThemedView must run first: on its first call it reads the stored package name into
 * themeKey and loads themeConfig. Every other helper checks themeConfig or themeKey and does
 * nothing, or returns a default, while no theme is loaded. Helpers take colors from ThemeConfig
 * fields or read keys directly from its JSON, treating 0 as unset, and loadDrawable pulls named
 * drawables from the theme package's resources. reset clears this shared state so the next
 * inflateThemedView loads it again.
 */
package app.theme;

import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbetro.sayhi.ChatDataHelper;

import common.customview.MyBackgroundDrawable;
import common.customview.SlidingTabLayout;

import call.CallItemViewHolder;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import app.effect.AvatarCache;
import app.effect.UserProfile;

public class ThemeManager {

	/**
	 * Null whenever no theme is active; every helper's null check is how it falls back to the
	 * app's own look.
	 */
	private static ThemeConfig themeConfig;

	/**
	 * Null means not read yet; the empty string means no theme is chosen.
	 */
	private static String themeKey;
	private static final SparseArray<Drawable> drawableCache = new SparseArray<>();
	public static final HashMap<String,Drawable> namedDrawables = new HashMap<>();
	public static final HashMap<String, Drawable> tintedDrawables=new HashMap<>();

	/**
	 * Looks the name up as a drawable in themeKey's package, so themeKey must already be set;
	 * returns null when the package is not installed or getIdentifier finds no such drawable (id
	 * 0).
	 */
	public static Drawable loadDrawable(Context context, String name) {
		try {
			Resources resources = context.getPackageManager().getResourcesForApplication(themeKey);
			@SuppressLint("DiscouragedApi")
			final int id = resources.getIdentifier(name, "drawable", themeKey);
			if (id != 0) {
				return resources.getDrawable(id);
			}
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return null;
	}

	@SuppressLint("NewApi")
	public static void tintDrawable(Drawable drawable, int color, boolean clear) {
		// RippleDrawable gets the same color for the pressed, enabled and disabled states;
		// StateListDrawable always gets SRC, which paints the color over its whole area; any other
		// drawable gets SRC when clear is true, otherwise SRC_ATOP, which keeps the drawable's
		// shape and alpha.
		if (drawable instanceof RippleDrawable) {
			RippleDrawable rippleDrawable = ((RippleDrawable) drawable);
			rippleDrawable.setColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}}, new int[]{color, color, color}));
		} else if (drawable instanceof  StateListDrawable) {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC);
		} else {
			drawable.setColorFilter(color, clear? PorterDuff.Mode.SRC:PorterDuff.Mode.SRC_ATOP);
		}
	}

	public static void applyBackgroundColor(View rootView) {
		if (themeConfig == null || rootView == null){
			return;
		}
		try {
			int color = themeConfig.backgroundColor;
			// A background color of 0 means unset, so the root keeps its layout background.
			if (color != 0) {
				rootView.setBackgroundColor(color);
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	public static void tintSearchViews(ImageView ivInput, ImageView ivFilter, EditText edInput) {
		// Without a theme, any tint an earlier theme left on the two icons is removed.
		if (themeConfig == null) {
			ivInput.getDrawable().clearColorFilter();
			ivFilter.getDrawable().clearColorFilter();
			return;
		}
		try {
			int color = themeConfig.getEnabledColor();
			if (color != 0) {
				edInput.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
			// The icons use the card color, and when that is 0 their tint is cleared instead.
			color = themeConfig.getCardColor();
			if (color != 0) {
				ivInput.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				ivFilter.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}else {
				ivInput.getDrawable().clearColorFilter();
				ivFilter.getDrawable().clearColorFilter();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void applyBubbleBackground(Activity act, ChatDataHelper.ViewHolder holder, boolean me) {
		TextView tv = holder.statusView;
		// With no theme, the app's bundled bubbles are used and only the user's own bubble gets
		// white text; with a theme, a drawable missing from the theme package leaves the current
		// background in place.
		if (themeKey==null || themeKey.length() == 0) {
			if (me) {
				tv.setTextColor(0xffffffff);
				tv.setBackground(new MyBackgroundDrawable(getDrawableOrNull(act, R.drawable.chat_bubble_me)));
			} else {
				tv.setBackground(new MyBackgroundDrawable(getDrawableOrNull(act, R.drawable.chat_bubble_others)));
			}
		} else {
			Drawable dw;
			if (me) {
				dw = loadDrawable(act, "chat_bubble_me");
			} else {
				dw = loadDrawable(act, "chat_bubble_others");
			}
			if (dw != null) {
				tv.setBackground(new MyBackgroundDrawable(dw));
			}

		}
	}

	public static void tintEditText(EditText ed) {
		if (themeConfig == null) {
			return;
		}
		try {
			int color = themeConfig.getEnabledColor();
			if (color != 0) {
				ed.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



	/**
	 * Tints the button background with the theme's accent color.
	 *
	 * @param button to tint color
	 **/
	@SuppressLint("NewApi")
	public static void applyButtonColor(Button button) {
		if (themeConfig == null) {
			return;
		}
		Drawable dw = button.getBackground();
		int color = themeConfig.accentColor;

		// The state list's current child gets the accent at alpha 0xdd and child 2 gets it at
		// alpha 0xf7, so accent 0x3366cc gives 0xdd3366cc and 0xf73366cc. Both children must be
		// GradientDrawables and index 2 must exist, and which child is current depends on the
		// button's state at call time.
		if (dw instanceof StateListDrawable) {
			if(color!=0) {
				StateListDrawable sld=(StateListDrawable)dw;
				GradientDrawable gd=((GradientDrawable)sld.getCurrent());
				gd.setColor((0xdd<<24)|(color&0xffffff));
				sld.selectDrawable(2);
				gd=(GradientDrawable)sld.getCurrent();
				gd.setColor((0xf7<<24)|(color&0xffffff));
			}
		} else if (dw instanceof RippleDrawable) {
				// Only the first layer of a RippleDrawable is colored, and only when that layer is
				// a GradientDrawable.
				Drawable drawable = ((RippleDrawable) dw).getDrawable(0);
				if (drawable instanceof GradientDrawable) {
					((GradientDrawable) drawable).setColor(color);
				}
		} else {
			// Any other background is replaced by a flat accent color with alpha 0xdd.
			button.setBackgroundColor((0xdd<<24)|(color&0xffffff));
		}
	}
	public static void applySwipeColors(SwipeRefreshLayout swipeRefreshLayout) {
		if (themeConfig == null) {
			return;
		}
		try {
			// With both pbc and ppc the spinner cycles through the two colors; with one key, that
			// color alone is used; with neither, the scheme is left unchanged.
			if (themeConfig.config.has("pbc")) {
				if (themeConfig.config.has("ppc")) {
					swipeRefreshLayout.setColorSchemeColors(themeConfig.config.getInt("pbc"), themeConfig.config.getInt("ppc"));
				} else {
					swipeRefreshLayout.setColorSchemeColors(themeConfig.config.getInt("pbc"));
				}

			} else if (themeConfig.config.has("ppc")) {
				swipeRefreshLayout.setColorSchemeColors(themeConfig.config.getInt("ppc"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	public static void applyViewTint(View cost) {
		if (themeConfig == null) {
			return;
		}
		try {
			int color = themeConfig.selectionColor;
			if (color != 0) {
				// Branch order matters: Button and EditText are both TextView subclasses, so
				// Button is tested before the TextView branch, and EditText is kept out of it to
				// take the enabled color instead of the selection color.
				if (cost instanceof ImageView) {
					((ImageView) cost).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				} else if (cost instanceof Button) {
					tintDrawable(cost.getBackground(), color,false);
				} else if (cost instanceof TextView && !(cost instanceof EditText)) {
					tintDrawable(cost.getBackground(), color,false);
				}else if (cost instanceof EditText) {
					// Reached only when the selection color is nonzero; an enabled color of 0
					// leaves the field untouched.
					color = themeConfig.getEnabledColor();
					if (color != 0) {
						cost.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
					}
				} else if(cost instanceof androidx.cardview.widget.CardView) {
					Drawable dw = ((androidx.cardview.widget.CardView) cost).getForeground();
					if(dw!=null) {
						tintDrawable(dw, color,false);
					}
				} else {
					// Any other view tints its background, using SRC for state lists just as
					// tintDrawable does.
					Drawable d=cost.getBackground();
					if(d!=null) {
						if(d instanceof StateListDrawable) {
							d.setColorFilter(color, PorterDuff.Mode.SRC);
						}else {
							d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
						}
					}
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	public static void applyListSelectorTint(ListView listView) {
		if(themeConfig==null || listView==null) {
			return;
		}
		try {
			int color=themeConfig.selectionColor;
			if(color!=0) {
				// clear is true, so a selector that is neither a ripple nor a state list is filled
				// using SRC rather than SRC_ATOP.
				tintDrawable(listView.getSelector(),// the selector
						color,true);
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}


	public static void applyImageTint(ImageView imageView) {
		if (themeConfig == null) {
			return;
		}
		try {
			int color = themeConfig.selectionColor;
			if (color != 0) {
				Drawable dw = imageView.getBackground();
				if(dw!=null){
					dw.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	public static int resolveIconSize(Context context, Drawable drawable) {

		// This also tints the drawable with "sp" when that key is present. It returns "sph"
		// converted from dp to pixels, or 1 when there is no theme, the key is absent or a value
		// can't be read.
		try {
			if (themeConfig == null) {
				return 1;
			}

			if (themeConfig.config.has("sp")) {
				drawable.setColorFilter(themeConfig.config.getInt("sp"), PorterDuff.Mode.SRC_ATOP);
			}
			if (themeConfig.config.has("sph")) {
				return AppUtils.dpToPx(context, themeConfig.config.getInt("sph"));
			}
		} catch (Exception ignored) {
		}
		return 1;
	}

	public static int getBackgroundColor() {
		if (themeConfig == null) {
			return 0xffffffff;
		}
		// A background color of 0, or no theme at all, yields opaque white 0xffffffff.
		return themeConfig.backgroundColor != 0 ? themeConfig.backgroundColor : 0xffffffff;
	}

	public static int getCardColor() {
		if (themeConfig == null) {
			return 0;
		}
		try {
			return themeConfig.getCardColor();
		} catch (Exception ex) {
			ex.getMessage();
			ex.printStackTrace();
			return 0;
		}
	}

	public static ThemeConfig getThemeConfig() {
		return themeConfig;
	}

	public static Drawable getDrawableOrNull(Context ctx, int id) {
		if (id == 0) {
			return null;
		}
		return ctx.getDrawable(id);
	}
	public static Drawable getDrawableOrNullCopy(Context ctx, int id) {
		if (id == 0) {
			return null;
		}
		Drawable dw = ctx.getDrawable(id);

		return dw;
	}

	/**
	 * Returns 1 without a theme, but with a theme returns the stored iconScale, which stays 0 when
	 * "icd" is absent.
	 */
	public static int getIconScale() {
		if (themeConfig == null) {
			return 1;
		}
		try {
			// icd: icon scale
			return themeConfig.iconScale;

		} catch (Exception ignored) {

		}
		return 0;
	}

	public static int getSelectionColor() {
		if (themeConfig == null) {
			return 0;
		}
		return themeConfig.selectionColor;
	}

	public static int getTabUnselectedColor() {
		// Used when there is no theme or no "mptbuc" key.
		int color = 0xffee524d;
		if (themeConfig == null) {
			return color;
		}
		try {
			// mptbuc: unselected tab color
			if (themeConfig.config.has("mptbuc")) {
				color = themeConfig.config.getInt("mptbuc");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return color;
	}

	public static int getTabSelectedColor() {
		// Used when there is no theme or no "mptbut" key.
		int color = 0xffffffff;
		if (themeConfig == null) {
			return color;
		}
		try {
			// mptbut: selected tab color
			if (themeConfig.config.has("mptbut")) {
				color = themeConfig.config.getInt("mptbut");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return color;
	}

	public static boolean isThemeLoaded() {
		return themeConfig != null;
	}

	public static void applyMessageTextColors(CallItemViewHolder ch) {
		if (themeConfig == null) {
			return;
		}
		themeConfig.applyTextColors(ch);
	}

	public static void applyHintTint(TextView tv) {
		if (themeConfig == null) {
			return;
		}
		try {
			// ghbc, hint background color
			int color;
			// Each key is read in its own try, so a bad background value doesn't stop the text
			// color from being set.
			try {
				if (themeConfig.config.has("ghbc")) {
					color = themeConfig.config.getInt("ghbc");
				} else {
					color = 0;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				color = 0;
			}
			if (color != 0) {
				Drawable dw = tv.getBackground();
				if (dw != null) {
					dw.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				}
			}
			// ghtc, hint text color
			color = 0;
			try {
				if (themeConfig.config.has("ghtc")) {
					color = themeConfig.config.getInt("ghtc");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (color != 0) {
				tv.setTextColor(color);
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}


	private static void setupToolbar(AppCompatActivity act, View view) {
		// Needs a Toolbar with id toolbar inside the view; when found, it becomes the action bar
		// with an up arrow and takes the accent color if one is set.
		final Toolbar toolbar = view.findViewById(R.id.toolbar);
		if (toolbar != null) {
			act.setSupportActionBar(toolbar);
			act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if (themeConfig != null) {
				int color = themeConfig.accentColor;
				if (color != 0) {
					toolbar.setBackgroundColor(color);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public static View inflateThemedView(AppCompatActivity act, int layoutId, boolean showMode) {
		// Inflates layoutId, calls setContentView only when showMode is true, wires the toolbar
		// and returns the root view.
		View main = null;
		try {

			// The stored package name is read only while themeKey is null, meaning once until
			// reset; a missing value becomes the empty string, for which load returns null.
			if (themeKey == null) {
				SharedPreferences prefs = act.getSharedPreferences("rxs", Context.MODE_PRIVATE);
				String key = prefs.getString("skpk8", null);
				if (key == null) {
					themeKey = "";
				} else {
					themeKey = key;
				}
				themeConfig = ThemeConfig.load(act, themeKey);
			}

			main = act.getLayoutInflater().inflate(layoutId, null);

			// Unthemed path: the view is returned as inflated, without a themed background.
			if (themeKey == null || themeKey.length() == 0 || themeConfig == null) {
				if (showMode) {
					act.setContentView(main);
				}
				setupToolbar(act, main);
				return main;
			}

			// Only roots with fitsSystemWindows get a darkened accent background.
			if (main.getFitsSystemWindows()) {
				if (themeConfig == null) {
					main.setBackgroundResource(R.drawable.background_total);
				} else {
					int accentColor = themeConfig.accentColor;
					if (accentColor != 0) {
						// darken the accent color by 15% towards black

						int bb = accentColor & 0x000000ff;
						// Each channel moves 15% of the way toward 0 and is rounded with
						// Math.round. For example, accent 0xff6496c8 gives red 100-15=85, green
						// 150-22=128 (-22.5 rounds to -22) and blue 200-30=170, that is 0x5580aa,
						// and the alpha is then forced to 0xff.
						int bg = (accentColor & 0x0000ff00) >> 8;
						int br = (accentColor & 0x00ff0000) >> 16;
						float coefficient = 0.15f;
						int red = 0;
						int green = 0;
						int blue = 0;
						float deltaRed = red - br;
						float deltaGreen = green - bg;
						float deltaBlue = blue - bb;
						int newRed = br + Math.round(coefficient * deltaRed);
						int newGreen = bg + Math.round(coefficient * deltaGreen);
						int newBlue = bb + Math.round(coefficient * deltaBlue);
						int lightenedBottomColor = newRed * 65536 + newGreen * 256 + newBlue;

						main.setBackgroundColor(lightenedBottomColor | 0xff000000);
					}
				}
			}

		} catch (Exception ex) {
			// Any failure drops the theme and stores an empty package name, so later launches
			// start unthemed instead of failing the same way again.
			themeKey = "";
			themeConfig = null;
			SharedPreferences prefs = act.getSharedPreferences("rxs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("skpk8", "");
			editor.apply();
			ex.getMessage();
			ex.printStackTrace();
		}
		// main is null only when the first inflate threw, and in that case the layout is inflated
		// once more below.
		if (main != null) {
			if (showMode) {
				act.setContentView(main);
			}
			setupToolbar(act, main);
			return main;
		}
		main = act.getLayoutInflater().inflate(layoutId, null);
		if (showMode) {
			act.setContentView(main);
		}
		setupToolbar(act, main);
		return main;
	}

	public static void reset() {

		// Clears the drawable caches and the theme state so the next inflateThemedView reads the
		// stored package again; of the widget statics, only the tab layout's selection and text
		// colors are reset.
		namedDrawables.clear();
		tintedDrawables.clear();
		drawableCache.clear();

		themeConfig = null;
		themeKey = null;

		SlidingTabLayout.SELECTION_COLOR = 0;

		SlidingTabLayout.TEXT_COLOR = 0;
		ConcurrentHashMap<String,UserProfile> cache=TrackingInstant.userCache;
		// The cached "chat_bkg" bitmap is removed as well.
		AvatarCache.bitmapCache.remove("chat_bkg");
	}
}
