/*
 * Runnable that keeps a profile, activity, view and bitmap, and on run hands them to
 * UserProfile.fadeInAvatarFor to fade the bitmap into the view. It changes a view, so it must run
 * on the main thread.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

final class AvatarTransitionTask implements Runnable
{
    final UserProfile profile;
    final Activity activity;
    final ImageView view;
    final Bitmap bitmap;

    AvatarTransitionTask(UserProfile profile, Activity activity, ImageView view, Bitmap bitmap)
    {
        this.profile = profile;
        this.activity = activity;
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        ImageView view = this.view;
        Bitmap bitmap = this.bitmap;
        UserProfile.fadeInAvatarFor(profile, activity, view, bitmap);
    }
}
