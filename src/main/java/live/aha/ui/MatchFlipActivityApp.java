/*
 * Runs the video-match screen: it supplies the subclass hooks of MatchFlipActivity that create the
 * match session, the video view helper and the shared EGL context, play received gifts, and handle
 * Back, paging and backgrounding. `initViews` sets up `callSession` and `eglBase`, which
 * `createSession` and `createCallController` then pass on, and `releaseResources` releases that
 * same EGL context. When the user swipes to a page, `onPageChanged` either resets an active call
 * or moves the shared remote-video header and local-video footer onto the new page, tinted with
 * its colour. The Back key runs a short decision ladder on the contact state and the match timer's
 * remaining time and phase before it ends the call.
 */
package live.aha.ui;

import app.effect.GiftItem;
import app.effect.ImageCache;
import app.effect.UserProfile;
import app.chat.ui.ChatDialogs;
import app.listeners.FinishOnDismissListener;
import app.util.AnimPack;
import app.util.AppUtils;
import app.util.VipBillingManager;
import text.InterpolationUtils;
import call.ChatPanel;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import common.customview.CustomAlertBuilderNew;

import org.json.JSONObject;
import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;

public class MatchFlipActivityApp extends MatchFlipActivity {


    /**
     * Billing manager taken in initViews. It is passed to each CallMatchController, and
     * onLeaveForBackground checks its dialog so that a purchase flow keeps the activity alive.
     */
    private VipBillingManager callSession;

    /**
     * Shows a dialog that cannot be cancelled, explaining that points are short, with 8 formatted
     * into the per-use cost line and a buy-points action. Dismissing it hands control to a
     * FinishOnDismissListener bound to this activity.
     */
    @Override
    protected final void openCallFallback() {
        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1)
                .setTopIcon(R.drawable.img_points_big).setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        builder.setTitle(getString(R.string.title_not_enough_points))
                .setMessage(InterpolationUtils.builderOf(getString(R.string.gender_preference_explain)).append("\n\n").append(getString(R.string.points_each_time, String.valueOf(8))).toString());

        final AlertDialog dialog = builder.show();
        // Set after show() because DialogButtonClickListener is handed the dialog instance, which only exists
        // once shown.
        builder.setOnActionListener(R.string.buy_points, new DialogButtonClickListener(this, dialog, 1));
        // Without this, Back or an outside tap would close the dialog and skip the purchase
        // choice.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new FinishOnDismissListener(this));

    }





    /**
     * Shared EGL context for both video renderers. It lives from initViews until releaseResources.
     */
    private EglBase eglBase;

    /** Plays received gifts; made on the first gift. */
    private AnimPack loadingHelper;


    public static final int DEFAULT_ZERO = 0;

    @Override
    protected final CallMatchController createSession() {
        // Passes callSession as it stands when this runs. Its value is only set in initViews.
        return new CallMatchController(this, 0, true, null, null, callSession);
    }


    @Override
    protected final void initViews() {
        callSession = VipBillingManager.getInstance(this);
        // Created here and released in releaseResources. The same instance is passed to
        // VideoChatViewHelper in createCallController.
        eglBase = EglBase.create();
        // Results posted under the "ahahintDlg" key go to a CallEventHandler bound to this
        // activity.
        getSupportFragmentManager().setFragmentResultListener("ahahintDlg", this, new CallEventHandler(this));
    }


    /**
     * Creates and loads the AnimPack only on the first gift and reuses it afterwards. A refresh
     * listener is attached only for gifts sent by a user.
     */
    @Override
    public final void onRemoteEvent(final ImageCache gift, boolean isFromUser) {

        if (loadingHelper == null) {
            loadingHelper = new AnimPack(this, getPackageName());
            loadingHelper.load();
        }
        ReceivedGiftsActivity.playGiftAnim(this, commentsContainer, loadingHelper, gift.getKey(), isFromUser? new MatchFlipRefreshListener(this,gift):null,0);
    }

    /**
     * Parses a gift event as JSON, plays its animation as a user gift and adds tier × count to
     * sequenceCounter. For example, tier 3 with count 2 adds 6. Events with a non-positive tier or
     * count still animate but add nothing. Parse failures are printed and otherwise ignored.
     */
    @Override
    public final void onGiftReceived(final String event) {
        try {
            JSONObject json = new JSONObject(event);
            final GiftItem item = GiftItem.fromJson(this, json);
            onRemoteEvent(item.image, true);
            if (item.tier > 0 && item.count > 0) {
                sequenceCounter += item.tier * item.count;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back always returns true once a session exists. The order of checks is: close an open smiley
     * panel, hang up a single chat, leave at once if the peer is a saved contact, then consult the
     * match timer.
     */
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final ChatPanel sb = session;
            if (sb == null) return super.onKeyDown(keyCode, event);
            final SmileyPanel panel = ((CallMatchController) sb).viewHelper;
            if (panel != null && panel.isPanelShowing()) {
                panel.togglePanel();
                return true;
            }
            if (sb.isSingleChat()) {
                sb.onHangUp();
                return true;
            }
            final UserProfile user = sb.currentUser;
            if (user != null && ChatDataHelper.hasContact(getContentResolver(), user.userId)) {
                onCallHangUp();
                finish();

            } else {
                // A positive remaining time means the match is still counting down. Zero or less
                // means it has run past its end.
                long matchTime = this.matchTimer.getRemainingMillis();
                int status = this.matchTimer.getPhase();

                if (matchTime > 0) {
                    // Phase 0 leaves at once. In other phases, leaving takes a second press within
                    // 6000 ms of the first.
                    if (status == 0) {
                        onCallHangUp();
                        finish();
                    } else {
                        if (user == null) {
                            idleTime = 0;
                            onCallHangUp();
                            finish();
                            return true;
                        }
                        // a second back press within 6 seconds leaves the match
                        final long now = System.currentTimeMillis();
                        if (now - idleTime < 6000) {
                            idleTime = 0;
                            onCallHangUp();
                            finish();
                        } else {
                            idleTime = now;
                            AppUtils.showShortToast(this, R.string.press_again_to_quit);
                        }
                    }
                } else {
                    if (user == null) {
                        onCallHangUp();
                        finish();
                        return true;
                    }
                    if (status == 1) {
                        idleTime = System.currentTimeMillis();
                        // Shows the overrun rounded up to whole seconds. For example, matchTime
                        // -2500 gives 2 + 1 = 3. Phase 1 also stamps idleTime so that a later
                        // press while the time is positive can count as the second press.
                        AppUtils.showShortToast(this, getString(R.string.wait_for_seconds, String.valueOf(((int) (-matchTime / 1000L)) + 1)));
                    } else {
                        AppUtils.showShortToast(this, getString(R.string.wait_for_seconds, String.valueOf(((int) (-matchTime / 1000L)) + 1)));
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected final VideoChatViewHelper createCallController(Intent intent) {
        return new VideoChatViewHelper(this, intent, (CallMatchController) session, eglBase);
    }

    @Override
    protected final void releaseResources() {
        // Releases the context made in initViews. Renderers that still use it afterwards lose
        // their GL context.
        eglBase.release();
    }

    /**
     * Dismisses any match hint and finishes when bit value 4 of ChatDataHelper.syncTimeOffset is
     * set. On a later page with a connected peer and a local renderer, it resets the call in place
     * and returns without moving any views.
     */
    @Override
    protected final void onPageChanged(final int newPosition, final int[] colors) {
        ChatDialogs.MatchHintDialog.dismissHint(this);
        final long syncFlags = ChatDataHelper.syncTimeOffset;
        if ((syncFlags & 4L) != 0L) {
            finish();
            return;
        }


        if (newPosition > 0 && session != null) {
            if (session.currentUser != null) {
                if (((VideoChatViewHelper) callController).localRenderer != null) {
                    final RecyclerView recyclerView = this.recyclerView;
                    callController.layoutFor(false);
                    if (recyclerView != null) {

                        ChatPanel.clearGiftList(recyclerView);

                        // Hides the gift list so that gifts from the previous peer do not carry
                        // over to the next match.
                        recyclerView.setVisibility(View.INVISIBLE);
                    }

                    ((CallMatchController) session).resetCallViews();

                    // Every new match starts with the microphone unmuted.
                    session.setMuted(false);
                }

                return;
            }
        }

        final ViewGroup page = pageAdapter.getPageRoot(newPosition);

        if (page == null) {
            return;
        }
        // colors must hold at least one value. Its first value is applied as a colour to both
        // renderers.
        int backgroundColor = colors[0];
        // get the header of the current selected page

        if (headerView == null) {
            // The header and footer are each inflated once and then moved between pages. The
            // header goes at index 0 so the remote video sits behind the page's own views.
            headerView = getLayoutInflater().inflate(R.layout.include_remote_video_layout, null, false);
            page.addView(headerView, 0);
        }


        if (footerView == null) {
            // The footer goes last, and its surface is set as a media overlay so that the local
            // preview draws over the remote surface.
            footerView = getLayoutInflater().inflate(R.layout.include_local_video_layout, null, false);
            page.addView(footerView, page.getChildCount());
            final AHASurfaceViewRenderer tmpLocalRenderer = footerView.findViewById(R.id.local_video_view);
            tmpLocalRenderer.setZOrderMediaOverlay(true);
            // The match is started only here, when the footer is first created, so it begins once
            // both video surfaces are on a page.
            initMatch(getIntent());
            if (newPosition == 0) {
                if (((VideoChatViewHelper) callController).localRenderer == null) {
                    callController.attachView(page);
                }
            }
        }

        // bindPageView needs headerView and footerView to exist already. The blocks above ensure
        // that on the first call.
        bindPageView(page, backgroundColor);
        if (callController != null) {
            callController.setContainer(page);
        }
        final AHASurfaceViewRenderer localRenderer = footerView.findViewById(R.id.local_video_view);
        localRenderer.setBlackScreenColor(backgroundColor);
        final AHASurfaceViewRenderer remoteRenderer =  headerView.findViewById(R.id.remote_video_view);
        remoteRenderer.setBlackScreenColor(backgroundColor);
    }

    /**
     * Stays alive while the billing manager has a dialog open or autoPlay is set. Otherwise it
     * hangs up and finishes as soon as the screen goes to the background.
     */
    @Override
    protected final void onLeaveForBackground() {
        VipBillingManager manager = this.callSession;
        if ((manager != null && this.callSession.getDialog() != null) || autoPlay) {
            return;
        }

        onCallHangUp();
        finish();
    }

    @Override
    protected final void bindPageView(final ViewGroup page, final int backgroundColor) {
        if (headerView.getParent() != page) {
            ((ViewGroup) headerView.getParent()).removeView(headerView);
            page.addView(headerView, 0);
        }
        if (footerView.getParent() != page) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
            page.addView(footerView, page.getChildCount());
        }
        headerView.findViewById(R.id.remote_video_view).setBackgroundColor(backgroundColor);
        footerView.findViewById(R.id.local_video_view).setBackgroundColor(backgroundColor);
    }


}
