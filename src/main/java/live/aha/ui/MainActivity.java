/*
 * Runs the app's main screen: a vertical pager of match pages, a header with points, likes,
 * avatar, name and country, and a bottom controller that owns the panels. setupViews builds the
 * views, the controller and the reward-ad loader, and these fields stay null until it runs. A
 * broadcast receiver is registered in onStart and unregistered in onStop, and it turns app events
 * into toasts, dialogs, header refreshes or finishing the screen. Launch and new intents go
 * through handleIntent, which opens a profile, a room or a chat. The resumed flag is cleared in
 * onPause and set again in onResumeFragments, and it decides whether toasts and key presses are
 * handled.
 */
package live.aha.ui;

import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.ProfileNavigator;
import app.util.RegistrationStore;
import app.util.VipBillingManager;
import app.chat.CdnConfig;
import app.chat.UserPrefs;
import app.chat.ui.ChatDialogs;
import dialogs.NoticeDialog;
import app.chat.ui.RewardsHintDialog;
import app.effect.EffectOption;
import app.effect.UserProfile;
import app.listeners.ActivityCallbackAdapter;
import app.listeners.AvatarLoader;
import app.listeners.ContextCallbacks;
import app.listeners.VideoCallLauncher;
import app.match.MatchPagerAdapter;
import app.match.SwipeInterceptListener;
import app.banner.RewardAdLoader;
import app.theme.ViewModelHolder;
import reminder.ProfileReminder;
import chatroom.join.JoinRoomDialog;
import com.melrabex.chatroulette.request.BackgroundTask;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;
import call.ListenerRegistry;
import call.PauseResumeListener;
import call.UpdateCallback;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.messaging.FirebaseMessaging;

import common.customview.CameraPreviewHelper;
import common.customview.ChestButton;
import common.customview.CustomAlertBuilder;
import common.customview.NewMsgInAvatarDrawable;
import common.customview.PopupResultDialogBuilder;

import java.util.Set;
import java.util.concurrent.ExecutorService;

public class MainActivity extends MainActivityInstant implements ListenerRegistry{
    /**
     * Header views looked up by setupViews; they are null before it runs, so code that uses them
     * checks for null or catches the failure.
     */
    private TextView pointsView;
    private ChestButton chestButton;
    private ImageView avatarView;
    private TextView nameView;
    private TextView countryView;

    private TextView likesView;
    /**
     * The data URI of the intent being handled, or null when there is none; handleIntent may trim
     * a trailing slash from it before reading the last path segment.
     */
    private String pendingUrl;

    /**
     * Only one pause/resume listener is kept: registerListener replaces any earlier one, onPause
     * schedules a task only when it is set, and onResumeFragments calls onActivityResume on it.
     */
    private PauseResumeListener resumeCallback;
    public RewardAdLoader rewardAdLoader;
    /**
     * Set from outside through setPopupDialog, and used at most once: onActivityResult for request
     * 1 shows the result dialog and then clears it.
     */
    private PopupResultDialogBuilder popupDialog;
    ViewPager2 viewPager;
    /**
     * Becomes true when the reward loader reports a loaded ad, and the code here never sets it
     * back to false; the chest button is shown or hidden only while it is true.
     */
    private boolean rewardShown = false;
    private PermissionHelper permissionHelper = null;
    /**
     * Matches the last applyChestState call: true on the main page, false on the other pages.
     */
    boolean chestHidden = false;
    /**
     * Starts 80 s in the past so the 90 s reminder window in onResumeFragments opens 10 s after
     * construction; for example, a first resume 5 s after construction measures 85,000 ms and
     * shows no reminder.
     */
    private long lastCheckTime = (System.currentTimeMillis() - 80000);
    /**
     * Built once in the constructor and registered again on every onStart, with the filter below.
     */
    private final BroadcastReceiver messageReceiver;
    private final IntentFilter intentFilter;
    /**
     * Starts true; while false, the receiver skips most toasts and dialogs, and onKeyDown and
     * onKeyUp return false without handling the key.
     */
    boolean resumed = true;
    /**
     * Time of the first back press of a possible double press; 0 means no press is waiting.
     */
    private long lastBackPressTime = 0L;
    /**
     * Together with lastActionTime, remembers the last chat intent that was opened, so a repeat
     * with the same id and timestamp does not open the chat again.
     */
    private String lastActionId = "";
    private long lastActionTime = 0L;
    /**
     * Created in onCreate and used by onRequestMatch to join a room.
     */
    private VideoCallLauncher matchManager;
    private MainBottomController controller;

    /** The receiver of the app's broadcasts while this screen lives (outer: the screen). */
    abstract class StatusReceiver extends BroadcastReceiver {
        final MainActivity outer = MainActivity.this;
    }

    /** A frame's background was loaded for this screen (outer), and AdRewardRunnable shows it. */
    abstract class BackgroundUpdateListener implements UpdateCallback {
        final MainActivity outer = MainActivity.this;
    }

    /**
     * The constructor only builds the receiver and its filter; the receiver does nothing until
     * onStart registers it.
     */
    public MainActivity() {
        FriendManager.getInstance();
        messageReceiver = new StatusReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // If reading the action throws, the broadcast is dropped after the stack trace is
                // logged.
                String action;
                try {
                    action = intent.getAction();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                final MainActivity activity = MainActivity.this;

                // All dispatching is inside one try, so a null action, which throws at the first
                // equals, is logged by the catch at the end and not raised.
                try {
                    // New-message event: a SwitchRunnable with code 3 runs on the session
                    // executor, and it is skipped while setupViews has not yet created the
                    // controller.
                    if (action.equals("live.aha.nmsg")) {
                        if (MainActivity.getControllerOf(activity) != null) {
                            SessionManager.executor.execute(new SwitchRunnable(MainActivity.getControllerOf(activity), 3));
                        }

                    } else if (action.equals("live.aha.emsg")) {
                        // -1 is the default for a missing code extra, and it sends the event to
                        // the plain-message branch at the end.
                        final int D_TYPE = intent.getIntExtra("live.aha.dt", -1);
                        if (D_TYPE != -1) {
                            // Code 126 opens first-time login again with request 995, so its
                            // result goes through the same path in onActivityResult as in
                            // onCreate.
                            if (D_TYPE == 126) {
                                activity.startActivityForResult(new Intent(activity, FirstTimeLoginActivity.class), 995);
                            } else if (D_TYPE == 192) {
                                // This code, like 128, 120, 102 and any unlisted code, is dropped
                                // while the screen is paused; 404, 405, 122 and 407 are acted on
                                // even when paused.
                                if (!activity.resumed) {
                                    return;
                                }
                                AppUtils.showLongToast(activity, R.string.error_action_too_fast);
                            } else if (D_TYPE == 103) {
                            } else if (D_TYPE == 128) {
                                if (!activity.resumed) {
                                    return;
                                }
                                AppUtils.showLongToast(activity, R.string.error_try_later);
                            } else if (D_TYPE == 404) {
                                // The update path shows a toast, opens the store and finishes the
                                // screen, in that order.
                                AppUtils.showLongToast(activity, R.string.please_update_to_latest_version);
                                ChatDataHelper.openMarket(activity);
                                activity.finish();
                            } else if (D_TYPE == 405) {
                                // A dialog that cannot be cancelled; what happens after it goes
                                // through its button listener.
                                new CustomAlertBuilder(activity,1)
                                        .setTitle(R.string.account_banned)
                                        .setMessage(activity.getString(R.string.sys_msg_account_suspended, "reinstate@support.example"))
                                        .setPositiveButton(R.string.ok, new DialogClickListener(0, this, activity))
                                        .setCancelable(false)
                                        .show();
                            } else if (D_TYPE == 120) {
                                if (!activity.resumed) {
                                    return;
                                }
                                (new NoticeDialog(activity)).show();
                            } else if (D_TYPE == 122) {
                                // Unlike the other message branches, this one shows a short toast
                                // and only when the text is non-empty.
                                final String MSG = intent.getStringExtra("live.aha.dt2");
                                if (MSG != null && MSG.length() > 0) {
                                    AppUtils.showShortToast(activity, MSG);
                                }
                            } else if (D_TYPE == 102) {
                                if (!activity.resumed) {
                                    return;
                                }
                                AppUtils.showLongToast(activity,activity.getString(R.string.error_no_user_found));
                            } else if (D_TYPE == 407) {
                                // Shows the text extra and then finishes the screen.
                                AppUtils.showLongToast(activity, intent.getStringExtra("live.aha.dt2"));
                                activity.finish();

                            } else {
                                if (!activity.resumed) {
                                    return;
                                }
                                // An unlisted code shows its text extra or, when that is missing,
                                // the number itself; for example, code 300 with no text shows
                                // "code:300".
                                final String MSG = intent.getStringExtra("live.aha.dt2");
                                if (MSG != null) {
                                    AppUtils.showLongToast(activity, MSG);
                                } else {
                                    AppUtils.showLongToast(activity, "code:" + D_TYPE);
                                }
                            }
                        } else {
                            // No code extra: while resumed, show the text extra, or the word
                            // "error" when it is missing.
                            if (!activity.resumed) {
                                return;
                            }
                            final String MSG = intent.getStringExtra("live.aha.dt2");
                            if (MSG != null) {
                                AppUtils.showLongToast(activity, MSG);
                            } else {
                                AppUtils.showLongToast(activity, "error");
                            }
                        }
                    } else if (action.equals("aha.lacd")) {
                        // Header data changed: refresh it, and for gender 1 show the rewards hint
                        // only while the "rReward" preference is unset (the -1 default).
                        activity.refreshProfile();
                        if (UserPrefs.getGender(activity) == 1) {
                            if (activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).getInt("rReward", -1) == -1) {
                                (new RewardsHintDialog(activity)).show();
                            }
                        }
                    } else if (action.equals("aha.avtard")) {
                        // Reloads the avatar only after setupViews has found the avatar view.
                        if (MainActivity.getAvatarView(activity) != null) {
                            new AvatarLoader().loadAvatar(activity, MainActivity.getAvatarView(activity), true);
                        }
                    } else if (action.equals("aha.asdnm")) {
                        AppUtils.showLongToast(activity, intent.getStringExtra("live.aha.dt"));
                    } else if (action.equals("aha.nlks")) {
                        MainActivity.showUnreadLikes(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Every action the receiver handles must be added here; a branch whose action is missing
        // never runs.
        intentFilter = new IntentFilter();
        intentFilter.addAction("live.aha.emsg");
        intentFilter.addAction("aha.lacd");
        intentFilter.addAction("live.aha.nmsg");
        intentFilter.addAction("aha.avtard");
        intentFilter.addAction("aha.asdnm");
        intentFilter.addAction("aha.nlks");
    }

    /**
     * Reacts only to the "request_match" key, the same key onCreate uses for its fragment result
     * listener; matchManager is set in onCreate.
     */
    public static void onRequestMatch(MainActivity main, String requestKey) {
        if( TextUtils.equals("request_match",requestKey))
            main.matchManager.joinRoom(main);
    }

    /**
     * With no listener registered the call throws, and the catch only logs it.
     */
    public static void notifyPause(MainActivity main) {
        try {
            main.resumeCallback.onActivityPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-level static accessors that let other classes reach this screen's private state.
     */
    static ImageView getAvatarView(MainActivity main){return main.avatarView;}
    static PopupResultDialogBuilder getPopupDialog(MainActivity main) {
        return main.popupDialog;
    }
    static PermissionHelper getPermissionHelper(MainActivity main){return main.permissionHelper;}

    static MainBottomController getControllerOf(MainActivity main) {
        return main.controller;
    }

    static void setPopupDialog(PopupResultDialogBuilder o, MainActivity main) {
        main.popupDialog = o;
    }

    /**
     * Lets other classes switch the header between main-page and other-page styling.
     */
    static void setChestState(MainActivity main, boolean onMainPage) {
        main.applyChestState(onMainPage);
    }

    /**
     * Must run before anything reads the view fields or the controller; the controller is created
     * first because it becomes the click listener for the points view and the chest button.
     */
    static void setupViews(MainActivity activity) {
        activity.setContentView(R.layout.activity_main);

        int color = ViewModelHolder.defaultValue;

        activity.controller = new MainBottomController(activity);

        ViewPager2 viewPager = (ViewPager2) activity.findViewById(R.id.vp);
        activity.viewPager = viewPager;
        // 1 is ViewPager2's vertical orientation, so pages change with an up or down swipe.
        viewPager.setOrientation(1);
        ((RecyclerView) viewPager.getChildAt(0)).addOnItemTouchListener(new SwipeInterceptListener());
        activity.viewPager.requestTransform();
        activity.viewPager.setAdapter(new MatchPagerAdapter(activity));

        final int hm = activity.getResources().getDimensionPixelSize(R.dimen.loading_hint_margin);
        int n = activity.getResources().getDimensionPixelSize(R.dimen.main_tab_visible_height);

        // The page callback gets the visible tab height and the loading-hint margin in pixels,
        // both read from resources just above.
        activity.viewPager.registerOnPageChangeCallback(new MainPageChangeListener(activity, n, hm));
        activity.pointsView = (TextView) activity.findViewById(R.id.tv_points);
        activity.pointsView.setOnClickListener(activity.controller);
        activity.chestButton = (ChestButton) activity.findViewById(R.id.iv_chest);
        activity.chestButton.setOnClickListener(activity.controller);
        activity.avatarView = (ImageView) activity.findViewById(R.id.iv_avatar);
        activity.nameView = (TextView) activity.findViewById(R.id.tv_name);
        activity.countryView = (TextView) activity.findViewById(R.id.tv_country);
        activity.likesView =(TextView) activity.findViewById(R.id.tv_likes);
        {
            FriendManager.getInstance();
            ActivityCallbackAdapter activityCallbackAdapter = new ActivityCallbackAdapter(activity);

            // Passes the last age range, the "fW" and "fU" preferences (empty when unset), the
            // registration id and a callback adapter for this screen.
            FriendManager.sendMessage(activity, UserPrefs.getLastAgeRange(activity), activity
                    .getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fW", ""),
                    activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("fU", ""),
                    RegistrationStore.getRegistrationId(activity), null,
                    activityCallbackAdapter, null, 0,
                    null, null, null, null, null, null,
                    0L);
        }

        new AvatarLoader().loadAvatar(activity, activity.avatarView, true);
        // Only result code 0 with a loaded ad of either type shows the chest and sets rewardShown;
        // any other result leaves the chest as it was.
        activity.rewardAdLoader = new RewardAdLoader(0, activity, (i, resource) -> {
            if (i == 0 && resource != null) {
                try {
                    if (resource instanceof RewardedAd) {
                        activity.chestButton.show();
                        activity.rewardShown = true;

                    } else if (resource instanceof PAGRewardedAd) {
                        activity.chestButton.show();
                        activity.rewardShown = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Session setup runs before anything else; if the application object is not a
        // TrackingInstant, the cast fails and the catch only logs it.
        super.onCreate(savedInstanceState);
        SessionManager.getInstance(this);
        try {
            UserPrefs.markStateReady();
            ((TrackingInstant) getApplicationContext()).onSessionEnd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent launchIntent = getIntent();
        matchManager = new VideoCallLauncher(true);
        try {
            // The messaging token is requested asynchronously, and ContextCallbacks receives it; a
            // failure to start the request is swallowed.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new ContextCallbacks(this));
        } catch (Exception e) {
            e.getMessage();
        }

        // A user with no saved age range goes to first-time login (request 995), and the camera
        // request waits for its result; otherwise the camera permission is requested at once and
        // reward ads are preloaded.
        if (UserPrefs.isLastAgeUnset(this)) {
            startActivityForResult(new Intent(this, FirstTimeLoginActivity.class), 995);
        } else {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(this);
            }
            permissionHelper.requestPermission(Manifest.permission.CAMERA, 105, new CameraPermissionCallback(this));

            RewardAdLoader.preload(this);
         }
        ActivityCallbackAdapter activityCallbackAdapter = new ActivityCallbackAdapter(this);
        // Results posted with the "request_match" key reach the adapter while this screen is at
        // least started.
        this.getSupportFragmentManager().setFragmentResultListener("request_match", this, activityCallbackAdapter);
        VipBillingManager.getInstance(this);
        // Handles the launch intent; handleIntent returns early while the age range is unset, so a
        // link that arrives before first login is not acted on.
        handleIntent(launchIntent);
        // The per-user "notify_perm" flag defaults to true; on API 33 and above, where
        // notification posting needs a runtime permission, the dialog is shown while that
        // permission is not granted.
        if (getSharedPreferences("rxs", Context.MODE_PRIVATE).getBoolean("notify_perm" + UserPrefs.getHiNo(this),true)) {
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    new ChatDialogs.NotificationPermissionDialog().show(this.getSupportFragmentManager(), "hint_notify_dlg");
                }
            }
        }
    }

    /**
     * Redraws the header from the shared session and chat data; the try keeps a call made before
     * setupViews from crashing.
     */
    public final void refreshProfile() {
        try {
            ChatDataHelper.showBadgeCount(pointsView);
            likesView.setText(String.valueOf(SessionManager.zoneCount));
            likesView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_likes,0,0,0);
            nameView.setText(SessionManager.lastNickname);

            if (nameView != null) {
                // A VIP sign is shown only while the stored VIP expiry is still valid, and is
                // cleared otherwise, so a lapsed VIP loses the sign.
                if (ChatDataHelper.isExpiryValid(ChatDataHelper.getVipExpire())) {
                    nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.vip_sign2x, 0, 0, 0);
                }else {
                    nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            String Madstamp1 = ChatDataHelper.currentId;
            // The country icon is updated only for a non-empty id; an empty id leaves the previous
            // icon.
            if (Madstamp1 != null && Madstamp1.length() > 0) {
                TrackingInstant.loadCompoundIcon(this, countryView, Madstamp1,true,true);
            }
            new AvatarLoader().loadAvatar(this, avatarView, true);
            if (controller != null) {
                controller.setChatRoomVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showUnreadLikes(MainActivity activity) {
        // The unread-likes marker is a white drawable set on the view; nothing is drawn if the
        // layout has no such view.
        ImageView unreadLikes = (ImageView) activity.findViewById(R.id.iv_unread_likes);
        if (unreadLikes != null) {
            unreadLikes.setImageDrawable(NewMsgInAvatarDrawable.obtain(activity, Color.WHITE));
        }
    }

    private void handleIntent(Intent intent) {
        try {
            // Does nothing until first login has stored an age range, and leaves pendingUrl
            // unchanged in that case.
            if (UserPrefs.isLastAgeUnset(this)) {
                return;
            }
            if (intent == null) {
                pendingUrl = null;
                return;
            } else {
                Uri data = intent.getData();
                if (data != null && data.toString().length() > 0) {
                    pendingUrl = data.toString();
                } else {
                    pendingUrl = null;
                }
            }

            if (pendingUrl != null) {
                // Profile links by query: a URL without "=" is ignored, and the intent's data is
                // cleared before the profile opens, so handling the same intent again does
                // nothing.
                if (pendingUrl.startsWith("http://site.example/f") || pendingUrl.startsWith(
                        "https://site.example/f")) {

                    if (pendingUrl.indexOf("=") == -1) {
                        return;
                    }
                    Uri uri = Uri.parse(pendingUrl);
                    intent.setData(null);
                    String id = uri.getQueryParameter("i");

                    if (id != null && id.length() > 0) {
                        ProfileNavigator.openProfileById(this, 88, id);
                    }
                } else if (pendingUrl.startsWith("http://app.site.example/c")
                        || pendingUrl.startsWith("https://app.site.example/c")) {
                    // The room id is everything after the last slash; since the prefix itself
                    // contains a slash, the index is never -1 here.
                    int index = pendingUrl.lastIndexOf("/");
                    if (index != -1) {
                        String roomId = pendingUrl.substring(index + 1);
                        try {
                            JoinRoomDialog.showJoinDialog(this, roomId);
                        } catch (android.content.ActivityNotFoundException exception) {
                            AppUtils.showLongToast(this, R.string.please_update_to_latest_version);
                            exception.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                } else if (pendingUrl.startsWith("http://app.site.example/i")
                        || pendingUrl.startsWith("https://app.site.example/i")) {
                    // A trailing slash is removed first, so a path ending in "/4521/" gives "4521"
                    // and not an empty id; an id that is not all digits falls through to the
                    // checks below.
                    if (pendingUrl.endsWith("/")) {
                        pendingUrl = pendingUrl.substring(0, pendingUrl.length() - 1);
                    }
                    int index = pendingUrl.lastIndexOf("/");

                    String userId = pendingUrl.substring(index + 1);
                    if (AppUtils.isAllDigits(userId)) {
                        ProfileNavigator.openProfileById(this, 88, userId);
                        return;
                    }
                } else if (pendingUrl.startsWith("app://starapp.example/p")) {
                    if (pendingUrl.endsWith("/")) {
                        pendingUrl = pendingUrl.substring(0, pendingUrl.length() - 1);
                    }
                    int index = pendingUrl.lastIndexOf("/");
                    String userId = pendingUrl.substring(index + 1);
                    if (AppUtils.isAllDigits(userId)) {
                        ProfileNavigator.openProfileById(this, 88, userId);
                        return;
                    }
                }
            }
            // Removing the extra means a later pass over the same intent skips this block.
            if (intent.hasExtra("live.aha.dt5")) {
                intent.getStringExtra("live.aha.dt5");
                intent.removeExtra("live.aha.dt5");
                intent.getStringExtra("live.aha.dt6");

            }

            String action = intent.getAction();
            if (action == null) {
                return;
            } else if (action.equals("aha.aim")) {
                Set<String> categories = intent.getCategories();

                // Null categories or a part that cannot be parsed throw here and are caught by the
                // outer catch; only the first category with four parts is used, because the loop
                // returns after it.
                for (String t : categories) {
                    String[] splits = t.split("_%_");
                    if (splits.length == 4) {
                        String id = splits[0];
                        String name = splits[1];
                        int gender = Integer.parseInt(splits[2]);
                        long time = Long.parseLong(splits[3]);


                        // Same id and time as the last one opened: the chat is not opened again,
                        // but the method still returns.
                        if (lastActionId.equals(id) && lastActionTime == time) {
                        } else {
                            lastActionId = id;
                            lastActionTime = time;

                            ExecutorService executor = SessionManager.executor;

                            // A known user is used when found; otherwise id "10003" uses the
                            // message-center item, and any other id gets a new profile built from
                            // the name and gender in the category.
                            UserProfile user = TrackingInstant.getUser(this, id);
                            if (user == null) {
                                if ("10003".equals(id)) {
                                    user = AppUtils.getMessageCenterItem(this);
                                } else {
                                    user = new UserProfile(id, name, gender);
                                }

                            }
                            ProfileNavigator.openChat(this, user);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showMainPage() {
        try {
            // Page 1 is the main page; the jump has no animation, and then the header is styled
            // for the main page.
            viewPager.setCurrentItem(1, false);
            applyChestState(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two header modes: the main page uses the match view model's first color, hides the headline
     * and the chest, and closes an open filter panel; other pages use the primary color and show
     * the headline and, if an ad is loaded, the chest.
     */
    private void applyChestState(boolean onMainPage) {
        if (onMainPage) {
            controller.setTabBarColor(MatchPagerAdapter.MatchViewModel.of(this).getColors()[0], false);
            controller.setHeadLineVisible(false);
            if (rewardShown && chestButton != null) {
                chestButton.hide();
            }
            chestHidden = true;

            EffectFilterPanel filterPanel = controller.filterPopup;
            if (filterPanel != null && filterPanel.isVisible()) {
                filterPanel = controller.filterPopup;
                if (filterPanel != null) {
                    // The visibility check above makes this toggle act as a close.
                    filterPanel.toggleFilter();
                }
            }
        } else {
            controller.setTabBarColor(ContextCompat.getColor(this, R.color.colorPrimary), true);

            controller.setHeadLineVisible(true);
            if (rewardShown && chestButton != null) {
                chestButton.show();
            }
            this.chestHidden = false;
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are not handled while paused, so they go unhandled and are not passed to the
        // base class.
        if (!resumed) return false;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }

            // 25 and 24 are the volume down and volume up keys; they adjust stream 3, the music
            // stream, by one step and show the volume UI.
            if (keyCode == 25) {
                ((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(3, -1, 1);
                return true;
            }

            if (keyCode == 24) {
                ((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(3, 1, 1);
                return true;
            }

            return super.onKeyDown(keyCode, event);
        } else {
            // Back is handled in this order: an expanded panel (its own back handling, else
            // collapse), then an open filter panel, then leaving the main page, and last the
            // double press to quit.
            if (controller == null) {
                return super.onKeyDown(keyCode, event);
            } else {
                if (controller.isPanelExpanded()) {
                    if (controller.handleBackPress()) {
                        return true;
                    }
                    controller.collapsePanel();
                    return true;
                }

                EffectFilterPanel fp = controller.filterPopup;
                if (fp != null && fp.isVisible()) {
                    fp = controller.filterPopup;
                    if (fp != null) {
                        fp.toggleFilter();
                    }

                    return true;
                } else {
                    // On the main page, back ends matching and hands message (1, 1) to the
                    // controller without starting the quit timer.
                    if (viewPager.getCurrentItem() == 1) {
                        MatchPagerAdapter.MatchViewModel.of(this).postMatchState(false);
                        if (controller != null) {
                            controller.handleMessage(1, 1);
                            return true;
                        }
                    }

                    long now = System.currentTimeMillis();
                    // Quits only when the second press comes within 6 s; for example, presses at
                    // 10,000 ms and 15,000 ms quit, but a second press at 17,000 ms only shows the
                    // hint again and starts a new window.
                    if (now - lastBackPressTime < 6000L) {
                        lastBackPressTime = 0L;
                        FriendManager.getInstance();

                        try {
                            SessionManager.getInstance(this).logout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.finish();
                    } else {
                        lastBackPressTime = now;
                        AppUtils.showLongToast(this, R.string.press_again_to_quit);
                    }

                    return true;
                }
            }
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Registered as not exported, so the receiver gets only broadcasts from this app; onStop
        // undoes this.
        ContextCompat.registerReceiver(this, this.messageReceiver, this.intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("live.aha.dt5")) {
                intent.getStringExtra("live.aha.dt5");
                intent.removeExtra("live.aha.dt5");
                intent.getStringExtra("live.aha.dt6");
                // Both extras are removed so they are handled once per intent.
                intent.removeExtra("live.aha.dt6");

            }
            if (pointsView != null && TrackingInstant.isLoggedIn()) {
                FriendManager.getInstance();
                pointsView.setText(String.valueOf(ChatDataHelper.badgeCount));

            }
            SharedPreferences pref = getSharedPreferences("rxs", Context.MODE_PRIVATE);
            // Any saved value under "lZu" turns the unread-likes marker on; when the key is absent
            // the marker is cleared.
            boolean hasLiked = pref.contains("lZu");
            ImageView unreadLikes = (ImageView) findViewById(R.id.iv_unread_likes);
            if (unreadLikes != null) {
                if (hasLiked) {
                    unreadLikes.setImageDrawable(NewMsgInAvatarDrawable.obtain(this, Color.WHITE));
                } else {
                    unreadLikes.setImageDrawable(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void registerListener(PauseResumeListener cb) {
        // Replaces any earlier listener; only one is kept.
        this.resumeCallback = cb;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission helper goes first and consumes results that come back from the settings
        // screen.
        if (permissionHelper != null) {
            if (permissionHelper.onSettingsResult(requestCode)) {
                return;
            }
        }
        // First-time login came back: on success, a saved non-empty referer starts a background
        // task and the camera permission is requested; result code 1 finishes the screen, and any
        // other code leaves it open.
        if (requestCode == 995) {
            if (resultCode == Activity.RESULT_OK) {
                SharedPreferences pref = getSharedPreferences("rxs", Context.MODE_PRIVATE);
                String referer = pref.getString("referer", "");

                if (referer != null && referer.length() > 0) {
                    ChatDataHelper.executor.execute(new BackgroundTask(this,referer));
                }
                if (data != null) {
                    if (data.hasExtra("live.aha.dt")) {
                        data.hasExtra("live.aha.dt2");
                    }
                }
                if (permissionHelper == null) {
                    permissionHelper = new PermissionHelper(this);
                }
                permissionHelper.requestPermission(Manifest.permission.CAMERA, 105, new CameraPermissionCallback(this));
                return;
            }

            if (resultCode == 1) {
                finish();
            }
        }  else if (requestCode == 1000) {
            if (resultCode == 1) {
                FriendManager.getInstance();
                try {
                    SessionManager.getInstance(this).logout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                return;
            } else if (resultCode == 168) {
                controller.refreshUserState();
                refreshProfile();
                return;
            }
            refreshProfile();
        } else if (requestCode == 155) {
            if (resultCode == 1) {
                finishAfterTransition();
                overridePendingTransition(0, 0);
                return;
            }
        } else {
            // Every other request first ends matching; request 1 also shows the pending result
            // dialog once and shows the chest again if an ad is loaded.
            MatchPagerAdapter.MatchViewModel.of(this).postMatchState(false);
            if (requestCode == 1) {
                if(popupDialog!=null){
                    if(MatchFlipActivity.shownCount>0){
                        popupDialog.showResultDialog(MatchFlipActivity.shownCount,MatchFlipActivity.pendingCount,MatchFlipActivity.sequenceCounter);
                        popupDialog=null;
                    }
                }

                if (rewardShown && chestButton != null) {
                    chestButton.show();
                }
            }
            if(controller!=null) {
                // The controller can consume the result; if it does not, the base class gets it.
                if (controller.handleMessage(requestCode, resultCode)) return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected final void onStop() {
        super.onStop();
        try {
            // An exception here, for example when the receiver is not registered, is ignored.
            unregisterReceiver(messageReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key releases follow the same paused rule as onKeyDown.
        if (!resumed) return false;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows or hides the hand and arrow hint together; INVISIBLE keeps their layout space, and
     * clearing the hand's animation stops any animation still running on it.
     */
    public final void showHandHint(boolean show) {
        try {
            View iv = findViewById(R.id.iv_hand);
            if (iv != null) {
                if (show) {
                    iv.setVisibility(View.VISIBLE);
                    this.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                    this.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
                    iv.clearAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void applyCameraEffect(final EffectOption filterOption) {
        final int type = filterOption.getType();
        // Type 0 puts a color effect on the live preview; only a Camera1 or Camera2 preview
        // texture as the first child is updated and saved, and an empty container or any other
        // view changes nothing.
        if(type==0) {
            ViewGroup viewContainer = (ViewGroup) findViewById(R.id.self_camera_view_container);
            if (viewContainer.getChildCount() > 0) {
                View v = viewContainer.getChildAt(0);
                if (v instanceof CameraPreviewHelper.Camera1PreviewTextureView) {
                    ((CameraPreviewHelper.Camera1PreviewTextureView) v).updatePreviewEffect(filterOption.getEffect());
                    UserPrefs.saveEffect(this, filterOption);
                }
                if (v instanceof CameraPreviewHelper.Camera2PreviewTextureView) {
                    ((CameraPreviewHelper.Camera2PreviewTextureView) v).updatePreviewEffect(filterOption.getEffect());
                    UserPrefs.saveEffect(this, filterOption);
                }
            }
        }else if(type==1){
            //frame
            final View frameView = findViewById(R.id.iv_frame_local);
            // Type 1 loads a frame into the local frame view asynchronously; result code 0 posts
            // AdRewardRunnable to the UI thread, and other codes do nothing.
            filterOption.loadBackground(this, frameView, false, new BackgroundUpdateListener() {
                @Override
                public final void onUpdate(int code, Object result) {
                    if (code == 0) {
                        AdRewardRunnable runnable = new AdRewardRunnable(this, filterOption, frameView, 0);
                        MainActivity.this.runOnUiThread(runnable);
                    }
                }
            });
            // The frame choice is saved right away, before the load reports back, whatever its
            // result.
            UserPrefs.saveEffect(this, filterOption);

        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running screen take the same path as the launch intent.
        handleIntent(intent);
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            // The helper may consume the result; otherwise, or with no helper, it goes to the base
            // class.
            if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, true)) {
                return;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected final void onPause() {
        // Cleared before the base call so that any code running from here on sees the screen as
        // paused.
        resumed = false;
        super.onPause();
        if (resumeCallback != null) {
            // The pause work runs on the CDN executor as a UiActionRunnable with code 2, and only
            // when a listener is registered.
            CdnConfig.executor.execute(new UiActionRunnable(this,2));
        }
    }

    public final MainBottomController getController(){return controller;}

    @Override
    protected final void onResumeFragments() {
        // Set before the base call so fragments resuming inside it already see the screen as
        // resumed.
        resumed = true;
        super.onResumeFragments();
        if (controller != null) {
            SessionManager.executor.execute(new SwitchRunnable(controller,3));
        }
        if (resumeCallback != null) {
            resumeCallback.onActivityResume();
        }
        // For users past first login who are not VIP, the reminder shows at most once per 90 s of
        // resumes; the VIP sign is then refreshed as in refreshProfile.
        if (!UserPrefs.isLastAgeUnset(this)) {
            if (!ChatDataHelper.isVipUser(this)) {
                if (System.currentTimeMillis() - lastCheckTime > 90000L) {
                    lastCheckTime = System.currentTimeMillis();
                    ProfileReminder.showReminder(this);
                }
            }
            try {
                if (nameView != null) {
                    if (ChatDataHelper.isExpiryValid(ChatDataHelper.getVipExpire())) {
                        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.vip_sign2x, 0, 0, 0);
                    } else {
                        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            } catch (Exception ignore) {}
        }
    }


}
