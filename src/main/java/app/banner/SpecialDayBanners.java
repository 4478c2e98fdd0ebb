/*
 * Posts and renders holiday banners. checkAndShow reads the server clock and calls showBanner for
 * each matching day, which prefetches the image through Glide and inserts a JSON note with "gt" 4
 * into the message center, at most once per user, banner number and year. bindBanner later turns
 * that banner number into a card on a CallViewHolder, choosing colors, visible views, a title from
 * getBannerTitle and an image scaled to screen width. The numbers 1 to 6 tie the three methods
 * together.
 */
package app.banner;

import app.chat.CdnConfig;
import androidx.annotation.NonNull;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import app.chat.UserPrefs;
import call.CallViewHolder;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.velbetro.sayhi.ChatDataHelper;

import java.util.Calendar;
import java.util.List;

import live.aha.ui.R;

import org.json.JSONObject;

public final class SpecialDayBanners {

    /**
     * Set for the length of one checkAndShow run and cleared at its end, so it only turns away a
     * call arriving while another is still running; the preference keys in showBanner stop repeats
     * on later calls.
     */
    private static boolean shown = false;

    /**
     * Without a hiNo the method returns at once, since the preference key depends on it.
     */
    private static void showBanner(int num, Context context, String url) {
        String hino = UserPrefs.getHiNo(context);
        if (TextUtils.isEmpty(hino)) {
            return;
        }
        SharedPreferences shared = context.getSharedPreferences("rxs", 0);
        // The key joins hiNo, number and the device-clock year, e.g. hiNo "77" and num 3 give
        // "specialday77_3" followed by the year, so each banner may appear again the next year.
        String key = "specialday" + hino + "_" + num + Calendar.getInstance().get(Calendar.YEAR);
        if (shared.getBoolean(key, false)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("gt", 4);
            jo.put("d", String.valueOf(num));
            if (!TextUtils.isEmpty(url)) {
                jo.put("plk", url);
                // Blocks the calling thread until the image is fetched, so it must not run on the
                // main thread; a failed download jumps to the catch before the flag is set, so the
                // banner is tried again later.
                Glide.with(context)
                        .load(CdnConfig.route(url))
                        .submit().get();// 预先下载图片
            }
            // The flag is written before the insert, so an insert that throws still marks this
            // banner done for the year.
            shared.edit().putBoolean(key, true).apply();
            ChatDataHelper.bulkInsertNotes(
                    context.getContentResolver(),
                    AppUtils.getMessageCenterItem(context).userId,
                    List.of(jo.toString()),
                    System.currentTimeMillis()
            );
        } catch (Exception e) {
            // JSON, download and insert failures are all only logged.
            e.printStackTrace();
        }

    }

    /**
     * A non-numeric type logs and returns, leaving the holder unchanged.
     */
    public static void bindBanner(final Activity activity, final CallViewHolder holder, final String type, final String imgUrl) {
        int t;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        String title = getBannerTitle(activity, type);
        int co;
        int colorAccent = 0;
        int colorText = Color.WHITE;
        // Numbers 1 to 3 show rootView and the countView prompt, while 4, 5, 6 and unknown numbers
        // hide both; only 1 and 3 set an accent, and unknown numbers get the colors of 5.
        switch (t) {
            case 1: //birth
                holder.rootView.setVisibility(View.VISIBLE);
                holder.countView.setText(R.string.prompt_bottom_click_to_play);
                holder.countView.setVisibility(View.VISIBLE);
                co = 0xFFD73F54;
                colorAccent = 0xFFD7D7D7;
                break;
            case 2: //iftar
                holder.rootView.setVisibility(View.VISIBLE);
                holder.countView.setText(R.string.virtual_iftar_gatherings);
                holder.countView.setVisibility(View.VISIBLE);
                co = 0xFFFAA497;
                colorText = 0xFFC47164;
                break;
            case 3: // fool
                holder.rootView.setVisibility(View.VISIBLE);
                holder.countView.setText(R.string.prompt_bottom_click_to_play);
                holder.countView.setVisibility(View.VISIBLE);
                co = 0xFFFCE4B1;
                colorAccent = 0xFFCA3054;
                colorText = 0xFF8F6F64;
                break;
            case 4: //valentine
                holder.rootView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                co = 0xFF6E0509;
                colorText = 0xFFEEBD6E;
                break;
            case 5: //christmas
                holder.rootView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                co = 0xFFCA111A;
                colorText = 0xFFF9FBFB;
                break;
            case 6: // halloween
                holder.rootView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                co = 0xFF000000;
                break;
            default:
                holder.rootView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                co = 0xFFCA111A;
                colorText = 0xFFF9FBFB;
                break;
        }
        holder.statusView.setText(title);
        holder.subtitleView.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        holder.container.setBackgroundColor(co);
        holder.statusView.setTextColor(colorText);

        // Accent branch tints the countView text and end drawable and filters rootView with
        // colorText at reduced alpha: masking with 0x3FFFFFFF keeps RGB and caps alpha at 0x3F, so
        // white 0xFFFFFFFF becomes 0x3FFFFFFF. The else branch restores defaults so a recycled
        // holder loses an earlier tint. Both need an end compound drawable on countView and an
        // ImageView as rootView.
        if (colorAccent != 0) {
            holder.countView.setTextColor(colorAccent);
            holder.countView.getCompoundDrawablesRelative()[2].setTint(colorAccent);
            final int low = colorText & 0x3FFFFFFF;
            ((ImageView) holder.rootView).setColorFilter(low);
        } else {
            holder.countView.setTextColor(ContextCompat.getColor(activity, R.color.dark_grey));
            holder.countView.getCompoundDrawablesRelative()[2].setTintList(null);
            ((ImageView) holder.rootView).setColorFilter(null);
        }
        holder.iconView.setVisibility(View.VISIBLE);
        // A zero radius leaves the corners square, so only the center crop changes the image.
        final float radius = 0;
        Glide.with(activity)
                .load(CdnConfig.route(imgUrl))
                .transform(new CenterCrop(), new GranularRoundedCorners(radius, radius, 0, 0))
                .into(new CustomViewTarget<ImageView, Drawable>(holder.iconView) {
                    @Override
                    public void onResourceReady(@NonNull final Drawable resource, final Transition<? super Drawable> transition) {
                        var drawable = resource;
                        final var view = holder.iconView;
                        final int w = drawable.getIntrinsicWidth();
                        final int h = drawable.getIntrinsicHeight();
                        // Excludes drawables with no intrinsic size (0 or -1), avoiding a bad
                        // divide. Height is (screen width - 14dp) * h / w: 1080 px with 14dp = 42
                        // px and a 600x300 image gives 1038 * 300 / 600 = 519.
                        if (w > 0) {
                            // 按图片宽高比调整高度
                            ViewGroup.LayoutParams vlp = view.getLayoutParams();
                            int newh = (AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 14)) * h / w;
                            if (vlp.height != newh) {
                                vlp.height = newh;
                                view.setLayoutParams(vlp);
                            }
                        }
                        holder.iconView.setImageDrawable(drawable);
                    }

                    // A failed load leaves whatever the view already shows.
                    @Override
                    public void onLoadFailed(final Drawable errorDrawable) {
                    }

                    @Override
                    protected void onResourceCleared(final Drawable placeholder) {
                        // When Glide clears the request, the placeholder replaces the released
                        // drawable.
                        holder.iconView.setImageDrawable(placeholder);
                    }
                });
    }

    /**
     * A non-numeric type gives an empty string, while a number outside 1 to 6 falls back to the
     * title of 5, matching bindBanner's colors for unknown numbers.
     */
    public static String getBannerTitle(Context activity, String type) {
        int t;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
        switch (t) {
            case 1: //birth
                return activity.getString(R.string.prompt_birthday);
            case 2: //iftar
                return activity.getString(R.string.prompt_ramadan);
            case 3: // fool
                return activity.getString(R.string.prompt_aprilfool);
            case 4: //valentine
                return activity.getString(R.string.prompt_valentine);
            case 5: //christmas
                return activity.getString(R.string.prompt_christmas);
            case 6: // halloween
                return activity.getString(R.string.prompt_halloween);
        }

        return activity.getString(R.string.prompt_christmas);
    }

    public static void checkAndShow(Context context) {
        // 验证包名
        for (var pk : List.of("com.velbetro.sayhi")) {
            if (!ChatDataHelper.isPackageInstalled(context, pk)) {
                continue;
            }
            if (!TextUtils.equals(pk, context.getPackageName())) {
                return;
            }
            break;
        }

        if (shown) {
            return;
        }
        shown = true;
        String lang = AppUtils.getLanguageCode();
        // Banner 2 is limited to the Arabic language code, one fixed year and the month window
        // below.
        if (lang.equals("ar")) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ChatDataHelper.getServerTime());
            final int month = c.get(Calendar.MONTH);
            final int date = c.get(Calendar.DAY_OF_MONTH);
            // 2024年
            if (c.get(Calendar.YEAR) == 2024) {
                // 拉马丹
                if (month == Calendar.MARCH || (month == Calendar.APRIL && date <= 9)) {
                    showBanner(2, context, "http://cdn.example/banner_ramadan.png");
                }
            }
        }

        // Among these four, at most one can match a given day, since each tests a different month.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ChatDataHelper.getServerTime());
        final int month = c.get(Calendar.MONTH);
        final int date = c.get(Calendar.DAY_OF_MONTH);
        // 愚人节
        if (month == Calendar.APRIL && date == 1) {
            showBanner(3, context, "http://cdn.example/banner_aprilfool.png");
        }

        // 情人节
        if (month == Calendar.FEBRUARY && date == 14) {
            showBanner(4, context, "http://cdn.example/banner_valentine.jpg");
        }

        // 万圣节
        if (month == Calendar.OCTOBER && date == 31) {
            showBanner(6, context, "http://cdn.example/banner_halloween.png");
        }

        // 圣诞节
        if (month == Calendar.DECEMBER && date == 25) {
            showBanner(5, context, "http://cdn.example/banner_christmas.png");
        }
        shown = false;
    }
}
