package app.banner;

import app.util.AppUtils;

import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;

import call.CallItemViewHolder;
import call.UpdateCallback;

import app.effect.AvatarCache;
import app.effect.PromptItem;
import app.effect.UserProfile;

import app.adapter.HobbyTagAdapter;
import app.provider.ChatProvider2;
import app.theme.ThemeManager;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

import common.customview.CustomAlertBuilderNew;
import common.customview.NewMsgInAvatarDrawable;
import common.customview.RoundDrawable;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import java.io.File;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class ChatItemBinder {
    public static final HashSet<String> pendingAvatarNames = new HashSet<>();
    public static int modeHidden = 1, modeShown = 2;

    /**
     * 填充会话列表的一行：头像、昵称、最近一条消息摘要、时间与未读角标。
     *
     * @param activity     上下文
     * @param profile      目标用户资料
     * @param holder       对应行的 ViewHolder
     * @param isfromSearch 为 modeShown 时不显示摘要；为 modeHidden 时不查询最近一条消息
     * @param typeFlag     为 1 时按条件显示 bt_remove 并隐藏时间，否则显示 VIP 标识与时间
     * @param updateFuture 头像下载的回调
     */
    public static void bindConversationItem(
            final Activity activity,
            final UserProfile profile,
            final CallItemViewHolder holder,
            final int isfromSearch,
            final int typeFlag,
            final UpdateCallback updateFuture) {
        // 0) 头像：优先使用缓存的位图，其次本地文件；缺失则请求下载并先显示占位图
        final FriendManager friendManager = FriendManager.getInstance();
        final ExecutorService executor = SessionManager.executor;
        final ConcurrentHashMap<String, UserProfile> userCache
                = TrackingInstant.userCache;
        final String userId = profile.userId;

        Bitmap avatar = AvatarCache.getCachedBitmap(userId);
        if (avatar != null) {
            HashMap<Integer, Timer> timers = ChatDataHelper.timers;
            RoundDrawable dw = RoundDrawable.obtain(activity, avatar, true, -1);
            holder.avatarView.setImageDrawable(dw);
        } else {
            final String avatarName = profile.imageFile;
            if (avatarName != null && avatarName.length() > 0) {
                final File avatarFile = new File(CdnConfig.rootDir, avatarName);
                if (avatarFile.exists()) {
                    final CallItemViewHolder h2 = holder;
                    profile.loadAvatarAsync(activity, h2.avatarView, avatarFile);
                } else {
                    if (!pendingAvatarNames.contains(avatarName)) {
                        pendingAvatarNames.add(avatarName);
                        TrackingInstant.requestFetch(activity, updateFuture, avatarName);
                    }
                    holder.avatarView.setImageResource(R.drawable.avatar_unknown_default);
                }
            } else {
                profile.showAvatar(activity, holder.avatarView);
            }
        }

        // 1) 用户昵称
        holder.nameView.setText(TextUtils.isEmpty(profile.getDisplayName()) ? "" : profile.resolveName(activity));

        // 2) 摘要与时间：从最近一条消息获得预览与时间；没有消息则清空
        Cursor c = null;
        if (isfromSearch == modeShown) {
            AppUtils.setDrawableStart(holder.ageView, null);
        } else {
            // 2.1) 查询与该用户的最新一条消息作为预览与时间
            final Uri uri = (isfromSearch == modeHidden) ? null : (ChatProvider2.CONTENT_URI);
            if (uri != null) {

                final String selection = "title=" + userId.hashCode();
                c = activity.getContentResolver().query(uri,
                        ChatActivity.PROJECTION, selection, null, "_id DESC");
            }
            if (c != null && c.moveToFirst()) {
                // 2.2) 取最后一条消息的文本、时间与状态
                final String lastMsg = c.getString(1);
                final long time = c.getLong(3);
                final short stat = c.getShort(2);
                c.close();

                // 状态大于 2 表示自己发出的消息
                final boolean isControlMessageSelf = stat > 2;

                final TextView tv = holder.ageView;
                final int msgType = ChatMessageUtils.parseMessageType(lastMsg);
                switch (msgType) {

                    case 1 -> {
                        if (isControlMessageSelf) {
                            tv.setText(activity.getString(R.string.you_send_gift));
                        } else {
                            tv.setText(activity.getString(R.string.you_receive_gift, profile.getFallbackName(activity)));
                        }
                    }
                    case 3 ->
                            tv.setText(activity.getString(R.string.type_pic));

                    case 12 -> {
                        if (isControlMessageSelf) {
                            tv.setText(activity.getString(R.string.winks_send));
                        } else {
                            tv.setText(activity.getString(R.string.winks_receive));
                        }
                    }

                    case 24 ->
                            ChatMessageUtils.bindCallStatus(activity, tv, lastMsg, false);

                    case 6 ->
                            tv.setText(ChatMessageUtils.getSystemMessageText(activity, lastMsg));

                    case 0 ->
                            tv.setText(AppUtils.buildSpannable(activity, lastMsg));

                    case 27 ->
                            tv.setText(activity.getString(R.string.new_user_in_phonebook_joined));

                    case 23 ->
                            tv.setText(R.string.zan_got_new_likes_aha);

                    case 22 ->
                            tv.setText(R.string.checkout_people_nearby);

                    case 25 ->
                            tv.setText(R.string.new_friend_request_received);

                    case 26 ->
                            tv.setText(R.string.friend_each_other);

                    case 28 ->
                            tv.setText(R.string.gif);

                    case 13 -> {
                        try {
                            tv.setText(PromptItem.fromCache(lastMsg).getLabel(activity));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    case 11 ->
                            tv.setText(activity.getText(R.string.please_update_to_see));

                    case 30 ->
                            tv.setText(R.string.ch_share_chatroom);

                    default ->
                            tv.setText("");
                }

                // 2.3) 未读角标
                tv.setVisibility(View.VISIBLE);

                if (isControlMessageSelf) {
                    if (holder.badgeView != null) {
                        holder.badgeView.setBackground(null);
                    }
                } else { // message from friend
                    if (stat == 0 || msgType == 24) {

                        if (holder.badgeView != null) {
                            Cursor conversationC = activity.getContentResolver().query(ChatProvider2.CONTENT_URI,
                                    new String[]{"_id"}, "title=" + userId.hashCode()
                                            + " AND myself=0"
                                    , null, null);
                            if (conversationC == null) {
                                holder.badgeView.setBackground(null);
                            } else if (conversationC.getCount() == 0) {
                                conversationC.close();
                                holder.badgeView.setBackground(null);
                            } else {
                                NewMsgInAvatarDrawable badge = NewMsgInAvatarDrawable.obtain(activity, conversationC.getCount());
                                conversationC.close();
                                holder.badgeView.setBackground(badge);
                            }
                        }
                    } else if (holder.badgeView != null) {
                        holder.badgeView.setBackground(null);
                    }
                }
                int msgStatResid = 0;
                if (isControlMessageSelf) {
                    switch (stat) {
                        case 4:
                            msgStatResid = R.drawable.msg_stat_failed;
                            break;
                        case 5:
                            msgStatResid = R.drawable.msg_stat_sending;
                            break;
                        default:
                            msgStatResid = R.drawable.msg_stat_sent;
                            break;
                    }
                }
                AppUtils.setDrawableStart(holder.ageView, ThemeManager.getDrawableOrNullCopy(activity, msgStatResid));
                // 同一天只显示时间，否则显示日期
                String dateStr8601 = DateUtils.formatSameDayTime(time, System.currentTimeMillis(),
                        DateFormat.SHORT, DateFormat.SHORT).toString();
                holder.timeText.setText(dateStr8601);
                if (!UserPrefs.isNotifyEnabled(activity, userId)) {
                    holder.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.notification_off, 0, 0, 0);
                } else {
                    holder.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (typeFlag == 1) {
                    TrackingInstant.loadCompoundIcon(activity, holder.nameView,
                            profile.getCity(), true, false);
                    if (isfromSearch != 0 && (profile.isMessageCenter() || AppUtils.isReservedUserId(userId))) {
                        holder.layout.setVisibility(View.GONE);
                    } else {
                        holder.layout.setVisibility(View.VISIBLE);
                    }

                    holder.timeText.setVisibility(View.GONE);
                } else {
                    if (ChatDataHelper.isExpiryValid(profile.getVipLevel())) {
                        holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.vip_sign2x, 0, 0, 0);
                    } else {
                        holder.nameView.setCompoundDrawablesRelative(null, null, null, null);
                    }
                    holder.layout.setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.VISIBLE);
                }
                return;
            } else {

                // 2.4) 无消息：清空摘要与时间
                AppUtils.setDrawableStart(holder.ageView, null);
                holder.ageView.setVisibility(View.GONE);
                holder.timeText.setText("");
                if (!UserPrefs.isNotifyEnabled(activity, userId)) {
                    holder.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.notification_off, 0, 0, 0);
                } else {
                    holder.timeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }

                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // 清除未读角标
        if (holder.badgeView != null) {
            holder.badgeView.setBackgroundDrawable(null);
        }

        if (profile.isMessageCenter()) {
            holder.ageView.setText(R.string.no_new_messages);
            holder.ageView.setVisibility(View.VISIBLE);
        } else {
            holder.ageView.setVisibility(View.GONE);
        }

        if (typeFlag == 1) {
            TrackingInstant.loadCompoundIcon(activity, holder.nameView,
                    profile.getCity(), true, false);
            if (isfromSearch != 0 && (profile.isMessageCenter() || AppUtils.isReservedUserId(userId))) {
                holder.layout.setVisibility(View.GONE);
            } else {
                holder.layout.setVisibility(View.VISIBLE);
            }

            holder.timeText.setVisibility(View.GONE);
        } else {
            if (ChatDataHelper.isExpiryValid(profile.getVipLevel())) {
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.vip_sign2x, 0, 0, 0);
            } else {
                holder.nameView.setCompoundDrawablesRelative(null, null, null, null);
            }
            holder.layout.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
        }
    }

    public static void showBlockDialog(final Activity activity, final UserProfile profile) {
        final String name = profile.getFallbackName(activity);
        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 1)
                .setTopIcon(R.drawable.img_add_request_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

        final AlertDialog dialog = builder
                .setTitle(R.string.block_and_exit)
                .setCancelable(false)
                .setMessage(activity.getString(R.string.block_exit_explain, name, name))
                .show();
        builder.setOnActionListener(R.string.ok,
                new BlockConfirmClickListener(activity, profile, dialog));
        builder.setOnActionCancelListener(R.string.cancel,
                new CancelDialogClickListener(dialog));
    }

    public static CallItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, boolean showBadge) {
        CallItemViewHolder holder = new CallItemViewHolder(parent);
        holder.avatarView = (ImageView) parent.findViewById(android.R.id.icon);

        holder.layout = parent.findViewById(R.id.bt_remove);
        holder.nameView = (TextView) parent.findViewById(android.R.id.text1);
        holder.ageView = (TextView) parent.findViewById(android.R.id.title);
        // 时间显示：复用 tv_last_seen
        holder.timeText = (TextView) parent.findViewById(R.id.tv_last_seen);
        if (showBadge) {
            holder.badgeView = (ImageView) parent.findViewById(R.id.iv_unread_view);
        }
        ThemeManager.applyMessageTextColors(holder);
        parent.setTag(holder);
        return holder;
    }

    public static void handleLaunchIntent(AppCompatActivity that, Intent intent) {
        try {
            if (!intent.hasExtra("live.aha.dt")
                    || intent.getIntExtra("live.aha.dt", -1) != 555) {
                final String smsg = intent.getStringExtra("live.aha.dt2");
                if (smsg != null) {
                    AppUtils.showLongToast(that, smsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindHobbyTags(final Activity activity, String[] tags) {
        if (tags == null) {
            final View hobbyRV = activity.findViewById(R.id.list_hobby_tag);
            if (hobbyRV != null) {
                ((HobbyTagAdapter) ((RecyclerView) hobbyRV).getAdapter()).clearTags();
            }
            return;
        }
        RecyclerView rv2;

        final View hobbyRV = activity.findViewById(R.id.list_hobby_tag);

        if (hobbyRV == null) {
            rv2 = (RecyclerView) ((ViewStub) activity.findViewById(R.id.stub_hobby_tag)).inflate();

        } else {
            rv2 = (RecyclerView) hobbyRV;
        }
        final GridLayoutManager gm = new GridLayoutManager(activity, AppUtils.getScreenWidth(activity));

        final Rect bounds = new Rect();
        final Paint paint = new Paint();
        gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 按标签文字的宽度计算所占的列数

                String tagStr = tags[position];

                float textSize = AppUtils.dpToPx(activity, 15);
                paint.setTextSize(textSize);
                paint.getTextBounds(tagStr, 0, tagStr.length(), bounds);
                int width = bounds.width();
                int totalWidth = AppUtils.dpToPx(activity, 45) + width; // 文字宽度加 45dp
                return totalWidth;
            }
        });
        rv2.setLayoutManager(gm);
        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        rv2.startAnimation(anim);

        HobbyTagAdapter adapter = new HobbyTagAdapter(activity, tags);

        rv2.setAdapter(adapter);
    }


}
