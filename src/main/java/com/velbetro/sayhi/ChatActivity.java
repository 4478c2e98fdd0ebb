package com.velbetro.sayhi;

import app.adapter.ChatMessageAdapter;
import app.adapter.GiftAdapter;
import app.banner.ChatItemBinder;
import app.banner.GiftAnimController;
import call.CallbackSource;
import call.StatusSink;
import app.chat.CdnConfig;
import app.chat.ChatActivityCallback;
import app.chat.ChatCancelListener;
import app.chat.ChatClickListener;
import app.chat.ChatDialogClickListener;
import app.chat.ChatMessageUtils;
import app.chat.ChatResultCallback;
import app.chat.DialogChoiceListener;
import app.chat.NotificationHelper;
import app.chat.StringResultListener;
import app.chat.SwipeActionCallback;
import app.chat.UserPrefs;
import app.effect.AvatarCache;
import app.effect.UserProfile;
import app.listeners.ActivityNavigator;
import loader.Loaders;
import app.provider.ChatProvider2;
import app.provider.StatusProvider;
import app.theme.ThemeManager;
import app.chat.ui.ChatDialogs;
import ui.ChatOptionsDialog;
import app.chat.ui.MessageDetailsDialog;
import app.util.AppUtils;
import app.util.AnimHelper;
import app.util.PermissionHelper;
import app.util.ProfileNavigator;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.request.KeyboardInputListener;
import com.renlevik.view.arcmenu.ArcMenuFlat;

import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.MyEditText;
import common.customview.RevealColorView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import live.aha.ui.MainBottomController;
import live.aha.ui.R;
import live.aha.ui.Tracking;
import live.aha.ui.TrackingInstant;

public class ChatActivity extends SwipeActionBarActivity implements View.OnClickListener, CallbackSource, StatusSink,
        SwipeRefreshLayout.OnRefreshListener, chat.MessageSender {

    /**
     * Columns that ChatTitleLoader requests for each row of the title query.
     */
    public static final String[] PROJECTION = {"_id", "note", "myself", "created", "tm"};

    /**
     * Builds the chat UI inside the activity and stores its views in the activity's fields
     * (inputBar, historyButton, refreshLayout, messageList, inputText), so the activity's click,
     * key and send handlers only work once this fragment's view exists.
     */
    public static class ChatFragment extends Fragment implements View.OnClickListener {

        /**
         * Assigned in onActivityCreated; onCreateView uses getActivity() directly because this is
         * still null there.
         */
        protected ChatActivity activity;
        protected ArcMenuFlat arcMenu;
        protected RevealColorView revealView;
        /**
         * The delayed task posted by checkNotifyHint, kept so dismissHint and
         * openNotificationSettings can remove it from the hint view's queue.
         */
        private TaskRunnable2 hintRunnable;

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast assumes the host is ChatActivity, and peer must already have been resolved
            // by the activity's onCreate because its userId is read right here.
            final var act = (ChatActivity) getActivity();
            final var view = ThemeManager.inflateThemedView(act, R.layout.activity_chat, false);
            final var targetId = act.peer.userId;
            act.inputBar = new GiftAnimController(act, view);
            act.historyButton = view.findViewById(R.id.bt_view_history);
            act.historyButton.setOnClickListener(act);

            var ls = (RecyclerView) view.findViewById(android.R.id.list);
            var emptyView = view.findViewById(android.R.id.empty);
            var lelm = MainBottomController.createLinearLayoutManager();
            // Stacking from the end keeps the newest messages pinned to the bottom of the list, as
            // a chat expects.
            lelm.setStackFromEnd(true);
            ls.setLayoutManager(lelm);
            act.refreshLayout = view.findViewById(R.id.progressbar);
            act.refreshLayout.setOnRefreshListener(act);
            ThemeManager.applySwipeColors(act.refreshLayout);
            ls.addOnScrollListener(new ChatScrollListener(act, lelm));
            act.messageList = ls;

            final var editText = (MyEditText) view.findViewById(R.id.et);

            try {
                // Restores the draft that onDestroy stored through Tracking.cacheText and puts the
                // caret after it; a failure only loses the draft and is logged.
                CharSequence savedNote = Tracking.getText(act.peer.userId);
                if (!TextUtils.isEmpty(savedNote)) {
                    editText.setText(savedNote);
                    editText.setSelection(savedNote.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            editText.setOnKeyListener(new ChatEnterKeyListener(act, editText));


            act.inputText = editText;

            // Listener for keyboard input (e.g. images inserted from the soft keyboard), built
            // with mode 1.
            final var ccl = new ChatUpdateListener(act, 1);
            editText.setKeyBoardInputCallbackListener(new KeyboardInputListener(act, ccl));
            var emoteButton = (ImageView) view.findViewById(android.R.id.custom);
            emoteButton.setOnClickListener(act);
            var playButton = (ImageView) view.findViewById(R.id.bt_video_or_send);
            playButton.setOnClickListener(act);
            ThemeManager.tintSearchViews(emoteButton, playButton, editText);

            // Tapping the top bar reaches the activity's onClick, which opens the peer's profile.
            view.findViewById(R.id.layout_top).setOnClickListener(act);
            return view;
        }

        @Override
        public final void onActivityCreated(final Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            activity = (ChatActivity) getActivity();
            final var root = getView();
            arcMenu = root.findViewById(R.id.arc_menu);
            arcMenu.enableRotation();
            arcMenu.applyIconTheme(activity);
            // The numeric item ids are matched in this fragment's onClick: 192341 opens the media
            // chooser dialog, 192342 the gift dialog, and 192343 calls openProfileChat with false,
            // the same call the audio-chat menu item makes.
            arcMenu.addItem(R.drawable.widget_icon_chat_send_pic, 192341,
                    getString(R.string.tab_pic));
            arcMenu.addItem(R.drawable.widget_icon_chat_audio, 192343, getString(R.string.call_audio));
            arcMenu.addItem(R.drawable.widget_icon_chat_send_gift, 192342,
                    getString(R.string.send_gift));
            arcMenu.setClickListener(this);
            arcMenu.collapse();
            revealView = root.findViewById(R.id.reveal_color_view);

            //set Adapter
            var peer = activity.peer;
            // The adapter is created only here, after onCreateView has set messageList; until then
            // activity.adapter is null, which is why applyChatData and onDestroy test it.
            final var mAdapter = activity.adapter = new ChatMessageAdapter(activity, peer, activity.messageList);
            activity.messageList.setAdapter(mAdapter);
            activity.chatManager.getClass();
            SessionManager.setCurrentUser(activity, peer);
            activity.updateTitle();

            var intent = getLaunchIntent(activity);
            // An "aha.txt" extra whose parsed message type is 12 is sent at once through
            // showStatus; any other text is inserted as a spannable at the cursor, replacing the
            // current selection.
            if (intent.hasExtra("aha.txt")) {
                final var text = intent.getStringExtra("aha.txt");
                if (ChatMessageUtils.parseMessageType(text) == 12) {
                    activity.showStatus(text);
                } else {
                    final var textBox = activity.inputText;
                    final var ss = AppUtils.buildSpannable(
                            activity, text);
                    final var start = textBox.getSelectionStart();
                    final var end = textBox.getSelectionEnd();
                    textBox.getEditableText().replace(start, end, ss);
                }
            }

            UserProfile chatUser = activity.peer;
            // The loader id is the peer userId's hashCode widened to long (it can be negative);
            // only an empty userId falls back to initialIndex, e.g. userId "" with no index extra
            // gives 0.
            long sourceId = chatUser.userId.length() > 0
                    ? (long) chatUser.userId.hashCode()
                    : (long) getInitialIndex(activity);
            var factory = new ChatViewModel.ChatViewModelFactory(getActivity().getApplication(), sourceId);
            // The ViewModel is scoped to this fragment, so its loader and cursor survive
            // configuration changes; the observer is tied to the view lifecycle and stops when the
            // view is destroyed.
            var viewModel = new ViewModelProvider(this, factory).get(ChatViewModel.class);
            viewModel.loader.observe(getViewLifecycleOwner(), new CursorObserver(this));

            // true here means a hint that has to appear slides in, while one that is not needed is
            // hidden without animation.
            checkNotifyHint(true);
        }

        @Override
        public final void onClick(final View view) {
            // Centre of the tapped item in screen coordinates; e.g. an item at (100, 400) sized
            // 60x40 reveals from (130, 420).
            int[] paramArrayOfInt = new int[2];
            view.getLocationOnScreen(paramArrayOfInt);
            this.revealView.reveal(paramArrayOfInt[0] + view.getWidth() / 2,
                    paramArrayOfInt[1] + view.getHeight() / 2);
            final var hostActivity = (ChatActivity) getActivity();
            switch (view.getId()) {
                case 192343:
                    this.arcMenu.rotate(45, 0);
                    ActivityNavigator.openProfileChat(activity, activity.peer, false);
                    return;
                case 192341:
                    this.arcMenu.rotate(45, 0);
                    // Handled by the activity's onCreateDialog case 1193, which builds the media
                    // chooser.
                    hostActivity.showDialog(1193);
                    return;
                case 192342:
                    this.arcMenu.rotate(45, 0);
                    var alertBuilder = new CustomAlertBuilderRecyclerView(activity, 1)
                            .setTopIcon(R.drawable.img_points_big)
                            .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                    var dialog = alertBuilder.setTitle(R.string.send_gift).show();
                    // The adapter is attached after show() because GiftAdapter is given the dialog
                    // instance it belongs to.
                    alertBuilder.setAdapter(new GiftAdapter(activity, dialog, activity.peer.userId, 0, null));
                    return;
                default:
                    // Do nothing for other clicks
            }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // 101 is the request code that openNotificationSettings uses, so on return from system
            // settings the hint is checked again with the flipped animation rule.
            if (101 == requestCode) {
                checkNotifyHint(false);
            } else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

        /**
         * Shows the notification hint only when Play services report success and either app
         * notifications or the notification channel are off. With animation true (first check) a
         * needed hint slides in and an unneeded one is hidden at once. With false (back from
         * settings) a needed hint appears at once and an unneeded one slides out.
         */
        private void checkNotifyHint(boolean animation) {
            FragmentActivity fragmentActivity = getActivity();
            try {
                // Any result other than 0 (success), or an exception, leaves the hint as the
                // layout defines it and returns without scheduling anything.
                if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(fragmentActivity,
                        com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            final var hintView = getView().findViewById(R.id.notify_hint);
            if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()
                    && NotificationHelper.isChannelEnabled(getActivity())) {
                animateHintView(hintView, false, !animation);
            } else {
                animateHintView(hintView, true, animation);
                if (activity.peer != null) {
                    ((TextView) hintView.findViewById(R.id.notify_hint_title)).setText(
                            getString(R.string.push_on_hint, activity.peer.resolveName(getActivity())));
                }
                hintView.findViewById(R.id.action_open_notification)
                        .setOnClickListener(view -> openNotificationSettings(ChatFragment.this, hintView));
                hintView.findViewById(android.R.id.closeButton)
                        .setOnClickListener(view -> dismissHint(ChatFragment.this, hintView));
                // Posts TaskRunnable2 with mode 4 to run after 10000 ms and keeps it in
                // hintRunnable so the close and settings actions can cancel it.
                hintView.postDelayed(
                        hintRunnable = new TaskRunnable2(4, this, hintView), 10000);
            }
        }

        /**
         * Cancels the pending hint task before sliding the hint out, so that task cannot act on
         * the view afterwards.
         */
        public static void dismissHint(ChatFragment ob, View hintView) {
            hintView.removeCallbacks(ob.hintRunnable);
            animateHintView(hintView, false, true);
        }

        /**
         * Slides the hint out like dismissHint but leaves any pending hintRunnable in place.
         */
        public static void closeHint(ChatFragment ob, View hintView) {
            animateHintView(hintView, false, true);
        }

        /**
         * Translation type 1 is Animation.RELATIVE_TO_SELF, so y runs in multiples of the view's
         * own height: showing moves from -1 (one full height above) to 0 while alpha goes 0.3 to 1
         * over 500 ms, and hiding reverses both.
         */
        private static void animateHintView(final View hintView, final boolean show, boolean animation) {
            if (animation) {
                float ys;
                float ye;
                float as;
                float ae;
                if (show) {
                    ys = -1f;
                    ye = 0;
                    as = 0.3f;
                    ae = 1f;
                } else {
                    ys = 0;
                    ye = -1f;
                    as = 1f;
                    ae = 0.3f;
                }
                final Animation anim = new TranslateAnimation(1, 0.0f, 1, 0.0f,
                        1, ys, 1, ye);
                anim.setDuration(500);
                final Animation aa = new AlphaAnimation(as, ae);
                aa.setDuration(500);
                final AnimationSet set = new AnimationSet(false);
                set.addAnimation(anim);
                set.addAnimation(aa);
                // The view is made visible before the set starts so that the slide-in is drawn; a
                // hiding animation instead hands the view to TaskRunnable when it ends.
                if (show) {
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(final Animation anim) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animation anim) {
                            // Posted rather than run inline, so it runs after the animation
                            // callback has returned.
                            hintView.post(new TaskRunnable(hintView, 0));
                        }
                    });
                }
                hintView.startAnimation(set);
            } else {
                // Without animation the visibility switches immediately, GONE when hiding.
                hintView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * With app notifications off, opens the app notification settings, passing the package
         * under both the newer extra key and the older app_package/app_uid keys; if no screen
         * handles that intent, it falls back to the app details screen. With app notifications on
         * but channel "aha_notif" off, it opens that channel's settings instead. Both paths use
         * request code 101.
         */
        public static void openNotificationSettings(ChatFragment ob, final View view) {
            if (!NotificationManagerCompat.from(ob.getActivity())
                    .areNotificationsEnabled()) {
                view.removeCallbacks(ob.hintRunnable);
                final Context context = ob.getContext();
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                try {
                    ob.startActivityForResult(intent, 101);
                } catch (Exception e) {
                    e.printStackTrace();
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    try {
                        ob.startActivityForResult(intent, 101);
                    } catch (Exception f) {
                        f.printStackTrace();
                    }
                }
            } else {
                if (!NotificationHelper.isChannelEnabled(ob.getActivity())) {
                    view.removeCallbacks(ob.hintRunnable);
                    final Context context = ob.getContext();
                    // Channel settings exist only from API 26; below that no screen is opened,
                    // though the pending hint task has already been removed.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ob.startActivityForResult(new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName())
                                .putExtra("android.provider.extra.CHANNEL_ID", "aha_notif"), 101);
                    }
                }
            }
        }
    }


    /**
     * Shared singleton; its static sendAction, sendFriendRequest and cancelTimers are used
     * throughout.
     */
    protected final FriendManager chatManager = FriendManager.getInstance();

    /**
     * Static, so the 500 ms send throttle in sendMessage applies across every ChatActivity
     * instance, not just this chat.
     */
    private static long lastSendTime;
    /**
     * Kept so ChatFragment can read the launch extras through getLaunchIntent.
     */
    private Intent launchIntent;

    /**
     * Null until onCreateOptionsMenu runs; updateMenuItems dereferences it.
     */
    protected Menu optionsMenu;

    protected View historyButton;
    protected ChatMessageAdapter adapter;

    /**
     * The chat partner, resolved in onCreate and replaced or updated by onActivityResult and
     * applyChatData.
     */
    public UserProfile peer;

    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView messageList;
    protected MyEditText inputText;
    protected GiftAnimController inputBar;

    /**
     * Assigned in onCreateOptionsMenu; sendMessage reads its checked state to decide whether to
     * request translation.
     */
    private MenuItem translationItem;
    /**
     * Set from the "live.aha.dt3" int extra in the id-based launch path; passed to the history
     * screen and used as the fallback loader id.
     */
    private int initialIndex;

    /**
     * The hotlist entry is shown only when ChatDataHelper has no record for the peer; the block
     * entry is made visible in every case.
     */
    public final void updateMenuItems() {
        if (ChatDataHelper.hasRecord(this, peer.userId)) {
            optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(false);
        } else {
            optionsMenu.findItem(R.id.menu_chat_add_to_hotlist).setVisible(true);
        }
        optionsMenu.findItem(R.id.menu_chat_block).setVisible(true);
    }

    public final void updateTitle() {
        final var tv = (TextView) findViewById(R.id.tv_title);
        tv.setText(AppUtils.buildSpannable(this, peer.resolveName(this)));
        // The VIP badge is set as a start drawable only when the peer's VIP level passes
        // isExpiryValid.
        if (ChatDataHelper.isExpiryValid(peer.getVipLevel())) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.vip_sign2x, 0, 0, 0);
        }
    }

    /**
     * Builds a placeholder profile (empty image path, type 2, last seen now) and assigns it to
     * peer before any request goes out, so callbacks already see it. When not logged in, the
     * friend lookup is queued on SessionManager as a SwipeActionCallback; otherwise it is
     * requested at once.
     */
    private UserProfile createChat(String peerUserId) {
        UserProfile peerProfile = new UserProfile(peerUserId, "", 2);
        peerProfile.setLastSeen(System.currentTimeMillis());
        peer = peerProfile;
        if (!TrackingInstant.isLoggedIn()) {
            SessionManager.addCallback(new SwipeActionCallback(this, peerUserId, 0));
        } else {
            FriendManager.getInstance().requestFriend(this, new ChatResultCallback(this), peerUserId);
        }
        return peerProfile;
    }

    protected final void sendMessage(String note, final boolean needFilter) {
        String finalNote = note.trim();
        if (finalNote.length() <= 0) {
            return;
        }

        if (needFilter) {
            if (finalNote.startsWith("W://") || finalNote.startsWith("o://")) {
                AppUtils.showLongToast(this, "Invalid Character");
                inputText.setText("");
                return;
            }
        }

        long now = System.currentTimeMillis();
        // Sends closer than 500 ms apart are refused without moving lastSendTime: after a send at
        // t=1000, one at 1400 is refused (400 < 500), one at 1500 goes out.
        if (now - lastSendTime < 500) {
            AppUtils.showShortToast(this, R.string.error_action_too_fast);
            return;
        }
        lastSendTime = now;

        // Whether the adapter's cursor holds unsent messages is passed on to sendAction.
        boolean hasQueuedMessages =
                ChatMessageUtils.hasUnsentMessages(adapter.getCursor());

        String language = null;
        final boolean hasTypePrefix =
                finalNote.length() > 3 && finalNote.charAt(1) == ':' && finalNote.charAt(2) == '/';
        if (!hasTypePrefix && translationItem.isChecked()) {
            language = peer.getLanguage();
        }
        String userId = peer.userId;
        chatManager.getClass();
        FriendManager.sendAction(this, userId, finalNote, hasQueuedMessages, language, null);
        inputText.setText("");
        // After sending, only while the session is active: an open emoji/GIF panel is closed,
        // otherwise the soft keyboard is hidden.
        if (UserPrefs.isSessionActive()) {
            if (inputBar.inputHelper.isPanelShowing()) {
                inputBar.inputHelper.hidePanel();
            } else {
                AppUtils.hideKeyboard(this, inputText);
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while handling a result is logged rather than allowed to finish the
        // activity.
        try {
            if (requestCode == 1231) {
                if (resultCode == RESULT_OK) {
                    // Request 1231: the returned data is processed by TaskRunnable2 mode 2 on a
                    // new thread, off the UI thread.
                    new Thread(new TaskRunnable2(2, this, data)).start();
                }
            } else if (requestCode == 155) {
                // Request 155: RESULT_OK reloads the peer from the database and applies it, while
                // result code 1 closes the chat.
                if (resultCode == RESULT_OK) {
                    String userId = peer.userId;
                    final var up = FriendManager.getFriendFromDb(this, userId);
                    if (up != null) {
                        peer = up;
                        applyChatData(peer);
                    }
                } else if (resultCode == 1) {
                    finish();
                }
            } else if (requestCode == 1232) {
                if (resultCode == RESULT_OK) {
                    final Bundle vmap = data.getExtras();
                    // Request 1232: deletes the message whose id is in "live.aha.dt"; a missing
                    // extra gives -1.
                    long id = vmap.getLong("live.aha.dt", -1);
                    ChatDataHelper.deleteMessage(getContentResolver(), peer.userId, id);
                }
            } else if (requestCode == 994) {
                // nothing to do for this request
            } else if (requestCode == 1514) {
                if (resultCode == RESULT_OK) {
                    final String url = data.getStringExtra("live.aha.dt");
                    // Request 1514: the chosen GIF URL goes to the input helper, the same path the
                    // "aha.animadded" broadcast uses.
                    inputBar.inputHelper.handleGifSelection(url);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onClick(final View view) {

        int id = view.getId();
        if (id == android.R.id.custom) {
            inputBar.inputHelper.togglePanel();
        } else if (id == R.id.bt_video_or_send) {
            String note = inputText.getText().toString();
            // Empty text is skipped here; text made only of spaces passes this check but is
            // dropped by sendMessage after trimming.
            if (note.length() > 0) {
                sendMessage(note, true);
            }
        } else if (id == R.id.bt_view_history) {
            ActivityNavigator.openHistory(this, peer, initialIndex);
        } else if (id == R.id.layout_top) {
            ProfileNavigator.openProfile(this, peer);
        }

    }

    /**
     * Pulling to refresh loads nothing. Once the list has at least 300 items, it fades in the
     * history button, and the spinner is stopped at once; e.g. at 299 items only the spinner
     * stops.
     */
    @Override
    public final void onRefresh() {
        final int childCount = adapter.getItemCount();
        if (childCount >= 300 && historyButton.getVisibility() != View.VISIBLE) {
            historyButton.setVisibility(View.VISIBLE);
            historyButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        launchIntent = getIntent();
        // Id path: the peer id comes from "live.aha.dt"; an unknown id gets a placeholder through
        // createChat, and a known one is read from the database again by its own userId.
        if (launchIntent.hasExtra("live.aha.dt")) {
            String uid = launchIntent.getStringExtra("live.aha.dt");
            peer = FriendManager.getFriendFromDb(this, uid);
            if (launchIntent.hasExtra("live.aha.dt3")) {
                initialIndex = launchIntent.getIntExtra("live.aha.dt3", 0);
            }
            if (peer == null) {
                peer = createChat(uid);
            } else {
                FriendManager.getInstance();
                peer = FriendManager.getFriendFromDb(this, peer.userId);
            }
        } else {
            try {
                // Before this chat can open without an explicit id, an unset last age redirects to
                // the main activity; returning here skips adding the fragment.
                if (UserPrefs.isLastAgeUnset(this)) {
                    startActivity(new Intent(this, ((TrackingInstant) getApplicationContext()).getMainActivityClass()));
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String userId = null;
            try {
                Uri data = launchIntent.getData();
                if (data != null && data.toString().length() > 0) {
                    String dataStr = data.toString();
                    if (dataStr.startsWith("aha://chat/")) {
                        if (dataStr.endsWith("/")) {
                            dataStr = dataStr.substring(0, dataStr.length() - 1);
                        }
                        dataStr = dataStr.substring(dataStr.lastIndexOf("/") + 1);
                        if (AppUtils.isAllDigits(dataStr)) {
                            userId = dataStr;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (userId != null) {
                peer = FriendManager.getFriendFromDb(this, userId);
                if (peer == null) {
                    peer = createChat(userId);
                }
            } else {
                // Extras path: a profile is built from "live.aha.dt2" to "live.aha.dt6", with
                // userName doubling as the lookup id; a stored profile with that id wins, and the
                // new one is saved only when none exists.
                String userName = launchIntent.getStringExtra("live.aha.dt2");
                String url = launchIntent.getStringExtra("live.aha.dt3");
                int partType = launchIntent.getIntExtra("live.aha.dt4", 1);
                long flags = launchIntent.getLongExtra("live.aha.dt5", 0);
                UserProfile newUser = new UserProfile(userName, url, partType);
                newUser.setFlags(flags);
                if (launchIntent.hasExtra("live.aha.dt6")) {
                    newUser.setImageFile(launchIntent.getStringExtra("live.aha.dt6"));
                }
                peer = FriendManager.getFriendFromDb(this, userName);
                if (peer == null) {
                    ChatDataHelper.saveUser(getContentResolver(), newUser);
                    peer = newUser;
                }
            }
        }
        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is attached to the content view.
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new ChatFragment();
            final var transaction = fm.beginTransaction();
            transaction.add(android.R.id.content, fragment);
            transaction.commit();
        }
        if (peer != null) {
            NotificationHelper.cancelNotification(this, peer.userId);
            SessionManager.setCurrentUser(this, peer);
        }
        try {
            ExecutorService executor = SessionManager.executor;
            // When not logged in, the session status is sent through Tracking; failures are only
            // logged.
            if (!TrackingInstant.isLoggedIn()) {
                Tracking.sendStatus(this, SessionManager.getInstance(this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // When ChatDataHelper has no record, StatusProvider is queried for a row whose _id is the
        // peer id; a null or empty cursor means no record, while a failed query leaves noRecord
        // false.
        if (!ChatDataHelper.hasRecord(this, peer.userId)) {
            //to see if there is any chat record with this user
            Cursor c = null;
            boolean noRecord = false;
            try {
                String user = peer.userId;
                c = this.getContentResolver().query(StatusProvider.CONTENT_URI, null,
                        "_id=?",
                        new String[]{user}, "_id ASC");
                noRecord = c == null || c.getCount() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no record at all, a logged-in user sees the points dialog now; otherwise
            // ChatActivityCallback is queued until the session is ready.
            if (noRecord) {
                ExecutorService executor = SessionManager.executor;
                if (!TrackingInstant.isLoggedIn()) {
                    SessionManager.addCallback(new ChatActivityCallback(this));
                } else {
                    showPointsDialog();
                }
            }
        }

        // Created last, so a permission result arriving earlier finds it null and goes to the
        // default handling in onRequestPermissionsResult.
        permissionHelper = new PermissionHelper(this);
    }

    /**
     * Plays the text as an animation in anim_container and then closes the input panel so the
     * animation is not covered; errors are only logged.
     */
    public static void showAnimatedMessage(final ChatActivity o, final String text) {
        try {
            ActivityNavigator.showPluginInView(o, (ViewGroup) o.findViewById(R.id.anim_container), text);
            if (o.inputBar.inputHelper.isPanelShowing()) {
                o.inputBar.inputHelper.hidePanel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    /**
     * Managed dialogs: 1204 report, 1193 media chooser, 1194 message details, 1189 chat options;
     * other ids return null. This runs only when a dialog id is first shown, so the menu sets the
     * report region again before each showDialog(1204).
     */
    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case 1204:
                ChatDialogs.setSelectedRegion(peer.userId);
                return ChatDialogs.createReportAbuseDialog(this,
                        new UpdateListener(this, 1));

            case 1193: {
                var builder = new AlertDialog.Builder(this);
                return builder.setTitle(R.string.select_media)
                        .setItems(R.array.select_media,
                                new DialogChoiceListener(0, this))
                        .create();
            }
            case 1194:
                return new MessageDetailsDialog(this);
            case 1189:
                return new ChatOptionsDialog(this, peer, permissionHelper);
        }
        return null;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // resumed is cleared in onPause, so key events arriving while paused are refused.
        if (!resumed) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (!resumed) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open input panel and is consumed; only a second back
                // reaches the default handling.
                if (inputBar.inputHelper.isPanelShowing()) {
                    inputBar.inputHelper.togglePanel();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
            // Volume keys adjust the music stream and show the system volume UI, and are consumed
            // so the default handling never sees them.
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManager a = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                a.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                final AudioManager b = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                b.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Reloads the avatar without requesting a download and logs any error.
     */
    public static void reloadAvatar(ChatActivity o) {
        try {
            o.loadAvatar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in the bitmap cache by userId, then by image path. With no image path it shows the
     * default avatar, as it does when the file under CdnConfig.rootDir is missing, in which case
     * it also requests a fetch when requestForAvatar is set. An existing file is decoded, cached
     * under the image path and shown.
     */
    private void loadAvatar(boolean requestForAvatar) {
        if (peer == null) return;
        UserProfile peerUP = peer;
        ExecutorService executor = SessionManager.executor;
        ConcurrentHashMap<String, UserProfile> map = TrackingInstant.userCache;

        Bitmap b = AvatarCache.getCachedBitmap(peerUP.userId);
        String relPath = peerUP.imageFile;
        if (b == null && relPath != null && relPath.length() > 0) {
            b = AvatarCache.getCachedBitmap(peerUP.imageFile);
        }
        if (b != null) {
            final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                    getResources(), b);
            // Radius is half the larger side, e.g. 120x80 gives 60, which rounds a square image
            // into a circle.
            drawable.setCornerRadius(Math.max(b.getWidth(), b.getHeight()) / 2.0f);
            ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(drawable);
            return;
        }
        if (relPath == null || relPath.length() <= 0) {
            ((ImageView) findViewById(R.id.iv_icon)).setImageResource(R.drawable.avatar_unknown_default);
            return;
        }
        final var f = new File(CdnConfig.rootDir, relPath);

        if (!f.exists()) {
            ((ImageView) findViewById(R.id.iv_icon)).setImageResource(R.drawable.avatar_unknown_default);
            if (requestForAvatar) {
                FriendManager.getInstance();
                TrackingInstant.requestFetch(this, new ChatUpdateListener(this, 0), relPath);
            }
            return;
        }
        // The stream closes through try-with-resources; a null decode leaves the current image
        // unchanged.
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
            b = BitmapFactory.decodeStream(in);
            if (b != null) {
                SessionManager.cacheBitmap(peerUP.imageFile, b);
                final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                        getResources(), b);
                drawable.setCornerRadius(Math.max(b.getWidth(), b.getHeight()) / 2.0f);
                ((ImageView) findViewById(R.id.iv_icon)).setImageDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
        } else {
            if (id == R.id.menu_chat_add_to_hotlist) {
                String peerUserId = peer.userId;
                // The uuid comes from SessionManager.cache when present, else null.
                String uuid = SessionManager.cache.containsKey(peerUserId) ? SessionManager.cache.get(peerUserId) : null;
                FriendManager friendManager = FriendManager.getInstance();
                StringResultListener listener = new ChatFriendAddCallback();
                friendManager.getClass();
                FriendManager.sendFriendRequest(this, peerUserId, uuid, false, false, listener);
            } else {
                if (id == R.id.menu_chat_end_chat) {
                    // Ending the chat deletes every message with the peer before closing the
                    // screen.
                    ChatDataHelper.deleteMessages(this, peer.userId);
                    finish();

                } else {
                    if (id == R.id.menu_chat_create_shotcut) {
                        ((TrackingInstant) getApplicationContext()).onUserCached(this, peer);
                    } else {
                        if (id == R.id.menu_chat_block) {
                            ChatItemBinder.showBlockDialog(this, peer);
                        } else {
                            if (id == R.id.action_video_chat) {
                                // Video and audio calls each ask for confirmation first; OK calls
                                // openProfileChat with true for video and false for audio, then
                                // dismisses the dialog.
                                CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1)
                                        .setTopIcon(R.drawable.img_add_request_big)
                                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                                AlertDialog dialog = builder.setTitle(R.string.video_chat).setCancelable(true)
                                        .setMessage(getString(R.string.chat_start_confirm_video)).show();
                                builder.setOnActionListener(R.string.ok, view -> {
                                    ActivityNavigator.openProfileChat(this, peer, true);
                                    dialog.dismiss();
                                });
                                builder.setOnActionCancelListener(R.string.cancel, new DismissDialogClickListener(dialog));
                            } else {
                                if (id == R.id.action_audio_chat) {
                                    CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1)
                                            .setTopIcon(R.drawable.img_add_request_big)
                                            .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                                    AlertDialog dialog = builder.setTitle(R.string.call_audio).setCancelable(true)
                                            .setMessage(getString(R.string.chat_start_confirm_audio)).show();
                                    builder.setOnActionListener(R.string.ok, view -> {
                                        ActivityNavigator.openProfileChat(this, peer, false);
                                        dialog.dismiss();
                                    });
                                    builder.setOnActionCancelListener(R.string.cancel, new DismissAudioDialogClickListener(dialog));
                                } else {
                                    if (id == R.id.menu_chat_report) {
                                        // The region is set before showDialog because
                                        // onCreateDialog only runs the first time id 1204 is
                                        // shown.
                                        ChatDialogs.setSelectedRegion(peer.userId);
                                        showDialog(1204);
                                    } else {
                                        if (id == R.id.menu_chat_notification) {
                                            // Checkable items do not toggle themselves, so the
                                            // state is flipped here and the new value is stored
                                            // for this peer.
                                            item.setChecked(!item.isChecked());
                                            String peerUserId = peer.userId;
                                            UserPrefs.setNotifyEnabled(this, item.isChecked(), peerUserId);
                                        } else {
                                            if (id == R.id.menu_chat_translation) {
                                                item.setChecked(!item.isChecked());
                                                String language = peer.getLanguage();
                                                boolean checked = item.isChecked();
                                                // Preference key is "TlsN" + own language code +
                                                // peer language in the "rxs" file, e.g. "en" and
                                                // "de" give "TlsNende"; sendMessage reads the item's
                                                // checked state directly.
                                                getSharedPreferences("rxs", 0).edit()
                                                        .putBoolean("TlsN" + AppUtils.getLanguageCode() + language, checked)
                                                        .apply();
                                            } else {
                                                return super.onOptionsItemSelected(item);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        var inflater = getMenuInflater();
        inflater.inflate(R.menu.chat, menu);
        optionsMenu = menu;
        var notification = menu.findItem(R.id.menu_chat_notification);
        boolean isNotifyEnabled = UserPrefs.isNotifyEnabled(this, peer.userId);
        if (isNotifyEnabled) {
            notification.setChecked(true);
        } else {
            notification.setChecked(false);
        }
        translationItem = menu.findItem(R.id.menu_chat_translation);
        String myLang = AppUtils.getLanguageCode();
        String peerLang = peer.getLanguage();
        // Translation is offered only when both language codes are non-empty and differ, e.g. "en"
        // and "en" leave the item as the menu resource defines it.
        if (peerLang != null && peerLang.length() != 0 && myLang != null && myLang.length() != 0 && !myLang.equals(peer.getLanguage())) {
            translationItem.setVisible(true);
            if (UserPrefs.isTlsEnabled(this, peer.getLanguage())) {
                translationItem.setChecked(true);
            } else {
                translationItem.setChecked(false);
            }
        }
        // Must follow the assignment of optionsMenu above, which it dereferences.
        updateMenuItems();
        // Loads the avatar with fetching allowed, only when the layout has an icon view.
        if (findViewById(R.id.iv_icon) != null) {
            loadAvatar(true);
        }
        return true;
    }

    /**
     * Cleared in onPause and set again in onResume; key handling and generic error toasts are
     * skipped while it is false.
     */
    private boolean resumed = true; // the first creation we assume true

    /**
     * Filled with four actions by the constructor before onStart registers the receiver.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * Receives new-message, error, profile-update and animation broadcasts for this chat.
     */
    final class ChatReceiver extends BroadcastReceiver {
        final ChatActivity chatActivity = ChatActivity.this;

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                String action = intent.getAction();
                // New message: pending FriendManager timers are cancelled and an insertion is
                // announced at the end of the list; only a message for this peer also runs
                // BackgroundTaskRunnable on the session executor.
                if (action.equals("live.aha.nmsg")) {
                    chatManager.getClass();
                    FriendManager.cancelTimers();
                    final int childCount = adapter.getItemCount();
                    adapter.notifyItemInserted(childCount);
                    String dstUid = intent.getStringExtra("live.aha.dt2");
                    if (dstUid != null && dstUid.equals(peer.userId)
                            && adapter != null) {
                        SessionManager.executor.execute(new BackgroundTaskRunnable(this, 0));
                    }
                } else if (action.equals("live.aha.emsg")) {
                    // Error codes: 192 too fast, 122 daily limit, 407 shows the sent text and
                    // closes, 404 asks for an update, opens the store and closes. 204 is ignored,
                    // and any other code shows the sent message, or "error", only while resumed.
                    int errCode = intent.getIntExtra("live.aha.dt", -1);
                    if (errCode == 192) {
                        AppUtils.showShortToast(ChatActivity.this, R.string.error_action_too_fast);
                    } else if (errCode == 122) {
                        AppUtils.showShortToast(ChatActivity.this, R.string.error_daily_limit_reached);
                    } else if (errCode == 407) {
                        AppUtils.showLongToast(ChatActivity.this, intent.getStringExtra("live.aha.dt2"));
                        finish();
                    } else if (errCode == 404) {
                        AppUtils.showShortToast(ChatActivity.this, R.string.please_update_to_latest_version);
                        ChatDataHelper.openMarket(ChatActivity.this);
                        finish();
                    } else if (errCode != 204) {
                        if (!resumed) {
                            return;
                        }
                        String errorMessage = intent.getStringExtra("live.aha.dt2");
                        if (errorMessage != null) {
                            AppUtils.showLongToast(ChatActivity.this, errorMessage);
                        } else {
                            AppUtils.showLongToast(ChatActivity.this, "error");
                        }
                    }
                } else if (action.equals("bdy.up")) {
                    final UserProfile up = intent.getParcelableExtra("live.aha.dt");
                    // Profile updates for any other user are ignored.
                    if (up != null && up.userId.equals(peer.userId)) {
                        applyChatData(up);
                    }
                } else if (action.equals("aha.animadded")) {
                    String result = intent.getStringExtra("live.aha.dt");
                    inputBar.inputHelper.handleGifSelection(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts are handled only while the
     * screen is started.
     */
    private final BroadcastReceiver messageReceiver = new ChatReceiver();

    /**
     * Result of the hotlist request, posted to the UI thread whatever the error code.
     */
    final class ChatFriendAddCallback implements StringResultListener {
        final ChatActivity chatActivity = ChatActivity.this;

        @Override
        public void onResult(int errorCode, String errMsg) {
            // Posts ActivityTaskRunnable mode 0 to the UI thread; the code and message are not
            // passed on.
            runOnUiThread(new ActivityTaskRunnable(this, 0));
        }
    }

    /**
     * The filter is filled here so it is complete before onStart registers the receiver.
     */
    public ChatActivity() {
        intentFilter.addAction("live.aha.emsg");
        intentFilter.addAction("live.aha.nmsg");
        intentFilter.addAction("bdy.up");
        intentFilter.addAction("aha.animadded");
    }

    private PermissionHelper permissionHelper = null;

    /**
     * Lets other classes reach the private applyChatData; errors are logged, not thrown.
     */
    public static void applyChatDataSafe(ChatActivity o, UserProfile withProfile) {
        try {
            o.applyChatData(withProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies name, flags, last-seen time and image path into the existing peer object rather than
     * replacing it, so other holders of peer see the change; then it refreshes title, avatar
     * (fetch allowed) and the adapter's names.
     */
    private void applyChatData(UserProfile withProfile) {
        peer.setDisplayName(withProfile.getFallbackName(this));
        peer.setFlags(withProfile.getFlags());
        peer.setLastSeen(withProfile.getLastSeen());

        peer.setImageFile(withProfile.imageFile);
        updateTitle();
        loadAvatar(true);
        if (adapter != null) {
            adapter.syncDisplayName(withProfile);
        }

        peer.setLastSeen(withProfile.getLastSeen());
    }

    /**
     * Same guarded call as applyChatDataSafe.
     */
    public static void refreshChat(ChatActivity o, UserProfile withProfile) {
        try {
            o.applyChatData(withProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected final void onResume() {
        // Set before super.onResume so input arriving during resume is already accepted.
        resumed = true;
        super.onResume();
        TrackingInstant.activate();
        chatManager.getClass();
        FriendManager.cancelTimers();
        // Clears any shown notification for this peer, since the chat is now on screen.
        NotificationHelper.cancelNotification(this, peer.userId);
    }

    @Override
    protected final void onPause() {
        // Cleared first so key events and error toasts are refused from here on.
        resumed = false;
        super.onPause();
        TrackingInstant.deactivate();
        FriendManager manager = FriendManager.getInstance();
        manager.getClass();
        // Re-registers this peer as the current user with SessionManager as the screen pauses.
        SessionManager.setCurrentUser(this, peer);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper helper = this.permissionHelper;
        // The helper gets the first chance at the result; unhandled or early results go to the
        // superclass.
        if (helper == null || !helper.onRequestPermissionsResult(requestCode, permissions, grantResults, false)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver.
        ContextCompat.registerReceiver(this, messageReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // messageList is set by the fragment's view, so it is used only after super.onStart has
        // run; it is hidden again in onStop.
        messageList.setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(messageReceiver);
        messageList.setVisibility(View.GONE);
    }

    @Override
    protected final void onDestroy() {
        try {
            // Saves the unsent draft for this peer before teardown; ChatFragment restores it on
            // the next open. Errors are logged so super.onDestroy still runs.
            final String uid = peer.userId;
            final Editable tv = inputText.getText();
            Tracking.cacheText(uid, tv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        if (adapter != null) {
            adapter.refreshAvatars();
        }
    }

    @Override
    public final ChatMessageAdapter getSource() {
        return adapter;
    }

    /** A stamp or GIF from the smiley panel goes out like a status. */
    @Override
    public final void sendMessage(String text) {
        // Goes through showStatus, so it skips the throttle, filter and translation of the
        // two-argument sendMessage.
        showStatus(text);
    }

    @Override
    public final void showStatus(String text) {
        boolean hasQueuedMessages =
                ChatMessageUtils.hasUnsentMessages(adapter.getCursor());
        String peerUserId = peer.userId;
        StringResultListener callback = new ChatDialogClickListener(0, this, text);
        chatManager.getClass();
        FriendManager.sendAction(this, peerUserId, text, hasQueuedMessages, null, callback);
    }

    public final void addInputText(final String text) {
        // inputBar is null until ChatFragment's view exists, so calls before that are ignored.
        if (inputBar != null) {
            inputBar.showGift(text);
        }
    }

    public static void handleCameraPermission(ChatActivity o, int which) {
        // Choice 0 asks quietly for the camera permission with request code 105 and continues in
        // CameraPermissionCallback; any other choice opens the picture picker.
        if (which == 0) {
            o.permissionHelper.requestPermissionQuietly(Manifest.permission.CAMERA,
                    105, new CameraPermissionCallback(o));
        } else {
            ChatDataHelper.pickPicture(o);
        }
    }

    /**
     * Unguarded variant: exceptions from applyChatData propagate to the caller.
     */
    static void applyChatDataStatic(ChatActivity activity, UserProfile withProfile) {
        activity.applyChatData(withProfile);
    }

    /**
     * Any message, whatever its what value, just refreshes the title; errors are logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                updateTitle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Accessors used by ChatFragment for private activity state.
     */
    static Intent getLaunchIntent(ChatActivity o) {
        return o.launchIntent;
    }

    static int getInitialIndex(ChatActivity o) {
        return o.initialIndex;
    }

    public static void showPointsDialogSafe(ChatActivity o) {
        try {
            o.showPointsDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cost is fixed at 300 points against ChatDataHelper.badgeCount. With enough points the
     * action starts a new chat and a cancel button is added; with fewer (e.g. 250) the action
     * offers buying points and the dialog can only be cancelled, which reaches ChatCancelListener.
     */
    private void showPointsDialog() {
        FriendManager.getInstance();
        ExecutorService executor = SessionManager.executor;
        boolean hasEnoughPoints = ChatDataHelper.badgeCount >= 300;
        CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1)
                .setTopIcon(R.drawable.img_points_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        AlertDialog dialog = builder.setTitle(R.string.reduce_points_title).setCancelable(true)
                .setOnCancelListener(new ChatCancelListener(this))
                .setMessage(getString(R.string.reduce_points_chat_from_history_message) + "\n"
                        + getString(R.string.points_will_be_used, String.valueOf(300))
                        + " " + getString(R.string.you_have_points_now,
                        String.valueOf(ChatDataHelper.badgeCount))).show();
        builder.setOnActionListener(hasEnoughPoints ? R.string.start_new : R.string.buy_points,

                new ChatActionClickListener(this, hasEnoughPoints, dialog));

        if (hasEnoughPoints) {
            builder.setOnActionCancelListener(R.string.cancel,
                    new ChatClickListener(this, 1));
        }
    }

    /**
     * Holds the title loader so it survives configuration changes, and closes its cursor when the
     * fragment's ViewModel store is cleared.
     */
    public static final class ChatViewModel extends AndroidViewModel {


        protected final ChatTitleLoader loader;

        /**
         * Needed because the ViewModel takes an Application and an id, which the default factory
         * cannot supply.
         */
        public static final class ChatViewModelFactory extends ViewModelProvider.NewInstanceFactory {
            private final Application application;
            private final long chatId;

            public ChatViewModelFactory(Application application, long chatId) {
                this.application = application;
                this.chatId = chatId;
            }


            @Override
            public final <T extends ViewModel> T create(Class<T> modelClass) {
                // Returns a ChatViewModel whatever class is requested; the unchecked cast relies
                // on callers asking for ChatViewModel.
                return (T) new ChatViewModel(application, chatId);
            }
        }

        public ChatViewModel(Application application, long sourceId) {
            super(application);
            loader = new ChatTitleLoader(application, sourceId);
        }

        @Override
        protected final void onCleared() {
            ChatTitleLoader ccl = loader;
            // The cursor may still be null if nothing was loaded before clearing.
            Cursor c = ccl.getCursor();
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * Queries the chat provider's title path for one chat id with the PROJECTION columns.
     */
    public static final class ChatTitleLoader extends Loaders.UriLoader {
        private final long chatId;

        public ChatTitleLoader(Application application, long chatId) {
            super(application);
            this.chatId = chatId;
        }

        @Override
        public final Uri getUri() {
            // The id is appended as decimal text, e.g. -123 gives the path segment "title/-123".
            return ChatProvider2.CONTENT_URI.buildUpon()
                    .appendPath("title").appendPath("" + chatId).build();
        }

        @Override
        public final String[] getProjection() {
            return PROJECTION;
        }
    }

}
