package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.CdnConfig;
import app.effect.GiftItem;
import app.effect.ImageCache;
import app.effect.UserProfile;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AnimPack;
import app.util.AppUtils;
import app.util.ProfileNavigator;

import call.UpdateCallback;

import com.melrabex.chatroulette.request.GiftListRequest;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.fragmentbinding.ProfileUpdateTask;

import java.io.File;

import live.aha.ui.R;

/**
 * The gifts this user received, newest first, in a grid (GiftListRequest, a page at a time as the
 * list is scrolled to its end). Tapping a gift plays its animation and shows who sent it, with a
 * way to their profile. Opened from the profile header's gift counter.
 * <p>
 * playGiftAnim is the gift animation the chat and call screens use as well.
 */
public class ReceivedGiftsActivity extends SwipeActionBarActivity {

    /** Dim colour behind a gift animation played on this screen. */
    private static final int DIM = 0x60000000;

    /** Number of received gifts loaded so far. */
    public static int giftCount;

    /** True while a page is being loaded; GiftHolderClearTask clears it. */
    boolean refreshing;
    /** Set when the server answered with an empty page. */
    private boolean endReached;
    /** Gifts shown after the last load; -1 before the first. */
    private int shownCount = -1;
    private GiftAdapter adapter;
    private FrameLayout animContainer;
    private ImageCache selectedGift;
    private UserProfile selectedSender;
    /** The gift picture in dialog 0. */
    private ImageView dialogImage;
    private final GiftRefreshTask refreshTask = new GiftRefreshTask(this);

    /** Told when a gift animation has finished. */
    public interface GiftRefreshListener {
        void onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.inflateThemedView(this, R.layout.received_gifts, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.gifts_received);
        }
        animContainer = findViewById(R.id.gift_anim_container);
        final RecyclerView list = findViewById(R.id.list);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new SpacingDecoration(4, 4));
        adapter = new GiftAdapter(this, new GiftClickHandler(this));
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });

        refreshing = true;
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        // The cached list is shown as it is; otherwise the first page is loaded.
        GiftListRequest.loadGifts(this, true, refreshTask);
    }

    private void loadMore() {
        if (refreshing || endReached) {
            return;
        }
        refreshing = true;
        SessionManager.executor.execute(new ProfileUpdateTask(3, this, refreshTask));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    static void setSelectedGift(ReceivedGiftsActivity activity, ImageCache gift) {
        activity.selectedGift = gift;
    }

    static void setSelectedSender(ReceivedGiftsActivity activity, UserProfile sender) {
        activity.selectedSender = sender;
    }

    /** Dialog 0: the selected gift, who sent it and a button to their profile. */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 0) {
            return super.onCreateDialog(id);
        }
        final ImageView image = new ImageView(this);
        final int size = dp(this, 96);
        dialogImage = image;
        final FrameLayout frame = new FrameLayout(this);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = android.view.Gravity.CENTER;
        frame.addView(image, lp);
        return new AlertDialog.Builder(this)
                .setTitle(R.string.gifts_received)
                .setMessage(" ")
                .setView(frame)
                .setPositiveButton(R.string.show_profile, (d, which) -> {
                    if (selectedSender != null) {
                        ProfileNavigator.openProfileById(this, ProfileNavigator.defaultSource, selectedSender.userId);
                    }
                })
                .setNegativeButton(R.string.ok, null)
                .create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id != 0 || selectedGift == null) {
            return;
        }
        final AlertDialog alert = (AlertDialog) dialog;
        final String name = selectedSender == null ? "" : selectedSender.getFallbackName(this);
        alert.setMessage(getString(R.string.you_receive_gift, name));
        if (dialogImage != null) {
            dialogImage.setImageBitmap(giftBitmap(selectedGift.getKey()));
        }
        animateGift(this, animContainer, null, selectedGift.getKey(), null, DIM);
    }

    /**
     * Plays the gift named giftName over container: the gift's picture grows in the middle and
     * fades out, over a background dimmed to dimColor (0: no dimming). The animation is the
     * pack's for that gift when pack has one, else the default one. listener, when not null, is
     * told at the end. Without a picture for the gift nothing is shown and listener is told at
     * once. Call on the UI thread.
     */
    public static void playGiftAnim(final Activity activity, final FrameLayout container, final AnimPack pack,
                                    final String giftName, final GiftRefreshListener listener, final int dimColor) {
        AnimationSet set = null;
        if (pack != null && giftName != null) {
            try {
                set = pack.getAnimationSet(giftName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        animateGift(activity, container, set, giftName, listener, dimColor);
    }

    /**
     * playGiftAnim with the animation given (null: the default one). The picture is read on the
     * executor, the animation runs on the UI thread (GiftAnimationRunnable).
     */
    static void animateGift(final Activity activity, final FrameLayout container, final AnimationSet animation,
                            final String giftName, final GiftRefreshListener listener, final int dimColor) {
        if (activity == null || container == null || giftName == null) {
            return;
        }
        SessionManager.executor.execute(() -> {
            final Bitmap bitmap = giftBitmap(giftName);
            if (bitmap == null) {
                if (listener != null) {
                    activity.runOnUiThread(listener::onRefresh);
                }
                return;
            }
            final AnimationSet set = animation != null ? animation : defaultGiftAnimation();
            activity.runOnUiThread(new GiftAnimationRunnable(dimColor, activity, bitmap, set, container, listener));
        });
    }

    /** Grows from a fifth to full size in 0.8 s, holds, then fades out; 2.4 s in all. */
    private static AnimationSet defaultGiftAnimation() {
        final AnimationSet set = new AnimationSet(false);
        final ScaleAnimation grow = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(800);
        grow.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(grow);
        final AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setStartOffset(1800);
        fade.setDuration(600);
        set.addAnimation(fade);
        set.setFillAfter(true);
        return set;
    }

    /**
     * The picture of a gift: the one ImageCache holds in memory, else its downloaded file (named
     * by the md5 of the key under CdnConfig.rootDir); null when there is neither.
     */
    static Bitmap giftBitmap(String key) {
        final BitmapDrawable cached = ImageCache.bitmaps.get(key);
        if (cached != null && cached.getBitmap() != null) {
            return cached.getBitmap();
        }
        if (CdnConfig.rootDir == null) {
            return null;
        }
        final File file = new File(CdnConfig.rootDir, AppUtils.md5(key));
        if (!file.exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** Shows the list state after a load. */
    private void onPageLoaded(int code, Object page) {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        if (code == 0) {
            // No page (the cached list, or an empty page) and nothing new since the last load:
            // the server has no more.
            final int size = GiftListRequest.gifts.size();
            endReached = page == null && size == shownCount;
            shownCount = size;
            giftCount = size;
            adapter.notifyDataSetChanged();
        } else if (code == 19235) {
            AppUtils.showShortToast(this, R.string.error_network_not_available);
        } else if (code == 103) {
            AppUtils.showShortToast(this, R.string.error_not_connected);
        } else {
            AppUtils.showShortToast(this, "ERROR:" + code);
        }
        findViewById(android.R.id.empty).setVisibility(
                GiftListRequest.gifts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Hears a page of gifts (any thread) and updates the screen on the UI thread. */
    static final class GiftRefreshTask implements UpdateCallback {
        final ReceivedGiftsActivity activity;

        GiftRefreshTask(ReceivedGiftsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUpdate(int code, Object result) {
            activity.runOnUiThread(() -> activity.onPageLoaded(code, result));
            activity.runOnUiThread(new GiftHolderClearTask(this));
        }
    }

    /** What a tap on a gift reaches; GiftItemClickListener takes the screen from it. */
    static final class GiftClickHandler implements GiftAdapter.OnGiftClickListener {
        final ReceivedGiftsActivity activity;

        GiftClickHandler(ReceivedGiftsActivity activity) {
            this.activity = activity;
        }
    }

    static final class GiftViewHolder extends RecyclerView.ViewHolder {
        final TextView countView;

        GiftViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(android.R.id.text1);
        }
    }

    /** The gifts of GiftListRequest.gifts; a picture still downloading is shown once it's there. */
    static final class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {

        /** Receives taps on gifts (see GiftItemClickListener). */
        interface OnGiftClickListener {
        }

        private final ReceivedGiftsActivity activity;
        private final OnGiftClickListener clickListener;
        private final AdapterHolderRef imageListener = new AdapterHolderRef(this);

        GiftAdapter(ReceivedGiftsActivity activity, OnGiftClickListener clickListener) {
            this.activity = activity;
            this.clickListener = clickListener;
        }

        static OnGiftClickListener getClickListener(GiftAdapter adapter) {
            return adapter.clickListener;
        }

        /** Redraws the grid (NotifyAdapterRunnable) once a gift picture has been downloaded. */
        static final class AdapterHolderRef implements UpdateCallback {
            final GiftAdapter adapter;

            AdapterHolderRef(GiftAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public void onUpdate(int code, Object result) {
                if (code == 0) {
                    adapter.activity.runOnUiThread(new NotifyAdapterRunnable(this));
                }
            }
        }

        @Override
        public int getItemCount() {
            return GiftListRequest.gifts.size();
        }

        @NonNull
        @Override
        public GiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = activity.getLayoutInflater().inflate(R.layout.sub_gift_view, parent, false);
            final GiftViewHolder holder = new GiftViewHolder(view);
            view.setOnClickListener(new GiftItemClickListener(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
            final GiftItem item = GiftListRequest.gifts.get(position);
            item.image.showIn(activity, (ViewGroup) holder.itemView, imageListener);
            holder.countView.setText(item.count > 1 ? "x" + item.count : item.note);
        }
    }

    /** Even space around the items of a list or grid: dx and dy dp on each side. */
    public static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int dx;
        private final int dy;

        public SpacingDecoration(int dx, int dy) {
            this.dx = dx;
            this.dy = dy;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            final int h = dp(parent.getContext(), dx);
            final int v = dp(parent.getContext(), dy);
            outRect.set(h, v, h, v);
        }
    }
}
