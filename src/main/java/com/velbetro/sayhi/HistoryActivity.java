package com.velbetro.sayhi;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatMessageAdapter;
import app.chat.CursorObserver;
import app.chat.FinishCallback;
import app.chat.ui.ChatDialogs;
import app.effect.UserProfile;
import app.util.AnimHelper;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

/**
 * The whole stored conversation with one user, opened by a chat's history button
 * (ActivityNavigator.openHistory: "live.aha.dt" the user's id; "live.aha.dt3" the chat's launch
 * index, which keys the conversation when the id is empty, as in ChatActivity).
 * <p>
 * The messages come from the chat's own loader (ChatActivity.ChatViewModel over
 * CONTENT_URI/title/KEY) through CursorObserver kind 1, in the chat's bubbles
 * (ChatMessageAdapter). The user's stored profile is read off the UI thread (TaskRunnable kind 3)
 * and then named in the action bar (ActivityTaskRunnable kind 2). The menu's report opens the
 * chat's report form; once the report has gone out and deleted the conversation, the screen
 * closes (FinishCallback).
 */
public class HistoryActivity extends SwipeActionBarActivity {

    private static final int MENU_REPORT = 1;
    private static final int DIALOG_REPORT = 1204;

    /**
     * The list. It observes the conversation's cursor for as long as its view exists.
     */
    public static class HistoryCursorHandler extends Fragment {

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final HistoryActivity act = (HistoryActivity) getActivity();
            final FrameLayout root = new FrameLayout(act);
            final RecyclerView list = new RecyclerView(act);
            list.setId(android.R.id.list);
            final LinearLayoutManager lm = new LinearLayoutManager(act);
            // Newest at the bottom, as in the chat.
            lm.setStackFromEnd(true);
            list.setLayoutManager(lm);
            root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // ChatMessageAdapter shows android.R.id.empty while the conversation has no rows.
            final TextView empty = new TextView(act);
            empty.setId(android.R.id.empty);
            empty.setText(R.string.no_new_messages);
            empty.setVisibility(View.GONE);
            root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            act.adapter = new ChatMessageAdapter(act, act.peer, list);
            list.setAdapter(act.adapter);
            return root;
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final HistoryActivity act = (HistoryActivity) getActivity();
            final var factory = new ChatActivity.ChatViewModel.ChatViewModelFactory(act.getApplication(), act.chatKey);
            final var viewModel = new ViewModelProvider(this, factory).get(ChatActivity.ChatViewModel.class);
            viewModel.loader.observe(getViewLifecycleOwner(), new CursorObserver(this, 1));
        }

        /**
         * Each cursor the loader delivers: the first, and one after every change to the
         * conversation.
         */
        public static void onCursorLoaded(HistoryCursorHandler f, Cursor cursor) {
            final HistoryActivity act = (HistoryActivity) f.getActivity();
            if (act != null && act.adapter != null) {
                act.adapter.swapCursor(cursor);
            }
        }
    }

    protected String peerId;
    protected long chatKey;
    protected UserProfile peer;
    /** Whether peer is the user's profile as this device knows it, not a stand-in with the id. */
    protected volatile boolean peerKnown;
    protected ChatMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final String id = intent.getStringExtra("live.aha.dt");
        peerId = id == null ? "" : id;
        // The same key as the chat's loader: the id's String.hashCode widened to long, or the
        // launch index for an empty id.
        chatKey = peerId.length() > 0 ? (long) peerId.hashCode() : (long) intent.getIntExtra("live.aha.dt3", 0);
        // The profile in memory, if any; refreshHistory reads the stored one.
        final UserProfile cached = peerId.length() > 0 ? TrackingInstant.userCache.get(peerId) : null;
        peer = cached != null ? cached : new UserProfile(peerId, "", 1);
        peerKnown = cached != null;

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.history);
        }
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HistoryCursorHandler()).commit();
        }
        ChatDataHelper.executor.execute(new TaskRunnable(this, 3));
    }

    /**
     * Worker thread (TaskRunnable kind 3): the stored profile of the conversation's user, then
     * reload on the UI thread.
     */
    public static void refreshHistory(HistoryActivity a) {
        if (a.peerId.length() > 0) {
            final UserProfile stored = FriendManager.getFriendFromDb(a, a.peerId);
            if (stored != null) {
                a.peer = stored;
                a.peerKnown = true;
            }
        }
        a.runOnUiThread(new ActivityTaskRunnable(a, 2));
    }

    /**
     * UI thread (ActivityTaskRunnable kind 2): the user's name over the history, and the rows
     * bound again with what is now known of the user.
     */
    public static void reload(HistoryActivity a) {
        if (a.isFinishing()) {
            return;
        }
        final ActionBar ab = a.getSupportActionBar();
        if (ab != null && a.peerKnown) {
            ab.setTitle(a.peer.resolveName(a));
            ab.setSubtitle(R.string.history);
        }
        if (a.adapter != null) {
            a.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a conversation with a person (not the message center or a reserved id) is reported.
        if (peerId.length() > 0 && !peerId.equals("10003")) {
            menu.add(Menu.NONE, MENU_REPORT, Menu.NONE, R.string.report_abuse);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        if (id == MENU_REPORT) {
            showDialog(DIALOG_REPORT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (id == DIALOG_REPORT) {
            // The report form reads the reported id from here, as it does for the chat.
            ChatDialogs.setSelectedRegion(peerId);
            return ChatDialogs.createReportAbuseDialog(this, new FinishCallback(this));
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.refreshAvatars();
        }
    }
}
