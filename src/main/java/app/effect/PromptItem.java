/*
 * Models one prompt entry parsed from a JSON object. An entry has a title, summary, subtitle, an
 * optional banner image, a trailing icon, an action URL, and a type that decides how the entry is
 * drawn and what a tap does. fromCache parses items and memoizes them by the hash of their JSON
 * text. bind fills a CallViewHolder row. For each image it uses the memoized drawable, then a
 * cached file in CdnConfig.rootDir named by the URL's MD5, and otherwise requests a download with
 * a callback that gets the holder and its position. performAction switches on type to start an
 * intent, a browser, the store, an installed app, or a special screen. Items of type 4 hand
 * drawing and labels to SpecialDayBanners and use their title as a numeric code.
 */
package app.effect;

import app.util.AnimHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.profile.SafetyTipsActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Timer;

import call.CallViewHolder;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.json.JSONException;
import org.json.JSONObject;

import app.banner.SpecialDayBanners;
import app.chat.CdnConfig;
import chatroom.join.JoinRoomDialog;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;

public final class PromptItem {
    /**
     * Values of the "gt" field. Any value without a case here binds with a "please update" hint,
     * and performAction then shows a toast and opens the store.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_IN_APP_BROWSE = 1;
    public static final int TYPE_EXTERNAL_BROWSE = 2;
    /**
     * Items of this type are drawn by SpecialDayBanners, and their title holds a numeric code that
     * performAction reads.
     */
    private static final int TYPE_SPECIALED = 4;

    // parsed items keyed by the hash code of their source string
    private static final SparseArray<PromptItem> cache = new SparseArray<>();

    /**
     * Filled from "k". bind shows it in subtitleView, and getLabel returns it first when it is
     * non-empty.
     */
    private final String summary;
    /**
     * Filled from "plk"; the constructor has already made it absolute or left it empty.
     */
    private final String imageUrl;
    /**
     * Filled from "sm"; shown in timeView and used second by getLabel.
     */
    private final String subtitle;
    /**
     * Filled from the required "d". bind shows it in statusView; for type 4 it is a numeric code
     * or banner key.
     */
    private final String title;
    /**
     * The numeric "_id" as decimal text, or "" when absent. It is sent with requestFriendUpdate
     * when the target app is not installed.
     */
    private final String recordId;
    /**
     * Filled from "img" and shown as the end compound drawable of statusView.
     */
    private final String iconUrl;
    private final int type;
    /**
     * Filled from "u". What it holds depends on type: an intent action or http link for in-app, a
     * market or other viewable URI for external.
     */
    private String actionUrl;
    /**
     * Drawables decoded lazily by bind or set through the static accessors. Items are memoized in
     * cache, so these outlive any single bind of an item.
     */
    private BitmapDrawable imageDrawable;
    private BitmapDrawable iconDrawable;


    /**
     * Static package-level access to the private drawables and the height helper, for other
     * classes in app.effect.
     */
    static BitmapDrawable getImageDrawable(PromptItem item) {
        return item.imageDrawable;
    }

    static BitmapDrawable getIconDrawable(PromptItem item) {
        return item.iconDrawable;
    }

    static void setImageDrawable(PromptItem item, BitmapDrawable drawable) {
        item.imageDrawable = drawable;
    }

    static void setIconDrawable(PromptItem item, BitmapDrawable drawable) {
        item.iconDrawable = drawable;
    }

    static void fitImageHeight(Activity activity, Bitmap bitmap, ImageView image) {
        adjustImageHeight(activity, bitmap, image);
    }

    private PromptItem(
            int type, String summary, String subtitle,
            String pImageUrl, String pIconUrl, String title, String actionUrl,
            String recordId
    ) {
        this.type = type;
        this.summary = summary;
        this.subtitle = subtitle;
        // A relative path gets a fixed host prefix. An empty value stays empty so bind hides the
        // image. A value starting with "http" (https included) is kept. fromJson passes "" for
        // missing keys, so neither value is null here.
        if (pImageUrl.length() > 0 && !pImageUrl.startsWith("http")) {
            this.imageUrl = "http://prompt-assets.example/" + pImageUrl;
        } else {
            this.imageUrl = pImageUrl;
        }
        if (pIconUrl.length() > 0 && !pIconUrl.startsWith("http")) {
            this.iconUrl = "http://prompt-assets.example/" + pIconUrl;
        } else {
            this.iconUrl = pIconUrl;
        }
        this.title = title;
        this.actionUrl = actionUrl;
        this.recordId = recordId;
    }

    // scales the view height so the bitmap fills the screen width minus the margins
    private static void adjustImageHeight(Activity activity, Bitmap bitmap, ImageView image) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // Zero width is skipped so the height division never divides by zero.
        if (w > 0) {
            final ViewGroup.LayoutParams vp = image.getLayoutParams();
            // Example: a 1080 px screen, with 14 dp being 42 px at 3x density, and a 600x300
            // bitmap gives (1080-42)*300/600 = 519 px. Multiplying before dividing limits integer
            // rounding to one step.
            final int iHeight = ((AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 14)) * h / w);
            // Layout params are set only when the height changes, so a layout pass is not
            // requested on every bind.
            if (vp.height != iHeight) {
                vp.height = iHeight;
                image.setLayoutParams(vp);
            }
        }
    }


    /**
     * Only "gt" and "d" are required; a missing one throws JSONException. "_id" must be numeric.
     * Other missing keys become "".
     */
    public static PromptItem fromJson(
            final JSONObject jo
    ) throws JSONException {
        return new PromptItem(jo.getInt("gt"),
                jo.has("k") ? jo.getString("k") : "",
                jo.has("sm") ? jo.getString("sm") : "",
                jo.has("plk") ? jo.getString("plk") : "",
                jo.has("img") ? jo.getString("img") : "",
                jo.getString("d"),
                jo.has("u") ? jo.getString("u") : "",
                jo.has("_id") ? String.valueOf(jo.getLong("_id")) : ""

        );
    }

    public static PromptItem fromCache(String jsonCache) {
        try {
            final int hashCode = jsonCache.hashCode();
            PromptItem item = cache.get(hashCode);
            if (item == null) {
                if (jsonCache.startsWith("o://")) {
                    jsonCache = jsonCache.substring(4);
                }
                item = fromJson(new JSONObject(jsonCache));
                cache.put(hashCode, item);
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every branch below sets or hides each view, so nothing from an earlier bind of the same
     * holder survives. Title goes to statusView (through the local named summary), the summary
     * field goes to subtitleView and subtitle to timeView.
     */
    public final void bind(final Activity activity, final CallViewHolder holder) {
        final String summary;
        final String imageUrl;
        final int type;
        summary = title;
        imageUrl = this.imageUrl;
        type = this.type;

        // Special-day items are drawn wholly by SpecialDayBanners from the title and image URL,
        // and skip all the styling below.
        if (type == TYPE_SPECIALED) {
            SpecialDayBanners.bindBanner(activity, holder, summary, imageUrl);
            return;
        }

        // Restore the default colours, clear the tint on countView's end compound drawable (index
        // 2 in start, top, end, bottom order) and clear rootView's colour filter. This resets the
        // look after a differently styled row.
        holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.bkg_color_find));
        holder.statusView.setTextColor(ContextCompat.getColor(activity, R.color.item_text_color));
        holder.countView.setTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
        final Drawable aIcon = holder.countView.getCompoundDrawablesRelative()[2];
        aIcon.setTintList(null);
        ((ImageView) holder.rootView).setColorFilter(null);

        if (imageUrl != null && imageUrl.length() > 0) {
            // With a memoized drawable, only the height has to be recomputed for this holder's
            // view.
            if (imageDrawable != null) {
                adjustImageHeight(activity, imageDrawable.getBitmap(), holder.iconView);
                holder.iconView.setImageDrawable(imageDrawable);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                // Same file naming as PromptImageSet: the MD5 of the URL inside CdnConfig.rootDir.
                final File im = new File(CdnConfig.rootDir, AppUtils.md5(imageUrl));
                if (im.exists()) {
                    BufferedInputStream bis = null;
                    try {
                        bis = new BufferedInputStream(new FileInputStream(im));
                        // A read or decode failure is caught and logged. iconView is left as it
                        // was and imageDrawable stays unset, so the next bind tries the file
                        // again.
                        final Bitmap bitmap = BitmapFactory.decodeStream(bis);
                        adjustImageHeight(activity, bitmap, holder.iconView);
                        imageDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                        holder.iconView.setImageDrawable(imageDrawable);
                        holder.iconView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (null != bis) {
                            try {
                                bis.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else {
                    // Hide the image and pass the holder, plus its position at request time, to
                    // ImageFileCallback along with the download request.
                    final int myPosition = holder.position;
                    holder.iconView.setVisibility(View.GONE);
                    TrackingInstant.requestAsync(activity, new ImageFileCallback(this, myPosition, holder, activity), imageUrl);
                }
            }
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        final String icon = iconUrl;
        if (icon != null && icon.length() > 0) {
            if (iconDrawable != null) {
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        iconDrawable,
                        null);
            } else {
                final File im = new File(CdnConfig.rootDir, AppUtils.md5(icon));

                if (im.exists()) {
                    BufferedInputStream bis = null;
                    try {
                        bis = new BufferedInputStream(new FileInputStream(im));
                        final Bitmap bitmap = BitmapFactory.decodeStream(bis);
                        // A null decode is guarded here. The drawable then set is the still-null
                        // iconDrawable, which clears the icon.
                        if (bitmap != null) {
                            iconDrawable = new BitmapDrawable(activity.getResources(), bitmap);
                        }

                        holder.statusView.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                iconDrawable,
                                null);
                    } catch (Exception e) {
                    } finally {
                        if (null != bis) {
                            try {
                                bis.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                } else {
                    final int myPosition = holder.position;
                    // Clear the icon while the download handled by ThumbnailCallback is pending.
                    holder.statusView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null,
                            null,
                            null);
                    TrackingInstant.requestAsync(activity, new ThumbnailCallback(this, myPosition, holder, activity), icon);
                }
            }
        } else {
            holder.statusView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null,
                    null,
                    null);
        }



        holder.statusView.setText(summary);
        final String summaryText = this.summary;

        if (summaryText != null && summaryText.length() > 0) {
            holder.subtitleView.setText(summaryText);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }

        final String subtitleText = this.subtitle;
        if (subtitleText != null && subtitleText.length() > 0) {
            holder.timeView.setText(subtitleText);
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        // Type decides whether rootView and the countView hint show. TYPE_NONE hides both, in-app
        // shows "click to view", external shows "click to play", and any other value asks for an
        // update.
        switch (type) {

            case TYPE_NONE:
                holder.rootView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                break;

            case TYPE_IN_APP_BROWSE:
                holder.rootView.setVisibility(View.VISIBLE);
                holder.countView.setText(R.string.prompt_bottom_click_to_view);
                holder.countView.setVisibility(View.VISIBLE);
                break;

            case TYPE_EXTERNAL_BROWSE:
                holder.rootView.setVisibility(View.VISIBLE);
                holder.countView.setText(R.string.prompt_bottom_click_to_play);
                holder.countView.setVisibility(View.VISIBLE);
                break;

            default:
                holder.rootView.setVisibility(View.VISIBLE);
                holder.countView.setText(R.string.please_update_to_latest_version);
                holder.countView.setVisibility(View.VISIBLE);
                break;
        }
    }


    public final String getTitle() {
        return title;
    }

    /**
     * Returns summary, then subtitle, then title, treating empty strings as missing. Example: with
     * k "" and sm "Hi" it returns "Hi". Special-day items get their title from SpecialDayBanners
     * instead.
     */
    public final String getLabel(Context ctx) {
        String s;
        final int type = this.type;
        if (type == TYPE_SPECIALED) {
            return SpecialDayBanners.getBannerTitle(ctx, this.title);
        }
        s = summary;
        if (s != null && s.length() > 0) {
            return s;
        }
        String s2 = subtitle;
        if (s2 != null && s2.length() > 0) {
            return s2;
        }
        return title;
    }

    public final void performAction(
            final Activity activity
    ) {
        final int type = this.type;
        // TYPE_NONE items do nothing on tap.
        if (type == PromptItem.TYPE_NONE) {
            return;
        }
        final String action = this.actionUrl;
        switch (type) {
            case TYPE_IN_APP_BROWSE: {
                // A non-http in-app action is used as an Intent action string, started for result
                // with request code 153 and a boolean extra. If that fails, the same text is used
                // as a package id in a market details link. If no store app handles that either, a
                // toast is shown.
                if (!action.startsWith("http")) {
                    HashMap<Integer, Timer> timers;

                    timers = ChatDataHelper.timers;
                    try {
                        final Intent intent = new Intent(action);
                        intent.putExtra("live.aha.dt", true);
                        activity.startActivityForResult(intent, 153);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            final Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=" + action));
                            activity.startActivity(i);

                        } catch (ActivityNotFoundException e1) {
                            AppUtils.showLongToast(activity, R.string.error_market_not_installed);
                            // A missing setting reads as 0, so the app settings screen also opens
                            // when the value is unknown.
                            if (Settings.Secure.getInt(
                                    activity.getContentResolver(),
                                    Settings.Secure.INSTALL_NON_MARKET_APPS,
                                    0
                            ) == 0) {
                                Intent intent1 = new Intent();
                                intent1.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                                activity.startActivity(intent1);
                            }
                        }
                    }
                    return;
                } else {
                    try {
                        // http actions open in whatever app handles ACTION_VIEW; a failure is only
                        // logged.
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setData(Uri.parse(action));
                        activity.startActivity(it);
                    } catch (Exception ex) {
                        ex.getMessage();
                        ex.printStackTrace();
                    }
                }

            }
            break;

            case TYPE_EXTERNAL_BROWSE: {
                String packageName = null;
                try {
                    // take the package name from the "id=" parameter of a market:// link
                    if (action.startsWith("market://")) {
                        int i = action.indexOf("id=");
                        if (i > -1) {
                            // Example: for an action whose query is "id=a.b&hl=en", packageName
                            // becomes "a.b". Without "&", the rest of the string after "id=" is
                            // taken.
                            packageName = action.substring(i + 3);
                            i = packageName.indexOf("&");
                            if (i > -1) {
                                packageName = packageName.substring(0, i);
                            }
                        }
                    }
                } catch (Exception ex) {
                    packageName = null;
                }


                // Only a market link that names an installed package launches that app. Every
                // other action, http links included, goes to the else branch.
                final boolean isInstalled = packageName != null &&
                        packageName.length() > 0 &&
                        ChatDataHelper.isPackageInstalled(activity, packageName);

                if (isInstalled) {
                    // The "CntPrompt" preferences map a package name to a stored record id. A
                    // non-empty id is reported with true before the app is launched.
                    final SharedPreferences sp = activity.getSharedPreferences("CntPrompt", 0);
                    final String recordId = sp.getString(packageName, null);
                    if (recordId != null && recordId.length() > 0) {
                        FriendManager.getInstance().requestFriendUpdate(activity, packageName, recordId, true);
                    }

                    activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
                } else {
                    // Not installed: this item's own recordId is reported with false, then the
                    // action URI is opened with ACTION_VIEW.
                    FriendManager.getInstance().requestFriendUpdate(activity, action, this.recordId, false);
                    try {
                        final Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(action));
                        activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case TYPE_SPECIALED: {
                // The title holds a code. 2 opens the join-room dialog for "RD_001", which needs a
                // FragmentActivity. 3 opens SafetyTipsActivity with a web page and the
                // love_detector title. Other numbers do nothing.
                final String str = title;
                int i;

                try {
                    i = Integer.parseInt(str);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    // A non-numeric title is logged, and this break leaves the outer switch with
                    // no action.
                    break;
                }
                switch (i) {
                    case 2:
                        JoinRoomDialog.showJoinDialog(
                                (FragmentActivity) activity, "RD_001"
                        );
                        break;

                    case 3: {
                        final Intent intent = new Intent(activity, SafetyTipsActivity.class);
                        intent.putExtra("live.aha.dt", "https://www.chatapp.example/April/AprilFool.html");
                        intent.putExtra("live.aha.dt2", activity.getString(R.string.love_detector));
                        activity.startActivity(intent);

                        AnimHelper.applyBackTransition(activity);
                    }
                    break;

                    default:
                        break;
                }
            }
            break;

            default:
                // Unknown types: show an update toast, then open the store.
                AppUtils.showLongToast(activity, R.string.please_update_to_latest_version);
                ChatDataHelper.openMarket(activity);
                break;
        }
    }
}
