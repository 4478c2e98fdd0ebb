/*
 * Shows the voice-assistant chat. A loader reads stored messages from the chat provider into
 * MessageAdapter, which binds the message bubbles and passes audio taps to AudioPlayer.
 * sendToAssistant posts the user's text with recent history, waits for a reply and writes both
 * sides back to the provider. The adapter's list is only replaced through updateList from
 * onLoadFinished. AudioPlayer keeps one current PlayRequest, and every speech fetch, download and
 * MediaPlayer result is checked against it by reference, so a newer tap makes older results inert.
 * Message type decides the side and role: above 2 is the user's own message, and 2 or below is an
 * assistant reply.
 */
package com.renlevik.plugin.voicemate;

import app.theme.ThemeManager;
import app.util.AppUtils;
import app.chat.CdnConfig;
import chat.UrlUtils;
import app.chat.UserPrefs;
import app.ui.ActivityFinishObserver;
import app.ui.CheckToggleClickListener;
import app.ui.ChatItemLongClickListener;
import app.ui.ClickDispatcher;
import app.ui.EditorActionListener;
import app.ui.ErrorToastRunnable;
import app.ui.FragmentTransitionListener;
import app.ui.GlobalLayoutListener;
import app.ui.KeyboardHideObserver;
import app.ui.NoteKeyUpdater;
import app.ui.NoteVersionUpdater;
import app.ui.OptionDialogClickListener;
import app.ui.PopupDismissObserver;
import app.ui.PresenterUpdateCallback;
import app.ui.SeekRangeViewModel;
import app.ui.SpeechResultHandler;
import app.ui.SystemCompat;
import app.ui.VoiceSearchClickListener;
import app.ui.AudioLifecycleObserver;
import app.ui.PlaybackCompletionListener;
import call.UpdateCallback;
import app.provider.ChatProvider2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import live.aha.ui.TrackingInstant;
import live.aha.n.voicemate.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMateFragment extends Fragment implements FragmentHolder {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final Fragment getFragment() {
        return this;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_voice_mate_custom, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Opening the screen clears the new-voicemail flag. sendToAssistant sets that flag when a
        // reply arrives while this fragment is not resumed. A fresh object is then posted so
        // observers of updateLiveData re-read it.
        Context context = getContext();
        UserPrefs.setVoicemailNew(context, false);
        ChatDataHelper.updateLiveData.postValue(new Object());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both range observers watch the activity-scoped SeekRangeViewModel, so its values outlive
        // this view and are shared with anything else reading it from the same activity. The
        // observers themselves are tied to the view lifecycle.
        SwitchableObserver observer = new SwitchableObserver(view, 1);
        new androidx.lifecycle.ViewModelProvider(getActivity()).get(SeekRangeViewModel.class).getRightRange().observe(getViewLifecycleOwner(), observer);

        View rootView = view.findViewById(android.R.id.keyboardView);
        SeekRangeViewModel viewModel = new androidx.lifecycle.ViewModelProvider(getActivity()).get(SeekRangeViewModel.class);
        ActivityFinishObserver finishObserver = new ActivityFinishObserver(rootView, 1);

        // Only below Android R does this block build the keyboard-tracking popup; on R and later
        // no such popup is created here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // an invisible popup window that tracks the soft keyboard's layout changes
            Activity activity = getActivity();
            androidx.lifecycle.LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
            View anchorView = getView();
            FragmentTransitionListener layoutListener = new FragmentTransitionListener(viewModel);
            PopupWindow popupWindow = new PopupWindow(activity);
            View contentView = new View(activity);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            popupWindow.setContentView(contentView);
            popupWindow.setSoftInputMode(21);
            popupWindow.setInputMethodMode(1);
            popupWindow.setWidth(0);
            popupWindow.setHeight(-1);
            // Falls back to the activity's content root when the fragment has no view to anchor
            // the popup to.
            if (anchorView == null) {
                anchorView = activity.findViewById(android.R.id.content);
            }
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(contentView, anchorView, layoutListener));
            anchorView.post(new TaggedRunnable(1, popupWindow, anchorView));
            lifecycleOwner.getLifecycle().addObserver(new PopupDismissObserver(popupWindow));
        }

        viewModel.getLeftRange().observe(getViewLifecycleOwner(), finishObserver);

        RecyclerView recyclerView = view.findViewById(android.R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(recyclerView.getContext(), 1, false);
        // Stacking from the end keeps the last list item, the newest message, at the bottom when
        // the list is shorter than the screen.
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Supplies onPlaybackChanged. Only the visible rows are scanned for the changed id. As
        // soon as an item is actually playing, the sound setting is switched on if it was off, and
        // the options menu is rebuilt to match.
        AudioPlayer audioPlayer = new AudioPlayer(this) {
            @Override
            protected final void onPlaybackChanged(long id) {
                MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
                adapter.updatePlayState(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition(), id);
                if (isPlaying(id)) {
                    Context context = getContext();
                    if (!VoiceMateHelper.isSoundEnabled(context)) {
                        VoiceMateHelper.setSoundEnabled(getContext(), true);
                        getActivity().invalidateOptionsMenu();
                    }
                }
            }
        };

        final View.OnClickListener avatarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceMateProfileDialog.show2(getActivity(), true);
            }
        };
        MessageAdapter adapter = new MessageAdapter(this, audioPlayer, avatarListener);
        recyclerView.setAdapter(adapter);

        TextView emptyView = view.findViewById(R.id.tv_empty);
        VoiceMateHelper.stateLiveData.observe(getViewLifecycleOwner(), new ProfileInfoObserver(this, audioPlayer, emptyView, adapter));

        // 获取聊天记录
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(739122771, null, new androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
                // The row count is read before updateList so that growth can be detected
                // afterwards. When the list grew, LastMessageSender is posted so it runs after the
                // RecyclerView has handled the new data.
                ArrayList<ChatMessage> list = readMessages(cursor);
                int count = adapter.getItemCount();
                adapter.updateList(list);
                // Playback is stopped once the list is empty, because no row is left to show its
                // state.
                if (audioPlayer.state != AudioPlayer.STATE_STOPPED && list.size() == 0) {
                    audioPlayer.stop();
                }
                if (count < list.size()) {
                    recyclerView.post(new LastMessageSender(VoiceMateFragment.this, recyclerView, list, audioPlayer));
                }

                if (list.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public androidx.loader.content.Loader<Cursor> onCreateLoader(int flag, Bundle args) {
                // The loader id arrives here as flag, so the path segment is the same 739122771
                // that sendToAssistant queries directly.
                Uri uri = ChatProvider2.CONTENT_URI.buildUpon().appendPath("title").appendPath("" + flag).build();
                return new androidx.loader.content.CursorLoader(getContext(), uri, ChatActivity.PROJECTION, null, null, null);
            }

            @Override
            public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
            }
        });

        ImageView actionView = view.findViewById(R.id.bt_action);
        EditText editText = view.findViewById(android.R.id.edit);
        editText.setOnEditorActionListener(new EditorActionListener(actionView));
        TextView voiceButton = view.findViewById(R.id.bt_voice);
        voiceButton.setVisibility(View.GONE);

        // The watcher added below reacts only to later edits, so the icon for any text already
        // present is set once here.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            actionView.setImageResource(live.aha.ui.R.drawable.bt_voice);
        } else {
            actionView.setImageResource(live.aha.ui.R.drawable.bt_send);
        }
        editText.addTextChangedListener(new SendButtonWatcher(actionView));
        androidx.activity.result.ActivityResultLauncher launcher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new SpeechResultHandler(editText));
        actionView.setOnClickListener(new VoiceSearchClickListener(this, editText, launcher, adapter));
        FragmentActivity fa = getActivity();
        // Registered against the view lifecycle at RESUMED, so the two items exist only while this
        // view is resumed and are removed together with it.
        fa.addMenuProvider(new androidx.core.view.MenuProvider() {
            @Override
            public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // Ids 0 and 1 are the values matched in onMenuItemSelected below.
                MenuItem photo = menu.add(0, 0, 0, live.aha.ui.R.string.profile);
                photo.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                photo.setIcon(live.aha.ui.R.drawable.actionbar_profile_icon_new);

                MenuItem sound = menu.add(0, 1, 0, live.aha.ui.R.string.more);
                sound.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                sound.setIcon(live.aha.ui.R.drawable.actionbar_more_icon);
            }

            @Override
            public void onMenuClosed(Menu menu) {
            }

            @Override
            public final void onPrepareMenu(Menu menu) {
            }

            @Override
            public final boolean onMenuItemSelected(MenuItem menuItem) {
                final FragmentActivity activity = getActivity();
                if (menuItem.getItemId() == 0) {
                    // The profile dialog is told whether any message exists yet.
                    VoiceMateProfileDialog.show2(activity, adapter.getItemCount() > 0);
                    return true;
                } else if (menuItem.getItemId() == 1) {
                    final View anchor = activity.findViewById(menuItem.getItemId());
                    // isMale is simply whether the adapter holds any message; it only decides
                    // whether button1 is offered.
                    boolean isMale = adapter.getItemCount() > 0;
                    ChatClickListener cl = new ChatClickListener(VoiceMateFragment.this, adapter);

                    PopupWindow pw = new PopupWindow(getActivity());
                    pw.setAnimationStyle(live.aha.ui.R.style.PopupAnimation);
                    LayoutInflater inflater = getLayoutInflater();
                    View contentView = inflater.inflate(R.layout.popup_menu, (ViewGroup) getView(), false);
                    Drawable background = contentView.getBackground();

                    // The popup background takes the theme accent when a theme is loaded, and
                    // otherwise the header color. Either color is scaled by 0.88 through
                    // scaleColor and forced opaque by the top byte. The drawable's own alpha of
                    // 223 is applied afterwards.
                    if (ThemeManager.isThemeLoaded()) {
                        background.setColorFilter(0xFF000000 | AppUtils.scaleColor(0.88f, ThemeManager.getThemeConfig().accentColor), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        background.setColorFilter(0xFF000000 | AppUtils.scaleColor(0.88f, getResources().getColor(live.aha.ui.R.color.bkg_header)), PorterDuff.Mode.SRC_ATOP);
                    }
                    background.setAlpha(223);
                    contentView.setBackground(background);

                    CheckedTextView checkedTextView = contentView.findViewById(android.R.id.text1);
                    // The check mark drawable has only a checked state, so it appears only when
                    // VoiceMateHelper.includeName is set.
                    checkedTextView.setChecked(VoiceMateHelper.includeName);
                    StateListDrawable checkMarkDrawable = new StateListDrawable();
                    checkMarkDrawable.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(live.aha.ui.R.drawable.check_mark));
                    checkedTextView.setCheckMarkDrawable(checkMarkDrawable);
                    checkedTextView.setOnClickListener(new CheckToggleClickListener(checkedTextView, cl, pw));

                    contentView.findViewById(android.R.id.text2).setOnClickListener(new TaggedClickListener(2, cl, pw));

                    if (isMale) {
                        contentView.findViewById(android.R.id.button1).setOnClickListener(new ClickHandler(3, cl, pw));
                    } else {
                        contentView.findViewById(android.R.id.button1).setVisibility(View.GONE);
                    }

                    // A transparent background, combined with outside touch and focus, lets a tap
                    // outside the popup or the back key dismiss it.
                    pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pw.setOutsideTouchable(true);
                    pw.setFocusable(true);
                    pw.setContentView(contentView);
                    int dp10 = AppUtils.dpToPx(getActivity(), 10);
                    // In right-to-left layouts the content is measured unconstrained and then
                    // shifted left by its full width before the popup drops down from the anchor.
                    if (AppUtils.isRtl(getActivity())) {
                        contentView.measure(0, 0);
                        int offsetX = -contentView.getMeasuredWidth();

                        pw.showAsDropDown(anchor, offsetX, dp10);
                    } else {
                        pw.showAsDropDown(anchor, 0, dp10);
                    }

                    return true;
                }
                return false;
            }
        }, this.getViewLifecycleOwner(), androidx.lifecycle.Lifecycle.State.RESUMED);

        androidx.lifecycle.Lifecycle lifecycle = this.getViewLifecycleOwner().getLifecycle();
        lifecycle.addObserver(new KeyboardHideObserver(this, editText));
    }

    /**
     * Binds two row types, own messages and assistant replies, from the list handed over by the
     * fragment. Stable ids are the message ids, so each id must appear only once in the list. The
     * static helpers take the adapter explicitly; they show the item menu, start audio, run item
     * actions and post error toasts.
     */
    public static final class MessageAdapter extends RecyclerView.Adapter {

        private ArrayList<ChatMessage> items = new ArrayList<>();
        private final Fragment fragment;
        private final FragmentActivity activity;
        private final AudioPlayer player;
        private final LayoutInflater inflater;
        private final View.OnClickListener clickListener;
        /**
         * Read once at construction, so an icon URL changed later is not used until a new adapter
         * is built.
         */
        String avatarUrl;

        public MessageAdapter(Fragment f, AudioPlayer player, View.OnClickListener listener) {
            super();
            fragment = f;
            activity = fragment.getActivity();
            inflater = f.getLayoutInflater();
            avatarUrl = VoiceMateHelper.getIconUrl(f.getContext());
            this.player = player;
            clickListener = listener;
            this.setHasStableIds(true);
        }

        public final ArrayList<ChatMessage> getItems() {
            return items;
        }

        /**
         * A position below zero means the holder is no longer bound, so no menu is shown. Every
         * message offers copy and delete. Type 4, which sendToAssistant writes for a failed send,
         * also offers the fourth entry of message_text_long_click_plus.
         */
        public static void showItemMenu(MessageAdapter adapter, final MessageViewHolder viewHolder) {
            int adapterPosition = viewHolder.getBindingAdapterPosition();
            if (adapterPosition >= 0) {
                final ChatMessage message = adapter.items.get(adapterPosition);
                String[] items;
                if (message.type == 4) {
                    items = new String[]{
                            adapter.fragment.getString(live.aha.ui.R.string.message_copy),
                            adapter.fragment.getString(live.aha.ui.R.string.delete),
                            adapter.fragment.getResources().getStringArray(live.aha.ui.R.array.message_text_long_click_plus)[3],
                    };
                } else {
                    items = new String[]{
                            adapter.fragment.getString(live.aha.ui.R.string.message_copy),
                            adapter.fragment.getString(live.aha.ui.R.string.delete),
                    };
                }

                new AlertDialog.Builder(adapter.activity).setItems(items, new OptionDialogClickListener(adapter, message)).show();
            }
        }

        public static void dispatchClick(MessageAdapter adapter, final View view) {
            adapter.clickListener.onClick(view);
        }

        /**
         * Plays or toggles the message's audio through the player. Messages with empty text are
         * ignored.
         */
        public static void onItemLongClick(MessageAdapter adapter, final MessageViewHolder viewHolder) {
            int adapterPosition = viewHolder.getBindingAdapterPosition();
            if (adapterPosition >= 0) {
                final ChatMessage message = adapter.items.get(adapterPosition);
                if (TextUtils.isEmpty(message.text)) return;

                String msgKey = message.key;
                // A key that is empty or "0" means speech still has to be generated for the text.
                boolean isReadyToPlay = !TextUtils.isEmpty(msgKey) && !TextUtils.equals("0", msgKey);

                if (!isReadyToPlay) {
                    FragmentActivity activity = adapter.activity;
                    // Only that generating path is limited. Non-VIP users whose
                    // getDailyCount(activity, 10, 0) is already 1 or more get a toast and the VIP
                    // dialog instead. A message that already has a key plays without this check.
                    if (!ChatDataHelper.isVipUser(activity) && VoiceMateHelper.getDailyCount(activity, 10, 0) >= 1) {
                        AppUtils.showShortToast(activity, live.aha.ui.R.string.error_daily_limit_reached);
                        VoiceMateHelper.showVipDialog(activity);
                        return;
                    }
                }
                adapter.player.play(message.messageId, msgKey, message.text);
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final long getItemId(int position) {
            // Backs the stable ids enabled in the constructor.
            return items.get(position).messageId;
        }

        @Override
        public final int getItemViewType(int position) {
            // Types above 2 are the user's own messages and get view type 1; everything else is a
            // reply and gets view type 0.
            return items.get(position).type > 2 ? 1 : 0;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            MessageViewHolder vh = (MessageViewHolder) holder;
            // A lone "pevent" payload, as sent by updatePlayState, rebinds only the audio icon, so
            // the text and avatar are not reloaded. Any other payload set falls back to a full
            // bind.
            if (payloads.size() == 1 && "pevent".equals(payloads.get(0))) {
                ChatMessage message = items.get(position);
                // Loading and playing both show the running animation; only an idle message gets
                // the static icon.
                if (player.isLoading(message.messageId)) {
                    AnimationDrawable continueAnim = (AnimationDrawable) ThemeManager.getDrawableOrNull(activity, live.aha.ui.R.drawable.chat_audio_play);
                    vh.audioIcon.setImageDrawable(continueAnim);
                    continueAnim.start();
                } else if (player.isPlaying(message.messageId)) {
                    AnimationDrawable continueAnim = (AnimationDrawable) ThemeManager.getDrawableOrNull(activity, live.aha.ui.R.drawable.chat_audio_play);
                    vh.audioIcon.setImageDrawable(continueAnim);
                    continueAnim.start();
                } else {
                    vh.audioIcon.setImageResource(live.aha.ui.R.drawable.chat_audio_play_static);
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageViewHolder vh = (MessageViewHolder) holder;
            ChatMessage message = items.get(position);
            vh.messageText.setText(message.text);
            Fragment f = fragment;
            ImageView icon = vh.avatar;
            short messageType = message.type;

            // The own avatar comes from SessionManager.imageList. An empty key shows the default
            // avatar without any load, and a failed load falls back to that same drawable.
            if (messageType > 2) {// 自己发的消息
                Context context = f.getContext();
                Drawable defaultAvatar = ThemeManager.getDrawableOrNull(context, live.aha.ui.R.drawable.avatar_unknown_default);
                String avatarKey = "";
                try {
                    avatarKey = SessionManager.imageList;
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(avatarKey)) {
                    icon.setImageDrawable(defaultAvatar);
                } else {
                    Glide.with(f).asBitmap().load(UrlUtils.buildImageUrl(avatarKey)).error(defaultAvatar).into(new AvatarImageTarget(icon, f));
                }
                final TextView statusView = vh.statusText;
                // The status icon follows the state written by sendToAssistant: 5 while waiting, 6
                // once answered, 4 on failure. Type 3 shows the same sent icon. Any other type
                // clears the text instead.
                if (messageType == 5) {
                    statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(live.aha.ui.R.drawable.msg_stat_sent, 0, 0, 0);
                } else if (messageType == 4) {
                    statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(live.aha.ui.R.drawable.msg_stat_failed, 0, 0, 0);
                } else if (messageType == 3) {
                    statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(live.aha.ui.R.drawable.msg_stat_sent, 0, 0, 0);
                } else if (messageType == 6) {
                    statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(live.aha.ui.R.drawable.msg_stat_sent, 0, 0, 0);
                } else {
                    statusView.setText("");
                }

            } else {// 收到的消息
                // Replies use the avatarUrl captured at construction, cropped to a circle. The
                // audio icon logic below repeats the payload path, so a full bind shows the same
                // play state.
                Glide.with(f).load(avatarUrl).circleCrop().into(icon);
                if (player.isLoading(message.messageId)) {
                    AnimationDrawable continueAnim = (AnimationDrawable) ThemeManager.getDrawableOrNull(activity, live.aha.ui.R.drawable.chat_audio_play);
                    vh.audioIcon.setImageDrawable(continueAnim);
                    continueAnim.start();
                } else if (player.isPlaying(message.messageId)) {
                    AnimationDrawable continueAnim = (AnimationDrawable) ThemeManager.getDrawableOrNull(activity, live.aha.ui.R.drawable.chat_audio_play);
                    vh.audioIcon.setImageDrawable(continueAnim);
                    continueAnim.start();
                } else {
                    vh.audioIcon.setImageResource(live.aha.ui.R.drawable.chat_audio_play_static);
                }
            }

            //show time
            TextView timeText = vh.timeLabel;
            // The first row always shows its time. A later row shows it only when more than 480000
            // ms, eight minutes, passed since the previous row. For example, 10:00 then 10:09
            // shows the label, while 10:00 then 10:05 hides it. Formatting is relative to the
            // server clock, so a message from the same day shows only its time.
            if (position == 0) {
                long serverTime = ChatDataHelper.getServerTime();
                timeText.setText(DateUtils.formatSameDayTime(message.timestamp, serverTime, 3, 3));
                timeText.setVisibility(View.VISIBLE);
            } else {
                long lastTime = this.items.get(position - 1).timestamp;
                long thisTime = message.timestamp;
                if (thisTime - lastTime > 480000L) {
                    long serverTime = ChatDataHelper.getServerTime();
                    timeText.setText(DateUtils.formatSameDayTime(thisTime, serverTime, 3, 3));
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Posts the toast onto the UI thread, so this can be called from a background executor.
         * Nothing happens once the fragment is detached.
         */
        public static void showError(MessageAdapter adapter, int errorCode) {
            FragmentActivity activity = adapter.fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ErrorToastRunnable(activity, errorCode));
            }
        }

        /**
         * Action 0 copies the text for VIP users and shows the VIP dialog to everyone else. Action
         * 1 stops this message's audio if it is the active one, then runs NoteVersionUpdater on
         * the executor. Action 2 resends the text on the executor, using the adapter's list as
         * history. Results come back to the adapter through PresenterUpdateCallback.
         */
        public static void onItemAction(MessageAdapter adapter, ChatMessage message, int action) {
            FragmentActivity activity = adapter.activity;
            Fragment f = adapter.fragment;
            if (action == 0) {
                if (ChatDataHelper.isVipUser(activity)) {
                    ChatDataHelper.copyToClipboard(f.getActivity(), message.text);
                } else {
                    VoiceMateHelper.showVipDialog(f.getActivity());
                }
            } else if (action == 1) {
                String key = message.key;
                long id = message.messageId;
                adapter.player.stopIfCurrent(id);
                CdnConfig.executor.execute(new NoteVersionUpdater(activity, message));
            } else if (action == 2) {
                // The list reference is captured now. updateList replaces the list rather than
                // editing it, so the background send works on the list as it was when the action
                // ran.
                ArrayList<ChatMessage> items = adapter.items;
                String msgContent = message.text;
                UpdateCallback callback = new PresenterUpdateCallback(adapter);
                Context context = f.getContext();
                CdnConfig.executor.execute(() -> sendToAssistant(callback, msgContent, items, context, f));
            }
        }

        /**
         * Scans only the given visible range, clamped to zero and to the list size, and notifies
         * the first row with the matching id. When nothing is visible, RecyclerView reports -1:
         * from -1 to -1 then starts at 0 with a limit of 0, so no row is notified. A row outside
         * the range picks up the state on its next full bind.
         */
        public final void updatePlayState(int from, int to, long id) {
            int pos = Math.max(0, from);
            while (pos < Math.min(to + 1, items.size())) {
                if (items.get(pos).messageId == id) {
                    notifyItemChanged(pos, "pevent");
                    break;
                }
                pos++;
            }
        }

        public final void updateList(ArrayList<ChatMessage> list) {
            // Takes the given list as its own without copying it and rebinds every row. Stable ids
            // let RecyclerView keep rows whose id persists.
            items = list;

            notifyDataSetChanged();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Nonzero view types are own messages; only reply rows get the audio tap handler.
            boolean isSelf = viewType != 0;
            View view = isSelf ? inflater.inflate(R.layout.voice_mate_item_chat_me, parent, false) :
                    inflater.inflate(R.layout.voice_mate_item_chat_others, parent, false);
            MessageViewHolder viewHolder = new MessageViewHolder(view, isSelf);
            if (viewType == 0) {// 用户收到的消息
                ClickHandler listener = new ClickHandler(4, this, viewHolder);
                viewHolder.audioIcon.setOnClickListener(listener);
            }

            // Every row's avatar and long press get listeners, whatever the row's type.
            ClickDispatcher listener2 = new ClickDispatcher(this, 2);
            viewHolder.avatar.setOnClickListener(listener2);
            viewHolder.itemView.setOnLongClickListener(new ChatItemLongClickListener(this, viewHolder));
            return viewHolder;
        }
    }

    /**
     * Looks up its widgets by platform ids, which both row layouts share. The bubble background is
     * set once here by side, since a holder never changes view type.
     */
    public static final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView timeLabel;
        public final ImageView avatar;
        public final TextView messageText;
        public final TextView statusText;
        public final ImageView audioIcon;

        public MessageViewHolder(View view, boolean isSelf) {
            super(view);
            avatar = view.findViewById(android.R.id.icon);
            timeLabel = view.findViewById(android.R.id.icon2);
            messageText = view.findViewById(android.R.id.message);
            statusText = view.findViewById(android.R.id.text1);
            audioIcon = view.findViewById(android.R.id.toggle);
            if (isSelf) {
                messageText.setBackgroundResource(live.aha.ui.R.drawable.chat_bubble_me);
            } else {
                messageText.setBackgroundResource(live.aha.ui.R.drawable.chat_bubble_others);
            }
        }
    }

    /**
     * Plays one message's speech at a time through a single MediaPlayer. play either downloads
     * audio for a known key (STATE_BUSY) or first requests a speech key on the executor
     * (STATE_INITIALIZING). Preparation ends in STATE_PLAYING, and stop returns to STATE_STOPPED.
     * current identifies the active request, and asynchronous results are compared against it by
     * reference, so results for a stopped or replaced request are dropped. onPlaybackChanged
     * receives the affected id whenever a request starts, begins playing or ends.
     */
    public static class AudioPlayer {
        static final int STATE_INITIALIZING = 0;
        static final int STATE_BUSY = 1;
        static final int STATE_PLAYING = 2;
        private static final int STATE_STOPPED = 3;
        private final Fragment fragment;
        private final MediaPlayer player;
        /**
         * The no-argument Handler binds to the looper of the thread running the constructor, here
         * onViewCreated's main thread, so work posted from the executor returns there.
         */
        private final Handler handler;
        private final Context context;
        private int state = STATE_STOPPED;
        private PlayRequest current = null;
        /**
         * Read once for the saved voice; setSpeed only changes the speed applied when the next
         * file is prepared.
         */
        private float speed = 1.0f;

        public AudioPlayer(Fragment f) {
            super();
            fragment = f;
            handler = new Handler();
            context = f.getContext();
            speed = VoiceMateHelper.getSpeed(context, VoiceMateHelper.getSavedVoiceId(context));
            player = new MediaPlayer();
            player.setOnErrorListener(new PlaybackErrorListener(this, 1));
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
            // Runs once prepareAsync completes. It marks the player as playing and lets the row
            // switch from loading to playing. On API 23 and above it applies the speed, and it
            // starts playback last.
            player.setOnPreparedListener((mp) -> {
                this.state = STATE_PLAYING;
                if (current != null) {
                    onPlaybackChanged(current.itemId);
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    PlaybackParams pp = mp.getPlaybackParams();
                    SystemCompat.setPlaybackSpeed(pp, speed);
                    mp.setPlaybackParams(pp);
                }
                mp.start();
            });
            f.getViewLifecycleOwner().getLifecycle().addObserver(new AudioLifecycleObserver(this));
        }

        public static void onStopRequested(AudioPlayer audioPlayer) {
            audioPlayer.stop();
        }

        /**
         * Pausing stops playback. Destroy also releases the MediaPlayer, after which the player
         * must not be used again.
         */
        public static void onLifecycleEvent(AudioPlayer audioPlayer, androidx.lifecycle.Lifecycle.Event event) {
            if (event.equals(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)) {
                audioPlayer.stop();
                audioPlayer.player.release();
            } else if (event.equals(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)) {
                audioPlayer.stop();
            }
        }

        public static void onSourceFailed(AudioPlayer audioPlayer) {
            audioPlayer.stop();
        }

        /**
         * Handles the speech fetched for a request that had no key. A result for a request that is
         * no longer current is ignored. Otherwise audio[0] is the new key and audio[1] the text.
         * Both go to NoteKeyUpdater on the executor with the id, and the audio is then downloaded
         * exactly as in play. A null result stops the player.
         */
        public static void onAudioResolved(final AudioPlayer audioPlayer, PlayRequest request, String[] audio) {
            if (request == audioPlayer.current) {
                if (audio != null) {
                    audioPlayer.state = STATE_BUSY;
                    long id = request.itemId;
                    String key = audio[0];
                    String txt = audio[1];
                    Context context = audioPlayer.fragment.getContext();
                    // Storing the key is skipped when the fragment is detached.
                    if (context != null) {
                        CdnConfig.executor.execute(new NoteKeyUpdater(context, key, id, txt));
                    }

                    String audioUrl = VoiceMateHelper.resolveUrl(key);
                    Glide.with(audioPlayer.fragment).asFile().load(audioUrl).listener(new AudioSourceTarget(audioPlayer, request)).submit();
                } else {
                    audioPlayer.stop();
                }
            }
        }

        /**
         * reset returns the player to the idle state that setDataSource requires. A missing or
         * empty file, or a failure while setting the source, ends in stop so the row leaves its
         * loading state. On success the prepared listener starts playback.
         */
        static void playFile(AudioPlayer audioPlayer, File file) {
            MediaPlayer player = audioPlayer.player;
            player.reset();
            if (file != null && file.length() > 0) {
                try {
                    player.setDataSource(audioPlayer.context, Uri.fromFile(file));
                    player.prepareAsync();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            audioPlayer.stop();
        }

        final void stop() {
            // The current request is read before it is cleared, so its row can still be refreshed
            // afterwards. Clearing current also makes any pending download or key fetch for it
            // inert.
            PlayRequest toStop = this.current;
            player.reset();
            state = STATE_STOPPED;
            this.current = null;
            if (toStop != null) {
                onPlaybackChanged(toStop.itemId);
            }
        }

        public final boolean isLoading(long msgId) {
            PlayRequest req = current;
            return req != null && (req.itemId == msgId && (state == STATE_BUSY || state == STATE_INITIALIZING));
        }

        public final boolean isPlaying(long msgId) {
            PlayRequest req = current;
            return req != null && (req.itemId == msgId && state == STATE_PLAYING);
        }

        /**
         * Tapping the item that is already current toggles it off. Any other item first stops the
         * current one, so at most one request is active.
         */
        public final void play(long msgId, String key, String message) {
            if (current == null) {
                current = new PlayRequest(new String[]{key, message}, msgId);
            } else if (current.itemId == msgId) {
                stop();
                return;
            } else {
                stop();
                this.current = new PlayRequest(new String[]{key, message}, msgId);
            }

            PlayRequest request = this.current;
            // A key that is neither empty nor "0" is downloaded directly. Otherwise a key is
            // requested on the executor, and the result is posted to the main-thread handler
            // inside UriUploadTask.
            if (!TextUtils.isEmpty(key) && !TextUtils.equals("0", key)) {
                state = STATE_BUSY;
                String audioUrl = VoiceMateHelper.resolveUrl(key);
                Glide.with(this.fragment).asFile().load(audioUrl).listener(new AudioSourceTarget(this, request)).submit();
            } else {
                state = STATE_INITIALIZING;
                CdnConfig.executor.execute(() -> {
                    String[] audio = VoiceMateHelper.requestSpeechKey(this.fragment.getContext(), message);
                    handler.post(new UriUploadTask(this, request, audio, 0));
                });
            }

            // The row is notified last, so it shows the loading state for the new request.
            onPlaybackChanged(msgId);
        }

        /**
         * Stops only when msgId is the active request; playback of any other message continues.
         */
        public final void stopIfCurrent(long msgId) {
            PlayRequest request = current;
            if (request != null) {
                if (request.itemId == msgId) {
                    stop();
                }
            }
        }

        public final void setSpeed(float f) {
            speed = f;
        }

        /**
         * Glide listener for the downloaded audio file of one request: the file is played if that
         * request is still the current one; a failed download stops the player.
         */
        static final class AudioSourceTarget implements RequestListener<File> {
            final AudioPlayer audioPlayer;
            final PlayRequest request;

            AudioSourceTarget(AudioPlayer audioPlayer, PlayRequest request) {
                this.audioPlayer = audioPlayer;
                this.request = request;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                if (request == audioPlayer.current) {
                    onSourceFailed(audioPlayer);
                }
                // Returning false leaves Glide to carry on with its normal handling of the result.
                return false;
            }

            @Override
            public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                if (request == audioPlayer.current) {
                    playFile(audioPlayer, file);
                }
                return false;
            }
        }

        /**
         * Overridden by the fragment's subclass, which refreshes the row for id and may update the
         * menu.
         */
        protected void onPlaybackChanged(long id) {
            throw null;
        }

        /**
         * Compared by reference rather than by itemId, so two taps on the same message make
         * distinct requests.
         */
        static final class PlayRequest {
            public final long itemId;

            public PlayRequest(String[] keyValue, long itemId) {
                this.itemId = itemId;
            }
        }
    }

    /**
     * Parses the stored JSON once: d is the text and k the speech key, both empty when absent. vn
     * becomes version, which is 0 when absent. If the JSON cannot be parsed, version stays 1, and
     * readMessages drops such messages.
     */
    public static final class ChatMessage {
        public final String text;
        public final String key;
        public final long messageId;
        public final long timestamp;
        public final short type;
        public final String rawJson;
        public final int version;

        public ChatMessage(long id, short type, String json, long time) {
            super();
            messageId = id;
            this.type = type;
            rawJson = json;
            timestamp = time;
            String txt = "", key = "";
            int v = 1;
            try {
                JSONObject jo = new JSONObject(json);
                txt = jo.optString("d");
                key = jo.optString("k");
                jo.optString("n");
                v = jo.optInt("vn", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.text = txt;
            this.key = key;
            this.version = v;
        }
    }

    /**
     * Sends text to the assistant and stores both sides in the provider. It blocks on the provider
     * query and on requestChatReply, so the shown caller runs it on CdnConfig.executor. When
     * messages is null, history is read from the provider and the caller learns the outcome at the
     * end, 0 or 128. When a list is passed, the callback gets 0 as soon as the pending row is
     * stored, and a failure shows only as row status 4. Codes 103, 1013 and 122 are returned
     * before anything is stored.
     */
    public static void sendToAssistant(UpdateCallback callback, String text, ArrayList<ChatMessage> messages, Context context, Fragment fragment) {
        ExecutorService es = SessionManager.executor;
        if (!TrackingInstant.isLoggedIn()) {
            callback.onUpdate(103, null);
        } else {
            if (text.length() > 3000) {
                callback.onUpdate(1013, null);
                return;
            }
            boolean conSend = messages == null;
            if (conSend) {
                // Same provider path as the fragment's loader, so both read the same conversation.
                Uri u = ChatProvider2.CONTENT_URI.buildUpon().appendPath("title").appendPath("739122771").build();
                ContentResolver resolver = context.getContentResolver();
                Cursor c = resolver.query(u, ChatActivity.PROJECTION, null, null, null);
                messages = readMessages(c);
                c.close();
            }

            long timestamp = ChatDataHelper.getServerTime();
            int genderType = 0;

            // check daily limit
            if (!ChatDataHelper.isVipUser(context)) {
                // Non-VIP users are held to a daily count that depends on the voice's gender. No
                // voice state or genderType 0 uses mediumLimit, and any other gender uses
                // slowLimit; reaching the limit returns 122. The count is recorded only after a
                // successful reply, so failed sends do not use it up.
                androidx.core.util.Pair info = VoiceMateHelper.stateLiveData.getValue();
                if (info != null && info.second != null) {
                    genderType = ((VoiceMateHelper.VoiceItem) info.second).genderType;
                } else {
                    genderType = 0;
                }
                int cost = VoiceMateHelper.getDailyCount(context, 9, genderType);
                if (info == null) {
                    if (cost >= VoiceMateHelper.mediumLimit) {
                        callback.onUpdate(122, null);
                        return;
                    }
                } else if (genderType == 0) {
                    if (cost >= VoiceMateHelper.mediumLimit) {
                        callback.onUpdate(122, null);
                        return;
                    }
                } else {
                    if (cost >= VoiceMateHelper.slowLimit) {
                        callback.onUpdate(122, null);
                        return;
                    }
                }
            }
            // The history budget shrinks with the new text: 2000 minus its length. With a
            // 500-character text the budget is 1500. Two replies of 800 characters, newest first,
            // are both taken because the check runs before adding (0, then 800, are under 1500),
            // for 1600 in total, and the walk stops at the next message. A text of 2000 characters
            // or more leaves room for no history.
            int MAX_MESSAGE_SEND_LENGTH = 2000 - text.length();

            // Together with the new text appended later, this gives at most 20 turns.
            int maxCount = 19;

            ArrayList<ChatMessage> list2 = new ArrayList<>(maxCount);
            int length = 0;
            // Walks from newest to oldest. It keeps only assistant replies (type 2 or below) and
            // own messages that got an answer (type 6). Types 3, 4 and 5 and empty texts are
            // skipped.
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage msg = messages.get(i);
                if (TextUtils.isEmpty(msg.text)) continue;
                if (msg.type == 6 || msg.type <= 2) {
                    if (list2.size() < maxCount && length < MAX_MESSAGE_SEND_LENGTH) {
                        list2.add(msg);
                        length += msg.text.length();
                    } else {
                        break;
                    }
                }
            }

            // 性别 和 声音参数
            androidx.core.util.Pair info = VoiceMateHelper.stateLiveData.getValue();
            // The voice code defaults to "1" when no voice is selected. genderType is read again
            // here because the VIP path above does not set it.
            String voiceCode = info == null || info.second == null ? "1" : ((VoiceMateHelper.VoiceItem) info.second).voiceCode;
            if (info != null && info.second != null) {
                genderType = ((VoiceMateHelper.VoiceItem) info.second).genderType;
            } else {
                genderType = 0;
            }

            JSONObject jo = new JSONObject();
            try {
                jo.put("d", text);
                jo.put("k", "");
            } catch (JSONException e) {// no way
                e.printStackTrace();
            }
            String toInsert = jo.toString();

            // first insert a message to show
            ChatDataHelper.insertMessageIfAbsent(timestamp, context.getContentResolver(), "chatgpt", toInsert, (short) 5);

            if (!conSend) {
                callback.onUpdate(0, null);
            }

            // Restores chronological order. Own messages become user turns and replies become
            // assistant turns, and the new text is appended as the last user turn.
            Collections.reverse(list2);
            ArrayList<androidx.core.util.Pair<String, String>> ds = new ArrayList<>();
            int SIZE = list2.size();
            for (int i = 0; i < SIZE; i++) {
                ChatMessage msg = list2.get(i);
                short type = msg.type;
                String msgContent = msg.text;
                if (type > 2) {// from me
                    ds.add(new androidx.core.util.Pair("user", msgContent));
                } else {
                    ds.add(new androidx.core.util.Pair("assistant", msgContent));
                }
            }
            ds.add(new androidx.core.util.Pair("user", text));

            String[] resp = VoiceMateHelper.requestChatReply(context, ds, 9, voiceCode);

            // A null reply marks the pending row as failed (type 4).
            if (resp == null) {
                ChatDataHelper.updateMyselfStatus(context.getContentResolver(), "chatgpt", (short) 4, timestamp);
                if (conSend) {
                    callback.onUpdate(128, null);
                }
                return;
            } else {
                JSONObject result = new JSONObject();
                try {
                    result.put("d", resp[0]);
                    result.put("k", resp[1]);
                    result.put("n", resp[2]);
                } catch (JSONException e) {// no way
                    e.printStackTrace();
                }
                // org.json removes a key that is put with a null value, so a length of 3 means all
                // three reply parts were present.
                if (result.length() == 3) {// update existing message
                    // On success the pending row becomes type 6, which admits it into future
                    // history. The reply is inserted as type 1, stamped with a fresh server time.
                    ChatDataHelper.updateMyselfStatus(context.getContentResolver(), "chatgpt", (short) 6, timestamp);
                    long stamp = ChatDataHelper.getServerTime();
                    String respStr = result.toString();
                    // then insert a message to show
                    ChatDataHelper.insertMessageIfAbsent(stamp, context.getContentResolver(), "chatgpt", respStr, (short) 1);
                    // increase count
                    VoiceMateHelper.recordDailyCount(context, 9, genderType);

                    if (conSend) {
                        callback.onUpdate(0, null);
                    }

                    // If the user has left the screen, the new-voicemail flag is set for onResume
                    // to clear.
                    if (!fragment.isResumed()) {
                        UserPrefs.setVoicemailNew(context, true);
                        ChatDataHelper.updateLiveData.postValue(new Object());
                    }
                } else {// update status

                    ChatDataHelper.updateMyselfStatus(context.getContentResolver(), "chatgpt", (short) 4, timestamp);
                    if (conSend) {
                        callback.onUpdate(128, null);
                    }
                }
            }

        }
    }

    /**
     * Expects the ChatActivity.PROJECTION column order: id at 0, JSON at 1, type at 2 and time at
     * 3. An empty cursor gives an empty list, and messages whose version is 1 are left out. The
     * cursor is not closed here: sendToAssistant closes its own, and CursorLoader manages the one
     * it delivers.
     */
    private static ArrayList<ChatMessage> readMessages(Cursor c) {
        ArrayList<ChatMessage> list = new ArrayList<>(c.getCount());
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            long id = c.getLong(0);
            short type = c.getShort(2);
            long timestamp = c.getLong(3);
            String string = c.getString(1);
            ChatMessage msg = new ChatMessage(id, type, string, timestamp);
            if (msg.version != 1) {
                list.add(msg);
            }
        }
        return list;
    }
}
