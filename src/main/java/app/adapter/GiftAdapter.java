package app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.action.MessageSendTask;
import app.chat.ui.ChatDialogs;
import app.effect.ImageCache;
import call.CallHost;
import call.UpdateCallback;
import app.listeners.ActivityNavigator;
import app.util.AppUtils;
import app.util.VipBillingManager;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;

import dialogs.NoticeDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import live.aha.ui.MatchFlipActivity;
import live.aha.ui.R;
import live.aha.ui.SoloCallingActivity;

public final class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder>
        implements View.OnClickListener {

    /**
     * Called when a gift image finishes loading; only result code 0 posts a NotifyAdapterRunnable
     * for this adapter on the UI thread, and other codes are ignored.
     */
    private final UpdateCallback updateListener = new UpdateCallback() {
        @Override
        public final void onUpdate(int resultCode, Object result) {
            if (resultCode == 0) {
                final Activity ac = GiftAdapter.this.activity;
                ac.runOnUiThread(new NotifyAdapterRunnable(GiftAdapter.this));
            }
        }
    };
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Static and shared by all instances, so it survives dialogs being reopened; each entry is an
     * ImageCache for a gift_keys entry prefixed with "g-st_".
     */
    private static ArrayList gifts;
    private final int type;
    private String chatId;
    private Dialog dialog;
    private VipBillingManager callback;

    public GiftAdapter(Activity activity, AlertDialog dlg, String chatId, int type,
                       VipBillingManager callback) {
        this.activity = activity;
        this.type = type;
        this.inflater = activity.getLayoutInflater();
        dialog = dlg;
        this.callback = callback;
        // Only the first construction builds the list, so each ImageCache keeps the activity
        // passed to that first adapter even when later adapters belong to other activities.
        if (gifts == null) {
            gifts = new ArrayList<>();
            // The key array is cached statically on ImageCache as well, so the resource is read at
            // most once.
            if (ImageCache.names == null) {
                ImageCache.names = activity.getResources().getStringArray(R.array.gift_keys);
            }
            for (String k : ImageCache.names) {
                gifts.add(new ImageCache(activity, "g-st_" + k));
            }
        }
        this.chatId = chatId;
    }

    // Shows the outcome of a gift send on the UI thread.
    public static void handleSendResult(GiftAdapter adapter, ImageCache gift, int result) {
        Runnable runnable = () -> {
            final Dialog dlg = adapter.dialog;
            final Activity act = adapter.activity;
            // A result of 0 means the send succeeded, so the dialog closes and the gift goes to
            // whichever host activity type is showing it.
            if (result == 0) {
                try {
                    // A failure to dismiss is printed and ignored so that the gift still reaches
                    // the activity.
                    dlg.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (act instanceof MatchFlipActivity) {
                    ((MatchFlipActivity) act).onRemoteEvent(gift, true);
                } else if (act instanceof SoloCallingActivity) {
                    ((SoloCallingActivity) act).showGift(gift, true);
                } else if (act instanceof ChatActivity) {
                    ((ChatActivity) act).addInputText(gift.getKey());
                }
            } else {
                dlg.cancel();
                // Code 120 is handled as a shortage of points and leads to the buy-points screen;
                // any other nonzero code is shown raw, for example "ERROR:7".
                if (result == 120) {
                    AppUtils.showLongToast(act, R.string.title_not_enough_points);
                    ActivityNavigator.openBuyPoints(act);
                } else {
                    AppUtils.showLongToast(act, "ERROR:" + result);
                }
            }
        };
        adapter.activity.runOnUiThread(runnable);
    }

    @Override
    public final int getItemCount() {
        return gifts.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull GiftViewHolder holder, int position) {
        final ImageCache gift = (ImageCache) gifts.get(position);
        gift.showIn(this.activity, holder.thumb, this.updateListener);
        // The position is stored as the tag so that onClick can map the tapped view back to its
        // gift.
        holder.itemView.setTag(position);
        final String price = String.valueOf(ImageCache.lookupPrice(activity, gift.getKey()));

        holder.label.setText(price);
    }

    @Override
    public final GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = this.inflater.inflate(R.layout.sub_gift_view, parent, false);
        GiftViewHolder giftViewHolder = new GiftViewHolder(v);
        // The inflated root itself acts as the thumbnail container, so sub_gift_view's root must
        // be a ViewGroup.
        giftViewHolder.thumb = (ViewGroup) v;
        giftViewHolder.label = v.findViewById(android.R.id.text1);
        // Every item shares this adapter as its click listener and is told apart only by its tag.
        v.setOnClickListener(this);
        return giftViewHolder;
    }

    @Override
    public final void onClick(View v) {
        int idx = (int) v.getTag();
        final ImageCache gift = (ImageCache) gifts.get(idx);
        final ExecutorService exe = SessionManager.executor;
        // An equal balance is enough: with a balance of 30, a gift priced 50 is refused and one
        // priced 30 goes ahead.
        if (ChatDataHelper.badgeCount < ImageCache.lookupPrice(this.activity, gift.getKey())) {
            this.dialog.cancel();
            // Only ChatActivity and CallHost hosts get a prompt; in any other activity the dialog
            // just closes.
            if (activity instanceof ChatActivity) {
                new NoticeDialog(activity).show();
            } else if (activity instanceof CallHost) {
                AppUtils.showLongToast(activity, R.string.title_not_enough_points);
                ChatDialogs.showBuyPoints(this.activity, this.callback);
            }
            return;
        }
        FriendManager.getInstance();
        final String key = gift.getKey();
        final ForwardingUpdateListener listener = new ForwardingUpdateListener(this, gift);
        final int price = ImageCache.lookupPrice(this.activity, key);
        final String content = "g://" + this.type + key + "~" + price;
        final long sentTime;
        // Only type 0 writes a local message row first, with status 5. The same server-adjusted
        // sentTime is then passed to the status update and the send task so they refer to the same
        // message.
        if (this.type == 0) {
            final ContentResolver cr = this.activity.getContentResolver();
            sentTime = System.currentTimeMillis() - BaseRequest.sTSOffset;
            ChatDataHelper.insertMessageIfAbsent(sentTime, cr, this.chatId, content, (short) 5);
        } else {
            sentTime = System.currentTimeMillis() - BaseRequest.sTSOffset;
        }
        // If the connectivity check fails, nothing is sent and a type 0 row is switched to status
        // 4; the listener is handed to the check as well.
        if (!BaseRequest.checkConnectivity(this.activity, listener)) {
            if (this.type == 0) {
                ChatDataHelper.updateMyselfStatus(this.activity.getContentResolver(),
                        this.chatId, (short) 4, sentTime);
            }
        } else {
            ChatDataHelper.executor.execute(
                    new MessageSendTask(this.activity, this.chatId, key, this.type, sentTime, listener));
        }
    }

    /**
     * Its fields are assigned by onCreateViewHolder, not by this constructor.
     */
    final class GiftViewHolder extends RecyclerView.ViewHolder {
        ViewGroup thumb;
        TextView label;

        public GiftViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
