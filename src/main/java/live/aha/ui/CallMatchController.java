/*
 * Runs the controls and peer events of a one-to-one call built on ChatPanel. The constructor wires
 * click listeners and shows or hides buttons depending on whether the call is video and whether
 * the host is a MatchFlipActivity, and onClick then dispatches on the clicked view's id. Events
 * from the peer arrive through handleEvent, which updates currentUser, gifts, likes and
 * add-contact dialogs. Outgoing events go through rtcClient, which stays null until bindClient
 * sets it together with peerId. Reporting runs through ReportTask, which waits for two file paths
 * and the user's choice before reportCallback uploads or deletes the files.
 */
package live.aha.ui;

import app.chat.action.MultiTaskRunnable;
import app.chat.action.ZanUserRequest;
import app.adapter.GiftAdapter;
import call.CallHost;
import call.CallView;
import call.ChatPanel;
import app.chat.ChatPrefs;
import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.effect.AvatarCache;
import app.effect.EffectOption;
import app.effect.JsonMessage;
import app.effect.UserProfile;
import app.listeners.PhaseTimer;
import app.listeners.SearchActionListener;
import app.chat.ui.ChatDialogs;
import app.util.ActionUpdateListener;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.chat.action.ReportRequest;
import app.util.VipBillingManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import common.customview.CustomAlertBuilderList;
import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.RoundDrawable;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.appspot.apprtc.AppRTCAudioManager;
import org.appspot.apprtc.WebSocketRTCClient;
import org.json.JSONObject;

public final class CallMatchController extends ChatPanel {

    /**
     * Created by isReady together with the chat view; the emoji button toggles it, so it stays
     * null until the chat view is built.
     */
    public SmileyPanel viewHelper;
    /**
     * Set by bindClient; sendPacket skips sending while it is null.
     */
    private WebSocketRTCClient rtcClient;
    /**
     * Passed to the gift adapter and to the buy-points dialog.
     */
    private final VipBillingManager giftContext;
    private final ImageView soundDeviceButton;
    /**
     * Created lazily on the first filter click; isSingleChat and onHangUp both treat null as "no
     * filter panel".
     */
    private EffectFilterPanel filterHelper;
    /**
     * Makes the own like count only once per call: the first bt_zan click increments zanCount and
     * sends ZanUserRequest, later ones only send the event. onTimeUpdate can overwrite it.
     */
    private boolean zanSent = false;
    /** Likes shown for the peer: the count the call started with, plus one for our own like. */
    private long zanCount;
    /** Likes received from the peer during this call. */
    private int zanReceived;

    /**
     * ReportTask calls this once both frame paths are known and the user picked report (report) or
     * cancelled (onCancel).
     */
    private final ReportCallback reportCallback = new ReportCallback() {
        @Override
        public void report(String firstPath, String secondPath, int type, String userId,
            String imageFile, String peerId) {
            Activity a = activity;
            File firstFile = new File(firstPath);
            File secondFile = new File(secondPath);
            ReportUpdateCallback listener = new ReportUpdateCallback(this);
            // The upload is queued on ChatDataHelper.executor only when checkConnectivity returns
            // true, but the confirmation toast below is shown in either case.
            if (BaseRequest.checkConnectivity(a, listener)) {
                ChatDataHelper.executor.execute(() -> ReportRequest.sendReport(type, userId, imageFile, peerId,
                    firstFile, secondFile, listener));
            }
            // For callType 0 the activity is cast to MatchFlipActivity. The event is recorded only
            // the first time a peer is added to handledIds.
            if (callType == 0 && peerId != null) {
                // The peer is also added to AvatarCache.ignoredIds for match calls.
                AvatarCache.ignoredIds.add(peerId);
                MatchFlipActivity matchActivity = (MatchFlipActivity) activity;
                if (matchActivity.handledIds.add(peerId)) {
                    matchActivity.autoNextWithReason(5, userId);
                }
            }
            AppUtils.showLongToast(activity, R.string.abuse_submitted);
        }

        @Override
        public void onCancel(String firstPath, String secondPath) {
            // Cancelling discards both captured files before posting TaskRunnable with code 1 on
            // the UI thread.
            new File(firstPath).delete();
            new File(secondPath).delete();
            activity.runOnUiThread(new TaskRunnable(this, 1));
        }
    };
    /** The report callback; the tasks it posts reach this controller through outer. */
    abstract class ReportCallback implements ReportTask.ReportCallback {
        final CallMatchController outer = CallMatchController.this;
    }

    /** The add-friend result; the task it posts reaches this controller through outer. */
    abstract class AddFriendCallback implements StringResultListener {
        final CallMatchController outer = CallMatchController.this;
    }

    /** The chat list's layout changes; the scroll it posts reaches this controller through outer. */
    abstract class ScrollCallback implements View.OnLayoutChangeListener {
        final CallMatchController outer = CallMatchController.this;
    }

    /**
     * Non-null while a report is pending; the report button only starts a new task while it is
     * null, and clearReportTask resets it.
     */
    private ReportTask reportTask = null;

    /**
     * currentUser, which selectPeer also sets, is seeded from localUser here; which buttons exist
     * and what they do depends on isVideo and on whether the activity is a MatchFlipActivity.
     */
    public CallMatchController(Activity activity, int ct,
        boolean isVideo, Uri peerAvatarUri, UserProfile localUser, VipBillingManager billingManager) {
        super(activity, ct, isVideo, peerAvatarUri);
        activity.findViewById(R.id.bt_gift).setOnClickListener(
            this);
        activity.findViewById(R.id.bt_chat).setOnClickListener(
            this);
        activity.findViewById(R.id.bt_zan).setOnClickListener(
            this);
        ((ImageView) activity.findViewById(R.id.bt_mic))
            .setOnClickListener(this);
        soundDeviceButton = activity.findViewById(R.id.bt_sound_device);
        if (isVideo) {
            activity.findViewById(R.id.bt_filter)
                .setOnClickListener(this);
            View v = activity.findViewById(R.id.local_video_layout);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            // The camera switch needs at least two cameras, so with one it is hidden instead of
            // wired.
            if (Camera.getNumberOfCameras() < 2) {
                activity.findViewById(R.id.bt_camera).setVisibility(
                    View.GONE);
            } else {
                activity.findViewById(R.id.bt_camera).setOnClickListener(
                    this);
            }
            activity.findViewById(R.id.bt_exit).setOnClickListener(
                this);

            // Video calls hide the sound-device toggle; it is only offered for audio calls.
            soundDeviceButton.setVisibility(View.GONE);
            // End-call and report are offered only inside MatchFlipActivity; other hosts keep the
            // report button invisible but still laid out.
            if(activity instanceof MatchFlipActivity){
                View btn =activity.findViewById(R.id.bt_end_call); 
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(this);
                activity.findViewById(R.id.bt_report).setOnClickListener(this);
            }else{
                activity.findViewById(R.id.bt_report)
                .setVisibility(View.INVISIBLE);
            }
        } else {
            // Audio calls wire the exit button only in MatchFlipActivity, and hide the report,
            // filter, camera and local preview controls.
            if(activity instanceof MatchFlipActivity){
                activity.findViewById(R.id.bt_exit).setOnClickListener(
                    this);
            }
            activity.findViewById(R.id.bt_report)
                .setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.bt_filter)
                .setVisibility(View.GONE);
            View v = activity.findViewById(R.id.local_video_layout);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
            activity.findViewById(R.id.bt_camera)
                .setVisibility(View.GONE);
            activity.findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            soundDeviceButton.setVisibility(View.VISIBLE);
            soundDeviceButton.setOnClickListener(this);
        }

        // A peer who is already a contact gets postUiUpdate instead of an add-buddy listener; with
        // no profile the add button stays active and onClick shows an error toast.
        if (localUser != null) {
            currentUser = localUser;
            boolean hasRecord = ChatDataHelper.hasRecord(activity, localUser.userId);
            if (hasRecord) {
                postUiUpdate();
            } else {
                activity.findViewById(R.id.bt_add_buddy).setOnClickListener(this);
            }
        } else {
            activity.findViewById(R.id.bt_add_buddy).setOnClickListener(this);
        }
        
        giftContext = billingManager;
    }

    /**
     * Hides the add-buddy button; any failure, such as a missing view, is printed and ignored.
     */
    public static void refreshState(CallMatchController controller) {
        try {
            controller.activity.findViewById(R.id.bt_add_buddy).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors let package helpers such as AcceptClickListener and DeclineClickListener
     * reach private state.
     */
    static WebSocketRTCClient getRtcClient(CallMatchController controller) {
        return controller.rtcClient;
    }

    static ReportTask getReportTask(CallMatchController controller) {
        return controller.reportTask;
    }

    static void clearReportTask(CallMatchController controller) {
        controller.reportTask = null;
    }

    /**
     * Draws the avatar only if user is still currentUser, so an avatar load that finishes after
     * the peer changed is dropped.
     */
    public static void showAvatar(CallMatchController controller, UserProfile user, ImageView view) {
        try {
            UserProfile current = controller.currentUser;
            if (current != null && current.userId.equals(user.userId)) {
                user.showAvatar(controller.activity, view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts a like received from the peer and plays the like animation.
     */
    public static void bumpCounter(CallMatchController controller) {
        try {
            controller.zanReceived++;
            AnimHelper.showLikeAnim(controller.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty input sends nothing.
     */
    public static void handleEditorAction(CallMatchController controller, int actionId) {
        // done, send, go or next
        if (actionId == 6 || actionId == 4 || actionId == 2 || actionId == 5) {
            String msg = controller.inputField.getText().toString();
            if (msg.length() > 0) {
                controller.sendMessage(msg);
            }
        }
    }

    /**
     * Only result 0 posts MultiTaskRunnable with code 7 to the UI thread; other results are
     * ignored.
     */
    public static void postAvatarUpdate(CallMatchController controller, UserProfile user, ImageView view, int result) {
        if (result == 0) {
            MultiTaskRunnable runnable = new MultiTaskRunnable(controller, user, view, 7);
            controller.activity.runOnUiThread(runnable);
        }
    }

    /**
     * Fills the peer header: avatar, masked name, a country icon from getCity when that is
     * non-empty, and the VIP icon. The like count is shown only when the user id is all digits.
     */
    public static void showPeerInfo(CallMatchController controller, UserProfile user) {
        Activity a = controller.activity;
        try {
            ImageView avatar = (ImageView) a.findViewById(R.id.avatar);
            TextView name = (TextView) a.findViewById(R.id.tv_name);
            avatar.setVisibility(View.VISIBLE);
            name.setVisibility(View.VISIBLE);
            UserProfile.loadAvatar(a, avatar, user.imageFile, user.gender,
                new ActionUpdateListener(controller, user, avatar, 2), true, 0L);
            name.setText(user.getMaskedName());
            String country = user.getCity();
            if (country != null && country.length() > 0) {
                TrackingInstant.loadCompoundIcon(a, (TextView) a.findViewById(R.id.tv_country), country, true, true);
            }
            ChatDataHelper.setVipIcon(a, user.isTracked(), name, true);
            if (AppUtils.isAllDigits(user.userId)) {
                TextView zan = (TextView) a.findViewById(R.id.tv_zan);
                zan.setText(String.valueOf(controller.zanCount));
                zan.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown before its buttons are wired, and it is stored in this.dialog and handed
     * to both listeners so either can dismiss it after replying.
     */
    private void showAddRequestDialog(
        final long timestamp, final String from, final String target, final Activity activity) {
        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this.activity, 1);
        builder.setTopIcon(R.drawable.img_add_request_big)
            .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

        // With no currentUser the prompt is formatted with an empty name.
        String peerName = currentUser == null ? "" : currentUser.getMaskedName();
        this.dialog = builder
            .setTitle(R.string.add_contact_title)
            .setMessage(this.activity.getString(R.string.add_contact_request_ask, peerName))
            .show();
        builder.setOnActionListener(R.string.accept,
            new AcceptClickListener(this, timestamp, from, target, this.dialog,
                activity));
        builder.setOnActionCancelListener(R.string.decline,
            new DeclineClickListener(this, timestamp, from, target, this.dialog));
    }
    
    /**
     * Does nothing unless both a peer profile and a peerId exist.
     */
    private void showReportDialog() {
        final UserProfile user = this.currentUser;
        final String partnerId = this.peerId;
        if (user == null || TextUtils.isEmpty(partnerId)) {
            return;
        }
        final Activity a = this.activity;
        final CustomAlertBuilderList builder = new CustomAlertBuilderList(a, 0);
        builder.setTopIcon(R.drawable.img_rise_big)
            .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        builder.setTitle(R.string.report_abuse);

        final AlertDialog dialog = builder.show();
        final CharSequence[] items = new CharSequence[]{
            Html.fromHtml(a.getString(R.string.report_abuse_words) + "<br><small>"
                + a.getString(R.string.report_abuse_words_detail) + "</small>"),
            Html.fromHtml(a.getString(R.string.report_abuse_pic) + "<br><small>"
                + a.getString(R.string.report_abuse_pic_detail) + "</small>")
        };
        builder.setItems(items, (di, which) -> {
            // The first item (abusive words) maps to report type 2, the second (picture) to type
            // 0; for example tapping the picture entry calls setReport with type 0.
            int abuseType = (which == 0) ? 2 : 0;

            final String reportedUserId = user.userId;
            final String reportedPicPath = user.imageFile;
            if (reportedUserId == null) {
                return;
            }

            // setReport marks the task as "report", so it submits as soon as both frame paths are
            // also present.
            if(reportTask != null){
                reportTask.setReport(abuseType, reportedUserId, reportedPicPath, partnerId);
            }
            dialog.dismiss();
        }, 1);
        // Cancelling the dialog marks the task as cancelled, which ends in onCancel deleting the
        // files once both paths exist.
        dialog.setOnCancelListener(dialog1 -> reportTask.cancel());
    }

    /**
     * Dispatches on the event name e; a missing required key makes getString or getLong throw,
     * which the outer catch prints, and unrecognised names only produce a toast.
     */
    public final void handleEvent(String e, JSONObject data) {
        try {
            data.toString();
            if (e.equals("m")) {
                String m = data.getString("d");
                // Message text arrives URL-encoded, so "hi%20there" or "hi+there" becomes "hi
                // there" before ActionRunnable with code 3 shows it.
                m = URLDecoder.decode(m, "UTF-8");
                activity.runOnUiThread(new ActionRunnable(3, this, m));
                return;
            }
            if (e.equals("zan")) {
                activity.runOnUiThread(new UiRunnable(this, 8));
                return;
            }
            // "po" and "pf" events are accepted and deliberately produce no action.
            if (e.equals("po")||e.equals("pf")) {
                return;
            }

            if (e.equals("aha")) {
                String k = data.getString("k");
                if (k.equals("matched")) {
                    String d = data.getString("d");
                    final Activity a = this.activity;
                    // Matched events name the bound peer in d, so one for any other peer changes
                    // nothing.
                    if (!d.equals(getPeerId())) {
                        return;
                    }
                    // From here d holds the id in h, which is used as the peer's user id.
                    d = data.getString("h");
                    if(callType != 0){
                        // Only non-match calls take the like count from zc; a missing or negative
                        // zc (default -1) keeps the current zanCount.
                        int zc = data.optInt("zc",-1);
                        if(zc>=0){
                            this.zanCount=zc;
                        }
                    }
                    UserProfile up = FriendManager.getFriendFromDb(a, d);
                    if (up != null) {
                        selectPeer(up);
                        selectUser(up);
                    } else {
                        // A placeholder profile keeps currentUser non-null while the fetch runs;
                        // on status 0 the first fetched profile replaces it.
                        selectPeer(new UserProfile(d, "", 0));
                        ArrayList<String> list = new ArrayList<>();
                        list.add(d);
                        FriendManager.fetchFriendsInfo(a, list, (s,us) -> {
                            if(s==0){
                                UserProfile up1 = (UserProfile) us.get(0);
                                selectPeer(up1);
                                selectUser(up1);
                            }
                        });
                    }
                    
                    data.optInt("type",-1);
                    data.optInt("vn",0);
                    
                    // Matched events may carry gifts in "gt"; an absent object is skipped by
                    // applyGifts.
                    applyGifts(data.optJSONObject("gt"));
                   
                    return;
                }
                if(k.equals("effect")){
                    applyGifts(data.getJSONObject("gt"));
                }
                return;
            }
            // An add request is accepted only from the bound peer; its sender, target and
            // timestamp are echoed back by the accept or decline listener.
            if (e.equals("add")) {
                String from = data.getString("d");
                final Activity a = this.activity;
                if (!from.equals(getPeerId())) {
                    return;
                }
                String target = data.getString("h");
                long timestamp = data.getLong("ts");
                a.runOnUiThread(() -> showAddRequestDialog(
                    timestamp, from, target, a));
                return;
            }
            if (e.equals("addAccept")) {
                Activity a = this.activity;
                String idMe = this.currentUser.userId;
                FriendManager fm = FriendManager.getInstance();
                // Our side stores the friend with currentUser's id and the peer id, ignoring the
                // result.
                fm.addFriend(a, idMe, getPeerId(), new EmptyUpdateListener());
                AppUtils.showLongToast(a,
                    R.string.add_contact_request_accepted);
                return;
            }
            if (e.equals("addDecline")) {
                final Activity a = this.activity;
                AppUtils.showLongToast(a,
                    R.string.add_contact_request_declined);
                return;
            }
            AppUtils.showLongToast(this.activity,
                "Unknown event type:" + e);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * An empty parsed list still calls bind(true, null) once; otherwise each parsed effect is
     * bound in order. The activity must be a CallHost.
     */
    private void applyGifts(JSONObject gifts){
        if(gifts == null){
            return;
        }
        Activity a = this.activity;
        ArrayList<EffectOption> eos = EffectOption.parseList(a, gifts);
        CallView view = ((CallHost) a).getCallView();
        if(eos.size()==0){
            view.bind(true, null);
        } else {
            for(EffectOption eo : eos){
                view.bind(true, eo);
            }
        }
    }

    /**
     * Sets the peer id and client together, before any event can be sent or matched against
     * getPeerId.
     */
    public final void bindClient(String userId, WebSocketRTCClient rtc) {
        this.peerId = userId;
        this.rtcClient = rtc;
    }

    public final void updateSoundDeviceIcon(
        AppRTCAudioManager.AudioDevice device) {
        int resId;
        // Speakerphone shows the mute-off icon; every other device shows the mute-on icon.
        if (device.equals(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE)) {
            resId = R.drawable.img_toggle_mute_off_solo;
        } else {
            resId = R.drawable.img_toggle_mute_on_solo;
        }
        this.soundDeviceButton.setImageResource(resId);
    }

    /**
     * Builds the chat view lazily and returns true only on the call that builds it; later calls
     * return false. It inflates the message-list stub if present, otherwise it uses the existing
     * chat_total_view.
     */
    @Override
    protected final boolean isReady() {
        if (Boolean.valueOf(this.chatView == null).booleanValue()) {
            final Activity a = this.activity;
            View stub = a.findViewById(R.id.stub_video_msg_list);
            if (stub == null) {
                this.chatView = a.findViewById(R.id.chat_total_view);
            } else {
                this.chatView = ((ViewStub) stub).inflate();
            }

            this.chatList = this.chatView.findViewById(R.id.list_chat);
            // Orientation 1 is vertical, not reversed.
            final LinearLayoutManager llm = new LinearLayoutManager(
                a, 1, false);
            this.chatList.setLayoutManager(llm);
            this.messageAdapter = new MessageAdapter(this.activity);
            this.chatList.setAdapter(this.messageAdapter);
            // Each layout change, such as the keyboard resizing the list, posts UiRunnable with
            // code 2 after 100 ms so it runs after the new layout.
            this.chatList.addOnLayoutChangeListener(
                new ScrollCallback() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                        int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                        try {
                            chatList.postDelayed(
                                new UiRunnable(this, 2), 100);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
            this.chatView.findViewById(R.id.bt_send)
                .setOnClickListener(this);
            this.chatView.findViewById(android.R.id.custom)
                .setOnClickListener(this);
            this.overlay = this.chatView.findViewById(R.id.tmp3);
            this.inputField = this.chatView.findViewById(R.id.et);
            this.inputField
                .setOnEditorActionListener(new SearchActionListener(this));
            View sPanel = this.chatView.findViewById(R.id.tmp5);
            // The activity must be a FragmentActivity for the smiley panel.
            this.viewHelper = new SmileyPanel((FragmentActivity) a,
                this.inputField, (ViewGroup) sPanel, false);
            return true;
        }
        return false;
    }

    /**
     * Audio calls ignore this; video calls post SmallTaskRunnable with code 13 on the UI thread.
     */
    @Override
    public final void selectUser(UserProfile user) {
        if (!this.isVideo) {
            return;
        }
        final androidx.core.content.res.SmallTaskRunnable runnable = new androidx.core.content.res.SmallTaskRunnable(13, this, user);
        this.activity.runOnUiThread(runnable);
    }

    @Override
    protected final RoundDrawable createAvatarDrawable() {
        return ChatPrefs.getBlurAvatar(activity);
    }
    
    @Override
    public final boolean isChatMode() {
        if (this.chatView == null) {
            return false;
        }
        return this.chatView.getVisibility() == View.VISIBLE;
    }

    /**
     * True only when the filter panel has been created and is visible.
     */
    @Override
    public final boolean isSingleChat() {
        if(this.filterHelper == null){
            return false;
        }
        return filterHelper.isVisible();
    }
    
    @Override
    public final void sendPacket(JsonMessage msg) {
        if(rtcClient!=null){
            rtcClient.sendEvent(msg);
        }
    }
    
    /**
     * A known contact or a null user leads to postUiUpdate; an unknown peer re-enables the
     * add-buddy button.
     */
    @Override
    public final void selectPeer(final UserProfile user) {
        this.currentUser = user;
        if (user != null) {
            this.currentUser = user;
            boolean hasRecord = ChatDataHelper.hasRecord(this.activity,
                user.userId);
            if (hasRecord) {
                postUiUpdate();
                return;
            } else {
                this.activity.findViewById(R.id.bt_add_buddy)
                    .setOnClickListener(this);
            }

        } else {
            postUiUpdate();
        }

    }

    @Override
    public final void onClick(View view) {
        try {
            int id = view.getId();
            final Activity a = this.activity;
            // Adding needs a peer profile and a bound client, and refuses peers already stored
            // locally.
            if (id == R.id.bt_add_buddy) {
                UserProfile user = this.currentUser;
                if (user == null) {
                    AppUtils.showLongToast(a,
                        R.string.error_no_user_found);
                    return;
                }
                if (this.rtcClient == null) {
                    return;
                }
                if (ChatDataHelper.hasRecord(a, user.userId)) {
                    AppUtils
                        .showLongToast(a, R.string.error_already_in_list_new);
                    return;
                }
                // Match calls send an "add" event over the call, with d the peer id, h our own
                // number and ts the server time, then fade out and hide the button; other call
                // types use a server friend request instead.
                if(callType == 0){  
                    JSONObject data = new JSONObject();
                    data.put("e", "add");
                    data.put("d", this.getPeerId());
                    data.put("h", UserPrefs.getHiNo(a));
                    FriendManager.getInstance();
                    data.put("ts", ChatDataHelper.getServerTime());
                    this.rtcClient.sendEvent(JsonMessage.wrap(data));
                    AppUtils.showLongToast(a,R.string.add_contact_request_sent);
                    view.startAnimation(AnimationUtils.loadAnimation(a, android.R.anim.fade_out));
                    view.setVisibility(View.GONE);
                }else{
                    String alias = null;
                    // A cached alias for the peer, if any, goes with the friend request.
                    HashMap<String, String> hm = SessionManager.cache;
                    if(hm.containsKey(user.userId)){
                        alias = hm.get(user.userId);
                    }
                    FriendManager fm = FriendManager.getInstance();
                    fm.sendFriendRequest(a,user.userId,alias, false, false, new AddFriendCallback(){
                        @Override
                        public final void onResult(int errorCode, String s) {
                            a.runOnUiThread(new AddFriendResultRunnable(this, errorCode));
                        }
                    });
                }
                return;
            }
            if(id == R.id.bt_gift) {
                UserProfile user = currentUser;
                if(user == null){
                    return;
                }
                final String userId = user.userId;
                CustomAlertBuilderRecyclerView builder = new CustomAlertBuilderRecyclerView(
                    a, 1);
                builder.setTopIcon(R.drawable.img_points_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg,
                        R.drawable.alert_dialog_banner_img);
                AlertDialog dialog1 = builder.setTitle(R.string.send_gift).show();
                // The adapter gets the opened dialog and the peer id, so picking a gift is handled
                // inside GiftAdapter.
                GiftAdapter adapter = new GiftAdapter(a, dialog1, userId,
                    1, giftContext);
                builder.setAdapter(adapter);
                return;
            }
            // Opening chat shows the chat view and overlay if needed and hides the bottom control
            // bar.
            if (id == R.id.bt_chat) {
                if (!this.isChatMode()) {
                    toggleEmptyView();
                }
                if (!this.isOverlayVisible()) {
                    toggleOverlay();
                }
                this.activity.findViewById(R.id.layout_bottom).setVisibility(View.GONE);
                return;
            }
            if (id == R.id.bt_exit) {
                // In a match call, leaving is allowed straight away in phase 0, with a peer
                // already in the contacts, or while the timer still has time left.
                if (this.callType == 0) {
                    final PhaseTimer matchTimer =
                        ((MatchFlipActivity) a).matchTimer;
                    int phase = matchTimer.getPhase();
                    if(phase==0){
                        ((MatchFlipActivity) a).onCallHangUp();
                        a.finish();
                        return;
                    }
                    if (this.currentUser != null 
                        && ChatDataHelper.hasContact(a.getContentResolver(),currentUser.userId)) {
                        ((MatchFlipActivity) a).onCallHangUp();
                        a.finish();
                        return;
                    }

                    // Once time has run out in phase 1, the toast asks the user to wait instead;
                    // for example left = -2500 gives 1 + 2 = 3 seconds, and left = 0 gives 1.
                    // Other phases do nothing here.
                    long left = matchTimer.getRemainingMillis();
                    phase = matchTimer.getPhase();
                    if (left > 0) {
                        ((MatchFlipActivity) a).onCallHangUp();
                        a.finish();
                    } else {
                        if (phase == 1) {
                            AppUtils.showShortToast(
                                a, a.getString(R.string.wait_for_seconds,
                                    "" + (1+((int) ((-left) / 1000l)))));
                        }
                    }
                    return;
                }
                ((CallHost) a).onCallHangUp();

                return;
            }
            
            if (id == R.id.bt_end_call) {
                ((CallHost) a).onCallHangUp();
                return;
            }
            
            if (id == R.id.bt_zan) {
                // The like event goes to the peer on every click, but the local count and the
                // server like are applied only the first time.
                JSONObject data = new JSONObject();
                data.put("e", "zan");
                data.put("d", this.getPeerId());
                data.put("h", currentUser.userId);
                this.rtcClient.sendEvent(JsonMessage.wrap(data));
                AnimHelper.showLikeAnim(a);

                if (!this.zanSent) {
                    this.zanSent = true;
                    this.zanCount++;
                    ((TextView) a.findViewById(R.id.tv_zan))
                        .setText(String.valueOf(this.zanCount));
                    ZanUserRequest.sendZan(a, this.currentUser.userId,
                        false, null);
                }
                // The like button hides itself after one click.
                view.setVisibility(View.GONE);

                // The gift hint appears at most once per install, for peers with gender 1 and an
                // all-digit id; the "sGs" flag is cleared before the hint is shown.
                if (currentUser.gender != 1) {
                    return;
                }
                if(!AppUtils.isAllDigits(currentUser.userId)){
                    return;
                }
                SharedPreferences prefs = a.getSharedPreferences("rxs",
                    Context.MODE_PRIVATE);
                boolean showAnim = prefs.getBoolean("sGs", true);
                if (showAnim) {
                    prefs.edit().putBoolean("sGs", false).apply();
                }
                if (showAnim) {
                    VideoChatViewHelper.showGiftHint(a, a.findViewById(R.id.bt_gift));
                }
                return;
            }
            
            if (id == R.id.bt_report) {
                // Reporting works only in video calls and only when no report is already pending;
                // the new task waits for the user's choice and both frame paths.
                if(isVideo){
                    if(reportTask==null){
                        reportTask = new ReportTask(reportCallback);
                        ((CallHost) a).setCallListener(new OwnerHolder(this));
                        this.showReportDialog();
                    }
                }
                return;
            }
            
            if (id == R.id.bt_send) {
                String msg = this.inputField.getText().toString();
                if (msg.length() > 0) {
                    this.sendMessage(msg);
                }
                return;
            }
            if (id == android.R.id.custom) {
                this.viewHelper.togglePanel();
                return;
            }
            if (id == R.id.tv_points) {
                ChatDialogs.showBuyPoints(
                    a, giftContext);
                return;
            }
            // The first filter click only creates the panel; later clicks toggle it.
            if (id == R.id.bt_filter ) {
                final CallView callView = ((CallHost)a).getCallView();
                callView.getClass();
                if(filterHelper == null){
                    filterHelper = new EffectFilterPanel(a);
                }else{
                    filterHelper.toggleFilter();
                }
                return;
            }

            if (id == R.id.bt_camera) {
                // In match calls, switching the camera is reserved for VIP users.
                if ((callType == 0) && !ChatDataHelper.isVip()) {
                    AppUtils.showShortToast(a, R.string.vip_function_only);
                    return;
                }
                CallView callView = ((CallHost) a).getCallView();
                callView.onCameraSwitch();
                return;
            }
            if (id == R.id.bt_mic) {
                CallView callView = ((CallHost) a).getCallView();
                // The icon follows the mic state that onToggleMic returns.
                boolean isOn = callView.onToggleMic();
                int resId;
                if (isOn) {
                    resId = R.drawable.img_toggle_mic_on;
                } else {
                    resId = R.drawable.img_toggle_mic_off;
                }
                ((ImageView) view).setImageResource(resId);
                return;
            }
            
            // The click only refreshes the icon from the CallView's current audio device.
            if (id == R.id.bt_sound_device) {
                CallView callView = ((CallHost) a).getCallView();
                updateSoundDeviceIcon(callView.getAudioDevice());
                return;
            }
            
         } catch (Exception exception) {
            exception.printStackTrace();
         }
    }
    
    /**
     * Replaces both like fields with the given values, for example a count of 12 with sent true
     * stops the next bt_zan click from counting again.
     */
    @Override
    public final void onTimeUpdate(long count, boolean sent){
        this.zanCount=count;
        this.zanSent = sent;
    }
    
    /**
     * Posts SwitchRunnable with code 4 to the UI thread, so it can be called from any thread.
     */
    public final void postUiUpdate() {
        final SwitchRunnable updater = new SwitchRunnable(this, 4);
        this.activity.runOnUiThread(updater);
    }
    
    /**
     * Clears the peer header and resets the mic, sound and like controls for the next call; it
     * touches views directly, so it must run on the UI thread.
     */
    public final void resetCallViews() {
        Activity a = this.activity;
        ((ImageView) a.findViewById(R.id.avatar)).setImageDrawable(null);
        ((TextView) a.findViewById(R.id.tv_name)).setText("");
        HashMap<Integer, Timer> timers = ChatDataHelper.timers;
        TextView tv = a.findViewById(R.id.tv_country);
        tv.setText("");
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tv = a.findViewById(R.id.tv_zan);
        tv.setText("");
        tv.setVisibility(View.INVISIBLE);
        this.postUiUpdate();
        a.findViewById(R.id.bt_zan).setVisibility(View.GONE);
        View v = a.findViewById(R.id.layout_bottom);
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        ((ImageView) a.findViewById(R.id.bt_mic))
            .setImageResource(R.drawable.img_toggle_mic_on);
        ((ImageView) a.findViewById(R.id.bt_sound_device))
            .setImageResource(R.drawable.img_toggle_mute_off_solo);
        View gift = a.findViewById(R.id.bt_gift);
        if (gift != null) {
            gift.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The report button is visible only when enabled is true in a video call.
     */
    @Override
    public final void setMuted(boolean enabled) {
        final ImageView reportButton = (ImageView) activity.findViewById(R.id.bt_report);
        if (enabled && isVideo) {
            reportButton.setVisibility(View.VISIBLE);
            return;
        } else {
            reportButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the filter panel, if one was created, when the call is hung up.
     */
    @Override
    public final void onHangUp() {
        if(this.filterHelper != null){
            this.filterHelper.toggleFilter();        
        }
    }

    /**
     * Collects two frame paths and the user's decision in any order; every setter calls
     * submitIfReady, so whichever input arrives last triggers the callback.
     */
    static final class ReportTask {

        private final ReportCallback callback;

        public ReportTask(ReportCallback rc) {
            this.callback = rc;
        }

        private String firstPath = null;
        private String secondPath = null;

        private int reportType;
        private String reportUserId;
        private String reportImageFile;
        private String reportPeerId;

        /**
         * -1 means no decision yet, 0 means report and 1 means cancel.
         */
        private int state = -1;

        // Runs only once both paths are set and the user chose to report (0) or cancel (1).
        private void submitIfReady() {
            if (TextUtils.isEmpty(this.firstPath) || TextUtils.isEmpty(secondPath)) {
                return;
            }
            if (state == -1) {
                return;
            }
            // For example, setReport, then setFirstPath, then setSecondPath reaches the report
            // callback only on the last call.
            if (this.callback != null) {
                if (state == 0) {
                    callback.report(firstPath, secondPath, reportType, reportUserId,
                        reportImageFile, reportPeerId);
                } else if (state == 1) {
                    callback.onCancel(firstPath, secondPath);
                }
            }

        }

        public void cancel() {
            state = 1;
            submitIfReady();
        }

        public void setSecondPath(String path) {
            this.secondPath = path;
            submitIfReady();
        }

        public void setFirstPath(String path) {
            this.firstPath = path;
            submitIfReady();
        }

        public void setReport(int type, String userId, String imageFile, String peerId) {
            reportType = type;
            reportUserId = userId;
            reportImageFile = imageFile;
            reportPeerId = peerId;
            state = 0;
            submitIfReady();
        }

        public interface ReportCallback {

            void report(String firstPath, String secondPath, int type, String userId,
                String imageFile, String peerId);

            void onCancel(String firstPath, String secondPath);
        }
    }
}
