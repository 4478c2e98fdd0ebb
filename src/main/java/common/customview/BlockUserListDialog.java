/*
 * Shows, in a fixed-size dialog under the block-list title, the user ids UserInfoCache holds for
 * one room, and unblocks a user after a tap and confirmation. onCreate asks
 * UserInfoCache.fetchMembers for the room. On success, onUserListLoaded posts a (status, id list)
 * pair to mUserListData. A switchMap runs toUserListData on each pair, turning the ids into {id,
 * name, avatar, level} rows taken from the static mUserCaches and loading profiles that are not
 * there yet. The observer in onViewCreated feeds those rows to the adapter or shows a loading,
 * empty or error hint. A confirmed unblock goes through BlockRequest; on success the id is removed
 * from the current list, and reposting it reruns the mapping.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chatroom.BlockRequest;

import app.chatroom2.ChatUserInfo;

import app.room.UserInfoCache;

import com.bumptech.glide.Glide;

import androidx.core.util.Pair;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class BlockUserListDialog extends DialogFragment {
    // user id -> {user id, name, avatar, level}
    private static HashMap<String, String[]> mUserCaches = new HashMap<>();
    private String mRoomId;
    /**
     * Pair of status (0 success, -1 failure) and user ids (null on failure). onUserUnblocked edits
     * the list in place and reposts the same pair.
     */
    private final MutableLiveData<Pair<Integer, ArrayList<String>>> mUserListData = new MutableLiveData<>();

    /**
     * Same key showDialog writes as the literal "room"; onCreate reads the room id back through
     * it.
     */
    private static final String KEY_ROOM = "room";

    /**
     * Empty public constructor so the fragment manager can recreate the dialog; the room id
     * travels in the arguments Bundle.
     */
    public BlockUserListDialog() {
    }

    /**
     * First refreshes mUserCaches from UserInfoCache's cached users. It then posts status 0 with
     * one row per input id, in input order and keeping duplicates. Ids with no cached user get a
     * placeholder row, so the result always has userIds.size() entries.
     */
    public static void loadUserInfos(final ArrayList<String> userIds, final MutableLiveData<Pair<Integer, ArrayList<String[]>>> target,
                                     int code, Object param) {
        for (String userId: userIds) {
            ChatUserInfo userInfo = UserInfoCache.getCachedUser(userId);
            if (userInfo != null) {
                // The level is stored as a string so the row fits a String[]; onBindViewHolder
                // parses it back.
                mUserCaches.put(userId, new String[]{userId, userInfo.getName(), userInfo.getAvatarUrl(), String.valueOf(userInfo.getLevel())});
            }
        }

        ArrayList<String[]> result = new ArrayList<>();
        for (String userId: userIds) {
            result.add(getUserFromCache(userId));
        }
        target.postValue(new Pair<>(0, result));
    }

    /**
     * Unknown ids get empty name and avatar and level "0", so Integer.parseInt in onBindViewHolder
     * still gets a number. Example: uncached "u7" gives {"u7", "", "", "0"}, which is not stored
     * in the cache.
     */
    private static String[] getUserFromCache(String userId) {
        if (mUserCaches.containsKey(userId)) {
            return mUserCaches.get(userId);
        }
        String[] user = new String[4];
        user[0] = userId;
        user[1] = "";
        user[2] = "";
        user[3] = "0";
        return user;
    }

    static class ItemVH extends RecyclerView.ViewHolder {
        public final TextView tvName;
        public final ImageView ivIcon;

        public ItemVH(View itemView) {
            super(itemView);
            // Finds the name and avatar views through platform ids, so item_block_list must use
            // android:id/text1 and android:id/icon.
            tvName = itemView.findViewById(android.R.id.text1);
            ivIcon = itemView.findViewById(android.R.id.icon);
        }
    }

    private interface OnItemClickListener {
        void onItemClick(String[] user);
    }

    static class BlockListAdapter extends RecyclerView.Adapter<ItemVH> {
        private final Activity mContext;
        private ArrayList<String[]> mDataList = new ArrayList<>();
        private final LayoutInflater inflater;
        private final OnItemClickListener mListener;

        public BlockListAdapter(final Activity context, final OnItemClickListener listener) {
            this.mContext = context;
            // With stable ids, RecyclerView matches rows across updateList calls through
            // getItemId, which hashes each row's user id.
            setHasStableIds(true);
            inflater = LayoutInflater.from(context);
            mListener = listener;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public long getItemId(int position) {
            // NO_POSITION (-1) maps to 0. Any other position returns the user id's String hashCode
            // widened to long.
            if(position == RecyclerView.NO_POSITION) return 0L;
            return mDataList.get(position)[0].hashCode();
        }

        /**
         * Keeps the caller's list by reference and redraws every row, so later changes to that
         * list show on the next redraw.
         */
        public void updateList(ArrayList<String[]> memberList) {
            mDataList = memberList;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ItemVH holder, int position) {
            String[] user = mDataList.get(position);
            holder.tvName.setText(user[1]);
            String avatar = user[2];
            String userId = user[0];
            final int level = Integer.parseInt(user[3]);
            // Builds the avatar URL from the level, id and raw avatar value held in the row,
            // rather than using the avatar field directly.
            final String url = UserInfoCache.buildAvatarUrl(level, userId, avatar);
            Glide.with(holder.ivIcon).load(url).circleCrop().into(holder.ivIcon);
        }

        @Override
        public ItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = inflater.inflate(R.layout.item_block_list, parent, false);
            ItemVH vh = new ItemVH(itemView);
            // Aligns the name to the reading-start edge by hand: RIGHT when the parent is
            // right-to-left, LEFT otherwise.
            boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            int left = isRtl ? Gravity.RIGHT : Gravity.LEFT;
            vh.tvName.setGravity(Gravity.CENTER_VERTICAL | left);
            // Each row click goes through a SubmitClickListener bound to this adapter and holder.
            itemView.setOnClickListener(new SubmitClickListener(0, this, vh));
            return vh;
        }

        /**
         * Static entry that forwards to the package-private onItemViewClick.
         */
        public static void dispatchItemViewClick(BlockListAdapter adapter, ItemVH vh, View view) {
            adapter.onItemViewClick(vh, view);
        }

        void onItemViewClick(ItemVH vh, View view) {
            // getBindingAdapterPosition returns NO_POSITION (-1) while a row is being removed or
            // rebound, so such clicks are dropped instead of indexing mDataList out of range.
            int position = vh.getBindingAdapterPosition();
            if(position < 0) return;
            if(mListener != null) {
                mListener.onItemClick(mDataList.get(position));
            }
        }
    }

    /**
     * Passes the room id as an argument rather than through a field, so a recreated dialog still
     * knows its room.
     */
    public static void showDialog(FragmentActivity activity, String roomId) {
        BlockUserListDialog dialog = new BlockUserListDialog();
        Bundle args = new Bundle();
        args.putString("room", roomId);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "BlockUserListDialog");
    }

    private void loadData() {
        // Starts the fetch for mRoomId with a DialogUpdateListener bound to this dialog.
        UserInfoCache.fetchMembers(getActivity(), mRoomId, true, new DialogUpdateListener(this, 1));
    }

    public static void dispatchUserListLoaded(BlockUserListDialog dialog, int code, Object param) {
        dialog.onUserListLoaded(code, param);
    }

    /**
     * On status 0 it copies getRoomMembers(mRoomId) into a new list, so removals in
     * onUserUnblocked never touch UserInfoCache's own list. Any other code posts (-1, null).
     * postValue lets this run from a background callback and delivers the value on the main
     * thread.
     */
    void onUserListLoaded(int code, Object param) {
        if (code == 0) {
            mUserListData.postValue(new Pair<>(0, new ArrayList<>(UserInfoCache.getRoomMembers(mRoomId))));
        } else {
            mUserListData.postValue(new Pair<>(-1, null));
        }
    }

    public static LiveData dispatchUserListData(BlockUserListDialog dialog, Pair<Integer, ArrayList<String>> input) {
        return dialog.toUserListData(input);
    }

    /**
     * Turns one (status, ids) pair into a LiveData of (status, rows) for switchMap. A null or
     * empty list gives an immediate empty success. If every id is in mUserCaches, rows are built
     * at once. Otherwise the missing ids are sent to UserInfoCache.loadUsers, and result goes back
     * with no value yet. A non-zero status passes through with a null list: (-1, null) gives (-1,
     * null).
     */
    LiveData toUserListData(Pair<Integer, ArrayList<String>> input) {
        MutableLiveData<Pair<Integer, ArrayList<String[]>>> result = new MutableLiveData<>();
        if (input.first == 0) {
            ArrayList<String> users = input.second;
            if (users == null || users.size() == 0) {
                result.setValue(new Pair<>(0, new ArrayList<>()));
                return result;
            }
            // The set removes duplicate ids, so a repeated uncached id is requested once; ["a",
            // "b", "a"] with nothing cached sends two ids.
            HashSet<String> unloadedIds = new HashSet<>(users.size());
            for (String userId: users) {
                if (!mUserCaches.containsKey(userId)) {
                    unloadedIds.add(userId);
                }
            }
            if (unloadedIds.size() > 0) {
                getActivity();
                final ArrayList<String> ids = new ArrayList<>(unloadedIds);
                // The MultiUpdateListener gets the full ordered id list and the result LiveData,
                // not just the missing ids.
                UserInfoCache.loadUsers(ids, new MultiUpdateListener(0, users, result));
            } else {
                ArrayList<String[]> userList = new ArrayList<>();
                for (String userId: users) {
                    userList.add(getUserFromCache(userId));
                }
                result.setValue(new Pair<>(0, userList));
            }

        } else {
            result.setValue(new Pair<>(input.first, null));
        }
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Reads the room id before loadData, which needs it. The load starts before any view
        // exists; mUserListData keeps the latest value until the observer attaches.
        mRoomId = args.getString(KEY_ROOM);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_block_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int height = getResources().getDimensionPixelSize(R.dimen.dialog_member_height);
                int width = getResources().getDimensionPixelSize(R.dimen.dialog_member_width);
                window.setLayout(width, height);
            }
        }
    }

    public static void dispatchUserUnblocked(BlockUserListDialog dialog, String[] params, int code, Object param) {
        dialog.onUserUnblocked(params, code, param);
    }

    /**
     * On success it removes the first occurrence of params[0], the user id, from the list inside
     * the current pair and reposts that pair, so switchMap rebuilds the rows without refetching.
     * Non-zero codes leave the list unchanged.
     */
    void onUserUnblocked(String[] params, int code, Object param) {
        if (code == 0) {
            // remove from list
            Pair<Integer, ArrayList<String>> old = mUserListData.getValue();
            old.second.remove(params[0]);
            mUserListData.postValue(old);
        }
    }

    public static void dispatchUnblockConfirmed(BlockUserListDialog dialog, String[] params, DialogInterface dialogInterface, int which) {
        dialog.onUnblockConfirmed(params, dialogInterface, which);
    }

    void onUnblockConfirmed(String[] params, DialogInterface dialog, int which) {
        // Calls BlockRequest.block with false for the tapped user in this room. A
        // MultiUpdateListener carries this dialog and the row.
        BlockRequest.block(getContext(), mRoomId,
                params[0], false, new MultiUpdateListener(1, this, params));
    }

    /**
     * Asks for confirmation with a single OK button. Closing the alert any other way sends no
     * request.
     */
    private void onUserUnblock(String[] params) {
        AlertUtil.showAlertDialog(getActivity(), getString(R.string.ch_unblock_in_room),
                getString(live.aha.n.R.string.ok), new FollowDialogClickListener(1, this, params));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(live.aha.n.R.string.block_list);
        // The close button is wired through a DismissClickListener bound to this dialog.
        view.findViewById(R.id.btn_close).setOnClickListener(new DismissClickListener(this, 1));

        final TextView textView = view.findViewById(android.R.id.hint);
        RecyclerView recycler = view.findViewById(R.id.rv_member_list);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        FragmentActivity activity = getActivity();
        final OnItemClickListener listener = params -> onUserUnblock(params);
        BlockListAdapter adapter = new BlockListAdapter(activity, listener);
        recycler.setAdapter(adapter);

        // The hint shows the refreshing label until the first mapped value arrives.
        textView.setText(live.aha.n.R.string.pull_to_refresh_refreshing_label);
        // switchMap swaps to each new toUserListData result, so an older mapping that completes
        // late is no longer observed and cannot overwrite newer rows.
        LiveData<Pair<Integer, ArrayList<String[]>>> dataSource = Transformations.switchMap(
                mUserListData, new DialogInvokeFunction(this, 0));
        // Observing with the view lifecycle stops delivery when the view is destroyed and replays
        // the latest value when it is recreated.
        dataSource.observe(getViewLifecycleOwner(), out -> {
            // Three outcomes. A success with rows hides the hint and shows the rows. A success
            // with no rows shows the no-data text and clears the list. A failure shows the
            // try-later text and keeps whatever rows the adapter already had.
            if (out.first == 0 && out.second != null && out.second.size() != 0) {
                textView.setVisibility(View.GONE);
                adapter.updateList(out.second);
            } else {
                textView.setVisibility(View.VISIBLE);
                if (out.first == 0) {
                    textView.setText(R.string.error_no_data_cry);
                    adapter.updateList(new ArrayList<>());
                } else {
                    textView.setText(live.aha.n.R.string.error_try_later);
                }
            }
        });
    }

    /**
     * Static entry that forwards a close-button click to handleCloseClick, which dismisses the
     * dialog.
     */
    public static void onCloseClick(final BlockUserListDialog dialog, final View view) {
        dialog.handleCloseClick(view);
    }

    private void handleCloseClick(final View view) {
        dismiss();
    }
}
