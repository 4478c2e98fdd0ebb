/*
 * Static helpers that fill ImageViews with Glide and keep no state of their own. loadFlag builds a
 * flag address from CdnConfig and a lowercased code, and shows the view once the drawable arrives.
 * loadAvatar either loads a cross-faded picture with rounded corners, or falls back to a bundled
 * drawable on a background colour derived from the key.
 */
package app.room;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.chat.CdnConfig;
import app.util.AppUtils;

import java.util.Locale;

public final class AvatarImageLoader {

    public static void loadFlag(Activity activity, ImageView view, String flagUrl) {
        try {
            // Cleared first, so an early return or a failed load leaves no earlier flag showing.
            view.setImageDrawable(null);
            if (flagUrl == null)
                return;
            if (flagUrl.length() == 0)
                return;
            // Null, empty and "UN" codes all stop here, and the view stays empty.
            if (flagUrl.equals("UN"))
                return;
            final String flagUrl2 = CdnConfig.cloudfrontHostH +
                    "flag/" + flagUrl.toLowerCase(Locale.ENGLISH);
            com.bumptech.glide.Glide.with(activity).
                    load(
                    flagUrl2).
                    into(
                    new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                        // The target sets the drawable and also makes the view visible; a cleared
                        // load leaves the view as it is.
                        @Override
                        public final void onLoadCleared(Drawable cleared) {
                        }

                        @Override
                        public final void onResourceReady(
                                Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> t) {
                            view.setImageDrawable(resource);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        } catch (Exception e) {
            // Any exception from building or starting the request is printed, and the view stays
            // empty.
            e.printStackTrace();
        }
    }

    // Without a picture path, shows the default avatar on a background colour derived from the key.
    public static void loadAvatar(Context context, String pictureUrl2, String picturePath,
                                  ImageView userPicture) {
        // 4dp in pixels, e.g. 12px at density 3. It serves both the fallback background corners
        // and the rounding of a loaded picture.
        int radius = AppUtils.dpToPx(context, 4);
        if (TextUtils.isEmpty(picturePath)) {
            try {
                userPicture.setImageResource(
                        io.agora.chatroom.R.drawable.ch_chatroom_avatar_default_small_transparent);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // With a zero radius a plain background colour is set instead of a rounded drawable.
            if (radius != 0) {
                final GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(radius);
                drawable.setColor(RoomIdUtil.avatarBackground(context, pictureUrl2));
                userPicture.setBackground(drawable);
            } else {
                userPicture.setBackgroundColor(
                        RoomIdUtil.avatarBackground(context, pictureUrl2));
            }
        } else {
            // The raw RequestBuilder type is why the result of transform has to be cast back.
            com.bumptech.glide.RequestBuilder builder = com.bumptech.glide.Glide.with(context).load(
                    "https://cdn.example/c/avatar/" + picturePath).transition(
                    com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            // Rounded corners are applied only when the radius is non-zero.
            if (radius != 0)
                builder = (com.bumptech.glide.RequestBuilder) builder.transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius));
            builder.into(userPicture);
        }
    }
}
