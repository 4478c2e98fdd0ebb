/*
 * Shows the room's people in a three-page dialog: live members at position 0, followers at 1 and
 * admins at 2. Followers arrive page by page. loadFollowList fetches id pairs on
 * CdnConfig.executor, appends them to a copy of mFollowData and hands the result to the main
 * thread. A switchMap then resolves the ids to ChatUserInfo through UserInfoCache for the follower
 * adapter. The admin page is rebuilt from the room controller's admin set in a similar way.
 * Follower and admin row buttons report through OnMemberActionCallback to handleMemberAction,
 * which removes a follower or toggles admin rights and then updates the tabs and adapters.
 */
package common.customview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.chatroom.ActionTask;
import app.chatroom.SetAdminRequest;
import app.chatroom.TimedEntryRequest;
import ui.MemberAdapter;
import app.chatroom2.ChatRoomDetail;
import app.chatroom2.ChatRoomManager;
import app.chatroom2.ChatUserInfo;
import app.room.UserInfoCache;
import app.util.AppUtils;
import app.chat.CdnConfig;
import app.chatroom.MyRoomListRequest;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;

import androidx.core.util.Pair;

import call.UpdateCallback;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import androidx.lifecycle.LiveData;

import org.json.JSONException;

//房间成员列表
public class MemberListDialog extends DialogFragment {

    /**
     * Action codes carried by OnMemberActionCallback and switched on in handleMemberAction.
     */
    private static final int OP_REMOVE = 0;
    /**
     * Handles both granting and revoking admin rights; handleMemberAction picks the direction from
     * the user's current isSpeaker state.
     */
    private static final int OP_MANAGE = 1;

    /**
     * Each post carries a new Object whose value is ignored; the post only triggers refreshTabs.
     */
    private final MutableLiveData<Object> mDataChangeEvent = new MutableLiveData<>();
    /**
     * Holds a user id posted by notifyItemChangedByUserId; onUserChanged ignores empty ids.
     */
    private final MutableLiveData<String> mUserDataEvent = new MutableLiveData<>();
    /**
     * Holds the follower pages loaded so far as (userId, long[]) pairs. Its size is the count sent
     * with the next page request. onRemoveFollowerResult removes entries from this same list in
     * place.
     */
    private final MutableLiveData<List<Pair<String, long[]>>> mFollowData = new MutableLiveData<>();
    /**
     * True from the moment a page request is queued until its result has been handled.
     */
    private boolean isLoadingFollowList = false;//防死循环
    /**
     * Set to false after an empty page or a page shorter than 20 entries. Nothing in this class
     * sets it back to true, so this dialog instance requests no further pages after that.
     */
    private boolean hasMoreFollowList = true;


    /**
     * Called on the main thread through the Handler post in loadFollowList. setValue starts the
     * follower switchMap, and only after that is the in-flight flag cleared, so the next scroll
     * can request the following page.
     */
    void setFollowData(ArrayList<Pair<String, long[]>> followData) {
        mFollowData.setValue(followData);
        isLoadingFollowList = false;
    }

    /**
     * Static entry point that lets MemberListDialog$1 reach the private loadFollowList.
     */
    static void triggerLoadFollowList(MemberListDialog dialog, String roomId) {
        dialog.loadFollowList(roomId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_member_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window size comes from two dimension resources. The transparent background lets the
        // layout's own background show through the dialog corners.
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_member_width);
        int height = getResources().getDimensionPixelSize(R.dimen.dialog_member_height);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        final ViewPager2 vp = view.findViewById(R.id.rv_member_list);
        // 0 is ViewPager2.ORIENTATION_HORIZONTAL, so the three pages swipe sideways under the
        // tabs.
        vp.setOrientation(0);
        final RoomController mRoomManager = RoomController.getInstance(getActivity(), false);
        // The session key serves as the room id. Throughout the dialog, the room id being equal to
        // the current user id is the test for owning the room.
        String roomId = mRoomManager.getSessionKey();
        final PagerAdapter adapter = new PagerAdapter(roomId, TextUtils.equals(roomId, UserInfoCache.currentUserId));
        vp.setAdapter(adapter);

        // The callback holds this dialog, so its first selection of page 1 can call loadFollowList
        // through triggerLoadFollowList.
        vp.registerOnPageChangeCallback(new MemberListDialog$1(this, roomId, mRoomManager));
        // Follower and admin rows read names and avatars from UserInfoCache, so member-cache
        // changes redraw both pages.
        UserInfoCache.getMembersChanged().observe(getViewLifecycleOwner(),
                changedId -> refreshAdapters(roomId, adapter, (String) changedId));

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tv_title);
        // With autoRefresh set to true, the mediator rebuilds the tabs and calls updateTab again
        // whenever the pager adapter's data changes. The observers below also rewrite tab texts
        // directly.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, vp, true,
                (tab, position) -> updateTab(mRoomManager, roomId, tab, position));
        tabLayoutMediator.attach();
        // Keeps the follower tab count in step with room info. The tab-count check avoids
        // getTabAt(1) on an empty tab layout.
        mRoomManager.getRoomInfoLiveData().observe(getViewLifecycleOwner(), chatRoomDetail -> {
            if (tabLayout.getTabCount() > 0) {
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.setText(getString(R.string.tab_followers_num, ((ChatRoomDetail) chatRoomDetail).followerCount));
            }
        });
        mDataChangeEvent.observe(getViewLifecycleOwner(),
                (Object o) -> refreshTabs(tabLayout, mRoomManager, roomId, adapter, o));

        mUserDataEvent.observe(getViewLifecycleOwner(), pu -> onUserChanged(adapter, pu));

        // Each new follower list maps to a fresh LiveData. The ids are collected on the executor
        // and resolved through UserInfoCache.loadUsers, and an empty list posts an empty result so
        // the page clears. switchMap follows only the newest source, so a late result for an older
        // list never reaches the adapter.
        Transformations.switchMap(mFollowData, (List<Pair<String, long[]>> oldData) -> {
            MutableLiveData<ArrayList<ChatUserInfo>> result = new MutableLiveData<>();
            CdnConfig.executor.execute(() -> {
                ArrayList<String> userIds = new ArrayList<>();
                for (Pair<String, long[]> cd : oldData) {
                    userIds.add(cd.first);
                }
                if (userIds.size() == 0) {
                    result.postValue(new ArrayList<>());
                } else {
                    // Only a successful load posts a value, through postArrayResult. On failure
                    // the follower page keeps the list it already shows.
                    UserInfoCache.loadUsers(userIds, (code, data) -> postArrayResult(result, code, data));
                }
            });
            return result;
        }).observe(getViewLifecycleOwner(), list -> adapter.mFollowListAdapter.updateData(list));


        // Sends the follower and admin adapters' row actions into handleMemberAction, together
        // with the views and state they need.
        adapter.setActionCallback((types, chatUserInfo) ->
                handleMemberAction(types, tabLayout, mRoomManager, chatUserInfo, adapter, this, roomId));

        // Each change to the admin set builds a new list. The room id comes first so the owner
        // heads the page, where AdminListAdapter labels that row.
        Transformations.switchMap((LiveData<Set<String>>) mRoomManager.getAdminsLiveData(), (Set<String> admins) -> {
            MutableLiveData<ArrayList<ChatUserInfo>> ld = new MutableLiveData<>();
            ArrayList<String> ids = new ArrayList<>();
            // Room ids for which hasUpperPrefix returns true are left out, so the page then lists
            // only the admins.
            if (roomId != null && !UserInfoCache.hasUpperPrefix(roomId)) {
                ids.add(roomId);
            }
            ids.addAll(admins);
            // resolveMembers rebuilds from the cache instead of using the loader's result, keeping
            // the order of ids.
            UserInfoCache.loadUsers(ids, (code, data) -> resolveMembers(ids, ld, code, data));
            return ld;
        }).observe(getViewLifecycleOwner(), list -> adapter.mAdminAdapter.updateData(list));

        // A result under "up_result" from another fragment of the same parent manager closes this
        // dialog.
        getParentFragmentManager().setFragmentResultListener("up_result", getViewLifecycleOwner(),
                (@NonNull String requestKey, @NonNull Bundle result) -> onUpResult(this, requestKey, result));

    }

    /**
     * The redraw depends on the room id being present in the user cache. The changed id does not
     * narrow it, so both pages redraw fully.
     */
    static void refreshAdapters(String roomId, PagerAdapter adapter, String changedId) {
        if (UserInfoCache.getCachedUser(roomId) != null) {
            adapter.mFollowListAdapter.notifyDataSetChanged();
            adapter.mAdminAdapter.notifyDataSetChanged();
        }
    }

    static void onUserChanged(PagerAdapter adapter, String pu) {
        if (!TextUtils.isEmpty(pu)) {
            adapter.mMemberAdapter.updateUserChanged(pu);
        }
    }

    /**
     * Posts only when code is 0 and the payload is an ArrayList. Any other outcome leaves result
     * without a value.
     */
    static void postArrayResult(MutableLiveData result, int code, Object data) {
        if (code == 0 && data instanceof ArrayList) {
            result.postValue((ArrayList<ChatUserInfo>) data);
        }
    }

    /**
     * Ignores code and data, and posts whatever the cache holds for ids, in the same order,
     * skipping ids that are not cached. For example, ids [room, a, b] with only room and b cached
     * post [room, b].
     */
    static void resolveMembers(ArrayList<String> ids, MutableLiveData ld, int code, Object data) {
        ArrayList<ChatUserInfo> rst = new ArrayList<>();
        for (String id : ids) {
            ChatUserInfo cui = UserInfoCache.getCachedUser(id);
            if (cui != null) rst.add(cui);
        }
        ld.postValue(rst);
    }

    /**
     * The listener is registered under the same key, so every result it delivers passes this check
     * and dismisses the dialog.
     */
    static void onUpResult(MemberListDialog dialog, String requestKey, Bundle result) {
        if (TextUtils.equals("up_result", requestKey)) {
            dialog.dismiss();
        }
    }

    /**
     * Runs the follower-remove or admin-toggle request for a row action and routes the outcome to
     * the matching result handler.
     */
    static void handleMemberAction(int types, TabLayout tabLayout, RoomController mRoomManager, ChatUserInfo chatUserInfo,
            PagerAdapter adapter, MemberListDialog dialog, String roomId) {
        switch (types) {
            case OP_REMOVE: {
                FragmentActivity activity = dialog.getActivity();
                String userId = chatUserInfo.getUserId();
                UpdateCallback updateCallback = (code, data) ->
                        dialog.onRemoveFollowerResult(chatUserInfo, mRoomManager, tabLayout, roomId, adapter, code, data);
                // When offline, the callback runs at once with a non-zero code, so
                // onRemoveFollowerResult takes its failure path and shows the retry toast.
                // Otherwise ActionTask runs on the executor with the same callback.
                if (!AppUtils.isNetworkConnected(activity)) {
                    updateCallback.onUpdate(19235, null);
                } else {
                    CdnConfig.executor.execute(new ActionTask(0, updateCallback, roomId, userId));
                }
                break;
            }
            case OP_MANAGE: {
                String curUid = UserInfoCache.currentUserId;
                String targetUid = chatUserInfo.getUserId();
                if (!TextUtils.equals(curUid, targetUid) //不是自己
                        && TextUtils.equals(roomId, UserInfoCache.currentUserId)) {//只有房主加删管理
                    // isSpeaker decides both the prompt text and the direction of the request: a
                    // speaker gets the remove prompt and, on confirm, setAdmin false.
                    boolean isAdmin = mRoomManager.isSpeaker(chatUserInfo.getUserId());
                    FragmentActivity activity = dialog.getActivity();
                    AlertUtil.showAlertDialog(activity,
                            activity.getString(isAdmin ? R.string.ch_remove_admin : R.string.ch_set_admin),
                            activity.getString(isAdmin ? live.aha.n.R.string.group_news_remove : live.aha.n.R.string.add),
                            (dialogInterface, which) -> onAdminDialogConfirmed(activity, roomId, chatUserInfo, isAdmin,
                                    mRoomManager, adapter));
                }
                break;
            }
        }
    }


    /**
     * On success, removes the first pair with a matching id from the list held by mFollowData. The
     * list is not re-posted, so the next page request sends a count one lower. The UI update is
     * posted through runOnUiThread and skipped when the fragment has no activity.
     */
    void onRemoveFollowerResult(ChatUserInfo chatUserInfo, RoomController roomManager, TabLayout tabLayout,
            String roomId, PagerAdapter adapter, int code, Object data) {
        if (code == 0) {
            List<Pair<String, long[]>> list = mFollowData.getValue();
            if (list != null) {
                for (Pair<String, long[]> item : list) {
                    if (TextUtils.equals(chatUserInfo.getUserId(), item.first)) {
                        // Breaking right after remove keeps the for-each iterator from being
                        // advanced over a modified list, which would throw
                        // ConcurrentModificationException.
                        list.remove(item);
                        break;
                    }
                }
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> applyFollowerRemoved(code, roomManager, tabLayout, chatUserInfo, roomId, adapter));
        }
    }

    /**
     * Lowers the cached room detail's follower count in place, without posting a new value, and
     * rewrites tab 1. When the removed follower is the current user, it also refreshes the cached
     * room list. The row is removed from the adapter even when room info is null.
     */
    private void applyFollowerRemoved(int code, RoomController roomManager, TabLayout tabLayout, ChatUserInfo chatUserInfo,
            String roomId, PagerAdapter adapter) {
        if (code == 0) {
            ChatRoomDetail roomInfo = (ChatRoomDetail) roomManager.getRoomInfoLiveData().getValue();
            if (roomInfo != null) {
                roomInfo.followerCount--;
                tabLayout.getTabAt(1).setText(getString(R.string.tab_followers_num, roomInfo.followerCount));
                String userId = chatUserInfo.getUserId();
                if (TextUtils.equals(UserInfoCache.currentUserId, userId)) {
                    MyRoomListRequest.RoomListCache.getInstance(getActivity()).refresh();
                }
            }
            adapter.mFollowListAdapter.notifyMemberRemove(chatUserInfo);
        } else {
            AppUtils.showShortToast(getActivity(), live.aha.n.R.string.error_try_later);
        }
    }

    /**
     * setAdmin is the inverse of the current state: confirming on an admin sends false, on a
     * non-admin true. Offline, the callback gets a non-zero code straight away.
     */
    static void onAdminDialogConfirmed(Activity activity, String roomId, ChatUserInfo chatUserInfo, boolean isAdmin,
            RoomController roomManager, PagerAdapter adapter) {
        String userId = chatUserInfo.getUserId();
        boolean setAdmin = !isAdmin;
        UpdateCallback updateCallback = (code, data) ->
                onSetAdminResult(roomManager, roomId, chatUserInfo, isAdmin, activity, adapter, code, data);
        if (!AppUtils.isNetworkConnected(activity)) {
            updateCallback.onUpdate(19235, null);
        } else {
            CdnConfig.executor.execute(() -> SetAdminRequest.setAdmin(roomId, userId, setAdmin, updateCallback));
        }
    }

    /**
     * On success, the controller is told the new state before the redraw, so rebinding reads the
     * updated speaker status for the add-admin buttons. Codes 122 and 412 each show their own
     * toast. Any other non-zero code shows nothing.
     */
    static void onSetAdminResult(RoomController roomManager, String roomId, ChatUserInfo chatUserInfo, boolean isAdmin,
            Activity activity, PagerAdapter adapter, int code, Object data) {
        if (code == 0) {
            roomManager.onAdminChanged(roomId, chatUserInfo, !isAdmin);
            activity.runOnUiThread(() -> {
                try {
                    adapter.mMemberAdapter.notifyDataSetChanged();
                    adapter.mFollowListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else if (code == 122) {
            AppUtils.showShortToast(activity, R.string.ch_error_max_reached);
        } else if (code == 412) {
            AppUtils.showShortToast(activity, live.aha.n.R.string.error_invalid);
        }
    }

    /**
     * Fetches the next follower page on the executor and appends it to what is already held. The
     * outcome reaches the UI through setFollowData.
     */
    private void loadFollowList(final String roomId) {
        if (TextUtils.isEmpty(roomId)) return;
        // This runs on every scroll-state change that reaches the end of the list. Requests that
        // would overlap are dropped while one is in flight. The flag is cleared in setFollowData,
        // on an empty page, on a JSON error and on a failed request.
        if (isLoadingFollowList) return;//防死循环
        // After the last page has arrived, scrolling to the end does nothing.
        if (!hasMoreFollowList) return;
        // Set on the calling thread before the task is queued, so a second scroll event arriving
        // before the task starts is already dropped.
        isLoadingFollowList = true;
        CdnConfig.executor.execute(() -> {
            List<Pair<String, long[]>> oldData = mFollowData.getValue();
            // The second argument is the number of entries held: 0 before the first page, and 40
            // after two full pages.
            TimedEntryRequest request = new TimedEntryRequest(roomId, (oldData == null) ? 0 : oldData.size());
            if (request.getJSONResult() == 0) {
                try {
                    ArrayList<Pair<String, long[]>> newData = (ArrayList<Pair<String, long[]>>) request.getTimedEntries();
                    // An empty page ends paging and posts nothing, so the list shown stays as it
                    // is.
                    if (newData.size() == 0) {
                        hasMoreFollowList = false;
                        isLoadingFollowList = false;
                        return;
                    }
                    // A page shorter than 20 counts as the last one. For example, 13 entries are
                    // still appended, but no further request is made.
                    if (newData.size() < 20) {
                        hasMoreFollowList = false;
                    }
                    // A copy is built instead of appending to oldData, so the list held by the
                    // LiveData is not changed off the main thread, and setValue receives a new
                    // object.
                    ArrayList<Pair<String, long[]>> appendedList = (oldData == null)
                            ? new ArrayList<>()
                            : new ArrayList<>(oldData);
                    appendedList.addAll(newData);
                    // LiveData.setValue must run on the main thread, so the merged list is handed
                    // over through a main-looper Handler.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(() -> {
                        setFollowData(appendedList);
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    isLoadingFollowList = false;
                }
            } else {
                // A failed request clears only the in-flight flag. hasMoreFollowList stays true,
                // so the next scroll to the end tries again.
                isLoadingFollowList = false;
            }
        });
    }

    /**
     * Element 0 of the level-up array is compared with the room id and element 1 is parsed as the
     * user count. Integer.parseInt throws if that element is not a number. The member list redraws
     * whether or not the tab text changed.
     */
    void refreshTabs(TabLayout tabLayout, RoomController roomManager, String roomId, PagerAdapter adapter, Object o) {
        if (tabLayout.getTabCount() > 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            String[] userSize = (String[]) roomManager.getLevelUpLiveData().getValue();
            if (userSize != null && TextUtils.equals(roomId, userSize[0])) {
                tab.setText(getString(R.string.tab_users, Integer.parseInt(userSize[1])));
            }
            adapter.mMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by the mediator once for each tab. The users tab stays without text until a matching
     * count exists. The follower tab shows 0 while room info is still null.
     */
    void updateTab(RoomController mRoomManager, String roomId, TabLayout.Tab tab, int position) {
        if (position == 0) {
            String[] userSize = (String[]) mRoomManager.getLevelUpLiveData().getValue();
            if (userSize != null && TextUtils.equals(roomId, userSize[0])) {
                tab.setText(getString(R.string.tab_users, Integer.parseInt(userSize[1])));
            }
        } else if (position == 1) {
            ChatRoomDetail roomInfo = (ChatRoomDetail) mRoomManager.getRoomInfoLiveData().getValue();
            tab.setText(getString(R.string.tab_followers_num, roomInfo == null ? 0 : roomInfo.followerCount));
        } else if (position == 2) {
            tab.setText(R.string.ch_admin);
        }
    }

    /**
     * Each page is a bare RecyclerView. The cast needs R.layout.list to have a RecyclerView as its
     * root.
     */
    private static class PagerVH extends RecyclerView.ViewHolder {

        private final RecyclerView mRv;

        public PagerVH(@NonNull View itemView) {
            super(itemView);
            mRv = (RecyclerView) itemView;
        }
    }

    /**
     * Shared by follower and admin rows inflated from item_block_list. AdminListAdapter casts
     * mRemoveView to TextView, so bt_action must be a TextView.
     */
    static class ItemVH extends RecyclerView.ViewHolder {

        public final TextView tvName;
        public final ImageView ivIcon;
        public final CustomSVGAView2 svgaView;
        public final View mRemoveView;
        public final ImageView addAdminView;

        public ItemVH(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(android.R.id.text1);
            ivIcon = itemView.findViewById(android.R.id.icon);
            svgaView = itemView.findViewById(R.id.iv_crown);
            mRemoveView = itemView.findViewById(R.id.bt_action);
            addAdminView = itemView.findViewById(R.id.bt_add_admin);
        }
    }

    interface OnMemberActionCallback {

        public void onAction(int types, ChatUserInfo user);
    }

    /**
     * An inner class, because it uses the dialog's getActivity and getViewLifecycleOwner.
     * getViewLifecycleOwner throws before the view exists, so the adapter has to be built in or
     * after onViewCreated.
     */
    class PagerAdapter extends RecyclerView.Adapter<PagerVH> {

        private final String mRoomId;
        private final MemberAdapter mMemberAdapter;
        private final FollowListAdapter mFollowListAdapter;
        final AdminListAdapter mAdminAdapter;
        private OnMemberActionCallback mActionCallback = null;

        /**
         * The follower and admin buttons do nothing until this is called. The same callback also
         * receives the member page's manage clicks through onMemberClick.
         */
        public void setActionCallback(OnMemberActionCallback callback) {

            mActionCallback = callback;
            mFollowListAdapter.setMemberActionCallback(mActionCallback);
            mAdminAdapter.setMemberActionCallback(mActionCallback);
        }

        public void setMemberList(ArrayList items) {
            mMemberAdapter.setMembers(items);

        }

        /**
         * own tells whether the viewer owns the room. The member list observer lives as long as
         * the dialog's view, and refreshRoomInfo asks for the room info that the tab observers
         * read.
         */
        public PagerAdapter(String roomId, boolean own) {
            mRoomId = roomId;
            mMemberAdapter = new MemberAdapter(getActivity());
            RoomController.getInstance(getActivity(), false).getMembersLiveData().observe(getViewLifecycleOwner(), speakerList -> {
                setMemberList((ArrayList) speakerList);
            });

            RoomController.getInstance(getActivity(), false).refreshRoomInfo();

            mMemberAdapter.setEventListener((v, position, userId) -> {
                onMemberClick(v, position, userId);
            });

            boolean isAdmin = RoomController.getInstance(getActivity(), false).isSpeaker(UserInfoCache.currentUserId);
            // Owners and speakers may remove followers. AdminListAdapter receives only own, so
            // only the owner can change admins.
            boolean hasRight = own || isAdmin;
            mFollowListAdapter = new FollowListAdapter(getActivity(), hasRight, roomId);
            mAdminAdapter = new AdminListAdapter(getActivity(), roomId, own);
        }

        /**
         * MemberAdapter reports position -1 for a manage request. That branch does not return, so
         * the button-id checks below still run for the same view.
         */
        void onMemberClick(View view, int position, String arg) {
            RoomController mRoomManager = RoomController.getInstance(getActivity(), false);
            ChatRoomManager rm = mRoomManager.getMessages();
            if (position == -1) {
                if (mActionCallback != null)
                    mActionCallback.onAction(OP_MANAGE, UserInfoCache.getCachedUser(arg));
            }

            if (view.getId() == R.id.btn_role) {
                // The role button kicks a user for whom hasFlag is true and otherwise takes a
                // seat.
                if (rm.hasFlag(arg)) kick(arg);
                else takeSeat(arg);

                return;
            }
            if (view.getId() == R.id.btn_mute) {
                // Muting flips the current getFlag value for that user.
                boolean mute = !rm.getFlag(arg);
                mRoomManager.setMute(arg, mute);

                return;
            }
        }

        public void kick(String userId) {
            RoomController mRoomManager = RoomController.getInstance(getActivity(), false);
            mRoomManager.kickUser(null, userId);
        }

        /**
         * findFreeSlot returns -1 when no slot is free, and nothing happens then. userId is not
         * passed on; the activity takes the found seat index itself.
         */
        public void takeSeat(String userId) {
            ChatRoomManager rm = RoomController.getInstance(getActivity(), false).getMessages();
            int index = rm.findFreeSlot();
            if (index == -1) {
                return;
            }
            if (getActivity() instanceof BaseChatRoomActivity) {
                BaseChatRoomActivity activity = (BaseChatRoomActivity) getActivity();
                activity.takeSeat(index);
            }
        }


        /**
         * Page 0 keeps the default type 0, and pages 1 and 2 use their own positions. As a result
         * onCreateViewHolder gives only those two pages the paging scroll listener.
         */
        @Override
        public int getItemViewType(int position) {
            int ret = position;
            if (position == 0) {
                ret = super.getItemViewType(position);
            }
            return ret;
        }

        @NonNull
        @Override
        public PagerVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list, parent, false);
            PagerVH ret = new PagerVH(itemView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            ret.mRv.setLayoutManager(layoutManager);
            if (viewType == 0) ret.mRv.invalidateItemDecorations();
            else {
                //FollowList RecycLerView支持分页
                ret.mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int itemCount = mFollowListAdapter.getItemCount() - 1;

                        if (lastVisibleItemPosition >= itemCount) loadFollowList(mRoomId);
                    }
                });
            }
            return ret;
        }

        /**
         * Each page binds the single adapter instance created for it, so data and listeners
         * survive a page being recycled.
         */
        @Override
        public void onBindViewHolder(@NonNull PagerVH holder, int position) {
            if (position == 0) {
                holder.mRv.setAdapter(mMemberAdapter);
            } else if (position == 1) {
                holder.mRv.setAdapter(mFollowListAdapter);
            } else if (position == 2) {
                holder.mRv.setAdapter(mAdminAdapter);
            }
        }

        /**
         * A fixed three pages, matching the positions handled in updateTab and onBindViewHolder.
         */
        @Override
        public int getItemCount() {
            return 3;
        }
    }

    /**
     * isAnchor here means the viewer owns the room or is a speaker, as passed in as hasRight.
     */
    static class FollowListAdapter extends RecyclerView.Adapter<ItemVH> {
        private ArrayList<ChatUserInfo> mDataList = new ArrayList<>();
        private final FragmentActivity mActivity;
        private final boolean isAnchor;
        private OnMemberActionCallback mCallback;
        private final String mOwnerId;


        public FollowListAdapter(FragmentActivity activity, boolean own, String roomId) {
            mActivity = activity;
            isAnchor = own;
            mOwnerId = roomId;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        /**
         * The lookup relies on ChatUserInfo.equals. When no row matches, the list and the view
         * stay unchanged.
         */
        public void notifyMemberRemove(ChatUserInfo cui) {
            int position = mDataList.indexOf(cui);
            if (position >= 0) {
                mDataList.remove(position);
                notifyItemRemoved(position);
            }
        }

        public void setMemberActionCallback(OnMemberActionCallback memberActionCallback) {
            mCallback = memberActionCallback;
        }

        /**
         * Takes over the list reference, so later notifyMemberRemove calls edit the list that came
         * from the switchMap result.
         */
        public void updateData(ArrayList<ChatUserInfo> data) {
            mDataList = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH holder, int position) {
            ChatUserInfo cui = mDataList.get(position);
            // A null entry gets a blank name, the fallback avatar and no crown, and none of the
            // button logic below runs for it.
            if (cui == null) {
                holder.tvName.setText("");
                holder.ivIcon.setImageResource(R.drawable.chatroom_avatar_cry);
                holder.svgaView.setImageDrawable(null);
                return;
            }
            String crownUrl = UserInfoCache.buildCrownUrl(cui);
            if (TextUtils.isEmpty(crownUrl)) {
                holder.svgaView.setImageDrawable(null);
            } else {
                Glide.with(holder.svgaView).load(crownUrl).into(holder.svgaView);
            }
            holder.tvName.setText(cui.getName());
            String avatarUrl = UserInfoCache.getAvatarUrl(cui);
            try {
                Glide.with(holder.ivIcon)
                        .load(avatarUrl)
                        .circleCrop()
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.ivIcon);
            } catch (Exception e) {
                // If building the first request throws, the same load is retried without
                // dontAnimate. A second failure leaves the previous image.
                try {
                    Glide.with(holder.ivIcon)
                            .load(avatarUrl)
                            .circleCrop()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.ivIcon);
                } catch (Exception e2) {
                }
            }
            // Among viewers with rights, the owner sees remove on every row. A speaker sees it
            // only on rows that are neither the owner nor another speaker.
            if (isAnchor) {
                //主播或管理员都可移除
                if (TextUtils.equals(mOwnerId, UserInfoCache.currentUserId))
                    holder.mRemoveView.setVisibility(View.VISIBLE);
                else if (!TextUtils.equals(cui.getUserId(), mOwnerId) && !RoomController.getInstance(mActivity, false).isSpeaker(cui.getUserId()))
                    holder.mRemoveView.setVisibility(View.VISIBLE);
                else holder.mRemoveView.setVisibility(View.GONE);
            } else holder.mRemoveView.setVisibility(View.GONE);

            // Rows for which isRoomMember(owner, user) is true get ic_block after the name, but
            // only for viewers with rights.
            if (isAnchor && UserInfoCache.isRoomMember(mOwnerId, cui.getUserId())) {
                holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.mipmap.ic_block, 0); // 右侧图片
            } else {
                holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, 0, 0);
            }
            // Only the owner sees add-admin, never on their own row, and not for users who are
            // already speakers.
            if (TextUtils.equals(mOwnerId, UserInfoCache.currentUserId)
                    && !cui.getUserId().equals(UserInfoCache.currentUserId)) {
                //关注列表中，房主给其他人设置管理员
                boolean isAdmin = RoomController.getInstance(mActivity, false).isSpeaker(cui.getUserId());
                if (isAdmin) holder.addAdminView.setVisibility(View.GONE);
                else holder.addAdminView.setVisibility(View.VISIBLE);
            } else holder.addAdminView.setVisibility(View.GONE);

        }

        void onItemClick(@NonNull ItemVH holder, View view) {
            // getBindingAdapterPosition is -1 while the holder is not bound, and the guard drops
            // clicks that come during that window.
            final int position = holder.getBindingAdapterPosition();
            if (position < 0) return;
            UserProfileDialog.showDialog(mActivity.getSupportFragmentManager(), mDataList.get(position));
        }

        void onRemoveClick(@NonNull ItemVH holder, View view1) {
            final int position = holder.getBindingAdapterPosition();
            if (position < 0) return;
            ChatUserInfo cui = mDataList.get(position);
            Context context = mActivity;
            AlertUtil.showAlertDialog(context, context.getString(R.string.remove_follower_notice, cui.getName()),
                    mActivity.getString(live.aha.n.R.string.group_news_remove),
                    (dialog, which) -> onConfirmRemove(cui, dialog, which));

        }

        void onConfirmRemove(ChatUserInfo cui, DialogInterface dialog, int which) {
            if (mCallback != null) {
                mCallback.onAction(OP_REMOVE, cui);
            }
        }

        /**
         * OP_MANAGE toggles admin rights. The button is hidden for speakers, so this path normally
         * grants them.
         */
        void onAddAdminClick(@NonNull ItemVH holder, View view2) {
            final int position = holder.getBindingAdapterPosition();
            if (position < 0) return;
            ChatUserInfo cui = mDataList.get(position);
            if (mCallback != null) {
                mCallback.onAction(OP_MANAGE, cui);
            }
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_block_list, parent, false);
            ItemVH ret = new ItemVH(itemView);
            ret.tvName.setGravity((parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

            itemView.setOnClickListener(v -> onItemClick(ret, v));
            // Viewers without rights get no button listeners. onBindViewHolder hides the buttons
            // and overrides the visibility set here.
            if (isAnchor) {
                ret.mRemoveView.setVisibility(View.VISIBLE);
                ret.mRemoveView.setOnClickListener(v -> onRemoveClick(ret, v));
                ret.addAdminView.setOnClickListener(v -> onAddAdminClick(ret, v));
            }
            return ret;
        }

    }


    /**
     * isAnchor here is true only for the room owner.
     */
    static class AdminListAdapter extends RecyclerView.Adapter<ItemVH> {
        private ArrayList<ChatUserInfo> mDataList = new ArrayList<>();
        private final FragmentActivity mActivity;
        private final boolean isAnchor;
        private OnMemberActionCallback mCallback;
        private final String mOwnerId;


        public AdminListAdapter(FragmentActivity activity, String roomId, boolean b) {
            mActivity = activity;
            mOwnerId = roomId;
            isAnchor = b;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        public void setMemberActionCallback(OnMemberActionCallback callback) {
            mCallback = callback;
        }

        public void updateData(final ArrayList<ChatUserInfo> datas) {
            mDataList = datas;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemVH holder, int position) {
            ChatUserInfo cui = mDataList.get(position);
            String crownUrl = UserInfoCache.buildCrownUrl(cui);
            if (TextUtils.isEmpty(crownUrl)) {
                holder.svgaView.setImageDrawable(null);
            } else {
                Glide.with(holder.svgaView).load(crownUrl).into(holder.svgaView);
            }
            holder.tvName.setText(cui.getName());

            String avatarUrl = UserInfoCache.getAvatarUrl(cui);
            try {
                Glide.with(holder.ivIcon)
                        .load(avatarUrl)
                        .circleCrop()
                        .dontAnimate()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.ivIcon);
            } catch (Exception e) {
                try {
                    Glide.with(holder.ivIcon)
                            .load(avatarUrl)
                            .circleCrop()
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.ivIcon);
                } catch (Exception e2) {
                }
            }
            // The owner's row repurposes the action view as a text label and clears its
            // background. Other rows only hide that view, so the label is never shown there.
            if (TextUtils.equals(mOwnerId, cui.getUserId())) {
                holder.mRemoveView.setVisibility(View.VISIBLE);
                ((TextView) holder.mRemoveView).setText(R.string.anchor);
                holder.mRemoveView.setBackground(null);
                holder.addAdminView.setVisibility(View.GONE);
            } else if (isAnchor) {
                holder.mRemoveView.setVisibility(View.GONE);
                holder.addAdminView.setVisibility(View.VISIBLE);
            } else {
                holder.addAdminView.setVisibility(View.GONE);
                holder.mRemoveView.setVisibility(View.GONE);
            }

            if (isAnchor && UserInfoCache.isRoomMember(mOwnerId, cui.getUserId())) {
                holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, R.mipmap.ic_block, 0); // 右侧图片
            } else {
                holder.tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0, 0, 0, 0);
            }
        }


        void onItemClick(@NonNull ItemVH holder, View view) {
            final int position = holder.getBindingAdapterPosition();
            if (position < 0) return;
            UserProfileDialog.showDialog(mActivity.getSupportFragmentManager(), mDataList.get(position));
        }

        /**
         * Sends OP_MANAGE. handleMemberAction then shows the remove prompt when isSpeaker is true
         * for this user.
         */
        void onRemoveClick(@NonNull ItemVH holder, View view) {
            final int position = holder.getBindingAdapterPosition();
            if (position < 0) return;
            ChatUserInfo cui = mDataList.get(position);
            if (mCallback != null) {
                mCallback.onAction(OP_MANAGE, cui);
            }
        }

        @NonNull
        @Override
        public ItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_block_list, parent, false);
            ItemVH ret = new ItemVH(itemView);
            ret.tvName.setGravity((parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            itemView.setOnClickListener(v -> onItemClick(ret, v));
            if (isAnchor) {
                ret.addAdminView.setImageResource(R.mipmap.ic_admin_remove);
                ret.addAdminView.setOnClickListener(v -> onRemoveClick(ret, v));
            }
            return ret;
        }
    }

    /**
     * Does nothing without a session key. onViewCreated reads the room id again instead of taking
     * it from here.
     */
    public static void showDialog(FragmentActivity activity) {
        RoomController mRoomManager = RoomController.getInstance(activity, false);
        String roomId = mRoomManager.getSessionKey();
        if (roomId == null) {
            return;
        }
        MemberListDialog bottomSheetDialog = new MemberListDialog();
        bottomSheetDialog.show(activity.getSupportFragmentManager(), "member_list");
    }

    /**
     * postValue works from any thread, but several posts before the main thread runs collapse into
     * one refresh.
     */
    public static void notifyDataSetChanged(FragmentActivity activity) {
        List<Fragment> ds = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : ds) {
            if (f instanceof MemberListDialog) {
                MemberListDialog dialog = (MemberListDialog) f;
                dialog.mDataChangeEvent.postValue(new Object());
            }
        }
    }

    /**
     * Several ids posted in a burst may collapse into one delivery, so only the last of them may
     * reach onUserChanged.
     */
    public static void notifyItemChangedByUserId(FragmentActivity activity, String uid) {
        List<Fragment> ds = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : ds) {
            if (f instanceof MemberListDialog) {
                MemberListDialog dialog = (MemberListDialog) f;
                dialog.mUserDataEvent.postValue(uid);
            }
        }
    }


}
