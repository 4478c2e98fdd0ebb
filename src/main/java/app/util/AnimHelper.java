package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.fragment.app.FragmentActivity;

import app.vip.VipActionClickListener;

import common.customview.CircleProgressView;
import common.customview.LikeAnimView;
import common.customview.RelaxAnimView;

import java.util.Random;

import live.aha.ui.MatchFlipActivity;
import live.aha.ui.R;

/**
 * Animation and transition helper utilities.
 */
@SuppressWarnings("deprecation")
public class AnimHelper {

    /**
     * -1 means no animator has been picked yet, so the first random pick is never shifted.
     */
    private static int lastAnimIndex = -1;
    /**
     * -1 means no palette has been picked yet; nextColorSet only compares against it.
     */
    private static int lastColorIndex = -1;
    private static int animCounter = 0;
    /**
     * Shared by the palette and animator picks. It is seeded from uptime, so sequences differ
     * between runs.
     */
    public static final Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Cycles through available RelaxAnimView animators sequentially.
     */
    public static void cycleAnimator(RelaxAnimView anim, Activity activity) {
        // Incremented before the switch, so the first call gives 1 and RelaxAnimator2. After int
        // overflow the remainder turns negative (0 to -3), and negatives fall to the default
        // branch.
        animCounter++;
        switch (animCounter % 4) {
            case 0:
            default:
                anim.setAnimator(new RelaxAnimView.RelaxAnimator1(activity));
                break;
            case 1:
                anim.setAnimator(new RelaxAnimView.RelaxAnimator2(activity));
                break;
            case 2:
                anim.setAnimator(new RelaxAnimView.RelaxAnimator3(activity));
                break;
            case 3:
                anim.setAnimator(new RelaxAnimView.RelaxAnimator4(activity));
                break;
        }
    }

    /**
     * Applies the slide transition used when a new screen is opened.
     * Selects left-to-right or right-to-left based on RTL layout direction.
     */
    public static void applyBackTransition(Activity activity) {
        // Opening slide: in left-to-right layouts the new screen enters from the right. RTL
        // mirrors it.
        if (AppUtils.isRtl(activity)) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Finishes the activity after its transition and applies the closing animation.
     *
     * @param avatarBack If true, uses the avatar zoom animation.
     *                   If false, uses a slide mirrored to the opening one.
     */
    public static void finishWithTransition(Activity activity, boolean avatarBack) {
        // The transition is overridden right after the finish call, which is where
        // overridePendingTransition must be called to affect the closing animation.
        activity.finishAfterTransition();
        if (avatarBack) {
            activity.overridePendingTransition(R.anim.avatar_zoom_enter, R.anim.avatar_zoom_exit);
        } else if (AppUtils.isRtl(activity)) {
            // In RTL, closing reuses the pair that left-to-right uses when opening.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Returns a new 4-color array from one of three palettes, never the same palette twice in a
     * row.
     */
    public static int[] nextColorSet() {
        int lastIndex = lastColorIndex;
        int randomIndex = random.nextInt(3); // 3 color schemes
        // On a clash, the next index is taken. This gives it double weight: after palette 0,
        // palette 1 comes 2/3 of the time and palette 2 comes 1/3.
        if (randomIndex == lastIndex) {
            randomIndex = (randomIndex + 1) % 3;
        }
        lastColorIndex = randomIndex;
        switch (randomIndex) {
            case 0:  return new int[]{ 0xFFBDED72, 0xFF9EC660, 0xFFAEDA69, 0xFF5D7736 };
            case 1:  return new int[]{ 0xFF72EDAC, 0xFF60C691, 0xFF69DA9F, 0xFF367754 };
            default: return new int[]{ 0xFF7AD9ED, 0xFF66B6C6, 0xFF70C8DA, 0xFF3A6C77 };
        }
    }

    /**
     * Returns a RelaxAnimator instance by type index.
     */
    private static RelaxAnimView.Animator createAnimator(Context context, int type) {
        // Any type other than 0 to 2, including 4 or more, maps to RelaxAnimator4.
        switch (type) {
            case 0:  return new RelaxAnimView.RelaxAnimator1(context);
            case 1:  return new RelaxAnimView.RelaxAnimator2(context);
            case 2:  return new RelaxAnimView.RelaxAnimator3(context);
            default: return new RelaxAnimView.RelaxAnimator4(context);
        }
    }

    public static void showLikeAnim(Activity activity) {
        // After the stub is inflated it leaves the hierarchy. Later calls must therefore find the
        // inflated view as like_anim_view, and the cast below requires it to be a LikeAnimView.
        View likeAnimView = activity.findViewById(R.id.like_anim_view);
        if (likeAnimView == null) {
            ViewStub stub = activity.findViewById(R.id.stub_like);
            likeAnimView = stub.inflate();
        }
        likeAnimView.setVisibility(View.VISIBLE);
        ((LikeAnimView) likeAnimView).startAnim();
    }

    /**
     * Logo animation engine.
     *
     * @param streamActivity The host Activity.
     * @param animRoot       The RelaxAnimView itself or a container holding it.
     * @param startAnim      true = start animation, false = stop and reset.
     * @param animType       Animation type: 0~3 = specific animator; negative = random, not repeating the last one.
     * @param progressFrom   Progress bar start color.
     * @param progressTo     Progress bar end color.
     */
    private static void updateLogoAnim(Activity streamActivity, View animRoot, boolean startAnim,
                                       int animType, int progressFrom, int progressTo) {
        if (animRoot == null) return;

        RelaxAnimView logoAnimView;
        View progressLogo;
        // Two layout shapes are accepted. Where the progress bar is looked up depends on which one
        // is passed.
        if (animRoot instanceof RelaxAnimView) {
            // animRoot IS the RelaxAnimView; the progress bar is looked up in the activity
            logoAnimView = (RelaxAnimView) animRoot;
            progressLogo = streamActivity.findViewById(R.id.progress_bar);
        } else {
            // animRoot is the wrapper
            logoAnimView = animRoot.findViewById(R.id.logo_anim_view);
            progressLogo = animRoot.findViewById(R.id.progress_bar);
        }

        // Without a logo view nothing changes, not even the progress bar.
        if (logoAnimView == null) return;

        if (startAnim) {
            // While the big icon is shown, the logo animation stays hidden.
            View bigIcon = animRoot.findViewById(R.id.iv_big_icon);
            // The big icon is searched only under animRoot. Its visibility decides whether the
            // logo is shown at all, yet the progress bar is still started.
            if (bigIcon != null && bigIcon.getVisibility() == View.VISIBLE) {
                logoAnimView.setAnimator(null);
                logoAnimView.setVisibility(View.INVISIBLE);
            } else {
                if (animType >= 0) {
                    logoAnimView.setAnimator(createAnimator(streamActivity, animType));
                } else {
                    // Avoid repeating the last animation type
                    int newType = lastAnimIndex;
                    int random = AnimHelper.random.nextInt(4);
                    // Unlike the palette pick, a clash moves past the last type: last 3, drawn 3
                    // gives 0. With the initial -1, any draw is used as is.
                    if (random == newType) newType = (newType + 1) % 4;
                    else newType = random;
                    lastAnimIndex = newType;
                    logoAnimView.setAnimator(createAnimator(streamActivity, newType));
                }
                // The click listener is replaced on every start.
                logoAnimView.setOnClickListener(new VipActionClickListener(1, streamActivity, logoAnimView));
                logoAnimView.setVisibility(View.VISIBLE);
            }
            // Progress bar
            if (progressLogo != null) {
                progressLogo.setVisibility(View.VISIBLE);
                // Only a CircleProgressView gets the colors and progress animation. Other views
                // are just made visible.
                if (progressLogo instanceof CircleProgressView) {
                    CircleProgressView circle = (CircleProgressView) progressLogo;
                    circle.setColor(progressFrom, progressTo);
                    circle.startProgressAnim();
                }
            }
        } else {
            // Stop and reset
            logoAnimView.setAnimator(null);
            logoAnimView.setVisibility(View.INVISIBLE);
            if (progressLogo != null) {
                progressLogo.clearAnimation();
                progressLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Start loading animation.
     */
    public static void startLoadingAnim(Activity activity, View animRoot) {
        // Loading always uses animator type 0 and fixed progress colors.
        updateLogoAnim(activity, animRoot, true, 0, 0xFF647F85, 0xFF82A5AC);
    }

    /**
     * Stop loading animation and reset UI.
     */
    public static void stopLoadingAnim(Activity activity, View animRoot) {
        // When stopping, the type and colors are not read.
        updateLogoAnim(activity, animRoot, false, -1, 0, 0);
    }

    /**
     * Show logo animation with the given animation type and progress colors.
     */
    public static void showLogoAnim(FragmentActivity activity, View animRoot,
                                    int animType, int progressFrom, int progressTo) {
        updateLogoAnim(activity, animRoot, true, animType, progressFrom, progressTo);
    }

    /**
     * Show matching logo animation with a random animation type.
     */
    public static void showMatchLogoAnim(MatchFlipActivity activity, ViewGroup animRoot,
                                         int progressFrom, int progressTo) {
        // -1 picks a random animator different from the previous random one.
        updateLogoAnim(activity, animRoot, true, -1, progressFrom, progressTo);
    }
}
