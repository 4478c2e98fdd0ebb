/*
 * Lets the user pick a room effect from a horizontal strip and previews it by downloading that
 * effect's mp4 with Glide and playing it in a VideoView above a sample ten-seat grid. The
 * selectedEffect field holds the pick; EffectAdapter keeps its own copy for drawing the border,
 * and onEffectClicked updates both before calling selectEffect, which replays the preview.
 * initialEffect keeps the value received under the extra live.aha.dt so confirmSelection can tell
 * a cleared effect from no change, and finishWithResult returns the pick under the same key when
 * rc is 0.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.theme.AnimationListener;
import com.bumptech.glide.RequestBuilder;
import app.room.ActivityClickListener;
import app.room.EffectPreviewTextObserver;
import app.room.MultiActionClickListener;
import app.room.RoomUpdateDispatcher;
import app.room.UserInfoCache;
import app.room.VideoScaleOnPreparedListener;
import app.chatroom.UpdateRequest;
import app.chatroom.ui.SeatAdapter;
import app.util.AppUtils;
import app.vip.VipDialogFragment;

/**
 * Activity letting the user preview a room effect before setting it.
 */
public class RoomEffectPreviewActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_POSITION = 0;

    /**
     * Effect ids in strip order, each used to build both a png thumbnail URL and an mp4 preview
     * URL; adapter position p shows EFFECT_NAMES[p - 1] because position 0 is the no-effect item,
     * so these 22 ids make 23 items.
     */
    private static final String[] EFFECT_NAMES = new String[]{"flashing",
                                                              "ramadanbg",
                                                              "eid-mubarak",
                                                              "eid-al-adha",
                                                              "nebula",
                                                              "star",
                                                              "gold",
                                                              "ramadan",
                                                              "d04",
                                                              "water",
                                                              "heartflying",
                                                              "d00",
                                                              "d01",
                                                              "d02",
                                                              "d03",
                                                              "d05",
                                                              "d06",
                                                              "d07",
                                                              "ramadankareem",
                                                              "diamondblue",
                                                              "cloud",
                                                              "officialar"
    };

    /**
     * Current pick; null or empty means no effect, which playPreview handles by stopping and
     * hiding the video.
     */
    private String selectedEffect = null;
    /**
     * Value received through the intent, left unchanged so confirmSelection can tell whether an
     * empty pick must clear an existing effect.
     */
    private String initialEffect = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(io.agora.chatroom.R.layout.activity_effect_preview);
        setSupportActionBar(findViewById(io.agora.chatroom.R.id.toolbar));
        ((TextView) findViewById(io.agora.chatroom.R.id.tv_title)).setText(UserInfoCache.nickName == null ? "" : UserInfoCache.nickName);

        //check initial effect
        initialEffect = getIntent().hasExtra("live.aha.dt") ? getIntent().getStringExtra("live.aha.dt") : null;
        // A value accepted by BkgPreviewActivity.isValidBkgId starts with no effect highlighted;
        // any other value becomes the starting pick.
        if (BkgPreviewActivity.isValidBkgId(initialEffect)) {
            selectedEffect = null;
        } else {
            selectedEffect = initialEffect;
        }

        getSupportActionBar().setTitle("");
        final String broadcasterId = UserInfoCache.currentUserId;
        final String broadcasterIcon = UserInfoCache.buildAvatarUrl(UserInfoCache.userLevel, broadcasterId, UserInfoCache.ownerId);
        findViewById(io.agora.chatroom.R.id.btn_exit).setOnClickListener(new ActivityClickListener(this, 1));
        final RecyclerView seatGrid = findViewById(io.agora.chatroom.R.id.rv_seat_grid);
        seatGrid.setLayoutManager(new GridLayoutManager(this, 5));
        final int seatSpacing = getResources().getDimensionPixelSize(io.agora.chatroom.R.dimen.item_seat_spacing);
        seatGrid.addItemDecoration(new SeatSpacingDecoration(seatSpacing));
        seatGrid.setAdapter(new SeatGridAdapter(this, broadcasterIcon));
        final RecyclerView effectList = findViewById(android.R.id.list);
        effectList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        effectList.addItemDecoration(new DividerDecoration());
        final EffectAdapter adapter = new EffectAdapter(this, selectedEffect, new RoomEffectPreviewListener(this));
        effectList.setAdapter(adapter);
        findViewById(io.agora.chatroom.R.id.bt_action).setOnClickListener(new MultiActionClickListener(this, 2));
        final TextView titleView = findViewById(io.agora.chatroom.R.id.tv_title);
        final TextView idView = findViewById(io.agora.chatroom.R.id.btn_num);
        // Room info is observed with this activity as lifecycle owner, so the observer gets
        // updates only while the activity is started and is removed once it is destroyed.
        RoomController.getInstance(this, false)
                .getRoomInfoLiveData()
                .observe(this, new EffectPreviewTextObserver(idView, titleView));
        final VideoView videoView = findViewById(io.agora.chatroom.R.id.video_view);
        videoView.setOnPreparedListener(new VideoScaleOnPreparedListener(videoView));
    }

    /**
     * Handles an update result code: on rc 0 it sets RESULT_OK with selectedEffect, which is null
     * or empty when the effect was cleared, and finishes; any other rc shows a retry-later toast
     * and keeps the screen open.
     */
    public static void finishWithResult(RoomEffectPreviewActivity activity, int rc) {
        if (rc == 0) {
            final Intent data = new Intent();
            data.putExtra("live.aha.dt", activity.selectedEffect);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            AppUtils.showShortToast(activity, live.aha.ui.R.string.error_try_later);
        }
    }

    /**
     * Decides what confirming does: no pick and no initial effect finishes without a result, so
     * the caller sees RESULT_CANCELED; no pick with an initial effect sends an update with an
     * empty value; a pick while UserInfoCache.isHostRoomOpen() is true sends that pick; otherwise
     * the VIP-only toast and VipDialogFragment are shown. Example: opened with star, the user taps
     * the no-effect item, so selectedEffect is empty and initialEffect is star, which sends the
     * empty update.
     */
    public static void confirmSelection(final RoomEffectPreviewActivity activity) {
        if (TextUtils.isEmpty(activity.selectedEffect)) {
            if (TextUtils.isEmpty(activity.initialEffect)) {
                activity.finish();
            } else {
                UpdateRequest.runUpdate(activity, UserInfoCache.currentUserId, "", new RoomUpdateDispatcher(activity, 3));
            }
        } else if (UserInfoCache.isHostRoomOpen()) {
            UpdateRequest.runUpdate(activity, UserInfoCache.currentUserId, activity.selectedEffect, new UpdateDispatchListener(activity, 2));
        } else {
            AppUtils.showShortToast(activity, live.aha.ui.R.string.vip_only);
            final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            new VipDialogFragment().show(supportFragmentManager, "VipDlg");
        }
    }

    /**
     * Stores the new pick, possibly empty, and restarts the preview for it.
     */
    public static void selectEffect(final RoomEffectPreviewActivity activity, String effectId) {
        activity.selectedEffect = effectId;
        activity.playPreview();
    }

    /**
     * With nothing selected, stops the video, hides it and clears the loading image; otherwise it
     * starts a fresh Glide download, and Glide.with(this) ties that request to this activity's
     * lifecycle.
     */
    private void playPreview() {
        final VideoView videoView = findViewById(io.agora.chatroom.R.id.video_view);
        if (TextUtils.isEmpty(selectedEffect)) {
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(io.agora.chatroom.R.id.iv_loading)).setImageDrawable(null);
        } else {
            // The pick is captured for the check in onResourceReady; e.g. after tapping star then
            // gold, a star file that arrives late compares star with gold and is not played.
            final String effect = selectedEffect;
            final RequestBuilder<File> request = Glide.with(this)
                    .asFile()
                    .load("https://media.example/0room/" + effect + ".mp4");
            // A new LottieDrawable serves as the placeholder, and the loading_infinite composition
            // is loaded asynchronously and handed to AnimationListener along with it.
            final LottieDrawable loadingDrawable = new LottieDrawable();
            LottieCompositionFactory.fromRawRes(this, live.aha.ui.R.raw.loading_infinite).addListener(new AnimationListener(loadingDrawable));
            request.placeholder(loadingDrawable)
                    .into(new CustomViewTarget<VideoView, File>(videoView) {

                        // Stops the video when Glide clears this request; any exception from the
                        // VideoView is printed and ignored.
                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            try {
                                videoView.stopPlayback();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void onResourceLoading(Drawable placeholder) {
                            ((ImageView) findViewById(io.agora.chatroom.R.id.iv_loading)).setImageDrawable(placeholder);
                        }

                        @Override
                        public void onResourceReady(File file, Transition<? super File> transition) {
                            try {
                                // ignore results for an effect that is no longer selected
                                if (TextUtils.equals(effect, selectedEffect)) {
                                    ((ImageView) findViewById(io.agora.chatroom.R.id.iv_loading)).setImageDrawable(null);
                                    // The view is made visible again here because playPreview
                                    // hides it when nothing is selected, and playback runs from
                                    // the downloaded local file.
                                    videoView.setVisibility(View.VISIBLE);
                                    videoView.setVideoURI(Uri.fromFile(file));
                                    videoView.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }

                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final VideoView videoView = findViewById(io.agora.chatroom.R.id.video_view);
        // Stopping playback on pause releases the player; onResume then replays through a new
        // request.
        videoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the starting pick is previewed as soon as the screen
        // shows.
        playPreview();
    }


    /**
     * Draws a fixed sample of ten seats, two rows in the five-column grid: seat 0 shows
     * ownerAvatar and the rest show the join icon.
     */
    public static final class SeatGridAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private final Activity activity;
        private final String ownerAvatar;

        public SeatGridAdapter(final Activity activity, final String ownerAvatar) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.ownerAvatar = ownerAvatar;
        }

        @Override
        public int getItemCount() {
            return 10;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(io.agora.chatroom.R.layout.layout_item_seat, parent, false);
            return new SeatAdapter.SeatViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SeatAdapter.SeatViewHolder seatHolder = (SeatAdapter.SeatViewHolder) holder;
            // Both branches set the avatar and hide the mute icon because holders are recycled, so
            // a holder that showed seat 0 must not keep the owner's image.
            if (position == 0) {
                Glide.with(seatHolder.avatar).load(ownerAvatar).circleCrop().into(seatHolder.avatar);
                seatHolder.muteIcon.setVisibility(View.GONE);
            } else {
                seatHolder.avatar.setImageResource(io.agora.chatroom.R.drawable.ic_join);
                seatHolder.muteIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Type of EffectAdapter's listener field; the listener passed in is a
     * RoomEffectPreviewListener, which onEffectClicked casts back to reach the activity.
     */
    interface EffectSelectListener {
    }

    /**
     * The item root must be a FrameLayout, whose foreground carries the selection border, holding
     * an ImageView with id android.R.id.icon; otherwise these casts throw.
     */
    static final class EffectViewHolder extends RecyclerView.ViewHolder {

        public final FrameLayout frame;
        public final ImageView thumbnail;

        public EffectViewHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView;
            thumbnail = itemView.findViewById(android.R.id.icon);
        }

    }

    /**
     * Lists a no-effect item at position 0 followed by every id in EFFECT_NAMES, and borders the
     * item matching its own selectedEffect copy.
     */
    static final class EffectAdapter extends RecyclerView.Adapter {

        private final Activity activity;
        private final LayoutInflater inflater;
        private final EffectSelectListener listener;
        /**
         * One 3 dp stroke drawable is shared by the selected holder; sharing works because at most
         * one item matches the pick, since empty marks only position 0 and no id repeats.
         */
        private final GradientDrawable selectedBorder;
        private ArrayList<String> effectList = new ArrayList<>();
        private String selectedEffect;

        public EffectAdapter(final Activity activity, final String selected, final RoomEffectPreviewListener listener) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.listener = listener;
            this.selectedEffect = selected;

            this.effectList.addAll(Arrays.asList(EFFECT_NAMES));
            final GradientDrawable gd = new GradientDrawable();
            gd.setStroke(AppUtils.dpToPx(activity, 3), 0xFF5BC0BA);
            this.selectedBorder = gd;
        }

        @Override
        public int getItemCount() {
            return effectList.size() + 1;
        }

        @Override
        public int getItemViewType(final int position) {
            // Type 0 marks the no-effect item so its styling, applied once in onCreateViewHolder,
            // never lands on a recycled effect holder.
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final EffectViewHolder vh = (EffectViewHolder) holder;
            final GradientDrawable border = selectedBorder;
            if (position == 0) {
                // Empty covers both null and the "" set by tapping position 0, meaning the
                // no-effect item is the selected one.
                if (TextUtils.isEmpty(selectedEffect)) {
                    vh.frame.setForeground(border);
                } else {
                    vh.frame.setForeground(null);
                }
            } else {
                // Position minus one because position 0 is not in effectList; e.g. position 1
                // binds flashing.
                final String effectId = effectList.get(position - 1);
                Glide.with(activity).load("https://media.example/0room/" + effectId + ".png").into(vh.thumbnail);
                if (TextUtils.equals(effectId, selectedEffect)) {
                    vh.frame.setForeground(border);
                } else {
                    vh.frame.setForeground(null);
                }
            }
        }


        /**
         * A negative position, returned by getBindingAdapterPosition while the holder is not bound
         * to this adapter, is ignored, as is a null listener. Otherwise the adapter copy is
         * updated, every row is rebound so the border moves, and the activity is told through
         * selectEffect; position 0 passes "", which stops the preview.
         */
        public static void onEffectClicked(final EffectAdapter adapter, final EffectViewHolder vh) {
            final int position = vh.getBindingAdapterPosition();
            if (position >= 0 && adapter.listener != null) {
                // position 0 is the "no effect" item
                final String newSelected = position == 0 ? "" : adapter.effectList.get(position - 1);
                adapter.selectedEffect = newSelected;
                adapter.notifyDataSetChanged();
                selectEffect(((RoomEffectPreviewListener) adapter.listener).activity, newSelected);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(io.agora.chatroom.R.layout.item_room_effect, parent, false);
            final EffectViewHolder vh = new EffectViewHolder(view);
            // Only no-effect holders get the disable icon, padding, background color and tint;
            // effect holders get their image in onBindViewHolder.
            if (viewType == 0) {
                final int padding = AppUtils.dpToPx(activity, 20);
                vh.thumbnail.setPadding(padding, padding, padding, padding);
                vh.thumbnail.setImageResource(io.agora.chatroom.R.drawable.ic_disable);
                vh.thumbnail.setBackgroundColor(0xCF404040);
                vh.thumbnail.setColorFilter(0xFF5BC0BA, PorterDuff.Mode.SRC_ATOP);
            }
            view.setOnClickListener(new DialogOptionClickListener(0, this, vh));
            return vh;
        }

    }

}
