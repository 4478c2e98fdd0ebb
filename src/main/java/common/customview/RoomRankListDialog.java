/*
 * Shows a dialog with two ranked user lists for one room, each on its own ViewPager2 page with a
 * tab. onViewCreated builds two RankListAdapter instances inside a RankPagerAdapter, then
 * getRankList fetches both lists on CdnConfig.executor and passes them as a Pair to
 * onRankListLoaded. That method asks UserInfoCache to load users not yet in the static mUserInfos
 * map, and cacheUsersAndUpdate copies cached users into the map before posting the list and
 * empty-hint updates to the main thread. Each list adapter draws its first three entries in one
 * header row and the rest as plain rows, and a click on any entry opens that user's profile if the
 * user is in mUserInfos.
 */
package common.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.chatroom2.ChatUserInfo;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.JsonRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import androidx.core.util.Pair;

import call.UpdateCallback;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.room.UserInfoCache;

import app.chat.CdnConfig;


public class RoomRankListDialog extends DialogFragment {
    private static final String KEY_ID = "key";
    /**
     * Keyed by user id and static, so entries outlive one dialog and are shared by every instance;
     * rows and profile clicks read it, and only cacheUsersAndUpdate fills it.
     */
    private static Map<String, ChatUserInfo> mUserInfos = new HashMap<>();
    /**
     * Set from getActivity in onViewCreated, so it is null before the view exists.
     */
    private Activity mContext;
    private String mRoomId;
    private ViewPager2 mViewPager;

    /**
     * The request runs off the main thread, and the callback runs on that executor thread too.
     * Result code 0 yields a Pair of two lists of {user id, points text}; any other code yields
     * that code with null data. Any exception, including a missing JSON key or one thrown by the
     * callback, is only printed and the callback is not called, so the lists stay empty and the
     * hints stay hidden.
     */
    private void getRankList(final UpdateCallback callback) {
        CdnConfig.executor.execute(new Runnable() {
            @Override
            @WorkerThread
            public void run() {
                try {
                    JsonRequest req = new RankReq(mRoomId);
                    int ret = req.getJSONResult();
                    if(ret == 0){
                        JSONArray daily = req.response.getJSONArray("d");
                        JSONArray weekly = req.response.getJSONArray("w");
                        ArrayList<String[]> dailyList = new ArrayList<>(daily.length() + 1);
                        for(int i = 0; i < daily.length(); i++){
                            JSONObject item = daily.getJSONObject(i);
                            String[] info = new String[2];
                            info[0] = item.getString("h");
                            // Points are read as an int and stored as text, e.g. 1500 becomes
                            // "1500", so the adapters set it directly.
                            info[1] = String.valueOf(item.getInt("pts"));
                            dailyList.add(info);
                        }

                        ArrayList<String[]> weeklyList = new ArrayList<>(weekly.length() + 1);
                        for(int i = 0; i < weekly.length(); i++){
                            JSONObject item = weekly.getJSONObject(i);
                            String[] info = new String[2];
                            info[0] = item.getString("h");
                            info[1] = String.valueOf(item.getInt("pts"));
                            weeklyList.add(info);
                        }

                        callback.onUpdate(0, new Pair<>(dailyList, weeklyList));
                    }else{
                        callback.onUpdate(ret, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void onCloseClick(View v) {
        dismiss();
    }

    // Loads the users of both lists that are not cached yet, then fills the adapters.
    private void onRankListLoaded(RankListAdapter listAdapter1, RankListAdapter listAdapter2, RankPagerAdapter pagerAdapter, int ret, Object data) {
        // Results that failed or are not Pair are dropped. The lists then stay empty.
        if (ret == 0 && data instanceof Pair) {
            // The raw Pair is cast without checks; this relies on getRankList building both halves
            // as ArrayList<String[]>.
            Pair result = (Pair) data;
            ArrayList<String[]> dailyList = (ArrayList<String[]>) result.first;
            ArrayList<String[]> weeklyList = (ArrayList<String[]>) result.second;
            // A set, so a user present in both lists is requested once.
            HashSet<String> missing = new HashSet<>();
            for (String[] item : dailyList) {
                if (!mUserInfos.containsKey(item[0])) {
                    missing.add(item[0]);
                }
            }
            for (String[] item : weeklyList) {
                if (!mUserInfos.containsKey(item[0])) {
                    missing.add(item[0]);
                }
            }
            // The call is made even when nothing is missing, because cacheUsersAndUpdate, the only
            // path that fills the adapters, is reached only through this callback.
            UserInfoCache.loadUsers(new ArrayList<>(missing), (state, infos) -> cacheUsersAndUpdate(dailyList, weeklyList, listAdapter1, listAdapter2, pagerAdapter, state, infos));
        }
    }

    /**
     * state and infos are not read; each id is looked up again with getCachedUser, and ids not
     * found stay out of the map, so their rows show an empty name. Adapter updates are posted to
     * the main looper because this runs on whatever thread loadUsers calls back on.
     */
    static void cacheUsersAndUpdate(final ArrayList<String[]> dailyList, final ArrayList<String[]> weeklyList, RankListAdapter listAdapter1, RankListAdapter listAdapter2, RankPagerAdapter pagerAdapter, int state, Object infos) {
        for (String[] item : dailyList) {
            ChatUserInfo info = UserInfoCache.getCachedUser(item[0]);
            if (info != null) {
                // The map key comes from info.getUserId, not from the list entry.
                mUserInfos.put(info.getUserId(), info);
            }
        }

        for (String[] item : weeklyList) {
            ChatUserInfo info = UserInfoCache.getCachedUser(item[0]);
            if (info != null) {
                mUserInfos.put(info.getUserId(), info);
            }
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listAdapter1.updateList(dailyList);
                listAdapter2.updateList(weeklyList);
                // Flags are in page order; a list of size 0 makes its page's hint visible.
                pagerAdapter.updateHintView(new boolean[]{dailyList.size() == 0, weeklyList.size() == 0});
            }
        });
    }

    /**
     * Users not in mUserInfos open nothing. The cast needs the host to be a FragmentActivity,
     * which show also requires.
     */
    static void showUserProfile(RoomRankListDialog dlg, String id) {
        ChatUserInfo info = mUserInfos.get(id);
        if (info != null) {
            UserProfileDialog.showDialog(((FragmentActivity) dlg.mContext).getSupportFragmentManager(), info);
        }
    }

    /**
     * Called by TabLayoutMediator; position 0 gets the 24-hour title and every other position the
     * 7-day title.
     */
    static void setTabTitle(TabLayout.Tab tab, int position) {
        if (position == 0) {
            tab.setText(R.string.ch_last_24_hours);
        } else {
            tab.setText(R.string.ch_last_7_days);
        }
    }

    /**
     * The key is checked again, so only "up_result" dismisses the dialog.
     */
    static void onUpResult(RoomRankListDialog dlg, String key, Bundle result) {
        if (TextUtils.equals("up_result", key)) {
            dlg.dismiss();
        }
    }

    /**
     * Receives the user id stored in the first slot of the clicked entry.
     */
    interface OnItemClickListener {
        void onItemClick(String userId);
    }

    /**
     * Uses the same view ids that bindItemTop3 looks up inside each header child.
     */
    static class RankItemVH extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final CustomSVGAView2 svgaView;
        private final TextView name;
        private final TextView rank;
        private final TextView points;

        public RankItemVH(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(android.R.id.icon);
            this.svgaView = itemView.findViewById(android.R.id.icon1);
            this.name = itemView.findViewById(android.R.id.title);
            this.rank = itemView.findViewById(android.R.id.text1);
            this.points = itemView.findViewById(android.R.id.text2);
        }
    }

    /**
     * Each entry is {user id, points}. mDataList starts empty, so the count is 0 until updateList.
     */
    static class RankListAdapter extends RecyclerView.Adapter<RankItemVH> {
        private final Activity mActivity;
        private final LayoutInflater mInflater;
        private final OnItemClickListener mItemListener;
        private ArrayList<String[]> mDataList = new ArrayList<>();

        public RankListAdapter(Activity activity, OnItemClickListener itemListener) {
            this.mActivity = activity;
            this.mInflater = LayoutInflater.from(activity);
            this.mItemListener = itemListener;
            setHasStableIds(true);
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 uses view type 1, the header; the other positions get the default
            // type from super.
            if (position == 0) {
                return 1;
            }
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RankItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View itemViewGroup = this.mInflater.inflate(R.layout.item_gift_rank_header, parent, false);
                ViewGroup viewGroup = (ViewGroup) itemViewGroup;
                // Header listeners are set once at creation and read mDataList at click time, so
                // they stay correct after updateList. Child 0 opens the second entry, child 1 the
                // first and child 2 the third.
                viewGroup.getChildAt(0).setOnClickListener(v -> onSecondItemClick(this, v));
                viewGroup.getChildAt(1).setOnClickListener(v -> onFirstItemClick(this, v));
                viewGroup.getChildAt(2).setOnClickListener(v -> onThirdItemClick(this, v));
                return new RankItemVH(itemViewGroup);
            }
            View itemView = this.mInflater.inflate(R.layout.item_gift_rank, parent, false);
            RankItemVH rankItemVH = new RankItemVH(itemView);
            // Aligns the name to the start side: right in RTL layouts, left otherwise.
            boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int gravityHorizontal = isRtl ? Gravity.RIGHT : Gravity.LEFT;
            rankItemVH.name.setGravity(Gravity.CENTER_VERTICAL | gravityHorizontal);
            // The position is read from the holder at click time because holders are reused for
            // other rows.
            itemView.setOnClickListener(v -> onPositionItemClick(this, rankItemVH, v));
            return rankItemVH;
        }

        static void onSecondItemClick(RankListAdapter adapter, View v) {
            // The size check turns a click on an unfilled header slot into a no-op.
            if (adapter.mDataList.size() >= 2) {
                String[] data = adapter.mDataList.get(1);
                adapter.mItemListener.onItemClick(data[0]);
            }
        }

        // Position 0 is the top-3 header; the other rows start at the fourth entry.
        @Override
        public void onBindViewHolder(@NonNull RankItemVH holder, int position) {
            // Only slots with an entry are rebound, e.g. a two-entry list binds ranks 1 and 2 and
            // leaves the third slot untouched.
            if (position == 0) {
                if (this.mDataList.size() >= 1) {
                    bindItemTop3(holder.itemView, 1, this.mDataList.get(0));
                }
                if (this.mDataList.size() >= 2) {
                    bindItemTop3(holder.itemView, 2, this.mDataList.get(1));
                }
                if (this.mDataList.size() >= 3) {
                    bindItemTop3(holder.itemView, 3, this.mDataList.get(2));
                }
            } else {
                // Row p shows index p+2 with rank p+3, e.g. position 1 shows index 3 as rank 4,
                // and with 10 entries position 7 shows index 9 as rank 10.
                bindItem(holder, position + 3, this.mDataList.get(position + 2));
            }
        }

        // The header's children are laid out as second, first, third.
        private void bindItemTop3(View view, int rank, String[] item) {
            ViewGroup group = (ViewGroup) view;
            View itemView;
            if (rank == 1) {
                itemView = group.getChildAt(1);
            } else if (rank == 2) {
                itemView = group.getChildAt(0);
            } else if (rank == 3) {
                itemView = group.getChildAt(2);
            } else {
                return;
            }

            TextView nameView = itemView.findViewById(android.R.id.title);
            TextView pointsView = itemView.findViewById(android.R.id.text2);
            TextView rankView = itemView.findViewById(android.R.id.text1);
            ImageView headView = itemView.findViewById(android.R.id.icon);
            CustomSVGAView2 svgaView = itemView.findViewById(android.R.id.icon1);
            rankView.setText(String.valueOf(rank));
            pointsView.setText(item[1]);

            String name;
            String headUrl;
            String crownUrl;

            ChatUserInfo user = mUserInfos.get(item[0]);
            // An unknown user gets an empty name and an avatar URL built from the id alone, and
            // the crown view is cleared so a reused view keeps no earlier user's crown.
            if (user == null) {
                name = "";
                headUrl = UserInfoCache.buildAvatarUrl(0, item[0], "");
                svgaView.setImageDrawable(null);
            } else {
                name = user.getName();
                headUrl = UserInfoCache.getAvatarUrl(user);
                crownUrl = UserInfoCache.buildCrownUrl(user);
                if (TextUtils.isEmpty(crownUrl)) {
                    svgaView.setImageDrawable(null);
                } else {
                    Glide.with(mActivity).load(crownUrl).into(svgaView);
                }
            }

            nameView.setText(name);
            // The avatar is loaded with a circle crop in both branches.
            Glide.with(mActivity).load(headUrl).circleCrop().into(headView);
        }

        static void onFirstItemClick(RankListAdapter adapter, View v) {
            if (adapter.mDataList.size() >= 1) {
                String[] user = adapter.mDataList.get(0);
                adapter.mItemListener.onItemClick(user[0]);
            }
        }

        static void onThirdItemClick(RankListAdapter adapter, View v) {
            if (adapter.mDataList.size() >= 3) {
                String[] user = adapter.mDataList.get(2);
                adapter.mItemListener.onItemClick(user[0]);
            }
        }

        static void onPositionItemClick(RankListAdapter adapter, RankItemVH rankItemVH, View v) {
            // getBindingAdapterPosition returns NO_POSITION (-1) while an update is pending; the
            // check skips that and the header.
            int position = rankItemVH.getBindingAdapterPosition();
            if (position > 0) {
                // Same offset as onBindViewHolder: row p maps to index p+2.
                String[] user = adapter.mDataList.get(position - 1 + 3);
                adapter.mItemListener.onItemClick(user[0]);
            }
        }

        /**
         * position here is the rank to display, not the adapter position.
         */
        private void bindItem(RankItemVH rankItemVH, int position, String[] item) {
            ImageView icon = rankItemVH.icon;
            CustomSVGAView2 svgaView = rankItemVH.svgaView;
            TextView name = rankItemVH.name;
            TextView points = rankItemVH.points;
            TextView rank = rankItemVH.rank;
            rank.setText(String.valueOf(position));
            points.setText(item[1]);

            String nameText;
            String headUrl;
            String crownUrl;

            ChatUserInfo user = mUserInfos.get(item[0]);
            if (user == null) {
                nameText = "";
                headUrl = UserInfoCache.buildAvatarUrl(0, item[0], "");
                svgaView.setImageDrawable(null);
            } else {
                nameText = user.getName();
                headUrl = UserInfoCache.getAvatarUrl(user);
                crownUrl = UserInfoCache.buildCrownUrl(user);
                if (TextUtils.isEmpty(crownUrl)) {
                    svgaView.setImageDrawable(null);
                } else {
                    Glide.with(mActivity).load(crownUrl).into(svgaView);
                }
            }
            name.setText(nameText);

            Glide.with(mActivity).load(headUrl).circleCrop().into(icon);
        }

        @Override
        public long getItemId(int position) {
            // Ids equal adapter positions, which setHasStableIds in the constructor relies on.
            return position;
        }

        @Override
        public int getItemCount() {
            // 0 entries give no rows, 1 to 3 entries give only the header, and more give the
            // header plus count-3 rows, e.g. 10 entries give 8 rows.
            int count = this.mDataList.size();
            if (count == 0) {
                return 0;
            }
            if (count <= 3) {
                return 1;
            }
            return count - 2;
        }

        /**
         * Keeps the caller's list rather than a copy, and rebinds every row; it must run on the
         * main thread, which cacheUsersAndUpdate ensures by posting.
         */
        public void updateList(ArrayList<String[]> dataList) {
            this.mDataList = dataList;
            notifyDataSetChanged();
        }
    }

    private static class RankPagerVH extends RecyclerView.ViewHolder {
        public final RecyclerView rv;
        public final View mHintView;

        public RankPagerVH(View v) {
            super(v);
            // Each page holds a list and a hint view shown when that list is empty.
            this.rv = v.findViewById(android.R.id.list);
            this.mHintView = v.findViewById(android.R.id.hint);
        }
    }

    /**
     * One page per list adapter, so the page index matches both the tab index and the adapter
     * index.
     */
    static class RankPagerAdapter extends RecyclerView.Adapter<RankPagerVH> {
        private final Activity mActivity;
        private final LayoutInflater mInflater;
        private final RankListAdapter[] mAdapters;
        /**
         * Both hints start hidden, so nothing reads as empty while loading; if loading fails they
         * stay hidden.
         */
        private boolean[] mListEmpty = new boolean[]{false, false};


        public RankPagerAdapter(Activity activity, RankListAdapter[] listAdapters) {
            this.mActivity = activity;
            this.mInflater = LayoutInflater.from(activity);
            this.mAdapters = listAdapters;
        }

        @Override
        public RankPagerVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = this.mInflater.inflate(R.layout.layout_list, parent, false);
            RankPagerVH rankPagerVH = new RankPagerVH(v);
            // Orientation 1 is vertical, not reversed.
            rankPagerVH.rv.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(rankPagerVH.rv.getContext(), 1, false));
            return rankPagerVH;
        }

        public void updateHintView(boolean[] empty) {
            // Indexed by page, so the array needs an entry for every page.
            this.mListEmpty = empty;

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RankPagerVH holder, int position) {
            // The adapter is set on each bind because a pager holder can be reused for another
            // page.
            holder.rv.setAdapter(this.mAdapters[position]);
            // INVISIBLE keeps the hint's space in the layout.
            holder.mHintView.setVisibility(this.mListEmpty[position] ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return this.mAdapters.length;
        }
    }

    /**
     * Sends the room id as parameter "k" next to a fixed "f" parameter; UserInfoCache.ensureHost
     * runs before the parameters are added.
     */
    private static class RankReq extends JsonRequest {

        public RankReq(String rid) {
            super(true, true);
            UserInfoCache.ensureHost();
            this.request.addParam("f", "a");
            this.request.addParam("k", rid);
        }

        @Override
        protected String getRequestURL() {
            return "https://rank.service.example/chatroom/grank";
        }
    }

    /**
     * The room id goes into the arguments, so a recreated fragment still reads it in
     * onViewCreated.
     */
    public static void show(FragmentActivity activity, String rid) {
        RoomRankListDialog dialog = new RoomRankListDialog();
        Bundle arg = new Bundle();
        arg.putString(KEY_ID, rid);
        dialog.setArguments(arg);
        dialog.show(activity.getSupportFragmentManager(), "roomRankdlg");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.room_rank_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mContext = this.getActivity();
        this.mRoomId = this.getArguments().getString(KEY_ID);

        // A transparent window background lets the layout draw its own background.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Width is a fixed dimension; height is the smaller of a dimension and the second value
        // from AppUtils.getScreenSize, e.g. 1200 and 1000 give 1000.
        this.getDialog().getWindow().setLayout(this.mContext.getResources().getDimensionPixelSize(R.dimen.dialog_member_width), Math.min(this.mContext.getResources().getDimensionPixelSize(R.dimen.dialog_rank_list_height), app.util.AppUtils.getScreenSize(this.mContext)[1]));

        // Bound to the view lifecycle, so the listener is removed when the view is destroyed.
        this.getParentFragmentManager().setFragmentResultListener("up_result", this.getViewLifecycleOwner(), (key, result) -> onUpResult(this, key, result));

        view.findViewById(R.id.btn_close).setOnClickListener(v -> onCloseClick(v));

        // One listener serves both lists.
        OnItemClickListener listener = userId -> showUserProfile(this, userId);

        RankListAdapter listAdapter1 = new RankListAdapter(this.mContext, listener);
        RankListAdapter listAdapter2 = new RankListAdapter(this.mContext, listener);
        RankPagerAdapter pagerAdapter = new RankPagerAdapter(this.mContext, new RankListAdapter[]{listAdapter1, listAdapter2});
        // The fetch starts before the pager is wired, but list updates are posted to the main
        // looper and cannot run until onViewCreated returns.
        this.getRankList((ret, data) -> onRankListLoaded(listAdapter1, listAdapter2, pagerAdapter, ret, data));

        this.mViewPager = view.findViewById(R.id.view_pager);
        // 0 is horizontal paging.
        this.mViewPager.setOrientation(0);
        this.mViewPager.setAdapter(pagerAdapter);
        TabLayout tablayout = view.findViewById(R.id.tab_layout);
        // attach is called after setAdapter, as TabLayoutMediator requires an adapter when
        // attaching.
        new TabLayoutMediator(tablayout, this.mViewPager, (tab, position) -> setTabTitle(tab, position)).attach();
    }
}
