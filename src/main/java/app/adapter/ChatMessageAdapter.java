/*
 * Shows a cursor of chat messages as RecyclerView rows and handles taps on them. Each row's text
 * (cursor column 1) goes through ChatMessageUtils.parseMessageType. getItemViewType maps that
 * parsed type and the outgoing flag (status above 2) to a view type. onCreateViewHolder inflates
 * the matching layout into a MyViewHolder, and onBindViewHolder fills it, marking rows with status
 * below 2 as replied through ChatDataHelper. New data enters through swapCursor, which swaps the
 * cursor, may scroll to the newest row, and notifies the list, which in turn drives
 * EmptyViewObserver. onItemClick parses the text again and opens dialogs or activities by type.
 */
package app.adapter;

import app.util.DrawableCache;
import app.util.AppUtils;
import app.util.ProfileNavigator;

import app.effect.ImageCache;
import app.effect.PromptItem;
import app.effect.UserProfile;

import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.chat.StringResultListener;
import app.chat.UserPrefs;
import app.chat.action.DeferredTask;
import app.chat.ui.SmileyManager;

import app.listeners.ActivityNavigator;
import app.listeners.ShareCallback;

import app.theme.ThemeManager;

import call.CallViewHolder;
import call.UpdateCallback;

import chatroom.join.JoinRoomDialog;

import com.melrabex.chatroulette.request.ImagePicker;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.ChatDataHelper.ViewHolder;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.ImageViewActivity2;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

import common.customview.BubbleImageView;
import common.customview.CustomAlertBuilderNew;
import common.customview.MyViewHolder;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.HashSet;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Thumbnail cache for image messages (parsed type 3), filled during binding and emptied
     * through refreshAvatars.
     */
    protected final DrawableCache avatarCache;

    /**
     * Current data. Columns are read by index: 0 row id, 1 message text, 2 status, 3 time in
     * milliseconds, 4 translation. swapCursor replaces it, and getItemCount sets it to null once
     * it is closed.
     */
    protected Cursor cursor;

    private final LayoutInflater inflater;
    /**
     * Chat partner. Its userId seeds chatHash and replaces an empty user id in invite messages.
     */
    private UserProfile contact;

    protected final Activity activity;
    /**
     * Hash of the partner's userId. It is passed to ChatDataHelper.markRead and markReplied to
     * name this chat.
     */
    private int chatHash;

    /**
     * 80dp converted to pixels. It is the width and height of the text view in plugin-animation
     * rows (view types 0 and 2).
     */
    protected final int iconSize;

    /**
     * Row used by the activity dialog with id 1189. selectAndShowDialog and taps on failed or
     * sending gifts write it, and getSelectedPosition and isSelectedFailed read it.
     */
    private int selectedPosition;

    /**
     * Row ids (column 0) of invite rows whose add-friend dialog already opened during binding.
     * Rebinding the same row therefore does not open it again for the life of the adapter.
     */
    private final HashSet<Long> promptedInvites = new HashSet<>();

    /**
     * List this adapter feeds. scrollIfNewMessage returns early when it is null.
     */
    private final RecyclerView recyclerView;

    public static void scrollToPosition(ChatMessageAdapter adapter, int position) {
        adapter.recyclerView.scrollToPosition(position);
    }

    public static void scrollToPositionLater(ChatMessageAdapter adapter, int position) {
        adapter.recyclerView.scrollToPosition(position);
    }

    /**
     * Rows with a status above 2 are the user's own (sending, failed or sent), and the rest of the
     * adapter uses the same test. The call moves the shared cursor.
     */
    public final boolean hasSendStatus(int position) {
        final Cursor c = cursor;
        c.moveToPosition(position);
        return (c.getShort(2) > 2);
    }

    /**
     * Picks one of four bubble layouts: own side or other side, picture or text. The view is
     * inflated without attaching, because RecyclerView attaches it itself.
     */
    private View inflateBubble(boolean isMe, ViewGroup parent, boolean pic) {
        final var inflater = this.inflater;
        if (pic) {
            return inflater.inflate(isMe ? R.layout.sub_chat_view_pic_me
                    : R.layout.sub_chat_view_pic_others, parent, false);
        }
        return inflater.inflate(isMe ? R.layout.sub_chat_view_me
                : R.layout.sub_chat_view_others, parent, false);
    }

    /**
     * Decides whether a grown cursor should bring the newest row into view. Nothing happens on the
     * first cursor (old is null), on a null new cursor, or when the count stayed equal or shrank.
     */
    private void scrollIfNewMessage(Cursor oldCursor, Cursor newCursor) {
        final var rv = recyclerView;
        if (rv == null) return;
        if (oldCursor != null && newCursor != null) {
            if (oldCursor.getCount() < newCursor.getCount()) {
                newCursor.moveToLast();
                // The newest row's status decides the case: a value above 2 means the user sent
                // it.
                boolean fromMe = newCursor.getShort(2) > 2;
                int lastPosition = newCursor.getCount() - 1;
                if (fromMe) {
                    // 如果是自己发的消息，滚动到底部
                    rv.post(new TypedRunnable(lastPosition, 0, this));
                } else {
                    // The last visible row can only be read from a LinearLayoutManager, so any
                    // other manager gets no scroll.
                    if (!(rv.getLayoutManager() instanceof LinearLayoutManager)) return;
                    // 检查是否当前可见项是倒数第二项（说明用户在底部附近）
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    int lastVisiblePos = lm.findLastVisibleItemPosition();
                    // Example: old count 10, new count 11. The scroll to position 10 is queued
                    // only if lm.findLastVisibleItemPosition() returns 9, the old last index.
                    if (lastVisiblePos == oldCursor.getCount() - 1) {
                        rv.post(new ActivityRunnable(lastPosition, 0, this));
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null contact with a userId, because its hash is taken at once.
     */
    public ChatMessageAdapter(Activity a, UserProfile contact, RecyclerView rvChat) {
        this.activity = a;

        this.contact = contact;
        this.inflater = a.getLayoutInflater();

        avatarCache = new DrawableCache(a);
        chatHash = contact.userId.hashCode();

        a.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("displayName", "");
        // This call must come before registerAdapterDataObserver, since
        // RecyclerView.Adapter.setHasStableIds throws once observers exist. The stable ids come
        // from getItemId, which reads column 0.
        setHasStableIds(true);
        // Runs on each notifyDataSetChanged, which swapCursor issues, and shows or hides the
        // activity's empty view.
        registerAdapterDataObserver(new EmptyViewObserver());

        this.iconSize = AppUtils.dpToPx(a, 80);

        this.recyclerView = rvChat;
    }

    /**
     * Acts only on full data changes; the item-range callbacks keep their default behaviour. It
     * toggles the view with id android.R.id.empty in the activity.
     */
    final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
        private View emptyView; // 缓存的空视图

        @Override
        public final void onChanged() {
            final var parent = ChatMessageAdapter.this;
            int itemCount = parent.getItemCount();
            try {
                // The empty view is shown only when a cursor is loaded and has zero rows. While
                // cursor is null, including after getItemCount drops a closed one, the view is
                // left as it is.
                if (itemCount == 0) {
                    if (parent.cursor != null) {
                        // 使用缓存或一次性查找空视图
                        if (emptyView == null) {
                            // Looked up once and then cached. A null result is looked up again on
                            // the next change.
                            emptyView = parent.activity.findViewById(android.R.id.empty);
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Skips views that are already GONE, so later changes with rows present do not
                    // replay the fade.
                    if (emptyView != null && emptyView.getVisibility() != View.GONE) {
                        Animation a = AnimationUtils.loadAnimation(parent.activity, android.R.anim.fade_out);
                        emptyView.startAnimation(a);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getItemCount() {
        // A closed cursor is dropped here, so it counts as zero rows and later reads see null
        // rather than a closed cursor.
        if (cursor != null && cursor.isClosed()) {
            cursor = null;
        }
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public final long getItemId(int position) {
        // Returns 0 when there is no cursor or the position is out of range.
        if (cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(0);
        }
        return 0;
    }

    public final boolean isSelectedFailed() {
        final Cursor c = cursor;
        c.moveToPosition(selectedPosition);
        // Status 4 is the failed state; onBindViewHolder draws it with msg_stat_failed.
        return (c.getShort(2) == 4);
    }

    /**
     * Raw column 1 text, before any prefix is stripped.
     */
    public final String getMessageText(int position) {
        cursor.moveToPosition(position);
        return cursor.getString(1);
    }

    public final long getMessageTime(int position) {
        final Cursor c = cursor;
        c.moveToPosition(position);
        // Column 3 time in milliseconds. The viewer activities receive it as an extra.
        return c.getLong(3);
    }

    /**
     * Callback given to ImageCache.showImage for gift rows. Code 0 runs AdapterNotifyRunnable
     * through runOnUiThread, so onUpdate can be called from any thread. Every other code is
     * ignored.
     */
    final class ContactDialogListener implements UpdateCallback {
        final ChatMessageAdapter outer = ChatMessageAdapter.this;

        @Override
        public final void onUpdate(int code, Object data) {
            switch (code) {
                case 0:
                    activity.runOnUiThread(new AdapterNotifyRunnable(0, this));
                    break;
            }
        }
    }

    /**
     * One shared instance serves every gift row.
     */
    private UpdateCallback updateListener = new ContactDialogListener();


    /**
     * Maps parsed type and direction to a view type. For example, parsed 0 gives 1 when sent and 3
     * when received; parsed 13 gives 4 either way; 22, 23 and any unlisted type give 5 or 6. Every
     * value returned here has a case in onCreateViewHolder.
     */
    @Override
    public final int getItemViewType(int position) {
        final Cursor c = cursor;
        c.moveToPosition(position);
        String msg = c.getString(1);
        final int tpType = ChatMessageUtils.parseMessageType(msg);
        final boolean sent = (c.getShort(2) > 2);
        switch (tpType) {
            case 0:
                return sent ? 1 : 3;
            case 12:
                return sent ? 0 : 2;
            case 13:
                return 4;
            case 24:
                return sent ? 12 : 15;
            case 3:
                return sent ? 9 : 10;
            case 6:
                return 11;
            case 22:
                return sent ? 5 : 6;
            case 23:
                return sent ? 5 : 6;
            case 25:
                return 16;
            case 26:
                return 17;
            case 27:
                return 20;
            case 1:
                return sent ? 18 : 19;
            case 28:
                return (sent ? 21 : 22);
        }
        return sent ? 5 : 6;
    }

    /**
     * Builds the holder for a view type. holder.vh is a CallViewHolder for type 4 and a
     * ChatDataHelper.ViewHolder for every other type, which matches the casts in onBindViewHolder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final var layoutInflater = this.inflater;
        final int iconSize = this.iconSize;
        final var a = activity;

        View convertView = null;
        MyViewHolder holder = null;
        switch (viewType) {
            case 0:
            case 1:
            case 5:
            case 7:
            case 9:
            case 21: {
                final ViewHolder tag = new ViewHolder();
                // Own-side group: type 9 is an image bubble with its arrow at the end, 21 is a
                // gif, and the rest are text bubbles.
                if (viewType == 9) {
                    convertView = inflateBubble(true, parent, true);
                    tag.vipView = convertView.findViewById(android.R.id.text1);
                    ((BubbleImageView) tag.vipView).setArrowPosition(BubbleImageView.ArrowPosition.END);
                    // In own layouts text2 becomes avatarView, and onBindViewHolder fills it with
                    // the sending, failed or sent icon.
                    tag.avatarView = convertView.findViewById(android.R.id.text2);
                    tag.nameView = convertView.findViewById(android.R.id.icon2);
                } else if (viewType == 21) {
                    convertView = layoutInflater.inflate(R.layout.sub_chat_view_gif_me, parent, false);
                    tag.vipView = convertView.findViewById(android.R.id.text1);
                    tag.vipView.setClipToOutline(true);
                    tag.avatarView = convertView.findViewById(android.R.id.text2);
                    tag.nameView = convertView.findViewById(android.R.id.icon2);
                } else {
                    convertView = inflateBubble(true, parent, false);
                    final TextView tvt = convertView.findViewById(android.R.id.text1);
                    tag.statusView = tvt;
                    tag.avatarView = convertView.findViewById(android.R.id.text2);
                    tag.nameView = convertView.findViewById(android.R.id.icon2);
                    // Type 0 is an own plugin-animation row (parsed 12). Its square text view of
                    // iconSize shows the image as its background.
                    if (viewType == 0) {
                        tvt.setWidth(iconSize);
                        tvt.setHeight(iconSize);
                    } else if (viewType != 1) {
                        tvt.setAutoLinkMask(0);
                    }

                    ThemeManager.applyBubbleBackground(a, tag, true);
                }

                holder = new MyViewHolder(convertView);
                holder.vh = tag;
            }
            break;
            case 2:
            case 3:
            case 6:
            case 8:
            case 10:
            case 11:
            case 16:
            case 17:
            case 20:
            case 22: {
                final ViewHolder tag = new ViewHolder();
                // Other-side group: 10 is an image bubble, 22 is a gif, and the rest are text.
                // Except for the gif, these rows set no avatarView, so the status-icon step in
                // onBindViewHolder is skipped for them.
                if (viewType == 10) {
                    convertView = inflateBubble(false, parent, true);
                    tag.vipView = convertView.findViewById(android.R.id.text1);
                    ((BubbleImageView) tag.vipView).setArrowPosition(BubbleImageView.ArrowPosition.START);
                    tag.nameView = convertView.findViewById(android.R.id.icon2);
                } else if (viewType == 22) {
                    convertView = layoutInflater.inflate(R.layout.sub_chat_view_gif_others, parent, false);
                    tag.vipView = convertView.findViewById(android.R.id.text1);
                    tag.vipView.setClipToOutline(true);
                    tag.avatarView = convertView.findViewById(android.R.id.text2);
                    tag.nameView = convertView.findViewById(android.R.id.icon2);
                } else {
                    convertView = inflateBubble(false, parent, false);
                    final TextView tvt = convertView.findViewById(android.R.id.text1);
                    tag.statusView = tvt;
                    tag.nameView = convertView.findViewById(android.R.id.icon2);
                    if (viewType == 2) {
                        tvt.setWidth(iconSize);
                        tvt.setHeight(iconSize);
                    } else if (viewType != 3) {
                        tvt.setAutoLinkMask(0);
                    }

                    ThemeManager.applyBubbleBackground(a, tag, false);
                }

                holder = new MyViewHolder(convertView);
                holder.vh = tag;
            }
            break;
            // Types 12 and 15 are call-status rows (parsed 24) in white text, with the time header
            // shown in nameView.
            case 12: {
                final ViewHolder tag = new ViewHolder();
                convertView = inflateBubble(true, parent, false);
                final TextView tv = convertView.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                tag.statusView = tv;
                tag.nameView = convertView.findViewById(android.R.id.icon2);
                holder = new MyViewHolder(convertView);
                holder.vh = tag;
            }
            break;
            case 15: {
                final ViewHolder tag = new ViewHolder();
                convertView = inflateBubble(false, parent, false);
                final TextView tv = convertView.findViewById(android.R.id.text1);
                tv.setTextColor(Color.WHITE);
                tag.statusView = tv;
                tag.nameView = convertView.findViewById(android.R.id.icon2);
                holder = new MyViewHolder(convertView);
                holder.vh = tag;
            }
            break;
            case 4: {
                // Prompt card for parsed 13. The layout's second child is a bar clipped to 6dp
                // rounded corners, and its children are read by index, so their order in
                // zsub_prompt_item has to stay fixed.
                convertView = a.getLayoutInflater().inflate(R.layout.zsub_prompt_item, parent, false);
                final ViewGroup vp = (ViewGroup) convertView;
                final CallViewHolder ch = new CallViewHolder();
                ch.titleView = convertView.findViewById(android.R.id.icon2);
                final var bar = (ViewGroup) vp.getChildAt(1);
                ch.container = bar;
                bar.setBackgroundColor(ContextCompat.getColor(a, R.color.bkg_color_find));
                int r = AppUtils.dpToPx(a, 6);
                bar.setOutlineProvider(new RoundedOutlineProvider(r));
                bar.setClipToOutline(true);

                ch.subtitleView = (TextView) bar.getChildAt(0);
                ch.iconView = (ImageView) bar.getChildAt(1);
                ch.timeView = (TextView) bar.getChildAt(2);
                ch.statusView = (TextView) bar.getChildAt(3);
                ch.rootView = bar.getChildAt(4);
                // The count view is always the bar's last child, however many children the bar
                // has.
                ch.countView = (TextView) bar.getChildAt(bar.getChildCount() - 1);
                holder = new MyViewHolder(convertView);
                holder.vh = ch;
            }
            break;
            case 19:
            case 18: {
                final ViewHolder tag = new ViewHolder();
                // Gift rows. The view with id iv_gift is stored in genderView and receives the
                // gift image from ImageCache.showImage. Only the own layout gets a status icon in
                // text2.
                convertView = layoutInflater.inflate(viewType == 19 ?
                                R.layout.sub_chat_gift_others
                                : R.layout.sub_chat_gift_me,
                        parent, false);
                final TextView tvt = convertView.findViewById(android.R.id.text1);
                tvt.setAutoLinkMask(0);
                tvt.setTextColor(Color.DKGRAY);
                tag.statusView = tvt;
                tag.nameView = convertView.findViewById(android.R.id.icon2);
                if (viewType == 18) {
                    tag.avatarView = convertView.findViewById(android.R.id.text2);
                }
                tag.genderView = convertView.findViewById(R.id.iv_gift);

                holder = new MyViewHolder(convertView);
                holder.vh = tag;
            }
            break;
        }
        // The listeners receive the holder rather than a fixed position; onItemClick reads the
        // holder's current adapter position when tapped.
        if (convertView != null) {
            convertView.setOnLongClickListener(new ItemLongClickListener(this, holder));
            convertView.setOnClickListener(new ItemClickListener(this, holder));
        }

        return holder;
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Replaces the cursor, and passing the same instance does nothing. The old cursor is not
     * closed here. scrollIfNewMessage only posts work, so notifyDataSetChanged has reported the
     * new count before the posted scroll runs.
     */
    public final void swapCursor(Cursor newCursor) {
        try {
            final Cursor oldCursor = cursor;
            if (newCursor == oldCursor) return;
            cursor = newCursor;
            scrollIfNewMessage(oldCursor, newCursor);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }

    public final Cursor getCursor() {
        return cursor;
    }

    public final void refreshAvatars() {
        avatarCache.recycleAll();
    }

    /**
     * Copies the sender's imageFile into contact when it is non-null and differs. A null value
     * leaves contact unchanged.
     */
    public final void syncDisplayName(UserProfile sender2) {
        final String np = sender2.imageFile;
        if (np != null && !np.equals(contact.imageFile)) {
            contact.setImageFile(np);
        }
    }

    /**
     * Stores the row, then opens the activity's managed dialog 1189, which can read the row back
     * through getSelectedPosition or isSelectedFailed.
     */
    public final void selectAndShowDialog(int position) {
        selectedPosition = position;
        activity.showDialog(1189);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        final MyViewHolder holder = (MyViewHolder) vh;

        final Cursor c = cursor;
        c.moveToPosition(position);

        // Every column this row needs is read here, before the time-header step calls
        // moveToPrevious on the shared cursor. After that step the cursor is used only for
        // getCount.
        String msg = c.getString(1);
        final int tpType = ChatMessageUtils.parseMessageType(msg);

        final short status = c.getShort(2);
        final boolean sent = (status > 2);
        final long time = c.getLong(3);
        final String translate = c.getString(4);
        final int chatHash = this.chatHash;
        final Activity a = activity;
        // Prompt rows (parsed 13) use the CallViewHolder made for view type 4 and return early.
        // They store their position in the holder.
        if (tpType == 13) {
            try {
                final CallViewHolder vh2 = (CallViewHolder) holder.vh;
                vh2.position = position;
                // Time header, repeated for each kind of row: it shows on the first row, or when
                // this row is more than 480000 ms (8 minutes) after the previous one. For example,
                // a previous row at 1000000 and this one at 1500000 leave a gap of 500000, so the
                // header shows.
                if (c.moveToPrevious()) {
                    long lastTime = c.getLong(3);
                    if ((time - lastTime) > 480000) {
                        vh2.titleView.setText(DateUtils.formatSameDayTime(time,
                                System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
                        vh2.titleView.setVisibility(View.VISIBLE);

                    } else {
                        vh2.titleView.setVisibility(View.GONE);
                    }
                } else {
                    vh2.titleView.setText(DateUtils.formatSameDayTime(time,
                            System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
                    vh2.titleView.setVisibility(View.VISIBLE);
                }

                final PromptItem item = PromptItem.fromCache(msg);
                item.bind(a, vh2);
                // Prompt rows mark the chat read only at status 0, while other types mark it
                // replied when status is below 2.
                if (status == 0) {
                    ChatDataHelper.markRead(a.getContentResolver(), chatHash);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Call-status rows (parsed 24) get their text from bindCallStatus and return early.
        if (tpType == 24) {
            try {
                ViewHolder vh2 = (ViewHolder) holder.vh;
                if (c.moveToPrevious()) {
                    long lastTime = c.getLong(3);
                    if ((time - lastTime) > 480000) {
                        vh2.nameView.setText(DateUtils.formatSameDayTime(time,
                                System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
                        vh2.nameView.setVisibility(View.VISIBLE);

                    } else {
                        vh2.nameView.setVisibility(View.GONE);
                    }
                } else {
                    vh2.nameView.setText(DateUtils.formatSameDayTime(time,
                            System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
                    vh2.nameView.setVisibility(View.VISIBLE);
                }
                ChatMessageUtils.bindCallStatus(a, vh2.statusView, msg, true);

                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }

            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
            return;

        }
        final ViewHolder vh2 = (ViewHolder) holder.vh;
        final ImageView icon = vh2.avatarView;
        Spanned msgSpanned;

        // time since last msg
        if (c.moveToPrevious()) {
            long lastTime = c.getLong(3);
            if ((time - lastTime) > 480000) {
                vh2.nameView.setText(DateUtils.formatSameDayTime(time,
                        System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
                vh2.nameView.setVisibility(View.VISIBLE);

            } else {
                vh2.nameView.setVisibility(View.GONE);
            }
        } else {
            vh2.nameView.setText(DateUtils.formatSameDayTime(time,
                    System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
            vh2.nameView.setVisibility(View.VISIBLE);
        }
        // Status 5 shows the sending icon and 4 the failed icon. Any other outgoing status shows
        // the sent icon.
        if (sent && icon != null) {
            if (status == 5) {
                icon.setImageResource(R.drawable.msg_stat_sending);
            } else if (status == 4) {
                icon.setImageResource(R.drawable.msg_stat_failed);
            } else {
                icon.setImageResource(R.drawable.msg_stat_sent);
            }
        }
        final TextView tv = vh2.statusView;
        switch (tpType) {
            case 6:
                tv.setText(ChatMessageUtils.getSystemMessageText(a,
                        msg));
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 0: // message
            {
                if (translate != null && translate.length() > 0) {

                    // Both the message and its translation are HTML-escaped before they go into
                    // the template. Markup inside them shows as plain text, while the template's
                    // own markup still applies.
                    Spanned sp = Html.fromHtml(a.getString(sent ? R.string.translate_template_me
                            : R.string.translate_template_others, TextUtils.htmlEncode(msg),
                            TextUtils.htmlEncode(translate)));

                    final var smen = SmileyManager.getInstance(a);
                    final SpannableStringBuilder builder;
                    // Without a SmileyManager instance the spanned text is used as it is. With
                    // one, smileys are converted, and empty text leaves the builder empty.
                    if (smen == null) {
                        builder = new SpannableStringBuilder(sp);
                    } else {
                        builder = new SpannableStringBuilder();
                        if (!TextUtils.isEmpty(sp)) {
                            builder.append(smen.toSpannable(sp));
                        }
                    }
                    tv.setText(builder);
                } else {
                    tv.setText(AppUtils.buildSpannable(a, msg));
                }
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            break;
            case 1:// gift
            {
                // The image key runs from index 5 up to the first '~' after it, and the label is
                // whatever follows the first '~' in msg, or "0". For example, "12345img~7" gives
                // the key img and the label 7. A msg shorter than 5 characters uses the whole msg
                // as its key.
                String imageUrl = null;
                try {
                    imageUrl = msg.substring(5);
                    final int ind = imageUrl.indexOf('~');
                    if (ind > 0) {
                        imageUrl = imageUrl.substring(0, ind);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    imageUrl = msg;
                }

                ImageCache.showImage(a, tv, vh2.genderView, imageUrl, updateListener);
                String text = "0";
                try {
                    final int st = msg.indexOf('~');
                    if (st > 0) {
                        text = msg.substring(st + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                tv.setText(text);
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }
            }
            break;
            case 11:
                tv.setText(a.getText(R.string.please_update_to_see));

                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 12:
                // Plugin rows draw their image as the text view's background, so the text itself
                // is cleared.
                tv.setText("");
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);

                    final var parent = a.findViewById(R.id.anim_container);
                    final int lastI = c.getCount();
                    // The animation plays only for rows with status below 2 among the last two
                    // rows. For example, with 10 rows only positions 8 and 9 qualify.
                    if (position < lastI && position > lastI - 3) {
                        ActivityNavigator.showPluginInView(a,
                                (ViewGroup) parent, msg);
                    }
                }
                var timerMap = ChatDataHelper.timers;
                // Characters from index 10 name the image, and the text before its first '_' names
                // the plugin. Example: "abc_1.png" checks for the package com.renlevik.plugin.abc.
                // With no '_', the background is left unchanged.
                String pngName = msg.substring(10);
                int drawplace = pngName.indexOf('_');
                if (drawplace > -1) {
                    final String pkgName = pngName.substring(0, drawplace);
                    String fullPackName = "com.renlevik.plugin." + pkgName;

                    // When the plugin package is installed, the image comes from that package's
                    // scale/ assets and is cached in ThemeManager.namedDrawables under its name.
                    // Any load error falls back to zwink, which is not cached.
                    if (ChatDataHelper.isPackageInstalled(a, fullPackName)) {

                        Drawable d = null;
                        var map = ThemeManager.namedDrawables;
                        if (map.containsKey(pngName)) {
                            d = map.get(pngName);
                        } else {
                            InputStream ims = null;
                            try {
                                final Context context = a.createPackageContext(fullPackName, Context.CONTEXT_IGNORE_SECURITY);
                                final Resources res = context.getResources();
                                ims = res.getAssets().open("scale/" + pngName);
                                Bitmap bm = BitmapFactory.decodeStream(ims);
                                BitmapDrawable drawable = new BitmapDrawable(res, bm);
                                d = drawable;
                                map.put(pngName, d);
                            } catch (Exception e) {
                                e.printStackTrace();
                                d = a.getDrawable(R.drawable.zwink);
                            } finally {
                                if (ims != null) {
                                    try {
                                        ims.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        tv.setBackgroundDrawable(d);
                    } else {
                        // Without the package, the image is read from the app's private file of
                        // the same name and cached. If that fails, a DeferredTask thread is
                        // started, and zwink is set only if starting the thread throws.
                        var map = ThemeManager.namedDrawables;

                        if (map.containsKey(pngName)) {
                            tv.setBackgroundDrawable(map.get(pngName));
                        } else {
                            FileInputStream fis;
                            try {
                                fis = a.openFileInput(pngName);
                                Bitmap bm = BitmapFactory.decodeStream(fis);
                                fis.close();
                                Drawable temp = new BitmapDrawable(a.getResources(), bm);
                                map.put(pngName, temp);
                                tv.setBackground(temp);
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    new Thread(new DeferredTask(a, pkgName, pngName, tv, 3)).start();
                                } catch (Exception ee) {
                                    tv.setBackground(a.getDrawable(R.drawable.zwink));
                                }
                            }
                        }
                    }

                }
                break;
            case 3: // image url
            {
                if (msg.startsWith("p://")) {
                    msg = msg.substring(4);
                }
                vh2.vipView.setImageDrawable(avatarCache.loadDrawable(CdnConfig.rootDir + msg + "_s"));
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }

            }
            break;
            //邀请加好奇友
            case 25: {
                // An empty or null id in an invite falls back to the chat partner's userId.
                String userId = ChatMessageUtils.stripPrefix(msg);
                if (userId == null || userId.length() == 0) {
                    userId = contact.userId;
                }

                UserProfile profile = FriendManager.getInstance().getCachedFriend(a.getContentResolver(), userId);
                String displayName = profile.getFallbackName(a);
                msg = a.getString(R.string.someone_add_me_as_friend, displayName);
                tv.setText(msg);

                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                    // HashSet.add returns false for an id already seen, so the dialog opens at
                    // most once per row id for this adapter.
                    if (promptedInvites.add(getItemId(position))) {
                        showAddFriendDialog(userId);
                    }
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            break;
            //已经是好友了
            case 26:

                tv.setText(a.getString(R.string.friend_each_other));
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;

            case 27: {

                // parseCallParts yields the user id in ss[0] and two detail values in ss[1] and
                // ss[2]. The name stays empty when that user is not in the local db.
                String ss[] = ChatMessageUtils.parseCallParts(msg);

                UserProfile userProfile = FriendManager.getFriendFromDb(a, ss[0]);
                String name = "";

                if (userProfile != null) {
                    name = userProfile.resolveName(a);
                }
                String newPerson = a.getString(R.string.phone_contacts_joined, name);
                String newPersonDetail = a.getString(R.string.new_user_in_phonebook_joined_detail, ss[1], ss[2]);
                msg = newPerson + "\n" + newPersonDetail;

                tv.setText(msg);
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            break;
            case 28: {
                String gifId = ChatMessageUtils.stripPrefix(msg);
                if (!TextUtils.isEmpty(msg) && msg.startsWith("T://")) {
                    if (gifId.startsWith("https://")) {
                        ImagePicker.loadImage(a, vh2.vipView, gifId);
                    } else {
                        vh2.vipView.setImageResource(R.drawable.gif_tab_icon);
                    }
                } else {
                    ImagePicker.loadImage(a, vh2.vipView, "http://cdn.example/gif/" + gifId);
                }
                if (status < 2) {
                    ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                }
                break;
            }
            case 30: {
                try {
                    // Chatroom shares drop 4 prefix characters and split the rest on commas: the
                    // room id comes first and an optional image URL second. For example,
                    // "abcdR1,httpX" gives the url httpX, which is loaded as a 48dp icon with
                    // rounded corners. With a single part the url stays null.
                    String rt = msg.substring(4);
                    String[] s = rt.split(",");
                    String url = null;
                    if (s.length != 1) {
                        url = s[1];
                    }

                    tv.setText(R.string.ch_share_chatroom);
                    if (status < 2) {
                        ChatDataHelper.markReplied(a.getContentResolver(), chatHash);
                    }
                    if (url != null && url.length() > 0 && url.startsWith("http")) {

                        int size = AppUtils.dpToPx(a, 48);
                        Glide.with(a)
                                .load(url)
                                .override(size)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(AppUtils.dpToPx(a, 5))))
                                .into(new SafeTextDrawableTarget(tv));
                    } else {
                        Glide.with(a).load((String) null).into(new TextDrawableTarget(tv));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, asking to accept uid2, whose name comes from
     * FriendManager's cache. Accept goes to ContactClickListener, and ignore only dismisses.
     */
    protected final void showAddFriendDialog(String uid2) {

        final Activity a = activity;

        final var builder = new CustomAlertBuilderNew(a, 1);

        builder.setTopIcon(R.drawable.img_gender_filter_big)//
                .setBanner(R.drawable.alert_dialog_banner_bkg,
                        R.drawable.alert_dialog_banner_img);

        UserProfile p2 = FriendManager.getInstance().getCachedFriend(a.getContentResolver(), uid2);
        final var ad = builder.setTitle(R.string.add_contact_title)
                .setCancelable(false)
                .setMessage(a.getString(R.string.someone_add_me_as_friend_ask,
                        p2.getFallbackName(a)))//
                .show();

        builder.setOnActionListener(R.string.accept, new ContactClickListener(ad, uid2));
        builder.setOnActionCancelListener(R.string.ignore, new AlertDismissListener(ad));
    }

    /**
     * Accept in the add-friend dialog: dismisses it and sends the request for uid2.
     */
    final class ContactClickListener implements View.OnClickListener {
        final ChatMessageAdapter outer = ChatMessageAdapter.this;
        private final AlertDialog dialog;
        private final String uid2;

        ContactClickListener(AlertDialog dialog, String uid2) {
            this.dialog = dialog;
            this.uid2 = uid2;
        }

        @Override
        public void onClick(View v) {
            // The dialog is dismissed before sending, so it closes whatever the request returns.
            dialog.dismiss();
            final StringResultListener listener = new AcceptCallback();
            FriendManager.getInstance().sendFriendRequest(activity, uid2, null, false, true, listener);
        }

        /**
         * The request's result, handled on the UI thread.
         */
        final class AcceptCallback implements StringResultListener {
            final ContactClickListener listener = ContactClickListener.this;

            @Override
            public void onResult(int status_code, String responseData) {
                // Moves to the UI thread carrying only the status code; responseData is not passed
                // on.
                activity.runOnUiThread(new ContactAcceptedRunnable(this, status_code));
            }
        }
    }

    /**
     * Parses the tapped row's text again to choose an action. A holder whose position is pending
     * or removed is ignored.
     */
    public final void onItemClick(MyViewHolder holder) {
        final int position = holder.getAdapterPosition();

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        final String msg = getMessageText(position).toString();

        final int tpType = ChatMessageUtils.parseMessageType(msg);
        final Activity a = activity;
        switch (tpType) {
            case 1:// gift
                Cursor myCursor = cursor;
                myCursor.moveToPosition(position);
                short status = myCursor.getShort(2);
                // A failed (4) or sending (5) gift opens the same dialog as selectAndShowDialog.
                if (status == 4 || status == 5) {
                    selectedPosition = position;
                    a.showDialog(1189);
                } else {
                    if (a instanceof ChatActivity) {
                        // In ChatActivity, other gifts add text to the input: characters 4 up to
                        // the first '~' (or the end without one), with the first 4 of those
                        // dropped. Example: "abcdefghij~1" gives "efghij" and then "ij".
                        final int end = msg.indexOf("~");
                        String url = msg.substring(4, end < 0 ? msg.length() : end);
                        try {
                            url = url.substring(4);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((ChatActivity) a).addInputText(url);
                    }
                }
                break;
            case 11:
                ChatDataHelper.openMarket(a);
                break;
            case 12:
                ActivityNavigator.showPluginDialog(a, msg);
                break;
            case 3: {
                // Image rows open a full-size viewer. The 4-character prefix is dropped, or the
                // whole text is kept if it is shorter. The row time and the name go as extras
                // under request code 1232, which the gif viewer also uses.
                Intent i = new Intent(a, ImageViewActivity2.class);
                String url = msg;
                try {
                    url = msg.substring(4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                i.setData(Uri.parse(CdnConfig.rootDir + url));
                long time = getMessageTime(position);
                i.putExtra("live.aha.dt", time);
                i.putExtra("live.aha.dt3", url);
                a.startActivityForResult(i, 1232);

            }
            break;
            case 13:
                final PromptItem item = PromptItem.fromCache(msg);
                String oid = contact.userId;
                item.performAction(a);
                break;
            case 28: {
                boolean t = !TextUtils.isEmpty(msg) && msg.startsWith("T://");
                if (t) {
                    Intent intent0 = new Intent(a, TenorGifViewActivity.class);
                    intent0.putExtra("live.aha.dt", ChatMessageUtils.stripPrefix(msg));
                    long longclicktime0 = getMessageTime(position);
                    intent0.putExtra("live.aha.dt2", longclicktime0);
                    // The dt9 flag is set only for the first or the last row.
                    if (position == 0 || position == getItemCount() - 1) {
                        intent0.putExtra("live.aha.dt9", true);
                    }
                    a.startActivityForResult(intent0, 1232);
                } else if (!TextUtils.isEmpty(msg) && msg.startsWith("G://")) {
                    Intent intent = new Intent(a, TenorGifViewActivity.class);
                    intent.putExtra("live.aha.dt", "http://cdn.example/gif/" + ChatMessageUtils.stripPrefix(msg));
                    long longclicktime = getMessageTime(position);
                    intent.putExtra("live.aha.dt2", longclicktime);
                    if (position == 0 || position == getItemCount() - 1) {
                        intent.putExtra("live.aha.dt9", true);
                    }
                    a.startActivityForResult(intent, 1232);
                }
            }
            break;
            //邀请加好奇友
            case 25: {
                String userId = ChatMessageUtils.stripPrefix(msg);
                if (userId == null || userId.length() == 0) {
                    userId = contact.userId;
                }
                // Opens the add-friend dialog only when hasRecord finds no record. promptedInvites
                // is not checked, so a tap can open the dialog again.
                if (!ChatDataHelper.hasRecord(a, userId)) {
                    showAddFriendDialog(userId);
                }
            }
            break;
            case 27: {
                String ss[] = ChatMessageUtils.parseCallParts(msg);

                // A user already on record gets a toast; otherwise their profile opens with source
                // 4.
                boolean exist = ChatDataHelper.hasRecord(a, ss[0]);

                if (!exist) {
                    ProfileNavigator.openProfileWithSource(a, FriendManager.getFriendFromDb(a, ss[0]), 4);
                } else {
                    AppUtils.showLongToast(a, R.string.error_already_in_friend_list);
                }
            }
            break;

            case 30: {
                String rt = msg.substring(4);
                String[] s = rt.split(",");
                String rid = s[0];
                // This cast throws unless the activity is a FragmentActivity.
                final FragmentActivity b = (FragmentActivity) a;

                if (!AppUtils.isNetworkConnected(b)) {
                    AppUtils.showLongToast(b, R.string.error_network_not_available);
                    return;
                }

                // Returns without a message when UserPrefs.isLastAgeUnset is true.
                if (UserPrefs.isLastAgeUnset(b)) return;

                // When logged in, the join dialog opens now; otherwise a ShareCallback carrying
                // the room id is registered with SessionManager.
                if (TrackingInstant.isLoggedIn()) {
                    JoinRoomDialog.showJoinDialog(b, rid);
                } else {
                    SessionManager.addCallback(new ShareCallback(b, rid));
                }
            }
            break;
            case 6: {
                // System messages ending in the crystal_explain text open a dialog with redeem and
                // share actions. Any other system message opens subscription_url only when its
                // stripped text equals "37".
                if (msg.endsWith(a.getString(R.string.crystal_explain))) {
                    final var builder = new CustomAlertBuilderNew(a, 1);

                    builder.setTopIcon(R.drawable.img_add_request_big)//
                            .setBanner(R.drawable.alert_dialog_banner_bkg,
                                    R.drawable.alert_dialog_banner_img);

                    builder.setTitle(R.string.group_choose)
                            .setMessage(R.string.crystal_explain)
                            .setCancelable(true);
                    builder.setOnActionCancelListener(R.string.redeem, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openCrystal(a);
                        }
                    });

                    builder.setOnActionListener(R.string.share, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatDataHelper.shareApp(a);
                        }
                    });
                    builder.show();

                } else {
                    try {
                        String im = ChatMessageUtils.stripPrefix(msg);
                        if (im.equals(String.valueOf(37))) {

                            Intent in = new Intent("android.intent.action.VIEW");
                            in.setData(Uri.parse(a.getString(R.string.subscription_url)));
                            a.startActivity(in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            break;
        }
    }

}
