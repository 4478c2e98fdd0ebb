/*
 * Drives a two-page ViewPager2 for matching: page 0 shows the self camera preview with an animated
 * hand hint, and page 1 shows a waiting screen tinted from colours held in an activity-scoped
 * MatchViewModel. The static entry points check network, login and FriendManager.hasUnreadItems
 * before calling showMatchHint. Once the "rMatch" preference is set, showMatchHint goes straight
 * on; until then it first shows a hint dialog whose confirm path stores that preference. Going on
 * means posting a state to the view model's LiveData, which WaitingFragment observes, and also
 * sending a "request_match" fragment result when the pager is off page 0.
 */
package app.match;

import app.banner.DialogButtonClickListener;
import app.banner.ViewObserver;
import app.chat.UserPrefs;
import app.chat.ui.ActionClickListener;
import app.chat.ui.DialogCancelListener;
import app.crash.CallbackAdapter;
import app.listeners.ContextCallbacks;
import app.ui.SimpleClickListener;
import app.util.AnimHelper;
import app.util.AppUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;

import common.customview.CameraPreviewHelper;
import common.customview.CustomAlertBuilderNew;

import java.util.Random;
import java.util.concurrent.ExecutorService;

import live.aha.ui.MainActivity;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class MatchPagerAdapter extends FragmentStateAdapter {
    /**
     * Fragments of one activity get the same instance through of(), so they read one colour set
     * and one event stream, and as a ViewModel it outlives configuration changes.
     */
    public static final class MatchViewModel extends ViewModel {

        /**
         * Each event is a two-element array, and postMatchState always stores {allGranted, false}.
         */
        private final MutableLiveData<boolean[]> events = new MutableLiveData<>();
        private final int[] colors;
        /**
         * Fixed for the life of the view model, in the range 0 to 3 from nextInt(4).
         */
        private final int colorIndex;
        public MatchViewModel() {
            // Picked once here, so every reader of getColors() sees the same array until the view
            // model is cleared.
            colors = AnimHelper.nextColorSet();
            colorIndex = new Random(System.currentTimeMillis()).nextInt(4);
        }

        public static MatchViewModel of(FragmentActivity activity) {
            return new ViewModelProvider(activity).get(MatchViewModel.class);
        }

        public final MutableLiveData<boolean[]> getEvents() {
            return events;
        }

        public final int[] getColors() {
            return colors;
        }

        public final int getColorIndex() {
            return colorIndex;
        }

        /**
         * setValue must run on the main thread, and each call delivers a new array to active
         * observers even when the flag repeats.
         */
        public final void postMatchState(boolean allGranted) {
            events.setValue(new boolean[] {allGranted, false});
        }
    }

    /**
     * Page 1: inflates match_waiting, tints it from the shared colours and hands the view and view
     * model to a ViewObserver registered on the event stream.
     */
    public static class WaitingFragment extends Fragment {
        public static final int defaultPage = 0;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.match_waiting, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            MatchViewModel viewModel = MatchViewModel.of(getActivity());
            int[] colors = viewModel.getColors();

            // Needs a colour array of at least four entries: index 0 colours the background and
            // index 3 the text of tv_tmp, which the null check lets the layout omit.
            view.setBackgroundColor(colors[0]);
            View tv = view.findViewById(R.id.tv_tmp);
            if(tv != null) {
                ((TextView) tv).setTextColor(colors[3]);
            }
            AnimHelper.stopLoadingAnim(getActivity(), view);
            // Observing with the view lifecycle owner drops the observer when this view is
            // destroyed, so a recreated view registers a fresh one without doubling up.
            viewModel.getEvents().observe(getViewLifecycleOwner(), new ViewObserver(this, view, viewModel, colors, 1));
        }
    }


    /**
     * Page 0: starts the hand hint animation, then puts a Camera1 preview into
     * self_camera_view_container, and may attach a face detection callback when more than three
     * days have passed since the stored lastUpl time.
     */
    public static class CameraFragment extends Fragment {
        public static final int defaultPage = 0;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

            return inflater.inflate(R.layout.list_camera_self, container, false);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            final Context context = this.getContext();

            View handView = view.findViewById(R.id.iv_hand);

            // Each upward stroke lasts 1500 ms and moves the hand by 80 percent of its own height,
            // since toYDelta is -0.8 relative to itself.
            int duration = 1500;
            // false lets each child keep its own interpolator instead of sharing the set's.
            AnimationSet set = new AnimationSet(false);
            Animation upAndDownAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    -0.8f);

            upAndDownAnim.setDuration(duration);
            upAndDownAnim.setRepeatCount(2);
            upAndDownAnim.setRepeatMode(Animation.RESTART);
            Animation tmp = new AlphaAnimation(1, 0.f);
            // With duration 1500 the fade starts at 1500 * 3 / 5 = 900 ms and runs 1500 * 2 / 5 =
            // 600 ms, so the hand fades over the last 40 percent of each stroke.
            tmp.setStartOffset(duration * 3 / 5);
            tmp.setDuration(duration * 2 / 5);
            tmp.setRepeatCount(2);
            tmp.setRepeatMode(Animation.RESTART);
            set.addAnimation(upAndDownAnim);

            set.addAnimation(tmp);
            // When the whole set ends, HandHintListener hides tv_hand under this page's root view.
            set.setAnimationListener(new HandHintListener(context, view));
            handView.startAnimation(set);


            final FrameLayout cameraContainer = (FrameLayout) view.findViewById(R.id.self_camera_view_container);
            // A preview is added only to an empty container, so a second one is never stacked onto
            // an existing one.
            if(cameraContainer.getChildCount() != 0) return;
            CameraPreviewHelper.Camera1PreviewTextureView textureView;
            textureView = new CameraPreviewHelper.Camera1PreviewTextureView(this, view);// Use camera1
            final Context context2 = this.getContext();
            int state = UserPrefs.getState();

            // Kept in the "rxs" preferences in epoch milliseconds; a missing value reads as 0, so
            // the check below passes on first use.
            long lastUploadTime =
                    context2.getSharedPreferences("rxs", Context.MODE_PRIVATE)
                            .getLong("lastUpl", 0);


            // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, three days, which still fits in an int
            // before the long comparison.
            if(
                    System.currentTimeMillis() - lastUploadTime > 3 * 24 * 60 * 60 * 1000

            ) {
                int connectionResult = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                        context2.getApplicationContext(), com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE
                );

                // 0 means Google Play services are available
                if(connectionResult == 0) {
                    textureView.setFaceDetectionCallback(new CallbackAdapter(context2));
                }

                if(connectionResult == 0) {
                    if((Object) textureView instanceof CameraPreviewHelper.Camera2PreviewTextureView) {
                        ((CameraPreviewHelper.Camera2PreviewTextureView) (Object) textureView)
                                .setFaceDetectionCallback(
                                        new ContextCallbacks(context2)
                                );
                    }
                }

            }

            // -1 is MATCH_PARENT, so the preview fills the container in both directions.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.gravity = Gravity.CENTER;
            cameraContainer.addView(textureView, layoutParams);
            textureView.setOnClickListener(new SimpleClickListener(this, 3));
        }
    }

    public MatchPagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public final int getItemCount() {
        // Fixed at two pages, matching the two branches of createFragment.
        return 2;
    }

    @Override
    public final Fragment createFragment(int position) {

        // Position 0 is the camera page, and every other position, in practice 1, is the waiting
        // page.
        if (position == 0) {
            return new CameraFragment();
        }


        return new WaitingFragment();

    }

    /**
     * Unlike onMatchClicked, each failing check here returns silently, with no toast and no page
     * change.
     */
    public static void tryShowMatch(FragmentActivity context, ViewPager2 viewPager) {
        if(!AppUtils.isNetworkConnected(context)) return;
        ExecutorService executor = SessionManager.executor;
        if(!TrackingInstant.isLoggedIn()) return;
        FriendManager.getInstance();
        if(FriendManager.hasUnreadItems(context)) {
            showMatchHint(context, viewPager);
        }
    }

    /**
     * Does nothing while viewPager.getCurrentItem() returns 0. Otherwise it hands an empty bundle to the
     * fragment manager under the "request_match" key.
     */
    static void requestMatchIfPaged(FragmentActivity context, ViewPager2 viewPager) {
        if(viewPager.getCurrentItem() != 0) {
            context.getSupportFragmentManager().setFragmentResult("request_match", new Bundle());
        }
    }

    /**
     * Each failing guard shows its own toast and calls viewPager.setCurrentItem(0, true) before returning.
     */
    public static void onMatchClicked(MainActivity context, ViewPager2 viewPager) {
        if(!AppUtils.isNetworkConnected(context)) {
            AppUtils.showLongToast(context, R.string.error_network_not_available);
            viewPager.setCurrentItem(0, true);
            return;
        }
        ExecutorService executor = SessionManager.executor;
        if(!TrackingInstant.isLoggedIn()) {
            AppUtils.showLongToast(context, R.string.error_not_connected);
            viewPager.setCurrentItem(0, true);
            return;
        }
        FriendManager.getInstance();
        if(!FriendManager.hasUnreadItems(context)) {
            AppUtils.showLongToast(context, R.string.error_try_later);
            viewPager.setCurrentItem(0, true);
        } else {

            // When enabled, a confirmation dialog replaces the match hint, and this path always
            // ends with viewPager.setCurrentItem(0, true).
            if(com.velbetro.sayhi.TrackingInstant.enabled) {

                CustomAlertBuilderNew builder = new CustomAlertBuilderNew(context, 1);

                builder.setTopIcon(R.drawable.img_add_request_big).setBanner(
                        R.drawable.alert_dialog_banner_bkg,
                        R.drawable.alert_dialog_banner_img
                );

                AlertDialog ad = builder.setTitle(R.string.chatroom).setMessage(R.string.exit_or_keep_sayhi)
                        .show();
                // The listeners are attached after show() because both take the AlertDialog that
                // show() returned.
                builder.setOnActionListener(R.string.ok, new DialogButtonClickListener(context, viewPager, ad, 1));
                builder.setOnActionCancelListener(R.string.cancel, new SimpleClickListener(ad,2));
                // The pager moves back to page 0 at once, without waiting for the dialog's answer.
                viewPager.setCurrentItem(0, true);
                return;
            }

            showMatchHint(context, viewPager);
        }
    }

    private static void showMatchHint(FragmentActivity context, ViewPager2 viewPager) {
        int state = UserPrefs.getState();
        // -1 is the default when the key is absent, meaning the hint has never been confirmed, and
        // the confirm path below stores 1.
        final int rMatch =
                context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("rMatch", -1);

        // Once confirmed, later calls skip the dialog and go straight to posting the state and
        // requesting a match.
        if(rMatch != -1) {
            MatchViewModel.of(context).postMatchState(true);
            requestMatchIfPaged(context, viewPager);
            return;
        }

        // Confirming the hint remembers it and starts matching; cancelling returns to the first page
        DialogInterface hintCallback = new DialogInterface() {
            @Override
            public final void dismiss() {
                int state = UserPrefs.getState();
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the next call already reads 1.
                context.getSharedPreferences("rxs", Context.MODE_PRIVATE)
                        .edit().putInt("rMatch", 1).apply();
                MatchViewModel.of(context).postMatchState(true);

                requestMatchIfPaged(context, viewPager);
            }

            @Override
            public final void cancel() {
                viewPager.setCurrentItem(0, true);
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with no parent, since the dialog supplies the container once setView attaches
        // it.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_match_hint, null, false);
        builder.setView(v);
        builder.setOnCancelListener(new DialogCancelListener(hintCallback));
        AlertDialog dccc = builder.create();
        // The builder sets no buttons, so the layout's button1 is wired by hand, while cancelling
        // the dialog goes through DialogCancelListener.
        v.findViewById(android.R.id.button1).setOnClickListener(new ActionClickListener(dccc, hintCallback, 0));
        dccc.show();
    }
}
