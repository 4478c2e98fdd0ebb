/*
 * Shows a full-width dialog with two swipeable tabs that list the gifts the current user sent and
 * the gifts they received, each tab backed by its own paging list. onViewCreated builds one
 * GiftListAdapter per direction, and each adapter owns a DataFetchHelper. The helper fetches pages
 * on a background executor, fills a static user cache, and posts a copy of the list through
 * LiveData back to its adapter. GiftPagerAdapter hosts one RecyclerView grid per tab and asks the
 * matching adapter for more data when that grid is scrolled to its end. A shared event LiveData
 * rechecks the empty label whenever either list changes or the page changes.
 */
package common.customview;

import call.UpdateCallback;
import app.chatroom.GiftListRequest;
import app.chatroom2.ChatMessageInfo;
import app.chatroom2.ChatUserInfo;
import app.pagelist.GiftConfig;
import app.pagelist.GiftItem;
import app.room.UserInfoCache;
import app.chat.CdnConfig;
import app.util.AppUtils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import live.aha.ui.R;

public class GiftHistoryDialog extends DialogFragment {

    /**
     * Shows the dialog on the activity's support fragment manager under a fixed tag.
     */
    public static void launch(FragmentActivity activity) {
        new GiftHistoryDialog().show(activity.getSupportFragmentManager(), "gifthistory");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(io.agora.chatroom.R.layout.dialog_gift_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Width is the full screen width, and height is the dimension resource capped at the
        // screen height so the dialog still fits on a short screen.
        getDialog().getWindow()
                .setLayout(
                AppUtils.getScreenWidth(getActivity()),
                Math.min(
                        getContext().getResources().getDimensionPixelSize(io.agora.chatroom.R.dimen.dialog_rank_list_height),
                        AppUtils.getScreenSize(getActivity())[1]));
        // A transparent window background means only the inflated layout's own background is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        GiftConfig.baseUrl = "https://cdn.example/";

        ViewPager2 viewPager = rootView.findViewById(io.agora.chatroom.R.id.view_pager);
        // 0 is ViewPager2's horizontal orientation, so the tabs are swiped sideways.
        viewPager.setOrientation(0);

        // One callback instance is shared by both list adapters and receives their item clicks.
        GiftItemCallback callback = new GiftItemForwarder(this);
        TextView emptyView = rootView.findViewById(io.agora.chatroom.R.id.tv_empty);
        // item count per tab, -1 until the first page has arrived
        int[] dataSize = new int[]{-1, -1};
        // The posted value carries nothing; each post only makes the observer below recheck the
        // current tab's count, and postValue lets rapid posts collapse into one observer run.
        MutableLiveData mDataEvent = new MutableLiveData<>();

        // Overriding updateData records the new size before signalling, so the observer always
        // reads a count that matches the list just shown; index TYPE_SEND matches page position 0.
        GiftListAdapter sendAdapter = new GiftListAdapter(this, TYPE_SEND, callback) {
            @Override
            public void updateData(ArrayList<ChatMessageInfo> list) {
                super.updateData(list);
                dataSize[TYPE_SEND] = getItemCount();
                mDataEvent.postValue(new Object());
            }
        };
        GiftListAdapter receiveAdapter = new GiftListAdapter(this, TYPE_RECEIVE, callback) {
            @Override
            public void updateData(ArrayList<ChatMessageInfo> list) {
                super.updateData(list);
                dataSize[TYPE_RECEIVE] = getItemCount();
                mDataEvent.postValue(new Object());
            }
        };

        GiftPagerAdapter adapter = new GiftPagerAdapter(getActivity(), new GiftListAdapter[]{sendAdapter, receiveAdapter});
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = rootView.findViewById(io.agora.chatroom.R.id.tab_layout);
        new TabLayoutMediator(tabLayout, viewPager, new GiftTabConfigurator()).attach();

        rootView.findViewById(io.agora.chatroom.R.id.iv_close).setOnClickListener(view -> dismiss());
        // Switching tabs posts an event so the empty label reflects the newly visible tab rather
        // than the previous one.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mDataEvent.postValue(new Object());
            }
        });

        // Only an exact count of 0 shows the label, while -1 (not yet loaded) keeps it hidden.
        // Example: if sent loaded 0 items and received is still -1, the label shows on the sent
        // tab and hides after swiping to received.
        mDataEvent.observe(getViewLifecycleOwner(), o -> {
            emptyView.setVisibility(
                    dataSize[viewPager.getCurrentItem()] == 0 ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Page position indexes mAdapters, so position 0 is sent and 1 is received; item ids equal
     * positions, which stay fixed because the array never changes.
     */
    private static class GiftPagerAdapter extends RecyclerView.Adapter<GiftPagerVH> {

        private final LayoutInflater mInflater;
        private final GiftListAdapter[] mAdapters;
        private final Activity mActivity;

        public GiftPagerAdapter(Activity activity, GiftListAdapter[] adapters) {
            mActivity = activity;
            mInflater = LayoutInflater.from(activity);
            mAdapters = adapters;
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public GiftPagerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(io.agora.chatroom.R.layout.list, parent, false);
            RecyclerView rv = (RecyclerView) view;
            GiftPagerVH holder = new GiftPagerVH(view);
            GridLayoutManager manager = new GridLayoutManager(parent.getContext(), 4);
            rv.setLayoutManager(manager);
            // Paging trigger: on any scroll state change, a further page is requested once the
            // last visible position reaches the adapter's last item. Example: with 12 items, a
            // last visible position of 11 gives 11 ≥ 11 and triggers. An empty list also triggers,
            // since -1 ≥ -1. loadData ignores calls while a load runs or after the end.
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    int pos = holder.getBindingAdapterPosition();
                    // An unbound holder reports a negative position and must not index mAdapters.
                    if (pos < 0) return;
                    int lastPos = manager.findLastVisibleItemPosition();
                    GiftListAdapter adapter = mAdapters[pos];
                    if (lastPos >= adapter.getItemCount() - 1) {
                        adapter.loadMore();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull GiftPagerVH holder, int position) {
            RecyclerView rv = (RecyclerView) holder.itemView;
            // The holder's RecyclerView is switched to that page's list adapter; the grid manager
            // and scroll listener set at creation stay in place.
            rv.setAdapter(mAdapters[position]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mAdapters.length;
        }
    }

    private static class GiftPagerVH extends RecyclerView.ViewHolder {

        public GiftPagerVH(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Compares the clicked user's id with the current user's id: your own entry only shows a
     * toast, and anyone else opens their profile dialog in the parent fragment manager.
     */
    public static void onGiftItemClicked(GiftHistoryDialog dialog, int type, ChatMessageInfo gift, ChatUserInfo user) {
        if (TextUtils.equals(user.getUserId(), UserInfoCache.currentUserId)) {
            AppUtils.showShortToast(dialog.getActivity(), R.string.this_is_yourself);
            return;
        }

        UserProfileDialog.showDialog(dialog.getParentFragmentManager(), user);
    }

    private static final int TYPE_SEND = 0;
    private static final int TYPE_RECEIVE = 1;

    /**
     * Adapter for one direction; mType selects the dataSize slot and whether its fetcher reads the
     * receiver or the sender of each gift.
     */
    static class GiftListAdapter extends RecyclerView.Adapter<GiftListVH> {

        private final LayoutInflater mInflater;
        private ArrayList<ChatMessageInfo> mDataList = new ArrayList<>();
        private final Activity mActivity;
        private final GiftItemCallback mCallback;
        private final int mType;
        private final DataFetchHelper mDataFetcher;

        /**
         * The first page is requested at once. The observer binds to the fragment's view lifecycle
         * owner, which only exists after the view is created, so this must run from onViewCreated
         * or later.
         */
        public GiftListAdapter(Fragment fragment, int type, GiftItemCallback callback) {
            mActivity = fragment.getActivity();
            mInflater = LayoutInflater.from(mActivity);
            mType = type;
            mCallback = callback;
            mDataFetcher = new DataFetchHelper(mActivity, type == TYPE_SEND);
            mDataFetcher.loadData();
            mDataFetcher.getLiveData().observe(fragment.getViewLifecycleOwner(), list -> {
                updateData(list);
            });
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public GiftListVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = mInflater.inflate(io.agora.chatroom.R.layout.item_gift_history, parent, false);
            GiftListVH holder = new GiftListVH(v);
            v.setOnClickListener(view -> onItemViewClicked(holder, view));
            return holder;
        }

        /**
         * The negative-position guard skips clicks on holders that are being removed or rebound;
         * the user passed on comes from getUserData, so it is never null even when uncached.
         */
        void onItemViewClicked(GiftListVH holder, View view) {
            int pos = holder.getBindingAdapterPosition();
            if (pos < 0) return;
            if (mCallback != null) {
                ChatMessageInfo gift = mDataList.get(pos);
                ChatUserInfo userInfo = mDataFetcher.getUserData(gift);
                mCallback.onItemClick(mType, gift, userInfo);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull GiftListVH holder, int position) {
            ChatMessageInfo gift = mDataList.get(position);

            Glide.with(mActivity)
                    .load(GiftItem.getIconUrl(gift.description))
                    .into(holder.icon);
            // Shows the value per unit: 300 points for a count of 3 displays "100".
            holder.text1.setText(gift.points / gift.count + "");
            holder.text2.setText(DateUtils.getRelativeTimeSpanString(mActivity, gift.timestamp));
            holder.title.setText(mDataFetcher.getName(gift));
            // A single gift shows no multiplier; larger counts use the formatted multiply string.
            if (gift.count == 1) {
                holder.tvCount.setText("");
            } else {
                holder.tvCount.setText(mActivity.getString(io.agora.chatroom.R.string.multiply, gift.count));
            }
            ((RequestBuilder) Glide.with(mActivity)
                    .load(mDataFetcher.getAvatar(gift))
                    .circleCrop())
                    .into(holder.icon1);

            String url = UserInfoCache.buildCrownUrl(mDataFetcher.getUserData(gift));
            // Clearing the image when there is no crown stops a recycled holder from keeping the
            // previous row's crown.
            if (TextUtils.isEmpty(url)) {
                holder.svgaView.setImageDrawable(null);
            } else {
                Glide.with(mActivity)
                        .load(url).into(holder.svgaView);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public void loadMore() {
            mDataFetcher.loadData();
        }

        /**
         * Replaces the reference with the copy posted by the fetcher, so later appends to the
         * fetcher's own list never change what this adapter holds.
         */
        public void updateData(ArrayList<ChatMessageInfo> list) {
            mDataList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches one direction's gift pages; it keeps the accumulated entries and the loading flags,
     * and results reach the adapter only as copies through mLiveData.
     */
    static class DataFetchHelper {

        private final Activity mActivity;
        /**
         * Static, so both tabs and any later dialogs share one user cache keyed by user id.
         */
        private static Map<String, ChatUserInfo> mUserInfos = new HashMap<>();
        private final ArrayList<ChatMessageInfo> mDataList = new ArrayList<>();
        private final boolean TYPE_SEND;
        /**
         * noMore is set once a page comes back empty and then blocks every further load for this
         * helper; isLoading blocks overlapping requests.
         */
        private boolean noMore = false;
        private boolean isLoading = false;
        private MutableLiveData<ArrayList<ChatMessageInfo>> mLiveData = new MutableLiveData<>();

        public DataFetchHelper(Activity activity, boolean isTypeSend) {
            mActivity = activity;
            TYPE_SEND = isTypeSend;
        }

        public LiveData<ArrayList<ChatMessageInfo>> getLiveData() {
            return mLiveData;
        }

        public String getAvatar(ChatMessageInfo gift) {
            return UserInfoCache.getAvatarUrl(getUserData(gift));
        }

        public String getName(ChatMessageInfo gift) {
            // For sent gifts the other party is the receiver; for received gifts it is the sender.
            String userId = TYPE_SEND ? gift.toUser : gift.fromUser;
            ChatUserInfo u = mUserInfos.get(userId);
            return u == null ? "" : u.getName();
        }

        public ChatUserInfo getUserData(ChatMessageInfo gift) {
            String userId = TYPE_SEND ? gift.toUser : gift.fromUser;
            ChatUserInfo u = mUserInfos.get(userId);
            // An uncached user gets a placeholder holding just the id, so callers never see null.
            return u == null ? new ChatUserInfo(0, userId, "", "") : u;
        }

        /**
         * Sent entries get the bare name, and received ones wrap it in the received-gift string;
         * the name is empty when the user is uncached.
         */
        public String getText(ChatMessageInfo gift) {
            String userId = TYPE_SEND ? gift.toUser : gift.fromUser;
            ChatUserInfo u = mUserInfos.get(userId);
            String name = u == null ? "" : u.getName();
            if (TYPE_SEND) {
                return name;
            } else {
                return mActivity.getString(R.string.you_receive_gift, name);
            }
        }

        /**
         * Returns false without requesting when a load is pending or the end was reached, and true
         * when a request was started or the offline path was taken.
         */
        public boolean loadData() {
            if (isLoading || noMore) return false;
            isLoading = true;
            // continue from the timestamp of the last loaded entry
            long lastTs = mDataList.size() == 0 ? 0 : mDataList.get(mDataList.size() - 1).timestamp;
            UpdateCallback callback = new DataFetchUpdateListener(this, lastTs);
            // When offline, the listener is handed a non-zero code directly on this thread instead
            // of a request being made.
            if (!AppUtils.isNetworkConnected(mActivity)) {
                callback.onUpdate(19235, null);
            } else {
                // The request runs on the shared executor; the listener carries the cursor so the
                // result handler knows whether this was the first page.
                CdnConfig.executor.execute(() -> GiftListRequest.fetchGifts(TYPE_SEND, lastTs, callback));
            }
            return true;
        }

        /**
         * Handles one page result. An error code or a non-list result only clears isLoading and
         * posts nothing, so a later scroll can retry.
         */
        public static void onPageLoaded(DataFetchHelper helper, long lastTs, int code, Object result) {
            if (code == 0 && result instanceof ArrayList) {
                ArrayList<ChatMessageInfo> list = (ArrayList<ChatMessageInfo>) result;
                // An empty page marks the end; for the first page (cursor 0), an empty copy is
                // posted so the tab's count becomes 0 and its empty label appears.
                if (list.size() == 0) {
                    helper.noMore = true;
                    helper.isLoading = false;
                    if (lastTs == 0) {
                        helper.mLiveData.postValue(new ArrayList<>(helper.mDataList));
                    }
                } else {
                    // Seeding the current user means their own id is never requested from the user
                    // lookup.
                    if (!mUserInfos.containsKey(UserInfoCache.currentUserId)) {
                        ChatUserInfo me = new ChatUserInfo(
                                UserInfoCache.userLevel,
                                UserInfoCache.currentUserId,
                                UserInfoCache.chatRoomId,
                                UserInfoCache.ownerId);
                        mUserInfos.put(UserInfoCache.currentUserId, me);
                    }
                    // Missing ids are gathered from both the new page and the entries already
                    // held, so users whose earlier lookup failed are asked for again; the list may
                    // contain repeats.
                    ArrayList<String> targetUsers = new ArrayList<>();
                    updateTargetUsers(targetUsers, list);
                    updateTargetUsers(targetUsers, helper.mDataList);
                    if (targetUsers.size() == 0) {
                        helper.mDataList.addAll(list);
                        helper.mLiveData.postValue(new ArrayList<>(helper.mDataList));
                    } else {
                        // Returning here leaves isLoading set until onUserInfoLoaded finishes, so
                        // no further page is fetched while names are pending.
                        UserInfoCache.loadUsers(targetUsers, new DataUpdateListener(0, helper, list));
                        return;
                    }
                }
            }
            helper.isLoading = false;
        }

        // collects the ids of senders and receivers that are not cached yet
        private static void updateTargetUsers(List<String> list, List<ChatMessageInfo> giftList) {
            // Both the sender and the receiver are checked, not only the counterpart shown in the
            // row.
            for (ChatMessageInfo gift : giftList) {
                if (!mUserInfos.containsKey(gift.fromUser)) {
                    list.add(gift.fromUser);
                }
                String userId = gift.toUser;
                if (!mUserInfos.containsKey(userId)) {
                    list.add(userId);
                }
            }
        }

        /**
         * Caches the fetched users on success. It then appends the page and posts a copy even on
         * failure, in which case those rows show empty names.
         */
        public static void onUserInfoLoaded(DataFetchHelper helper, ArrayList<ChatMessageInfo> list, int code, Object result) {
            if (code == 0 && result instanceof ArrayList) {
                ArrayList<ChatUserInfo> userList = (ArrayList<ChatUserInfo>) result;
                for (ChatUserInfo u : userList) {
                    mUserInfos.put(u.getUserId(), u);
                }
            }

            helper.mDataList.addAll(list);
            helper.mLiveData.postValue(new ArrayList<>(helper.mDataList));
            helper.isLoading = false;
        }
    }

    /**
     * Holds the row's views, which are looked up once per holder.
     */
    static class GiftListVH extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final ImageView icon1;
        private final CustomSVGAView2 svgaView;
        private final TextView text1;
        private final TextView text2;
        private final TextView title;
        private final TextView tvCount;

        public GiftListVH(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(android.R.id.icon);
            icon1 = itemView.findViewById(android.R.id.icon1);
            title = itemView.findViewById(android.R.id.title);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);
            tvCount = itemView.findViewById(io.agora.chatroom.R.id.tv_count);
            svgaView = itemView.findViewById(io.agora.chatroom.R.id.iv_crown);
        }
    }

    interface GiftItemCallback {
        void onItemClick(int type, ChatMessageInfo gift, ChatUserInfo user);
    }

    /**
     * Position 0 gets the sent label, and any other position gets the received label.
     */
    public static void setTabText(TabLayout.Tab tab, int position) {
        if (position == TYPE_SEND) {
            tab.setText(io.agora.chatroom.R.string.gifts_sent);
        } else {
            tab.setText(R.string.gifts_received);
        }
    }
}
