package com.velbetro.sayhi.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.banner.ChatItemBinder;
import app.chat.CdnConfig;
import app.chat.SwipeActionCallback;
import app.chat.UpdateHandler;
import app.chat.action.ProfileRequest;
import app.chat.action.ZanUserRequest;
import app.chat.ui.ChatDialogs;
import app.effect.UserProfile;
import app.effect.UserProfile2;
import app.listeners.ActivityNavigator;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.ProfileNavigator;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilder;

import java.io.File;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import profileui.ProfileAvatarUpdateHandler;
import profileui.ProfileFinishHandler;
import profileui.ProfileRefreshHandler;
import profileui.ProfileReloadHandler;

/**
 * Another user's profile. Intent extras: "live.aha.dt" the user id (required), "live.aha.dt8" where
 * it was opened from (ProfileNavigator's source; 5 is the block list).
 * <p>
 * It shows the cached profile at once and asks the server for the full one (ProfileRequest); the
 * answer arrives in onResultReceived (or handleResult when the request waited for the login).
 * The bottom button adds the user as a friend (FriendManager.sendFriendRequest, answered in
 * AddFriendResultRunnable) or, for a friend, opens the chat; a friend also gets video and voice
 * call buttons. The star likes the user (ZanUserRequest, answered in handleReloadResult). The menu
 * reports (report dialog, then the screen closes) and blocks the user; opened from the block list
 * its "Block" item shows checked and unchecking it unblocks (result 1 with the id under
 * "live.aha.dt"). Tapping the picture opens it in
 * ImageViewActivity2.
 */
public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener {

    /** How many profile screens were opened in this process. */
    public static int launchCount;

    /** The user shown: the cached profile, replaced by the server's. */
    public UserProfile buddy;
    /** The server's full profile, null until it arrived. */
    public UserProfile2 userProfile;

    private String userId;
    private int source;
    private boolean liked;
    private ImageView avatarView;
    private final RefreshOwner refreshOwner = new RefreshOwner(this);

    /** Holds the screen for FinishOnClickListener. */
    public static final class Owner {
        public final ProfileOthersNewActivity activity;

        Owner(ProfileOthersNewActivity activity) {
            this.activity = activity;
        }
    }

    /** Holds the screen for ProfileRefreshRunnable. */
    public static final class RefreshOwner {
        public final ProfileOthersNewActivity activity;

        RefreshOwner(ProfileOthersNewActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchCount++;
        userId = getIntent().getStringExtra("live.aha.dt");
        source = getIntent().getIntExtra("live.aha.dt8", ProfileNavigator.defaultSource);
        if (userId == null || userId.length() == 0) {
            finish();
            return;
        }
        ThemeManager.inflateThemedView(this, R.layout.profile_others, true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.profile);
        }
        avatarView = findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        findViewById(R.id.bt_start_chat).setOnClickListener(this);
        findViewById(R.id.bt_video).setOnClickListener(this);
        findViewById(R.id.bt_voice).setOnClickListener(this);
        findViewById(R.id.bt_like).setOnClickListener(this);

        buddy = TrackingInstant.getUser(this, userId);
        if (buddy == null) {
            buddy = new UserProfile(userId, "", 1);
        }
        bindProfile();

        if (TrackingInstant.isLoggedIn()) {
            refreshProfile(this);
        } else {
            // Loaded once the session is up (SwipeActionCallback, then handleResult).
            SessionManager.addCallback(new SwipeActionCallback(this, userId, 1));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a chat or a call: the friend state and the profile may have changed.
        avatarView.post(new ProfileRefreshRunnable(refreshOwner));
    }

    /** Asks the server for the profile again; the answer comes to onResultReceived. */
    public static void refreshProfile(ProfileOthersNewActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        activity.bindFriendState();
        ProfileRequest.requestProfileAsync(activity, new UpdateHandler(2, activity, activity.userId), activity.userId);
    }

    /** The profile request that waited for the login has been answered. */
    public static void handleResult(ProfileOthersNewActivity activity, String userId, Object result) {
        onResultReceived(activity, userId, result);
    }

    /**
     * A profile request has been answered (on the UI thread): result is the UserProfile2, or null
     * when there was none.
     */
    public static void onResultReceived(ProfileOthersNewActivity activity, String userId, Object result) {
        if (activity == null || activity.isFinishing() || !activity.userId.equals(userId)) {
            return;
        }
        if (result instanceof UserProfile2) {
            activity.userProfile = (UserProfile2) result;
            activity.buddy = activity.userProfile.getSource();
            activity.bindProfile();
        } else if (!AppUtils.isNetworkConnected(activity)) {
            AppUtils.showShortToast(activity, R.string.error_network_not_available);
        } else if (TrackingInstant.getUser(activity, userId) == null) {
            // Nothing known about this id: say so and close.
            new CustomAlertBuilder(activity, 1)
                    .setTitle(R.string.profile)
                    .setMessage(R.string.error_no_user_found)
                    .setPositiveButton(R.string.ok, new FinishOnClickListener(new Owner(activity)))
                    .show();
        }
    }

    /**
     * The like (ZanUserRequest) has been answered: 0 liked, 19235 offline, 103 not signed in.
     */
    public static void handleReloadResult(ProfileOthersNewActivity activity, int code) {
        if (activity.isFinishing()) {
            return;
        }
        if (code == 0) {
            activity.liked = true;
            activity.buddy.popularity++;
            activity.bindLike();
            SessionManager.zoneSize++;
            AppUtils.showShortToast(activity, R.string.action_succeed);
        } else if (code == 19235) {
            AppUtils.showShortToast(activity, R.string.error_network_not_available);
        } else if (code == 103) {
            AppUtils.showShortToast(activity, R.string.error_not_connected);
        } else {
            AppUtils.showShortToast(activity, "ERROR:" + code);
        }
    }

    /** Shows the picture again once its file has been downloaded (ProfileAvatarUpdateHandler). */
    public static void showAvatar(ProfileOthersNewActivity activity) {
        if (!activity.isFinishing()) {
            activity.loadAvatar();
        }
    }

    private void bindProfile() {
        final UserProfile user = buddy;
        ((TextView) findViewById(R.id.tv_name)).setText(user.getFallbackName(this));
        final StringBuilder place = new StringBuilder();
        if (user.getCity() != null) {
            place.append(user.getCity());
        }
        if (user.getLanguage() != null && user.getLanguage().length() > 0) {
            if (place.length() > 0) {
                place.append(" · ");
            }
            place.append(user.getLanguage());
        }
        ((TextView) findViewById(R.id.tv_country)).setText(place);
        final TextView seen = findViewById(R.id.tv_last_seen);
        if (user.getLastSeen() > 0) {
            seen.setText(DateUtils.getRelativeTimeSpanString(user.getLastSeen(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        } else {
            seen.setText(null);
        }
        if (userProfile != null) {
            ChatItemBinder.bindHobbyTags(this, UserProfile2.parseHobbies(this,
                    userProfile.hobbies == null ? "" : userProfile.hobbies));
        }
        bindLike();
        bindFriendState();
        loadAvatar();
    }

    private void bindLike() {
        ((TextView) findViewById(R.id.tv_zan)).setText(String.valueOf(buddy.popularity));
        ((ImageView) findViewById(R.id.bt_like)).setImageResource(liked
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    /** A friend gets the call buttons and "Start"; anyone else "Add friend". */
    private void bindFriendState() {
        final boolean friend = ChatDataHelper.hasRecord(this, userId);
        ((Button) findViewById(R.id.bt_start_chat)).setText(friend ? R.string.start_new : R.string.add_friend);
        findViewById(R.id.layout_chat).setVisibility(friend ? View.VISIBLE : View.GONE);
    }

    private void loadAvatar() {
        UserProfile.loadAvatar(this, avatarView, buddy.imageFile, 0,
                new ProfileAvatarUpdateHandler(this), false, 0L);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.bt_start_chat) {
            if (ChatDataHelper.hasRecord(this, userId)) {
                ProfileNavigator.openChat(this, buddy);
            } else {
                FriendManager.sendFriendRequest(this, userId, buddy.getDisplayName(), false, true,
                        new AddFriendCallback(this, this));
            }
        } else if (id == R.id.bt_video) {
            ActivityNavigator.openProfileChat(this, buddy, true);
        } else if (id == R.id.bt_voice) {
            ActivityNavigator.openProfileChat(this, buddy, false);
        } else if (id == R.id.bt_like) {
            if (!liked) {
                ZanUserRequest.sendZan(this, userId, false, new ProfileReloadHandler(this));
            }
        } else if (id == R.id.iv_avatar) {
            openPicture();
        }
    }

    /** The full picture in the viewer, without its delete button. */
    private void openPicture() {
        final String name = buddy.imageFile;
        if (name == null || name.length() == 0) {
            return;
        }
        final File file = new File(CdnConfig.rootDir, name);
        if (!file.exists()) {
            return;
        }
        final Intent intent = new Intent(this, ImageViewActivity2.class);
        intent.setData(Uri.parse(file.getAbsolutePath()));
        intent.putExtra("live.aha.dt6", false);
        intent.putExtra("live.aha.dt3", name);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_chat_report, Menu.NONE, R.string.report_abuse);
        menu.add(Menu.NONE, R.id.menu_chat_block, Menu.NONE, R.string.ctx_block);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opened from the block list, "Block" shows checked and unchecking it unblocks.
        final MenuItem block = menu.findItem(R.id.menu_chat_block);
        if (block != null) {
            block.setCheckable(source == 5).setChecked(source == 5);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        if (id == R.id.menu_chat_report) {
            ChatDialogs.setSelectedRegion(userId);
            ChatDialogs.createReportAbuseDialog(this, new ProfileFinishHandler(this)).show();
            return true;
        }
        if (id == R.id.menu_chat_block) {
            if (source == 5) {
                unblock();
            } else {
                ChatItemBinder.showBlockDialog(this, buddy);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void unblock() {
        if (!TrackingInstant.isLoggedIn()) {
            AppUtils.showShortToast(this, R.string.error_not_connected);
            return;
        }
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showShortToast(this, R.string.error_network_not_available);
            return;
        }
        FriendManager.blockUser(this, userId, false, new ProfileRefreshHandler(this));
        final Intent data = new Intent();
        data.putExtra("live.aha.dt", userId);
        setResult(1, data);
        source = 0;
        invalidateOptionsMenu();
        AppUtils.showShortToast(this, R.string.action_succeed);
    }
}
