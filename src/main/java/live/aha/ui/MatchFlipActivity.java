/*
 * Runs an abstract full-screen match screen: a vertical pager of pages, each with a card (avatar,
 * name, hobbies, count) for the current peer, and it implements CallHost so call code can reach
 * the call view and chat panel. onCreate builds the pager, adapter, timer and points view and
 * requests permissions; initMatch then gets the session and call controller from subclass
 * factories and fills the current page's card. While resumed, local broadcasts feed peer updates
 * into bindCard, and page selection restarts each page's logo animation. The phase of matchTimer
 * is shared state: in phase 1 bindCard blanks the card and loadAvatar does nothing.
 */
package live.aha.ui;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.FaceDetectHelper;
import app.util.IntBox;
import app.util.PermissionHelper;
import app.crash.CallbackAdapter;
import app.effect.AvatarCache;
import app.effect.ImageCache;
import app.effect.UserProfile;
import app.effect.UserProfile2;
import app.chat.CdnConfig;
import app.chat.UserPrefs;
import app.listeners.AvatarUpdateCallback;
import app.listeners.PhaseTimer;
import app.listeners.VideoCallLauncher;
import app.theme.ViewModelHolder;
import app.pager.PagerAdapterBase;
import call.CallHost;
import call.CallView;
import call.ChatPanel;
import com.velbetro.sayhi.ChatDataHelper;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import common.customview.RelaxAnimView;
import common.customview.RoundDrawable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import offsetscroll.VerticalViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the views, the session and call controller factories, page binding and
 * cleanup; this class owns the lifecycle wiring, broadcast handling and card display.
 */
public abstract class MatchFlipActivity extends AppCompatActivity implements CallHost {

    /**
     * The three static counters are reset to zero in every onCreate, so all instances share them
     * and a new screen starts from zero.
     */
    public static int sequenceCounter;

    /**
     * Incremented once per switchCamera call.
     */
    public static int shownCount;

    public static int pendingCount;

    protected VerticalViewPager viewPager;

    protected FlipPagerAdapter pageAdapter;

    protected ChatPanel session;

    protected CallView callController;

    protected PhaseTimer matchTimer;

    protected View headerView;

    protected View footerView;

    protected TextView pointsView;

    protected FrameLayout commentsContainer;

    /**
     * Peer ids that have already caused an auto-next from the "aha.rmex" broadcast; the shown code
     * only adds to it, so each id can trigger that path once.
     */
    public final HashSet<String> handledIds = new HashSet<>();

    protected abstract void releaseResources();

    protected abstract void onPageChanged(int pageIndex, int[] colors);

    protected abstract void onLeaveForBackground();

    protected abstract void openCallFallback();

    protected abstract VideoChatViewHelper createCallController(Intent intent);

    protected abstract CallMatchController createSession();

    public abstract void onRemoteEvent(ImageCache imageCache, boolean f);

    protected abstract void onGiftReceived(String peerId);

    protected abstract void bindPageView(ViewGroup root, int backgroundColor);

    protected abstract void initViews();

    protected RecyclerView recyclerView = null;

    /**
     * Receives only the four actions in actionFilter, and only between onResumeFragments and
     * onPause.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The timer is resumed before the peer check, so it restarts even when the update is
            // for another peer.
            if("bdy.up".equals(action)) {
                if (session == null) return;
                matchTimer.startResumed();
                // Only updates for the current peer pass this check; others are dropped.
                if (!intent.getStringExtra("live.aha.dt").equals(session.getPeerId())) {
                    return;
                }
                final UserProfile selected = TrackingInstant.getUser(
                        MatchFlipActivity.this, intent.getStringExtra("live.aha.dt2"));
                session.selectPeer(selected);
                int[] hobbyIds = null;
                if (intent.hasExtra("live.aha.dt4")) {
                    hobbyIds = intent.getIntArrayExtra("live.aha.dt4");
                }
                // The default of -1 means "no count": bindCard shows the count only when it is
                // zero or more.
                final long buddyZanCount = intent.getLongExtra("live.aha.dt5", -1);
                final boolean r = intent.getBooleanExtra("live.aha.dt6", false);
                if (session != null) {
                    session.onTimeUpdate(buddyZanCount, r);
                }
                refreshCard(MatchFlipActivity.this, selected, hobbyIds, buddyZanCount, r);
            } else if (action.equals("aha.friend.oflncel")) {
                if (session == null) return;
                if (!intent.getStringExtra("live.aha.dt").equals(session.getPeerId())) {
                    return;
                }
                // Cause 0 and cause 1 each show their own toast; any other cause is ignored
                // silently.
                int cause = intent.getIntExtra("live.aha.dt2", 0);
                if(cause == 0) {
                    AppUtils.showLongToast(MatchFlipActivity.this, R.string.error_pick_by_others);
                } else if(cause == 1) {
                    AppUtils.showLongToast(MatchFlipActivity.this, R.string.error_hang_by_remote);
                }
            } else if(action.equals("aha.rmex")) {
                if (session == null) return;
                final String id = intent.getStringExtra("live.aha.dt");
                // HashSet.add returns false for an id already seen, so a repeated broadcast for
                // the same peer does not mute or skip a second time.
                if (session.getPeerId() != null && session.getPeerId().equals(id)
                        && handledIds.add(id)) {
                    callController.muted = true;
                    // Reason 0 gives the "channel close" log text in autoNextWithReason.
                    autoNextWithReason(0, null);
                }
            } else if ("aha.gift.receive".equals(action)) {
                // A failure in the subclass gift handler is printed and swallowed so it cannot
                // escape onReceive.
                try {
                    onGiftReceived(intent.getStringExtra("live.aha.dt"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Static entry to the private loadAvatar for callers outside the instance; any exception is
     * only printed, leaving the image view as it was.
     */
    public static void loadImageSafely(MatchFlipActivity activity,
                                        String imageFile, ImageView targetIcon, ViewGroup loadingLayout) {
        try {
            activity.loadAvatar(imageFile, targetIcon, loadingLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed. When UserPrefs reports not ready
     * and the badge count is below 8 (say 5), the subclass fallback runs; if prefs are ready or
     * the count is 8 or more, the call goes through VideoCallLauncher.
     */
    public static void startCallSafely(MatchFlipActivity activity, String userId, UserProfile2 profile2) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (UserPrefs.isNotReady()) {
            if (ChatDataHelper.badgeCount < 8) {
                activity.openCallFallback();
                return;
            }
        }
        VideoCallLauncher.getInstance().startCall(0, activity,
                null, profile2, userId, true);
    }

    /**
     * On each selection, passes the page's colour set to the subclass, stops the loading animation
     * on the page at index - 1 and starts a logo animation on the selected page using colours 1
     * and 2.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public final void onPageSelected(int index) {
            if (pageAdapter != null) {
                final int[] pageColors = pageAdapter.getPageInfo(index);
                onPageChanged(index, pageColors);
                ViewGroup previous = pageAdapter.getPageRoot(index - 1);
                ViewGroup current = pageAdapter.getPageRoot(index);
                if (previous != null) {
                    AnimHelper.stopLoadingAnim(MatchFlipActivity.this, previous);
                }
                if (current != null && pageColors != null) {
                    // Page 0 gets showLogoAnim with an extra 0 argument; every other page gets
                    // showMatchLogoAnim.
                    if (index == 0) {
                        HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                        AnimHelper.showLogoAnim(MatchFlipActivity.this,
                                current, 0, pageColors[1], pageColors[2]);
                    } else {
                        AnimHelper.showMatchLogoAnim(MatchFlipActivity.this,
                                current, pageColors[1], pageColors[2]);
                    }
                }
            }
        }

        @Override
        public final void onPageScrolled(int index, float v, int i1) {}

        @Override
        public final void onPageScrollStateChanged(int i) {}
    };

    protected boolean autoPlay = true;

    /**
     * Reset to zero by hangUp and switchCamera.
     */
    protected long idleTime = 0;

    /**
     * Static bridge to the private bindCard for the broadcast receiver; the boolean is not passed
     * on.
     */
    static void refreshCard(MatchFlipActivity activity, UserProfile selected, int[] hobbyIds, long buddyZanCount, boolean r) {
        activity.bindCard(selected, hobbyIds, buddyZanCount);
    }

    /**
     * Requires the adapter to have instantiated the current pager item, since root is used without
     * a null check. hobbyIds may be null and a negative count leaves the count view's visibility
     * unchanged.
     */
    private void bindCard(UserProfile selected, int[] hobbyIds, long buddyZanCount) {
        final ViewGroup root = pageAdapter.getPageRoot(viewPager.getCurrentItem());
        ImageView bigIcon  = root.findViewById(R.id.iv_big_icon);
        TextView  bigName  = root.findViewById(R.id.tv_big_name);
        TextView  bigZan   = root.findViewById(R.id.tv_big_zan);

        // In phase 1 the user is handed to the session but the card is blanked: avatar cleared and
        // hidden, name, hobbies and count removed.
        if (matchTimer.getPhase() == 1) {
            if(selected != null) {
                session.selectUser(selected);
            }
            bigIcon.setImageDrawable(null);
            bigIcon.setVisibility(View.INVISIBLE);
            bigName.setVisibility(View.GONE);
            TextView bigHobby  = root.findViewById(R.id.tv_big_hobby);
            bigHobby.setVisibility(View.GONE);
            bigZan.setVisibility(View.GONE);
            return;
        }

        if (selected != null) {
            bigName.setText(selected.getFallbackName(this));
            // An avatar load is attempted only for a non-empty file name; loadAvatar then checks
            // it against the session's current user.
            if (selected.imageFile != null && selected.imageFile.length() > 0) {
                loadAvatar(selected.imageFile, bigIcon, root);
            }

            TrackingInstant.loadCompoundIcon(this,
                    bigName, selected.getCity(), true, false);

            ChatDataHelper.setVipIcon(this,
                    selected.isTracked(), bigName, false);
        } else {
            HashMap<Integer, Timer> timers = ChatDataHelper.timers;
        }
        bigName.setVisibility(View.VISIBLE);

        // Hobby ids index into the resolved string table, so each must lie between 0 and the table
        // length minus one. For hobbyIds {2, 0} the text is hobbyStr[2] followed by hobbyStr[0],
        // each ending with a newline.
        if (hobbyIds != null && hobbyIds.length > 0) {
            TextView bigHobby = root.findViewById(R.id.tv_big_hobby);
            StringBuilder sb = new StringBuilder();
            final int[] hobbyResIds = UserProfile2.getHobbyResIds();
            final String[] hobbyStr = new String[hobbyResIds.length];
            for(int i = 0; i < hobbyStr.length; i++) {
                hobbyStr[i] = getString(hobbyResIds[i]);
            }

            for (int hobby : hobbyIds) {
                sb.append(hobbyStr[hobby]).append("\n");
            }
            bigHobby.setText(sb.toString());
            bigHobby.setVisibility(View.VISIBLE);
        }

        // A count of 0 shows "0"; -1, as passed by switchCamera, leaves the view as it was.
        if (buddyZanCount >= 0) {
            bigZan.setText(String.valueOf(buddyZanCount));
            bigZan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the permission helper on first use and asks for the camera with request code 106;
     * the result reaches RecordPermissionCallback through onRequestPermissionsResult.
     */
    public static void requestCameraPermission(MatchFlipActivity a) {
        if (a.permissionRequester == null) {
            a.permissionRequester = new PermissionHelper(a);
        }
        a.permissionRequester.requestPermission(Manifest.permission.CAMERA,
                106, new RecordPermissionCallback(a));
    }

    /**
     * Runs the selection logic for page 0 directly, without a swipe.
     */
    public static void selectFirstPage(MatchFlipActivity a) {
        a.pageListener.onPageSelected(0);
    }

    private final IntentFilter actionFilter;

    /**
     * The filter lists the same four actions the receiver branches on; it is registered in
     * onResumeFragments.
     */
    public MatchFlipActivity() {
        super();
        actionFilter = new IntentFilter();
        actionFilter.addAction("bdy.up");
        actionFilter.addAction("aha.friend.oflncel");
        actionFilter.addAction("aha.rmex");
        actionFilter.addAction("aha.gift.receive");
    }

    /**
     * Installs the pager callback and the page-change listener, then posts NotifyRunnable to the
     * pager's message queue so it runs after the current work on the UI thread.
     */
    static void setupPager(MatchFlipActivity activity) {
        activity.viewPager.setPagerCallback(new MatchFlipPageListener(activity));
        activity.viewPager.addOnPageChangeListener(activity.pageListener);
        activity.viewPager.post(new NotifyRunnable(activity, 3));
    }

    private PermissionHelper permissionRequester = null;

    static PermissionHelper getPermissionHelper(MatchFlipActivity activity) {
        return activity.permissionRequester;
    }

    /**
     * Maps reason codes to log text: trigger is appended only for reasons 2 to 4, and codes
     * outside 0 to 5 get a generic text. For reason 2 with trigger "x" the text is "auto next by
     * channel error...x". The work is posted with runOnUiThread, so any thread may call this.
     */
    public final void autoNextWithReason(int reason, String trigger) {
        String s;
        if (reason == 0) {
            s = "auto next by channel close...";
        } else if (reason == 1) {
            s = "auto next by event...";
        } else if (reason == 2) {
            s = "auto next by channel error..." + trigger;
        } else if (reason == 3) {
            s = "auto next by peer connection error..." + trigger;
        } else if (reason == 4) {
            s = "auto next by peer ice disconnected..." + trigger;
        } else if (reason == 5) {
            s = "report";
        } else {
            s = "auto next with not expected";
        }
        runOnUiThread(new MatchFlipUrlCheckRunnable(this, reason, trigger, s));
    }

    /**
     * Must run after onCreate, which creates matchTimer, pageAdapter, viewPager and pointsView.
     */
    public final void initMatch(Intent intent) {
        matchTimer.reset();

        long serverTime = ChatDataHelper.syncTimeOffset;
        // Stops the match and finishes when bit value 4 is set in syncTimeOffset: 6 (binary 110)
        // stops it, 3 (binary 011) does not.
        if ((serverTime & 4) != 0) {
            AppUtils.showLongToast(this, R.string.error_try_later);
            this.finish();
            return;
        }
        // A new session and call controller replace any earlier ones on each call.
        session = createSession();
        callController = createCallController(intent);
        if(intent.hasExtra("live.aha.dt")) {
            UserProfile profile = TrackingInstant.getUser
                    (this, intent.getStringExtra("live.aha.dt"));
            session.selectPeer(profile);
            int[] hobbyIds = null;
            if(intent.hasExtra("live.aha.dt4")) {
                hobbyIds = intent.getIntArrayExtra("live.aha.dt4");
            }
            // Here a missing count defaults to 0, so a count of "0" is shown, unlike the
            // receiver's -1, which hides it.
            final long buddyZanCount = intent.getLongExtra("live.aha.dt5", 0);
            final boolean r = intent.getBooleanExtra("live.aha.dt6", false);
            session.onTimeUpdate(buddyZanCount, r);
            bindCard(profile, hobbyIds, buddyZanCount);
        }
        // The session itself handles clicks on the points view.
        pointsView.setOnClickListener(session);
        // Page 0 is never bound to a call view. For other pages, the first color-set entry is
        // passed as bindPageView's background colour.
        if (viewPager.getCurrentItem() != 0) {
            // Assumes the current page root and its colour set exist; the controller is attached
            // only after the subclass has bound the page.
            ViewGroup pageRoot = pageAdapter.getPageRoot(viewPager.getCurrentItem());
            bindPageView(pageRoot, pageAdapter.getPageInfo(viewPager.getCurrentItem())[0]);
            callController.attachView(pageRoot);
        }
    }

    @Override
    public final CallView getCallView() {
        return callController;
    }

    @Override
    public final ChatPanel getPanel() {
        return session;
    }

    /**
     * Puts the timer in its paused state and clears the idle time.
     */
    @Override
    public final void hangUp() {
        matchTimer.startPaused();
        idleTime = 0;
    }

    @Override
    public final String getCallId() {
        return session != null ? session.getPeerId() : null;
    }

    /**
     * Reveals the in-call controls: the end-call button goes and the bottom bar fades in. The gift
     * button appears only for an all-digit user id, and the add-buddy button appears when the
     * current user is unknown or has an all-digit id with no stored record.
     */
    @Override
    public final void switchCamera() {
        findViewById(R.id.bt_end_call).setVisibility(View.GONE);
        View bt = findViewById(R.id.layout_bottom);
        bt.setVisibility(View.VISIBLE);
        bt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        bt = findViewById(R.id.bt_gift);
        if (session.currentUser != null && AppUtils.isAllDigits(session.currentUser.userId)) {
            bt.setVisibility(View.VISIBLE);
            bt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        if (session.currentUser != null) {
            if (!ChatDataHelper.hasRecord(this, session.currentUser.userId)
                    && AppUtils.isAllDigits(session.currentUser.userId)) {
                bt = findViewById(R.id.bt_add_buddy);
                bt.setVisibility(View.VISIBLE);
                bt.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            View bt2 = findViewById(R.id.bt_add_buddy);
            bt2.setVisibility(View.VISIBLE);
            bt2.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        // The timer changes state before bindCard, which reads its phase; the card is rebound with
        // no hobbies and a count of -1, so the count view keeps its state.
        matchTimer.startActive();
        bindCard(session.currentUser, null, -1);
        findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_chat).setVisibility(View.VISIBLE);
        session.setMuted(true);
        if(recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        idleTime = 0;
        ++shownCount;
    }

    @Override
    public final void setCallListener(CallView.CallViewListener l) {
        callController.setListener(l);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Resets the call view if initMatch has created one.
     */
    @Override
    public final void onCallHangUp() {
        CallView callView = this.callController;
        if(callView != null) {
            callView.reset();
        }
    }

    /**
     * The window flags let the screen show over the lock screen, turn the display on and keep it
     * on; requestWindowFeature must run before setContentView.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtils.setTransparentStatusBar(this);

        // Paired with TrackingInstant.resume in onDestroy.
        TrackingInstant.suspend();
        FaceDetectHelper.releaseInstance();

        setContentView(R.layout.activity_match_flip);
        shownCount = 0;
        pendingCount = 0;
        sequenceCounter = 0;
        int defaultValue = ViewModelHolder.defaultValue;

        // initViews runs before matchTimer, viewPager and pageAdapter exist, so subclass code
        // there must not use them.
        initViews();

        matchTimer  = new PhaseTimer();

        viewPager  = (VerticalViewPager) findViewById(R.id.vp);
        pageAdapter = new FlipPagerAdapter(this);

        viewPager.setAdapter(pageAdapter);

        commentsContainer = findViewById(R.id.comments_container);

        pointsView = findViewById(R.id.tv_points);

        ChatDataHelper.showBadgeCount(pointsView);

        // On API levels above R, a missing BLUETOOTH_CONNECT grant is requested first through the
        // activity-result API, and the camera is not requested on that path. Otherwise, and on
        // older levels, the camera request goes through the helper.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(MatchFlipActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // registerForActivityResult is called in onCreate because the activity-result API
                // requires registration before the activity is started.
                registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                        new CallbackAdapter(this)).launch(Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                if (permissionRequester == null) {
                    permissionRequester = new PermissionHelper(this);
                }
                permissionRequester.requestPermission(Manifest.permission.CAMERA,
                        106, new RecordPermissionCallback(MatchFlipActivity.this));
            }
        } else {
            if (permissionRequester == null) {
                permissionRequester = new PermissionHelper(this);
            }
            permissionRequester.requestPermission(Manifest.permission.CAMERA,
                    106, new RecordPermissionCallback(MatchFlipActivity.this));
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Subclass cleanup runs after the framework's onDestroy, then tracking resumes to undo the
        // suspend from onCreate.
        releaseResources();
        TrackingInstant.resume();
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Delivered on the main thread while registered between onStart and onStop. Value 1 shows a
     * try-later toast and value 2 refreshes the badge; other values and any exception are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntBox tag) {
        final int value = tag.value;
        try {
            if (value == 1) {
                AppUtils.showLongToast(this, R.string.error_try_later);
            } else if (value == 2) {
                ChatDataHelper.showBadgeCount(pointsView);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors onResumeFragments: the call view is marked hidden and the receiver is removed, so no
     * broadcasts arrive while paused.
     */
    @Override
    protected final void onPause() {
        CallView callView = this.callController;
        if(callView != null) {
            callView.visible = false;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.actionReceiver);
        super.onPause();
    }

    /**
     * The helper sees results first; the framework handler runs only when no helper exists or the
     * helper does not consume the result.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper pe = this.permissionRequester;
        if (pe == null || !pe.onRequestPermissionsResult(requestCode, permissions, grantResults, false)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs after fragments resume; it marks the call view visible and registers the receiver with
     * the four-action filter.
     */
    @Override
    protected final void onResumeFragments() {
        super.onResumeFragments();
        CallView callView = this.callController;
        if (callView != null) {
            callView.visible = true;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, this.actionFilter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when the user leaves the screen, for example with the home key; the subclass decides
     * what happens.
     */
    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
        onLeaveForBackground();
    }

    /**
     * Skips the load in phase 1 or when imageFile is no longer the current user's, so a stale
     * request cannot overwrite a newer card; imageFile must be non-null. The lookup order is
     * memory cache, then the file under CdnConfig.rootDir, then an asynchronous load reported to
     * AvatarUpdateCallback.
     */
    private void loadAvatar(String imageFile, ImageView targetImageView, ViewGroup root) {
        if (matchTimer.getPhase() == 1) {
            return;
        }
        if(this.session.currentUser == null) return;
        if(!imageFile.equals(this.session.currentUser.imageFile)) return;
        final ConcurrentHashMap<String, UserProfile> lru = TrackingInstant.userCache;
        Bitmap memoryCachedImage = AvatarCache.getCachedBitmap(imageFile);
        // A cache hit shows the round avatar and hides and clears the page's logo animation view.
        if (memoryCachedImage != null) {
            targetImageView.setImageDrawable(new RoundDrawable(this, memoryCachedImage));
            targetImageView.setVisibility(View.VISIBLE);
            RelaxAnimView logo = root.findViewById(R.id.logo_anim_view);
            logo.setAnimator(null);
            logo.setVisibility(View.INVISIBLE);
            return;
        }
        final File cacheImageFile = new File(CdnConfig.rootDir, imageFile);
        if (cacheImageFile.exists()) {
            Bitmap storedImage = null;
            try (ByteArrayOutputStream o = new ByteArrayOutputStream();
                 BufferedInputStream in = new BufferedInputStream(new FileInputStream(cacheImageFile))
            ) {
                // A decoded file is put in the memory cache so the next call hits the cache. A
                // null decode or any exception leaves the card unchanged.
                storedImage = BitmapFactory.decodeStream(in);
                if (storedImage != null) {
                    AvatarCache.cacheBitmap(imageFile, storedImage);
                    targetImageView.setImageDrawable(new RoundDrawable(this, storedImage));
                    targetImageView.setVisibility(View.VISIBLE);
                    RelaxAnimView logo = root.findViewById(R.id.logo_anim_view);
                    logo.setAnimator(null);
                    logo.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
            }
        } else {
            // Neither cache nor file holds the image, so loading is handed to
            // UserProfile.loadAvatar.
            UserProfile.loadAvatar(this, targetImageView, imageFile, 2, new AvatarUpdateCallback(this, imageFile, targetImageView, root), true, 0);
        }
    }

    /**
     * Keeps each page's root view and colour set by position. Roots of removed pages go to a
     * recycle list and are reset to a placeholder card when reused. Being an inner class, each
     * adapter belongs to one activity; its constructor starts a background thread running
     * UiRunnable.
     */
    public final class FlipPagerAdapter extends PagerAdapterBase {

        private final LayoutInflater inflater;

        private final AppCompatActivity activity;

        /**
         * Position-to-root map read by bindCard, initMatch and the page listener.
         */
        private final SparseArray<ViewGroup> pageRoots;

        private final LinkedList<ViewGroup> recycledRoots;

        /**
         * Colour set per position: 0 is the background, 1 and 2 feed the logo animations, 3 is the
         * card text colour.
         */
        private final SparseArray<int[]> pageInfo;

        public FlipPagerAdapter(AppCompatActivity activity) {
            this.inflater = LayoutInflater.from(activity);
            this.activity = activity;
            this.pageRoots = new SparseArray<>();
            this.recycledRoots = new LinkedList<>();
            this.pageInfo = new SparseArray<>();
            final Thread th = new Thread(new UiRunnable(this, 5));
            th.start();
        }

        /**
         * Posts TaskRunnable to the activity's UI thread, so it may be called from the adapter's
         * background thread.
         */
        public static void notifyPagesOnUi(FlipPagerAdapter fpa) {
            fpa.activity.runOnUiThread(new TaskRunnable(fpa, 2));
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * After removal, getPageRoot and getPageInfo return null for that position until it is
         * instantiated again.
         */
        @Override
        public final void removePage(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            ViewGroup prevPage;
            if ((prevPage = this.pageRoots.get(position)) != null) {
                this.pageRoots.remove(position);
                this.recycledRoots.add(prevPage);
            }
            this.pageInfo.remove(position);
        }

        /**
         * A position that still has a root reuses it as is. Otherwise a recycled root is reset or
         * a new one is inflated, then it gets a fresh colour set.
         */
        @Override
        public final Object instantiatePage(ViewGroup container, int position) {
            ViewGroup pageView = this.pageRoots.get(position);

            if (pageView == null) {
                if(this.recycledRoots.size() > 0) {
                    // Recycled roots still show the previous peer, so the avatar, hobbies, count
                    // and blur hint are hidden and the name returns to the "looking for new buddy"
                    // text without compound icons.
                    pageView = this.recycledRoots.removeFirst();

                    pageView.findViewById(R.id.iv_big_icon).setVisibility(View.INVISIBLE);

                    TextView bigName = pageView.findViewById(R.id.tv_big_name);
                    bigName.setText(R.string.looking_for_new_buddy);
                    bigName.setCompoundDrawablesRelative(null, null, null, null);
                    bigName.setVisibility(View.VISIBLE);

                    TextView bigHobby = pageView.findViewById(R.id.tv_big_hobby);
                    bigHobby.setVisibility(View.GONE);

                    TextView bigZan = pageView.findViewById(R.id.tv_big_zan);
                    bigZan.setVisibility(View.GONE);

                    pageView.findViewById(R.id.blur_hint).setVisibility(View.GONE);
                } else {
                    pageView = (ViewGroup) this.inflater.inflate(R.layout.list_camera_match, container, false);
                }

                // Stops any loading animation left on the view before it is shown at its new
                // position.
                AnimHelper.stopLoadingAnim(activity, pageView);

                if (position == 0) {
                    HashMap<Integer, Timer> timers = ChatDataHelper.timers;
                }

                // Each new page takes the next colour set: entry 0 for the background and entry 3
                // for the three card texts.
                final int[] colors = AnimHelper.nextColorSet();
                pageView.setBackgroundColor(colors[0]);
                ((TextView) pageView.findViewById(R.id.tv_big_name)).setTextColor(colors[3]);
                ((TextView) pageView.findViewById(R.id.tv_big_hobby)).setTextColor(colors[3]);
                ((TextView) pageView.findViewById(R.id.tv_big_zan)).setTextColor(colors[3]);

                // Stored so the page listener and initMatch can read this page's colours and root
                // later.
                this.pageInfo.put(position, colors);
                this.pageRoots.put(position, pageView);
            }
            container.addView(pageView);
            return pageView;
        }

        /**
         * Null for a position not yet instantiated or already removed.
         */
        public final int[] getPageInfo(int position) {
            return this.pageInfo.get(position);
        }

        public final ViewGroup getPageRoot(int position) {
            return this.pageRoots.get(position);
        }
    }
}
