/*
 * Shows one room background at full size behind a five-column grid of seats that all use the
 * current user's avatar, and hands the chosen id back to the caller. onCreate reads the id from
 * the "live.aha.dt" extra and replaces it with an empty id if isValidBkgId rejects it. It then
 * loads the 1080_1920 image with Glide, while a Lottie loading animation plays in a separate
 * loading view. Pressing the action button calls onClick, which either returns the id under the
 * same extra key with RESULT_OK, or, when UserInfoCache.isHostRoomOpen() is false, shows a VIP
 * notice and dialog and finishes without setting a result.
 */
package com.dorraro.voice;

import app.room.ActivityActionClickListener;
import app.room.UserInfoCache;
import app.theme.AnimationListener;
import com.bumptech.glide.request.transition.Transition;
import app.util.AppUtils;
import app.vip.VipDialogFragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.velbetro.sayhi.SwipeActionBarActivity;

import io.agora.chatroom.R;

/**
 * background preview.
 */
public class BkgPreviewActivity extends SwipeActionBarActivity implements View.OnClickListener {


    public static final int DEFAULT_INDEX = 0;

    /**
     * The id being previewed. After onCreate it is either a value that passed isValidBkgId or an
     * empty string, and onClick returns it to the caller unchanged.
     */
    private String bkgId;

    // A valid id has four characters and starts with a digit.
    public static boolean isValidBkgId(String bkgId) {
        if (!TextUtils.isEmpty(bkgId)) {
            // Only the first character must be a digit; the other three may be any characters. For
            // example, "1jz3" passes, "abcd" fails the digit check, "123" fails the length check,
            // and null or "" fail at isEmpty.
            if (bkgId.length() == 4 && TextUtils.isDigitsOnly(bkgId.substring(0, 1))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onClick(View v) {
        // When this check is false the user gets a toast and a VipDialogFragment, and the activity
        // closes without calling setResult, so the caller receives the default canceled result.
        if (!UserInfoCache.isHostRoomOpen()) {
            AppUtils.showShortToast(this, live.aha.ui.R.string.vip_only);
            FragmentManager fragmentManager = getSupportFragmentManager();
            new VipDialogFragment().show(fragmentManager, "VipDlg");
            finish();
        } else {
            Intent data = new Intent();
            // Uses the same extra key that brought the id in, so the caller reads the result back
            // with the key it launched with.
            data.putExtra("live.aha.dt", this.bkgId);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.bkg_preview);

        bkgId = getIntent().getStringExtra("live.aha.dt");
        // Rejected ids are blanked before they reach the image URL below, which then ends in
        // "/.jpeg".
        if (!isValidBkgId(bkgId)) {
            bkgId = "";
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.tv_title)).setText(UserInfoCache.nickName != null ? UserInfoCache.nickName : "");
        findViewById(R.id.btn_exit).setOnClickListener(new ActivityActionClickListener(this, 1));

        final RecyclerView rvGrid = findViewById(R.id.rv_seat_grid);
        // Five seats per row, each padded on both sides by SeatSpacingDecoration using the
        // item_seat_spacing dimension.
        rvGrid.setLayoutManager(new GridLayoutManager(this, 5));
        final int spacePxSize = getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
        rvGrid.addItemDecoration(new SeatSpacingDecoration(spacePxSize));
        final String uid = UserInfoCache.currentUserId;
        // Every seat in the grid is given this single avatar URL, built from the cached level,
        // user id and owner id.
        final String avatarUrl = UserInfoCache.buildAvatarUrl(UserInfoCache.userLevel, uid, UserInfoCache.ownerId);

        RoomEffectPreviewActivity.SeatGridAdapter ga
                = new RoomEffectPreviewActivity.SeatGridAdapter(this, avatarUrl);
        rvGrid.setAdapter(ga);
        findViewById(R.id.bt_action).setOnClickListener(this);
        final ImageView backgroundView = findViewById(R.id.layout_total);
        // Lottie animation shown while the background image loads.
        final LottieDrawable loadingDrawable = new LottieDrawable();
        // The drawable starts out empty; the composition loads asynchronously and is handed to
        // AnimationListener together with this drawable.
        LottieCompositionFactory.fromRawRes(this, live.aha.ui.R.raw.loading_block)
                .addListener(new AnimationListener(loadingDrawable));
        // The placeholder never appears in backgroundView itself: onResourceLoading moves it into
        // iv_loading, and both the ready and failed callbacks clear iv_loading again.
        Glide.with(this)
                .load("https://cdn.example/0room_bkg/1080_1920/" + bkgId + ".jpeg")
                .placeholder(loadingDrawable)

                .into(new com.bumptech.glide.request.target.CustomViewTarget<ImageView, Drawable>(backgroundView) {

                    @Override
                    public final void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        // The loading view is cleared before the background is set. Any exception
                        // is printed and swallowed, so it does not escape the Glide callback.
                        try {
                            final ImageView loadingImage = findViewById(R.id.iv_loading);
                            loadingImage.setImageDrawable(null);
                            backgroundView.setImageDrawable(drawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                    }

                    @Override
                    public final void onLoadFailed(final Drawable errorDrawable) {
                        // On failure only the loading animation is removed; backgroundView keeps
                        // whatever it showed before, and no error drawable is set.
                        final ImageView loadingImage = findViewById(R.id.iv_loading);
                        loadingImage.setImageDrawable(null);

                    }


                    @Override
                    protected final void onResourceLoading(Drawable placeholder) {

                        final ImageView loadingImage = findViewById(R.id.iv_loading);
                        loadingImage.setImageDrawable(placeholder);
                    }

                    // Does nothing on clear, so the loading view keeps its current drawable.
                    @Override
                    protected final void onResourceCleared(Drawable placeholder) {
                    }



                });
    }


}
