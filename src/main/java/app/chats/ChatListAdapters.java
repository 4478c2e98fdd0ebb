package app.chats;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.banner.ChatItemBinder;
import app.chat.action.FeedRequest;
import app.effect.Identity;
import app.effect.UserProfile;
import app.theme.ThemeManager;
import app.util.ProfileNavigator;
import call.CallItemViewHolder;
import call.SplitterItemDecoration;
import call.UpdateCallback;

import com.velbetro.sayhi.SessionManager;

import java.util.ArrayList;

import live.aha.ui.MainBottomController;
import live.aha.ui.R;

/**
 * Page 2 of the main screen's panel: the feed of people to meet (FeedRequest), one row each with
 * avatar, name and country. A tap opens the person's profile; scrolling to the end asks the
 * server for more.
 */
public class ChatListAdapters extends Fragment {
    /** Source code of a profile opened from this feed, as profile screens read it. */
    static final int PROFILE_SOURCE_FEED = 6;

    private SheetDialog sheet;

    public ChatListAdapters() {
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_list, container, false);
        final RecyclerView list = rootView.findViewById(android.R.id.list);
        final LinearLayoutManager layoutManager = MainBottomController.createLinearLayoutManager();
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new SplitterItemDecoration(getActivity()));
        final View emptyView = rootView.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        sheet = new SheetDialog(this, new ChatListAdapter(this), emptyView);
        list.setAdapter(sheet.adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The last row in sight: the next part of the feed.
                if (dy > 0 && !sheet.loading
                        && layoutManager.findLastVisibleItemPosition() >= sheet.adapter.getItemCount() - 1) {
                    sheet.refresh(true);
                }
            }
        });
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sheet.refresh(false);
    }

    /**
     * The feed's loader and list: refresh asks for the feed, and the static refresh, called with
     * its result from the loading thread, shows what the feed holds.
     */
    public static final class SheetDialog {
        final ChatListAdapters fragment;
        final ChatListAdapter adapter;
        final View emptyView;
        boolean loading;

        SheetDialog(ChatListAdapters fragment, ChatListAdapter adapter, View emptyView) {
            this.fragment = fragment;
            this.adapter = adapter;
            this.emptyView = emptyView;
        }

        /**
         * Shows the feed loaded so far; with more, or with nothing loaded yet, asks the server for
         * the next part.
         */
        public void refresh(boolean more) {
            final Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            show(this);
            if (loading || (!more && FeedRequest.feedItems != null && !FeedRequest.feedItems.isEmpty())) {
                return;
            }
            loading = true;
            FeedRequest.refreshFeed(activity.getApplication(), new ChatsUpdateListener(this));
        }

        /** A feed load has ended (any thread): the list shows the feed on the UI thread. */
        public static void refresh(SheetDialog owner) {
            final Activity activity = owner.fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    owner.loading = false;
                    show(owner);
                });
            }
        }

        static void show(SheetDialog owner) {
            if (owner.fragment.getView() == null) {
                return;
            }
            owner.adapter.setItems(FeedRequest.feedItems);
            owner.emptyView.setVisibility(owner.adapter.getItemCount() == 0 && !owner.loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The feed's rows; each person is shown from the profile FeedRequest keeps for the id.
     */
    static final class ChatListAdapter extends RecyclerView.Adapter<CallItemViewHolder> implements View.OnClickListener {
        final ChatListAdapters fragment;
        final ArrayList<Identity> items = new ArrayList<>();
        /** Avatars arrive later; the rows are redrawn when one does. */
        final UpdateCallback avatarListener;

        ChatListAdapter(ChatListAdapters fragment) {
            this.fragment = fragment;
            this.avatarListener = (code, result) -> {
                final Activity activity = fragment.getActivity();
                if (code == 0 && activity != null) {
                    activity.runOnUiThread(this::notifyDataSetChanged);
                }
            };
        }

        void setItems(ArrayList<?> feed) {
            items.clear();
            if (feed != null) {
                for (Object o : feed) {
                    items.add((Identity) o);
                }
            }
            notifyDataSetChanged();
        }

        UserProfile getUser(int position) {
            final Identity item = items.get(position);
            final UserProfile cached = SessionManager.trackingMap.get(item.id);
            // FeedRequest keeps a profile for every id; the name is in Identity.token.
            return cached != null ? cached : new UserProfile(item.id, item.token, 1);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public CallItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_select_child, parent, false);
            final CallItemViewHolder holder = ChatItemBinder.createItemViewHolder((ViewGroup) row, false);
            row.setBackgroundResource(R.drawable.bkg_lv_selected);
            ThemeManager.applyViewTint(row);
            row.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CallItemViewHolder holder, int position) {
            ChatItemBinder.bindConversationItem(fragment.getActivity(), getUser(position), holder,
                    ChatItemBinder.modeShown, 0, avatarListener);
            if (holder.layout != null) {
                holder.layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View row) {
            final CallItemViewHolder holder = (CallItemViewHolder) row.getTag();
            final int position = holder.getBindingAdapterPosition();
            final Activity activity = fragment.getActivity();
            if (position == RecyclerView.NO_POSITION || activity == null) {
                return;
            }
            ProfileNavigator.openProfileWithSource(activity, getUser(position), PROFILE_SOURCE_FEED);
        }
    }
}
