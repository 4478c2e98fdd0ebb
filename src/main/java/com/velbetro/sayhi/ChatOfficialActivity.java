package com.velbetro.sayhi;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ChatMessageAdapter;
import app.chat.ChatMessageUtils;
import app.chat.CursorObserver;
import app.chat.NotificationHelper;
import app.effect.UserProfile;
import app.listeners.ActivityNavigator;
import app.theme.ThemeManager;
import app.util.AppUtils;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

/**
 * The chat with the message center (system notices, points, warnings, special-day banners) and
 * with the other reserved official ids. It is laid out like ChatActivity and uses its pieces (the
 * message adapter, the title loader in ChatActivity.ChatViewModel), without the calls, gifts,
 * stickers and menu a chat with a person has. Typed text goes to the official id.
 * <p>
 * Opened by ProfileNavigator.openChat ("live.aha.dt" = id) and by a pinned shortcut
 * (Tracking.onUserCached: "live.aha.dt2" = id, "live.aha.dt3" name, "live.aha.dt4" gender, "live.aha.dt5"
 * flags, "live.aha.dt6" image). Without an id it shows the message center.
 */
public class ChatOfficialActivity extends SwipeActionBarActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static class ChatFragment extends Fragment {

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final var act = (ChatOfficialActivity) getActivity();
            final var view = ThemeManager.inflateThemedView(act, R.layout.activity_chat, false);
            act.historyButton = view.findViewById(R.id.bt_view_history);
            act.historyButton.setOnClickListener(act);

            final RecyclerView ls = view.findViewById(android.R.id.list);
            final var lm = new LinearLayoutManager(act);
            lm.setStackFromEnd(true);
            ls.setLayoutManager(lm);
            act.refreshLayout = view.findViewById(R.id.progressbar);
            act.refreshLayout.setOnRefreshListener(act);
            ThemeManager.applySwipeColors(act.refreshLayout);
            ls.addOnScrollListener(new ChatOfficialScrollListener(act, lm));
            act.messageList = ls;

            final EditText editText = view.findViewById(R.id.et);
            editText.setOnKeyListener(new ChatOfficialKeyListener(act, editText));
            act.inputText = editText;
            view.findViewById(R.id.bt_video_or_send).setOnClickListener(act);
            // No stickers, calls or gifts in an official chat.
            view.findViewById(android.R.id.custom).setVisibility(View.GONE);
            view.findViewById(R.id.arc_menu).setVisibility(View.GONE);
            return view;
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final var act = (ChatOfficialActivity) getActivity();
            act.adapter = new ChatMessageAdapter(act, act.peer, act.messageList);
            act.messageList.setAdapter(act.adapter);
            act.updateTitle();

            // The same loader key as ChatActivity: the id's String.hashCode widened to long.
            final var factory = new ChatActivity.ChatViewModel.ChatViewModelFactory(
                    act.getApplication(), (long) act.peer.userId.hashCode());
            final var viewModel = new ViewModelProvider(this, factory).get(ChatActivity.ChatViewModel.class);
            viewModel.loader.observe(getViewLifecycleOwner(), new CursorObserver(this, 0));
        }

        /**
         * Each cursor the loader delivers (the first, and one after every change to the chat).
         */
        public static void onCursorLoaded(ChatFragment f, Cursor cursor) {
            final var act = (ChatOfficialActivity) f.getActivity();
            if (act != null && act.adapter != null) {
                act.adapter.swapCursor(cursor);
            }
        }
    }

    protected UserProfile peer;
    protected ChatMessageAdapter adapter;
    protected View historyButton;
    protected SwipeRefreshLayout refreshLayout;
    protected RecyclerView messageList;
    protected EditText inputText;

    public static ChatMessageAdapter getAdapter(ChatOfficialActivity a) {
        return a.adapter;
    }

    public static View getHistoryButton(ChatOfficialActivity a) {
        return a.historyButton;
    }

    /**
     * Sends text to the official id, like ChatActivity's sends: stored, shown and sent through
     * FriendManager. Whitespace-only text is dropped.
     */
    public static void sendText(ChatOfficialActivity a, String text) {
        final String note = text == null ? "" : text.trim();
        if (note.length() == 0) {
            return;
        }
        final boolean hasQueuedMessages = ChatMessageUtils.hasUnsentMessages(a.adapter.getCursor());
        FriendManager.sendAction(a, a.peer.userId, note, hasQueuedMessages, null, null);
        a.inputText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        peer = resolvePeer(getIntent());

        final FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
            fm.beginTransaction().add(android.R.id.content, new ChatFragment()).commit();
        }
        NotificationHelper.cancelNotification(this, peer.userId);
        SessionManager.setCurrentUser(this, peer);
    }

    private UserProfile resolvePeer(Intent intent) {
        String userId = intent.getStringExtra("live.aha.dt");
        if (userId == null) {
            userId = intent.getStringExtra("live.aha.dt2");
        }
        if (userId == null || userId.length() == 0 || userId.equals("10003")) {
            return AppUtils.getMessageCenterItem(this);
        }
        UserProfile p = FriendManager.getFriendFromDb(this, userId);
        if (p == null) {
            final String name = intent.getStringExtra("live.aha.dt3");
            p = new UserProfile(userId, name == null ? "" : name, intent.getIntExtra("live.aha.dt4", 1));
            p.setFlags(intent.getLongExtra("live.aha.dt5", 0));
            final String image = intent.getStringExtra("live.aha.dt6");
            if (image != null) {
                p.setImageFile(image);
            }
            ChatDataHelper.saveUser(getContentResolver(), p);
        }
        return p;
    }

    final void updateTitle() {
        final TextView tv = findViewById(R.id.tv_title);
        tv.setText(AppUtils.buildSpannable(this, peer.resolveName(this)));
        peer.showAvatar(this, (ImageView) findViewById(R.id.iv_icon));
    }

    @Override
    public final void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.bt_video_or_send) {
            sendText(this, inputText.getText().toString());
        } else if (id == R.id.bt_view_history) {
            ActivityNavigator.openHistory(this, peer, 0);
        }
    }

    /**
     * Refreshing loads nothing; like ChatActivity it reveals the history button once 300 messages
     * are loaded.
     */
    @Override
    public final void onRefresh() {
        if (adapter.getItemCount() >= 300 && historyButton.getVisibility() != View.VISIBLE) {
            historyButton.setVisibility(View.VISIBLE);
            historyButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingInstant.activate();
        NotificationHelper.cancelNotification(this, peer.userId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingInstant.deactivate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.refreshAvatars();
        }
    }
}
