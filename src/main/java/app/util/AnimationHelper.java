/*
 * Loads a named frame animation and its matching view animation from an AnimPack and plays them on
 * a view. The two play methods load through the helper's own activity. When the key has no
 * drawable they report code 195 through the UpdateCallback; otherwise they post a runnable on the
 * caller's activity. AnimationHolder binds the drawable as a view background and starts both
 * animations together, and it backs showCenteredAnimation and startViewAnimation.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import call.UpdateCallback;
import app.banner.MultiTaskRunnable;

public final class AnimationHelper {

    /**
     * Used to build the AnimPack and to post the error toast, separate from the activity passed to
     * each play method.
     */
    private final Activity activity;

    public AnimationHelper(Activity a) {
        activity = a;
        NotificationManager sNotificationManager = ((NotificationManager) a
                .getSystemService(Activity.NOTIFICATION_SERVICE));
    }

    /**
     * zm names the animation pack and au the entry inside it; on any exception the error toast is
     * posted and ac is finished when finishAfterComplete is set.
     */
    public static void playAnimation(
            AnimationHelper self,
            String zm,
            String au,
            UpdateCallback uu,
            final Activity ac,
            final View view,
            final boolean finishAfterComplete) {

        final Activity a = self.activity;

        try {
            final AnimPack ap = new AnimPack(a, zm);
            ap.load();
            final AnimationDrawable di = ap.getAnimationDrawable(au);

            // case not found
            if (di == null) {
                uu.onUpdate(195, null);
                return;
            }
            final AnimationSet as = ap.getAnimationSet(au);

            ac.runOnUiThread(new FadeOutTask(as, di, view, ac, finishAfterComplete));

        } catch (Exception e) {
            e.printStackTrace();
            a.runOnUiThread(new ErrorToastTask(ac));
            if (finishAfterComplete) {
                ac.finish();
            }
        }
    }

    public static void playAnimationForDialog(
            AnimationHelper self,
            String zm,
            String au,
            UpdateCallback uu,
            final Activity ac,
            View view,
            final Dialog dlg) {

        final Activity a = self.activity;

        try {
            final AnimPack ap = new AnimPack(a, zm);
            ap.load();
            final AnimationDrawable di = ap.getAnimationDrawable(au);
            // case not found
            if (di == null) {
                uu.onUpdate(195, null);
                return;
            }
            final AnimationSet as = ap.getAnimationSet(au);

            ac.runOnUiThread(new MultiTaskRunnable(self, as, di, view, dlg, 1));

        } catch (Exception e) {
            e.printStackTrace();
            a.runOnUiThread(new ErrorToastTask(ac));
            // On failure the dialog is dismissed, just as playAnimation finishes its activity, so
            // it does not stay open with nothing to play.
            dlg.dismiss();
        }
    }

    public static void showCenteredAnimation(
            Activity ac,
            ViewGroup root,
            AnimationSet as,
            AnimationDrawable drawable) {

        try {
            final ImageView view = new ImageView(ac);

            // Width and height are both 256 dp, converted to pixels for the screen density.
            final int sizeInDP = 256;

            // Only RelativeLayout and FrameLayout roots are handled, as each needs its own
            // LayoutParams type to centre the view; any other root returns without adding a view
            // or starting anything.
            if (root instanceof RelativeLayout) {
                RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(
                        AppUtils.dpToPx(ac, sizeInDP),
                        AppUtils.dpToPx(ac, sizeInDP));
                vlp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                root.addView(view, vlp);
            } else if (root instanceof FrameLayout) {
                FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
                        AppUtils.dpToPx(ac, sizeInDP),
                        AppUtils.dpToPx(ac, sizeInDP));
                vlp.gravity = Gravity.CENTER;
                root.addView(view, vlp);
            } else {
                // unsupported root view
                return;
            }

            final AnimationHolder holder = new AnimationHolder(as, drawable,
                    view);

            // Set before start so the listener sees the animation's end; it gets the root and the
            // view just added to it.
            holder.as.setAnimationListener(new RemoveViewListener(root, view));

            holder.start();
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that nothing played.
            e.printStackTrace();
        }
    }

    /**
     * Pairs a frame animation with a view animation on one view; the constructor makes the
     * drawable the view's background, so it must run before start.
     */
    static final class AnimationHolder {

        private final AnimationSet as;
        private final AnimationDrawable drawable;
        private final View view;

        AnimationHolder(AnimationSet as, AnimationDrawable drawable, View view) {
            this.as = as;
            this.drawable = drawable;
            this.view = view;

            view.setBackgroundDrawable(drawable);
        }

        void start() {
            drawable.start();
            view.startAnimation(as);
        }
    }

    public static void startViewAnimation(
            AnimationHelper self,
            AnimationSet as,
            AnimationDrawable drawable,
            View view,
            Dialog dlg) {

        final AnimationHolder holder = new AnimationHolder(as, drawable, view);

        // Unlike showCenteredAnimation there is no try block, so any exception reaches the caller.
        holder.as.setAnimationListener(new DismissAnimationListener(view, dlg));

        holder.start();
    }
}
