/*
 * Shows the chat-room list screen: a two-page pager of room lists (all rooms and followed rooms)
 * under a header card for the user's own room. onCreate copies the launch intent extras into
 * UserInfoCache, builds the pager and tabs, and fetches the user's profile into roomLiveData.
 * Callbacks queued in pendingCallbacks run once that fetch succeeds and are dropped when it fails.
 * Room edits published by RoomController are routed through applyRoomUpdate into the header
 * profile and are also observed by each list page. RoomListLoader is a process-wide singleton that
 * pages through search results, merges new rooms without duplicates and publishes copies of its
 * list, which RoomListAdapter renders and extends whenever the last row is bound.
 */
package com.dorraro.voice;

import app.util.AnimHelper;
import app.util.AppUtils;
import util.LayoutHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.CdnConfig;
import app.chatroom.CreateTask;
import app.chatroom.FollowRoomRequest;
import app.chatroom.MyRoomListRequest;
import app.chatroom.ReportTask;
import app.chatroom.RoomProfileRequest;
import app.chatroom.SearchRequest;
import app.chatroom2.ChatRoomDetail;
import app.chatroom2.ChatRoomSummary;
import app.chatroom2.UserAccount;
import app.room.ActivityClickListener;
import app.room.AvatarImageLoader;
import app.room.DismissClickListener;
import app.room.FragmentStringObserver;
import app.room.IntArgTask;
import room.LoadTitleTask;
import app.room.MultiActionClickListener;
import app.room.MultiActionUpdateListener;
import app.room.RoomIdUtil;
import app.room.RoomInfoObserver;
import app.room.RoomListLottieResultHandler;
import app.room.RoomTabConfigurator;
import app.room.SafeCallbackRunner;
import app.room.UserInfoCache;

import call.UpdateCallback;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.melrabex.chatroulette.request.BaseRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.AlertUtil;
import common.customview.RoomAlertBuilder;

import java.util.ArrayList;
import java.util.Locale;

import live.aha.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply setupSession, which onCreate calls first; if BaseRequest.sSessionId is still
 * empty right after that call, the screen closes with a retry toast and none of the remaining
 * setup runs.
 */
public abstract class BaseChatRoomListActivity extends SwipeActionBarActivity {

    public static final int defaultTab = 0;

    /**
     * Holds the current user's own room profile. It is null until the first profile fetch posts a
     * value, which is why the enter methods check it and deep links wait in pendingCallbacks. As a
     * MediatorLiveData it also carries the RoomController source that onCreate adds.
     */
    private final MediatorLiveData<UserAccount> roomLiveData = new MediatorLiveData<>();
    /**
     * Raw list of UpdateCallback objects waiting for the profile. Each profile callback calls
     * onUpdate(0, null) on all of them after a successful fetch and then clears the list; a failed
     * or throwing fetch clears it without running any of them.
     */
    private final ArrayList pendingCallbacks = new ArrayList();
    /**
     * Static, so the value survives across instances of the activity; onCreate fills it with the
     * screen width only while it is still zero.
     */
    private static int cachedFlag;
    private ViewPager2 pager;



    /**
     * Enters the user's own room, creating it first when needed. With no profile loaded it only
     * shows a retry toast. With a profile but no keyDetail, it builds a default name from
     * chatRoomId and runs CreateTask on the shared executor, or hands 19235 straight to the
     * callback when offline. With a keyDetail it opens the room directly.
     */
    public static void enterDefaultRoom(BaseChatRoomListActivity activity) {
        final MediatorLiveData<UserAccount> roomLive = activity.roomLiveData;
        final UserAccount profile = roomLive.getValue();
        if (profile == null) {
            AppUtils.showShortToast(activity, R.string.error_try_later);
        } else {
            final UserAccount.UserProfileDetail detail = profile.keyDetail;
            if (detail == null) {
                final Locale loc = Locale.getDefault();
                final String userId = UserInfoCache.getUserAppId();
                final String lang = loc.getLanguage();
                final int level = UserInfoCache.userLevel;
                final String displayName = activity.getString(
                        io.agora.chatroom.R.string.ch_room_name_default,
                        UserInfoCache.chatRoomId
                );

                // LoadTitleTask receives the create result, both from the executor task and from
                // the offline path below.
                final UpdateCallback cb = new LoadTitleTask(activity, 1);
                if (!AppUtils.isNetworkConnected(activity)) {
                    // 19235 is the same code that RoomListLoader.onLoadResult turns into the
                    // network-not-available message.
                    cb.onUpdate(19235, null);
                } else {
                    CdnConfig.executor.execute(
                            new CreateTask(userId, lang, level, displayName, cb)
                    );
                }
            } else {
                // The lock flag is true only when passwordMode is 1; a missing value or missing
                // keyDetail gives an unlocked start.
                final UserAccount current = roomLive.getValue();
                final boolean isPrivate = current != null
                        && current.keyDetail != null
                        && current.keyDetail.passwordMode == 1;
                BaseChatRoomActivity.start(
                        activity,
                        UserInfoCache.currentUserId,
                        UserInfoCache.nickName,
                        isPrivate,
                        false
                );
            }
        }
    }


    /**
     * Opens the user's own room without any create step. Code 0 passes true as the last start
     * argument and any other code passes false; the lock flag follows the loaded profile exactly
     * as in enterDefaultRoom.
     */
    public static void enterRoom(BaseChatRoomListActivity activity, int code) {


        UserAccount profile = activity.roomLiveData.getValue();
        BaseChatRoomActivity.start(activity, UserInfoCache.currentUserId, UserInfoCache.nickName, profile != null && profile.keyDetail != null && profile.keyDetail.passwordMode == 1, code == 0);
    }

    /**
     * The constructor only stores the row view; RoomListAdapter.onCreateViewHolder fills every
     * field afterwards.
     */
    static final class RoomViewHolder extends RecyclerView.ViewHolder {


        ImageView avatar;
        TextView nameView;
        ImageView roomIcon;
        TextView levelView;
        TextView numberView;
        TextView statusView;


        public RoomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Applies a room edit to the header profile, but only when info.key matches the loaded
     * profile's token. Without keyDetail it refetches the whole profile instead of patching.
     * Otherwise it copies the edited fields in place and calls setValue so observers redraw;
     * setValue needs the main thread, which holds because this runs from the MediatorLiveData
     * source added in onCreate.
     */
    public static void applyRoomUpdate(BaseChatRoomListActivity activity, ChatRoomDetail info) {
        final MediatorLiveData<UserAccount> live = activity.roomLiveData;
        UserAccount profile = live.getValue();
        // TextUtils.equals treats two nulls as equal, so a null key matches a null token.
        if (profile != null && TextUtils.equals(info.key, profile.token)) {
            if (profile.keyDetail == null) {
                String uid = UserInfoCache.currentUserId;
              RoomProfileRequest.getProfile(activity, (code, data)-> {
                  final MutableLiveData ld = activity.roomLiveData;
                  final ArrayList pending = activity.pendingCallbacks;
                  try {
                      // Success path: posts the profile, caches the display name, then releases
                      // every queued callback with code 0.
                      if(code == 0 && data instanceof UserAccount) {
                          final UserAccount profile1 = (UserAccount)data;
                          // postValue delivers on the main thread later, so
                          // roomLiveData.getValue() still returns the old value while the queued
                          // callbacks below run.
                          ld.postValue(profile1);
                          if (profile1.keyDetail != null) {
                              UserInfoCache.nickName = profile1.keyDetail.name;
                          }

                          // run the callbacks that waited for the profile
                          final int size = pending.size();
                          if (size > 0) {
                              UpdateCallback cb;
                              for(int i = 0; i < size; ++i) {
                                  cb = (UpdateCallback)pending.get(i);
                                  cb.onUpdate(0, null);
                              }

                              // The loop uses the size read before it started, so anything added
                              // to the list during the loop is not run and is removed by this
                              // clear.
                              pending.clear();
                          }
                      } else {
                          // Any failure drops the queued callbacks without running them; only code
                          // 413 still posts the UserAccount it carries.
                          pending.clear();
                          if(code == 413 && data instanceof UserAccount) {
                              ld.postValue((UserAccount)data);
                          }
                      }
                  } catch (Exception e) {
                      // An exception while handling the result, including one thrown by a queued
                      // callback, also empties the queue.
                      pending.clear();
                      e.printStackTrace();
                  }
              }, uid);

            } else {
                // Patches keyDetail in place: lockMode maps to passwordMode and userLimit to
                // userCount; other profile fields keep their values.
                profile.keyDetail.name = info.name;
                profile.keyDetail.imageUrl = info.imageUrl;
                profile.keyDetail.summary = info.summary;
                profile.keyDetail.passwordMode = info.lockMode;
                profile.keyDetail.expireTime = info.expireTime;
                profile.keyDetail.userCount = info.userLimit;
                live.setValue(profile);
            }
        }
    }

    /**
     * Handles the outcome of a room operation. On err 0 it refetches the profile with the same
     * result handling as onCreate; on 0 or 420 it posts IntArgTask to the UI thread; any other
     * code only shows a retry toast.
     */
    public static void refreshRoomInfo(BaseChatRoomListActivity activity, int err) {
        if(err == 0) {
           final String uid = UserInfoCache.currentUserId;
           // The cached profile predates the new room; drop it so the header reloads.
           RoomProfileRequest.invalidateProfile(uid);
           RoomProfileRequest.getProfile(activity, (code, data)-> {
                  final MutableLiveData ld = activity.roomLiveData;
                  final ArrayList pending = activity.pendingCallbacks;
               try {
                   if(code == 0 && data instanceof UserAccount) {
                       final UserAccount profile = (UserAccount)data;
                       ld.postValue(profile);
                       if (profile.keyDetail != null) {
                           UserInfoCache.nickName = profile.keyDetail.name;
                       }

                       final int size = pending.size();
                       if (size > 0) {
                           UpdateCallback cb;
                           for(int i = 0; i < size; ++i) {
                               cb = (UpdateCallback)pending.get(i);
                               cb.onUpdate(0, null);
                           }

                           pending.clear();
                       }
                   } else {
                       pending.clear();
                       if(code == 413 && data instanceof UserAccount) {
                           ld.postValue((UserAccount)data);
                       }
                   }
               } catch (Exception e) {
                   pending.clear();
                   e.printStackTrace();
               }
           }, uid);
        }

        if(err == 0 || err == 420) {
            activity.runOnUiThread(new IntArgTask(err, 0, activity));
        } else {
            AppUtils.showShortToast(activity, R.string.error_try_later);
        }

    }

    /**
     * Called first in onCreate. onCreate checks BaseRequest.sSessionId right after this call, so
     * an implementation that leaves it empty makes the screen finish.
     */
    abstract protected void setupSession(Context activity);

    /**
     * Sets up state in this order: session check, window and content view, intent extras into
     * UserInfoCache, RoomController, optional deep-link room, pager and tabs, header observers,
     * then the profile fetch that releases queued callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupSession(this);
        if (TextUtils.isEmpty( BaseRequest.sSessionId)) {
            // Finishes without returning early; the else branch is what keeps the rest of setup
            // from running.
            AnimHelper.finishWithTransition(this, false);
            AppUtils.showShortToast(this, R.string.error_try_later);
        } else {
            LayoutHelper.setupWindow(this);
            final View rootView = this.getLayoutInflater().inflate(
                    io.agora.chatroom.R.layout.chatroom_list,
                    null,
                    false
            );
            this.setContentView(rootView);
            // The listener removes itself on the first global layout, so onLayoutReady runs once
            // per creation.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public final void onGlobalLayout() {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            LayoutHelper.onLayoutReady(BaseChatRoomListActivity.this);
                        }
                    });

            // The background drawable is attached empty; RoomListLottieResultHandler receives the
            // composition once it loads.
            final LottieDrawable bgDrawable = new LottieDrawable();
            rootView.setBackground(bgDrawable);
            LottieCompositionFactory.fromRawRes(this, io.agora.chatroom.R.raw.ch_gradient_bkg).addListener(new RoomListLottieResultHandler(bgDrawable));
            final Intent intent = this.getIntent();
            boolean messagingTrackingEnabled = TrackingInstant.enabled;
            String dt = intent.getStringExtra("live.aha.dt");
            UserInfoCache.ensureHostReady();
            // dt must parse as a long after the "3" prefix; with dt "42" the version becomes 342
            // and the user id "a_42".
            UserInfoCache.avatarVersion = Long.parseLong("3" + dt);
            UserInfoCache.ensureHost();
            UserInfoCache.currentUserId = "a_" + dt;

            UserInfoCache.chatRoomId = intent.getStringExtra("live.aha.dt2");
            // strip the icon prefix from the owner id
            String dt3 = intent.getStringExtra("live.aha.dt3");
            if (TextUtils.isEmpty(dt3)) {
                dt3 = "";
            } else if (dt3.startsWith("hi-icon_")) {
                // 8 and 10 are the lengths of the two prefixes, so "hi-icon_abc" becomes "abc";
                // any other value is kept as it is.
                dt3 = dt3.substring(8);
            } else if (dt3.startsWith("moca-icon_")) {
                dt3 = dt3.substring(10);
            }

            UserInfoCache.ownerId = dt3;
            UserInfoCache.userLevel = intent.getIntExtra("live.aha.dt4", 0);
            RoomController.getInstance(this, true);
            if (intent.hasExtra("live.aha.dt5")) {
                String roomId = intent.getStringExtra("live.aha.dt5");

                // turn a short room id into the prefixed form
                try {
                    // Ids that already contain "_" pass through. An uppercase first letter becomes
                    // a lowercase prefix and the rest is decoded, so "Sxyz" gives "s_" plus
                    // decodeRoomId("xyz"); any other id is decoded whole under "s_". Errors,
                    // including charAt on an empty id, are printed and the id stays as given.
                    if (roomId.indexOf("_") == -1) {
                        if (roomId.charAt(0) >= 'A' && roomId.charAt(0) <= 'Z') {
                            roomId = roomId.substring(0, 1).toLowerCase() + "_" + RoomIdUtil.decodeRoomId(roomId.substring(1));
                        } else {
                            roomId = "s_" + RoomIdUtil.decodeRoomId(roomId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The profile fetch starts further down, so at this point the link waits in
                // pendingCallbacks and only runs if that fetch succeeds.
                if (this.roomLiveData.getValue() == null) {
                    this.pendingCallbacks.add(new MultiActionUpdateListener(0, this, roomId));
                } else {
                    BaseChatRoomActivity.start(this, roomId, "", false, false);
                }
            }

            String[] article_extras = intent.getStringArrayExtra("live.aha.dt6");
            // Needs at least three entries; the second and third must parse as longs.
            if (article_extras != null && article_extras.length >= 3) {
                UserInfoCache.avatarUrl = article_extras[0];
                UserInfoCache.lastLoginTime = Long.parseLong(article_extras[1]);
                UserInfoCache.lastSyncTime = Long.parseLong(article_extras[2]);
            }

            if (cachedFlag == 0) {



                cachedFlag = AppUtils.getScreenWidth(this);
            }

            final TabLayout tabLayout = (TabLayout) this.findViewById(io.agora.chatroom.R.id.tab_layout);
            this.pager = (ViewPager2) this.findViewById(io.agora.chatroom.R.id.view_pager);
            // First argument is the unselected text color, second the selected one.
            tabLayout.setTabTextColors(-1610612737, 0xFFFFFFFF);
            // Orientation 0 is ViewPager2.ORIENTATION_HORIZONTAL.
            this.pager.setOrientation(0);
            this.pager.setAdapter(new RoomPagerAdapter(this));
            // With autoRefresh true, TabLayoutMediator rebuilds the tabs whenever the pager
            // adapter's data changes.
            final TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, this.pager, true, new RoomTabConfigurator());
            mediator.attach();
            int margin = AppUtils.dpToPx(this, 20);
            // TabLayout's first child is its internal strip holding one view per tab; each tab
            // view gets 20dp side margins, and requestLayout makes them take effect.
            final View firstChild = tabLayout.getChildAt(0);
            if (firstChild != null && firstChild instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) firstChild;

                for (int j = 0; j < row.getChildCount(); j++) {
                    View tabView = row.getChildAt(j);
                    if ((tabView.getLayoutParams()
                            instanceof ViewGroup.MarginLayoutParams)) {
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = margin;
                        ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = margin;
                    }
                }
                tabLayout.requestLayout();
            }

            // TabColorSyncListener recolors the indicator while the pager moves; the next line
            // sets the color for the current page right away, using the same two colors as
            // onPageSelected.
            this.pager.registerOnPageChangeCallback(new TabColorSyncListener(tabLayout));

            tabLayout.setSelectedTabIndicatorColor(pager.getCurrentItem() == 0 ? 0xFF007AFF : 0xFF16FFBC );

            // Room edits feed applyRoomUpdate. MediatorLiveData forwards its sources only while it
            // has an active observer, which the observe call below supplies.
            final MutableLiveData<ChatRoomDetail> needUpdatedData = RoomController.getInstance(this, false).getRoomInfoLiveData();
            this.roomLiveData.addSource(needUpdatedData, roomInfo -> {
                applyRoomUpdate(this, roomInfo);
            });


            final ImageView avatarView = (ImageView) this.findViewById(io.agora.chatroom.R.id.my_avatar);
            final TextView meName = (TextView) this.findViewById(io.agora.chatroom.R.id.tv_my_name);
            final TextView meLevel = (TextView) this.findViewById(io.agora.chatroom.R.id.tv_my_level);

            meLevel.setBackground(null);





            final ImageView meCountry = (ImageView) this.findViewById(io.agora.chatroom.R.id.iv_my_country);
            final TextView meStatus = (TextView) this.findViewById(io.agora.chatroom.R.id.tv_status);
            final TextView meNumber = (TextView) this.findViewById(io.agora.chatroom.R.id.tv_my_number);


            final ViewGroup desk = (ViewGroup) this.findViewById(io.agora.chatroom.R.id.room_me);
            desk.setOnClickListener(new ActivityClickListener(this, 0));
            final ImageView wave = (ImageView) this.findViewById(io.agora.chatroom.R.id.iv_my_wave);
            // RoomInfoObserver gets every header view and is called with each new profile value
            // while this activity is at least started.
            this.roomLiveData.observe(this, new RoomInfoObserver(this, meName, meLevel, this, meCountry, meStatus, avatarView, meNumber, wave));
            final String uid = UserInfoCache.currentUserId;
            BaseChatRoomListActivity activity = this;
            // Initial profile fetch, with the same result handling as applyRoomUpdate and
            // refreshRoomInfo; a successful result releases a queued deep link.
            RoomProfileRequest.getProfile(this, (code, data)-> {
                final MutableLiveData ld = activity.roomLiveData;
                final ArrayList pending = activity.pendingCallbacks;
                try {
                    if(code == 0 && data instanceof UserAccount) {
                        final UserAccount profile = (UserAccount)data;
                        ld.postValue(profile);
                        if (profile.keyDetail != null) {
                            UserInfoCache.nickName = profile.keyDetail.name;
                        }

                        final int size = pending.size();
                        if (size > 0) {
                            UpdateCallback cb;
                            for(int i = 0; i < size; ++i) {
                                cb = (UpdateCallback)pending.get(i);
                                cb.onUpdate(0, null);
                            }

                            pending.clear();
                        }
                    } else {
                        pending.clear();
                        if(code == 413 && data instanceof UserAccount) {
                            ld.postValue((UserAccount)data);
                        }
                    }
                } catch (Exception e) {
                    pending.clear();
                    e.printStackTrace();
                }
            }, uid);







            this.findViewById(io.agora.chatroom.R.id.iv_search).setOnClickListener(new MultiActionClickListener(this, 0));


            final RoomController rm = RoomController.getInstance(this, false);
            // A fresh start with rank data already present shows the ban hint at once; after a
            // restore, or before the data exists, LiveDataObserver is attached to the rank data
            // instead.
            if (savedInstanceState == null && rm.getRankLiveData().getValue() != null) {
                   AlertUtil.showBanHintDialog(this);
            } else {

                RoomController.getInstance(this, false).getRankLiveData().observe(this, new LiveDataObserver(this, 1));
            }
        }
    }

    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Exceptions from super.onDestroy are caught and ignored.
     */
    protected final void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {

        }

    }

    /**
     * Only the home button is handled here: it finishes with the app's transition and consumes the
     * event; every other item goes to the default handling.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
    }

    /**
     * Two pages, both RoomListFragment: position 0 shows all rooms (follow false), position 1
     * followed rooms (follow true). Any other position returns null, which a count of 2 keeps from
     * being requested.
     */
    public static final class RoomPagerAdapter extends FragmentStateAdapter {


        public final Fragment createFragment(int position) {
            switch (position) {
                case 0: {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("follow", false);
                    RoomListFragment f = new RoomListFragment();
                    f.setArguments(bundle);
                    return f;
                }
                case 1: {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("follow", true);
                    RoomListFragment f = new RoomListFragment();
                    f.setArguments(bundle);
                    return f;
                }
                default:
                    return null;
            }


        }

        public final int getItemCount() {
            return 2;
        }

        public RoomPagerAdapter(FragmentActivity activity) {
            super(activity);
        }
    }


    /**
     * The follow argument picks the data source: followed rooms come from the MyRoomListRequest
     * cache with pull-to-refresh off, all rooms from the RoomListLoader singleton with
     * pull-to-refresh on.
     */
    public static  class RoomListFragment extends Fragment {
        public static final int PAGE_ARG_DEFAULT = 0;


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup v2, Bundle savedInstanceState) {
            try {
                return inflater.inflate(io.agora.chatroom.R.layout.fragment_room_list, v2, false);
            } catch (Exception e2) {
                try {
                    getActivity().finish();
                } catch (Exception e3) {
                }
                return null;
            }
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();

            RecyclerView listView = view.findViewById(android.R.id.list);
            listView.setLayoutManager(new LinearLayoutManager(listView.getContext(), RecyclerView.VERTICAL, false));
            Paint dividerPaint = new Paint();
            dividerPaint.setStyle(Paint.Style.FILL);
            listView.addItemDecoration(new ListDividerDecoration(dividerPaint));
            final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(io.agora.chatroom.R.id.refresh_view);
            // Missing arguments mean the all-rooms list.
            final boolean isFollowList = getArguments() != null && getArguments().getBoolean("follow", false);
            final RoomListAdapter adapter = new RoomListAdapter(activity, view.findViewById(android.R.id.text1), isFollowList);


            listView.setAdapter(adapter);
            if (isFollowList) {
                final MyRoomListRequest.RoomListCache rll = MyRoomListRequest.RoomListCache.getInstance(this.getActivity());
                rll.getRooms().observe(getViewLifecycleOwner(), new LiveDataObserver(adapter, 0));
                refreshLayout.setEnabled(false);
            } else {

                final RoomListLoader loader = RoomListLoader.getInstance(activity);

                // LiveData hands its current value to a new observer, so the shared loader's error
                // is reset first to keep an old message from being shown again on attach.
                loader.clearError();
                loader.getErrorData().observe(
                        getViewLifecycleOwner(),
                        new FragmentStringObserver(this)
                );

                loader.getRoomsData().observe(
                        getViewLifecycleOwner(),
                        new RoomListObserver(this, refreshLayout, adapter)
                );

                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(
                        new RefreshCheckListener(this, loader, refreshLayout)
                );

            }


            // Both list kinds also observe RoomController's room edits with their adapter,
            // alongside the header.
            RoomController.getInstance(activity, false).getRoomInfoLiveData().
                    observe(getViewLifecycleOwner(), new ObserverDispatcher(adapter, 0));



        }
    }


    /**
     * Keeps its own copy of the rooms. followMode picks the long-press action and whether edits
     * refresh the follow cache; only the all-rooms list gets a loader for paging.
     */
    static final class RoomListAdapter extends RecyclerView.Adapter {

        private final ArrayList<ChatRoomSummary> rooms;
        private final Activity activity;
        private final LayoutInflater inflater;

        private final TextView emptyView;
        private boolean followMode;
        private final RoomListLoader loader;


        RoomListAdapter(FragmentActivity activity, TextView text1, boolean followList) {
            rooms = new ArrayList<>();
            this.activity = activity;
            this.emptyView = text1;
            this.inflater = activity.getLayoutInflater();
            followMode = followList;


            if (followList) {
                loader = null;
            } else {
                loader = RoomListLoader.getInstance(activity);
            }

            // Stable ids come from each room key's hashCode, so every room needs a non-null key.
            this.setHasStableIds(true);

        }




        public final int getItemCount() {
            return this.rooms.size();
        }

        public final long getItemId(int position) {

            return this.rooms.get(position).key.hashCode();

        }

        /**
         * Copies the given list. An empty result shows emptyView and sets the no-data text; the
         * first non-empty result hides it with a fade, and later ones skip the fade.
         */
        public final void updateData(ArrayList<ChatRoomSummary> list) {
            this.rooms.clear();
            this.rooms.addAll(list);

            final int size = this.rooms.size();
            if (size > 0) {
                if(this.emptyView.getVisibility() != View.GONE) {
                    this.emptyView.setVisibility(View.GONE);
                    this.emptyView.startAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out));
                }
            } else {
                this.emptyView.setText(io.agora.chatroom.R.string.error_no_data_cry);
                this.emptyView.setVisibility(View.VISIBLE);
            }

            this.notifyDataSetChanged();
        }


        /**
         * Patches the first room whose key equals info.key and stops there; no match leaves the
         * list unchanged. In follow mode, an edit whose flagged field is false also asks the
         * follow cache to refresh.
         */
        public void updateRoomItem(ChatRoomDetail info) {
            for (ChatRoomSummary item : rooms) {
                if (item.key.equals(info.key)) {
                    item.name = info.name;
                    item.imageUrl = info.imageUrl;
                    item.summary = info.summary;
                    item.memberLimit = info.userLimit;
                    item.lockMode = info.lockMode;
                    item.expireTime = info.expireTime;
                    notifyDataSetChanged();
                    if(followMode && !info.flagged)
                        MyRoomListRequest.RoomListCache.getInstance(activity).refresh();
                    break;
                }
            }
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final RoomViewHolder holder = (RoomViewHolder)viewHolder;
            final ChatRoomSummary summary = this.rooms.get(position);
            holder.nameView.setText(summary.name);
            // lockMode 1 puts the lock icon at the start of the name; resource 0 clears it for
            // unlocked rooms.
            final int lockIconRes = summary.lockMode == 1 ? io.agora.chatroom.R.drawable.ic_room_lock : 0 ;

            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(lockIconRes,0,0,0);
            if(TextUtils.isEmpty(summary.summary)) {
                try {
                    // A Resources.NotFoundException falls back to a fixed English text.
                    holder.statusView.setText(io.agora.chatroom.R.string.welcome_everyone);
                } catch (Resources.NotFoundException e) {
                    holder.statusView.setText("Welcome everyone!");
                }
            } else {
                holder.statusView.setText(summary.summary);
            }
            // Shows memberLimit, the room's limit, rather than a live count.
            holder.numberView.setText(String.valueOf(summary.memberLimit));


            AvatarImageLoader.loadFlag(activity, holder.avatar, summary.category);

            // The label is formatted from expireTime and from whether the key hasUpperPrefix.
            holder.levelView.setText(ChatRoomSummary.formatLabel(activity, summary.expireTime, UserInfoCache.hasUpperPrefix(summary.key)));



            AvatarImageLoader.loadAvatar(activity,summary.key,summary.imageUrl, holder.roomIcon);

            // reaching the last item loads the next page
            if (position == this.rooms.size() - 1) {
                RoomListLoader loaderx = this.loader;
                // Only the all-rooms list has a loader. requestRooms ignores calls while a page is
                // loading or after the last page, so rebinding the last row does not start a
                // second load.
                if(loaderx != null)
                loaderx.requestRooms();
            }


        }

        /**
         * If item_chatroom cannot be inflated it shows a toast, finishes the activity and returns
         * null.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {


            View rootView;
            final Activity activity = this.activity;
            try {
                rootView = this.inflater.inflate(io.agora.chatroom.R.layout.item_chatroom, parent, false);
            } catch (Resources.NotFoundException e2) {
                rootView = null;
                try {
                    try {
                        AppUtils.showLongToast(activity, R.string.error_try_later);
                    } catch (NoSuchFieldError e) {

                    }

                    activity.finish();
                    return null;
                } catch (Exception e3) {

                }
            }

            final RoomViewHolder ret = new RoomViewHolder(rootView);
            ret.avatar = (ImageView)rootView.findViewById(io.agora.chatroom.R.id.iv);
            ret.nameView = (TextView) rootView.findViewById(io.agora.chatroom.R.id.tv_name);
            ret.roomIcon = (ImageView)rootView.findViewById(io.agora.chatroom.R.id.iv_room);
            ret.levelView = (TextView) rootView.findViewById(io.agora.chatroom.R.id.iv_level);
            ret.numberView = (TextView)rootView.findViewById(io.agora.chatroom.R.id.tv_number);
            try {
                // Starts the playing-indicator animation once per holder; a missing drawable or
                // one that is not an AnimationDrawable is printed and setup continues.
                final ImageView iv = (ImageView)rootView.findViewById(io.agora.chatroom.R.id.iv_voice_playing);
                AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
                ad.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ret.statusView = (TextView)rootView.findViewById(io.agora.chatroom.R.id.tv_status);



            // The listeners get the holder rather than a position, so they read the current
            // position at click time.
            rootView.setOnClickListener(new RoomClickListener(0, this, ret));
            rootView.setOnLongClickListener(new RoomLongClickListener(this, ret));
            return ret;

        }

         /**
          * getBindingAdapterPosition returns -1 (NO_POSITION) while the row is being removed or
          * rebound, so such clicks are ignored. Otherwise it opens the room with its key and name,
          * locked when lockMode is 1.
          */
         public static void onItemClick(RoomListAdapter adp, RoomViewHolder ret) {
            int pos = ret.getBindingAdapterPosition();
            if(pos >= 0) {
                ChatRoomSummary room = adp.rooms.get(pos);
                BaseChatRoomActivity.start(adp.activity, room.key, room.name,  room.lockMode == 1, false);
            }

        }

         /**
          * In the all-rooms list, rooms whose key hasUpperPrefix get no menu. Otherwise a one-item
          * dialog offers unfollow in follow mode or report abuse in the all-rooms list, handled by
          * SettingsDialogClickListener.
          */
         public static void onItemLongClick(RoomListAdapter adp, RoomViewHolder ret) {
            int pos = ret.getBindingAdapterPosition();
            if(pos >= 0) {
                ChatRoomSummary room = adp.rooms.get(pos);
                if(!adp.followMode && UserInfoCache.hasUpperPrefix(room.key))
                    return;
                Context context = adp.activity;
                AlertUtil.showAlertDialog(
                    new ContextThemeWrapper(context, R.style.Theme_AppCompat),
                    context.getString(R.string.title_select_action),
                    context.getString(adp.followMode ? io.agora.chatroom.R.string.unfollow : R.string.report_abuse),
                    new SettingsDialogClickListener(0, adp,room)
                );

            }

        }

         /**
          * In follow mode it asks for confirmation: the unfollow button goes to
          * DialogActionClickListener and cancel goes to DismissClickListener. Otherwise it runs a
          * ReportTask for the room on the shared executor, with the key passed as both ids and 7
          * as the third argument, or reports 19235 to the callback when offline.
          */
         public static void toggleFollow(RoomListAdapter adapter, ChatRoomSummary room) {


                if(adapter.followMode) {
                    RoomAlertBuilder alert = new RoomAlertBuilder(adapter.activity).setLottie(io.agora.chatroom.R.raw.unfollowheart);
                    alert.setBackground(io.agora.chatroom.R.drawable.bg_room_dlg_yellow);
                    // The dialog is shown first and its action buttons are set afterwards; both
                    // listeners receive that dialog.
                    final AlertDialog dialog = alert.setMessage(io.agora.chatroom.R.string.unfollow_confirm).show();
                    alert.setOnActionListener(adapter.activity.getString(io.agora.chatroom.R.string.unfollow), io.agora.chatroom.R.drawable.ch_bt_red, new DialogActionClickListener(adapter, room, dialog, 0))
                         .setOnActionCancelListener(R.string.cancel, new DismissClickListener(0, dialog));
                } else {
                    String key = room.key;
                    BaseChatRoomListUpdateListener cb = new BaseChatRoomListUpdateListener(adapter);
                    if(!AppUtils.isNetworkConnected(adapter.activity)) {
                        cb.onUpdate(19235, null);
                    } else {
                        CdnConfig.executor.execute(new ReportTask(key, key,  7, null, null, cb));
                    }
                }



        }

        /**
         * Sends a follow request with false for the room, routes its result to
         * UpdateDispatchListener, and dismisses the dialog without waiting for the reply.
         */
        public static void reportRoom(RoomListAdapter adp, ChatRoomSummary room, AlertDialog dialog) {
            String roomId = room.key;
            FollowRoomRequest.requestFollow(adp.activity, roomId, false, new UpdateDispatchListener(adp, 0));
            dialog.dismiss();
        }

         public static void showSuccessToast(RoomListAdapter adp) {
            AppUtils.showShortToast(adp.activity, R.string.action_succeed);
        }

        /**
         * Only a zero code posts RoomTaskRunnable to the UI thread; any other code is ignored.
         */
        public static void refreshOnUiThread(RoomListAdapter adp, int err) {
            if(err == 0) {
                RoomTaskRunnable refresh = new RoomTaskRunnable(adp, 2);
                adp.activity.runOnUiThread(refresh);
            }

        }

        /**
         * Only a zero code refreshes the followed-rooms cache; any other code is ignored.
         */
        public static void onFollowResult(RoomListAdapter adp, int err) {
            if(err == 0) {
                MyRoomListRequest.RoomListCache.getInstance(adp.activity).refresh();
            }

        }
    }


    /**
     * Process-wide singleton that loads pages for the all-rooms list. Each requestRooms passes the
     * saved pageCursor to SearchRequest on the shared executor; onLoadResult appends rooms not
     * seen yet, stores the next cursor and sets noMoreData when the response's gt is -1. The
     * loading flag lets only one request run at a time.
     */
    static final class RoomListLoader {


        private final MutableLiveData<ArrayList<ChatRoomSummary>> roomsData = new MutableLiveData<>();
        private final ArrayList<ChatRoomSummary> rooms = new ArrayList<>();
        private final MutableLiveData<String> errorData = new MutableLiveData<>();
        private boolean loading = false;
        private boolean noMoreData = false;
        private long[] pageCursor = null;
        private long lastLoadTime = -1;
        /**
         * Application context, used for the network check and for error strings.
         */
        private final Context appContext;
        private static RoomListLoader instance;
        private final UpdateCallback loadCallback;



        /**
         * The constructor starts the first page load right away, so the first getInstance call
         * triggers it.
         */
        private RoomListLoader(FragmentActivity activity) {
            this.appContext = activity.getApplicationContext();
            loadCallback = new MultiKindUpdateListener(0, this, activity);
            requestRooms();
        }

        /**
         * synchronized guards creation; the first caller's activity is the one kept in
         * loadCallback for every later load.
         */
        public static synchronized RoomListLoader getInstance(FragmentActivity activity) {


            if (instance == null) {
                instance = new RoomListLoader(activity);
            }

            return instance;
        }

        public void clearError() {
            errorData.setValue("");
        }

        public MutableLiveData<String> getErrorData() {
            return errorData;
        }

        public MutableLiveData<ArrayList<ChatRoomSummary>> getRoomsData() {
            return roomsData;
        }

        /**
         * 0 before the first page of the current list arrives; afterwards the time since it
         * arrived, e.g. loaded at uptime 10,000 and read at 12,500 gives 2,500 ms.
         */
        public long getElapsedMillis() {
            return lastLoadTime >= 0 ? SystemClock.uptimeMillis() - lastLoadTime : 0;
        }



        /**
         * Does nothing while a request is running or after the last page. Offline it reports 19235
         * and a lost session reports 103 straight to loadCallback; otherwise SearchRequest.search
         * runs on CdnConfig.executor with the captured cursor, which is null for the first page.
         */
        public void requestRooms() {
            if(UserInfoCache.isSessionActive()) {
                    if (!this.loading && !this.noMoreData) {
                            // Set before the network check; only onLoadResult clears it again.
                            this.loading = true;
                            String userId = UserInfoCache.getUserAppId();
                            String language = Locale.getDefault().getLanguage();

                            // Copied to a local so the background task keeps this cursor even if
                            // pageCursor changes before the task runs.
                            long[] cursor = pageCursor;


                            UpdateCallback cb = this.loadCallback;
                        if(!AppUtils.isNetworkConnected(appContext)) {
                            if(cb != null) {
                                cb.onUpdate(19235, null);
                            }
                        } else if(!UserInfoCache.isSessionActive()) {
                            if(cb != null) {
                                cb.onUpdate(103, null);
                            }
                        } else  {
                            CdnConfig.executor.execute(()-> {
                                SearchRequest.search(userId, language, cursor, cb);
                            });
                        }
                    }

            } else {
                // load once the session has been set up
                BaseChatRoomUpdateListener cb = new BaseChatRoomUpdateListener(this, 0);
                SessionManager.addCallback(new SafeCallbackRunner(cb));
            }

        }

        /**
         * Refuses while a page is loading and returns false. Otherwise it empties the list,
         * publishes an empty list and an empty error with setValue, which must run on the main
         * thread, resets paging and loads the first page again.
         */
        public boolean reload() {
            if (loading) return false;
            rooms.clear();
            roomsData.setValue(new ArrayList<>());
            errorData.setValue("");
            pageCursor = null;
            noMoreData = false;
            requestRooms();
            return true;
        }

        /**
         * On an error it posts a message and keeps the room list: 19235 network unavailable, 103
         * not connected, anything else try later. On success it reads r, d and gt from the JSON
         * response. Both paths clear loading and post a fresh copy of the list.
         */
        public static void onLoadResult(RoomListLoader loader, Context context, int err, Object data) {
            ArrayList<ChatRoomSummary> rooms = loader.rooms;
            if (err != 0) {
                MutableLiveData<String> errorData = loader.errorData;
                Context appContext = loader.appContext;
                if(err == 19235) {
                    errorData.postValue(appContext.getString(R.string.error_network_not_available));
                } else if(err == 103) {
                    errorData.postValue(appContext.getString(R.string.error_not_connected));
                } else  {
                    errorData.postValue(appContext.getString(R.string.error_try_later));
                }
            } else {
                ArrayList<ChatRoomSummary> newRooms = new ArrayList<>();
                if (data instanceof SearchRequest) {
                    SearchRequest searchResult = (SearchRequest) data;

                    try {
                        // The first page of an empty list stamps lastLoadTime for
                        // getElapsedMillis.
                        if (rooms.size() == 0) {
                            loader.lastLoadTime = SystemClock.uptimeMillis();
                        }

                        // The cursor is stored before the JSON is read, so a parse error still
                        // moves the next request on to the following page.
                        loader.pageCursor = searchResult.getCursor();
                        ArrayList<ChatRoomSummary> parsed = null;
                        // Items are parsed only when r is 0; any other value adds no rooms but
                        // still reads gt.
                        if (0 == searchResult.response.getInt("r")) {
                            JSONArray items = searchResult.response.getJSONArray("d");
                            parsed = new ArrayList<>(items.length() + 1);

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject srcObj = items.getJSONObject(i);
                                parsed.add(new ChatRoomSummary(context, srcObj));
                            }
                        }

                        // keep only rooms not listed yet
                        if (parsed != null) {
                            for (ChatRoomSummary room : parsed) {
                                // contains relies on ChatRoomSummary.equals, and a room repeated
                                // within one page is also dropped: with list [A, B] and page [B,
                                // C, C], only C is added.
                                if (!rooms.contains(room) && !newRooms.contains(room)) {
                                    newRooms.add(room);
                                }
                            }
                        }

                        // If this read throws, noMoreData keeps its previous value.
                        loader.noMoreData = searchResult.response.getInt("gt") == -1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                rooms.addAll(newRooms);
            }

            // A new copy is posted each time, so the list observers receive is separate from
            // rooms.
            loader.loading = false;
            loader.roomsData.postValue(new ArrayList<>(rooms));
        }

    }



}
