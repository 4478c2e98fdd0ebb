package live.aha.ui;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.melrabex.chatroulette.request.BaseRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.profile.MyProfileActivity;

import app.adapter.MainPagerAdapter;
import app.banner.RewardAdLoader;
import app.chat.UserPrefs;
import chatroom.join.JoinRoomDialog;
import app.chats.ChatsFragment;
import app.chats.HistoryFragment;
import app.chats.MessageFragment;
import common.customview.ChestButton;
import common.customview.CustomAlertBuilderList;
import common.customview.CustomAlertBuilderNew;
import common.customview.NewMsgDrawable;
import call.CallControls;
import app.listeners.ActivityCallbackAdapter;
import app.listeners.ActivityNavigator;
import app.listeners.VideoCallLauncher;
import app.chat.ui.ChatDialogs;
import app.chat.ui.SmileyManager;
import app.util.AnimHelper;
import app.util.AppUtils;

import java.util.concurrent.ExecutorService;

/**
 * Controls the bottom part of {@link MainActivity}: the
 * {@link SlidingUpPanelLayout} with its {@link ViewPager2} and {@link TabLayout},
 * the floating buttons (add-buddy, chest, filter, gender, region, chat room)
 * and the edit bar.
 */
public final class MainBottomController implements View.OnClickListener {

    public EffectFilterPanel filterPopup;
    private PopupMenu editMenu;
    private final MainActivity activity;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private final TabLayout tabLayout;
    private final View tempView;
    private final View headLine;
    private final ViewPager2 viewPager;
    private final MainPagerAdapter pagerAdapter;
    private final FloatingActionButton chatRoomButton;

    /**
     * Every view is looked up by id, so the activity's content view must already be set.
     */
    public MainBottomController(MainActivity activity) {
        MainActivity activity2 = activity;

        // Transparent status bar, leaving full-screen mode
        AppUtils.setTransparentStatusBar(activity2);
        // Full-screen is cleared so the status bar shows. The offsets below are sized to its
        // height.
        activity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Push the bottom container below the status bar
        View topCover = activity2.findViewById(R.id.main_bottom_container);
        // main_bottom_container must use margin layout params, or this cast throws.
        ViewGroup.MarginLayoutParams coverLp = (ViewGroup.MarginLayoutParams) topCover.getLayoutParams();
        int statusHeight = AppUtils.getStatusBarHeight(activity2);
        // For example, a 63 px status bar gives a 63 px top margin, a 63 px placeholder and 63 px
        // top padding on the cover.
        coverLp.topMargin = statusHeight;
        topCover.setLayoutParams(coverLp);

        // Resize status bar placeholder to match actual status bar height
        View statusBar = activity2.findViewById(R.id.status_color_view);
        ViewGroup.LayoutParams sbLp = statusBar.getLayoutParams();
        sbLp.height = statusHeight;
        statusBar.setLayoutParams(sbLp);

        // Push cover content below status bar
        activity2.findViewById(R.id.cover).setPadding(0, statusHeight, 0, 0);

        this.activity = activity2;
        slidingUpPanelLayout = (SlidingUpPanelLayout) activity2.findViewById(R.id.sliding_layout);
        tabLayout = (TabLayout) slidingUpPanelLayout.findViewById(R.id.tab_layout);
        tempView = activity2.findViewById(R.id.tv_tmp);
        headLine = activity2.findViewById(R.id.head_line);
        headLine.setOnClickListener(this);

        ViewPager2 pager = (ViewPager2) activity2.findViewById(R.id.viewpager);
        viewPager = pager;
        MainPagerAdapter pagerAdapter2 = new MainPagerAdapter(activity2);
        pagerAdapter = pagerAdapter2;
        pager.setAdapter(pagerAdapter2);
        // true means autoRefresh: the tabs are rebuilt whenever the adapter's data changes.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager, true, new MainTabConfigurator());
        mediator.attach();
        FloatingActionButton fabAddBuddy = (FloatingActionButton) activity2.findViewById(R.id.fab);
        // Posting delays the show animation until after the constructor returns.
        fabAddBuddy.post(new FabShowAnimTask(fabAddBuddy, 1));
        // Lets the panel tell a scroll inside the pager from a drag of the panel.
        slidingUpPanelLayout.setScrollableView(viewPager);
        slidingUpPanelLayout.addPanelSlideListener(new PanelColorListener(this, fabAddBuddy));
        slidingUpPanelLayout.setScrollableViewHelper(new PanelScrollListener(this));
        tabLayout.addOnTabSelectedListener(new PanelTabListener(this, slidingUpPanelLayout));

        // The first, second and fourth entries match the divider colours showEditBar uses for tabs
        // 0, 1 and the rest.
        int[] colorArray = {-1805761, -11223701, -1351867, -14501202};
        ViewPager2 callbackPager = viewPager;
        PagerColorListener pagerColorListener = new PagerColorListener(this, colorArray);
        callbackPager.registerOnPageChangeCallback(pagerColorListener);
        FloatingActionButton fabAddBuddy2 = fabAddBuddy;
        AddBuddyClickListener onClickListener = new AddBuddyClickListener(this);
        fabAddBuddy2.setOnClickListener(onClickListener);
        FloatingActionButton effectFilterButton = (FloatingActionButton) activity2.findViewById(R.id.bt_filter);
        effectFilterButton.setOnClickListener(this);
        // 4 is View.INVISIBLE. The button starts hidden so the posted task can animate it in.
        effectFilterButton.internalSetVisibility(4, true);
        effectFilterButton.post(new FabShowAnimTask(effectFilterButton, 3));
        FloatingActionButton btGender = (FloatingActionButton) activity2.findViewById(R.id.bt_gender);
        View.OnClickListener onClickListener2 = this;
        btGender.setOnClickListener(onClickListener2);
        btGender.internalSetVisibility(4, true);
        btGender.post(new FabShowAnimTask(btGender, 6));
        activity2.findViewById(R.id.bt_region).setOnClickListener(onClickListener2);
        FloatingActionButton chatRoomButton2 = (FloatingActionButton) activity2.findViewById(R.id.bt_chatroom);
        chatRoomButton = chatRoomButton2;
        // 8 is View.GONE. The chat-room button shows only once setChatRoomVisible(true) passes its
        // checks.
        chatRoomButton2.internalSetVisibility(8, true);
        FloatingActionButton chatRoomButton3 = chatRoomButton;
        chatRoomButton3.setOnClickListener(onClickListener2);
    }

    /**
     * Updates the badge on tab 1, whose custom view must be a ViewGroup with an ImageView as its
     * second child. A count of 0 removes the badge. Any failure is printed and ignored.
     */
    public static final void updateTabBadge(MainBottomController controller, int msgCount) {
        try {
            NewMsgDrawable badgeDrawable = NewMsgDrawable.obtain(controller.activity, msgCount);
            TabLayout.Tab tab = controller.tabLayout.getTabAt(1);
            ViewGroup tab_layout = (ViewGroup) tab.getCustomView();
            ImageView dot = (ImageView) tab_layout.getChildAt(1);
            if (msgCount == 0) {
                dot.setBackgroundDrawable(null);
            } else {
                dot.setBackgroundDrawable(badgeDrawable);
            }
            // Only the visible page's list is refreshed, and only for MessageFragment or
            // ChatsFragment.
            Fragment currentFrag = controller.pagerAdapter.findFragment(controller.viewPager.getCurrentItem());
            if (currentFrag instanceof MessageFragment) {
                ((MessageFragment) currentFrag).getAdapter().notifyDataSetChanged();
            } else if (currentFrag instanceof ChatsFragment) {
                ((ChatsFragment) currentFrag).getAdapter().notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only starts a reward-ad load for the activity.
     */
    public static final void refreshBalance(MainBottomController controller) {
        RewardAdLoader.load(controller.activity);
    }

    /**
     * Items 0 and 1 cost points; any other item is saved at once. For 0 and 1 the choice is saved
     * only when badgeCount is at least 8. Otherwise a buy-points dialog opens and the old
     * preference stays. The list dialog is dismissed on every path.
     */
    public static final void onGenderPreferenceChosen(MainBottomController controller,
                                  AlertDialog alertDialog, int item) {

        MainActivity mainActivity = controller.activity;
        if (!(item == 0 || item == 1)) {
            UserPrefs.setState(item);
            alertDialog.dismiss();
            return;
        }
        String str = mainActivity.getString(R.string.gender_preference);
        String str2 = mainActivity.getString(R.string.gender_preference_explain);
        FriendManager.getInstance();
        ExecutorService executor = SessionManager.executor;
        // The 8 here must match the points-per-use figure in this message and in the gender dialog
        // title.
        boolean canTopup = ChatDataHelper.badgeCount >= 8;
        String charSequence = (str2 + "\n\n")
                + (mainActivity.getString(R.string.points_each_time, String.valueOf(8)));
        if (canTopup) {
            UserPrefs.setState(item);
        } else {
            CustomAlertBuilderNew customAlertBuilderNew = new CustomAlertBuilderNew(
                    mainActivity, 1).setTopIcon(R.drawable.img_points_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
            customAlertBuilderNew.setTitle(str);
            customAlertBuilderNew.setMessage(charSequence);
            AlertDialog dialog = customAlertBuilderNew.show();
            // The listener is set after show() because it needs the shown dialog to dismiss it.
            customAlertBuilderNew.setOnActionListener(R.string.buy_points, new BuyPointsClickListener(controller, dialog));
        }
        alertDialog.dismiss();
    }

    /**
     * Counts unread messages on the calling thread, then hands the count to BlockListRunnable on
     * the UI thread.
     */
    public static final void refresh(MainBottomController controller) {
        MainActivity mainActivity = controller.activity;
        try {
            ContentResolver resolver = mainActivity.getContentResolver();
            int msgCount = ChatDataHelper.countUnread(resolver);
            mainActivity.runOnUiThread(new BlockListRunnable(msgCount, 1, controller));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread for 200 ms, so it belongs on a worker thread. If the sleep is
     * interrupted, nothing is posted.
     */
    public static final void showRewardAfterDelay(MainBottomController controller,
                                  PAGRewardedAd pangleAd, RewardedAd admobAd) {

        try {
            Thread.sleep(200);
            controller.activity.runOnUiThread(new androidx.work.impl.NetworkTaskRunnable(
                    controller, pangleAd, admobAd, 7));
        } catch (Exception e2) {}
    }

    /**
     * Pangle wins when both ads are loaded. With neither loaded, nothing is shown. Exceptions from
     * show are swallowed.
     */
    public static final void showRewardAd(MainBottomController controller, PAGRewardedAd pangleAd, RewardedAd admobAd) {

        MainActivity mainActivity = controller.activity;
        try {
            if (pangleAd != null) {
                pangleAd.show(mainActivity);
            } else if (admobAd != null) {
                // Gives AdMob MainAdCallback so a new ad loads after this one is dismissed.
                admobAd.setFullScreenContentCallback(new MainAdCallback(controller));
                admobAd.show(mainActivity, new ActivityCallbackAdapter(controller));
            }
        } catch (Exception ex) {}
    }

    /**
     * Package-level accessors for the helper listeners built around this controller.
     */
    static MainActivity getActivity(MainBottomController controller) {
        return controller.activity;
    }

    static MainPagerAdapter getPagerAdapter(MainBottomController controller) {
        return controller.pagerAdapter;
    }

    static PopupMenu getEditMenu(MainBottomController controller) {
        return controller.editMenu;
    }

    static TabLayout getTabLayout(MainBottomController controller) {
        return controller.tabLayout;
    }

    static ViewPager2 getViewPager(MainBottomController controller) {
        return controller.viewPager;
    }

    /**
     * Pages 0, 1 and 3 map to the History, Chats and Message adapters. Page 2, any other page or a
     * failed cast gives null.
     */
    private final CallControls getCurrentPageState() {
        CallControls mc;
        ViewPager2 viewPager2 = this.viewPager;
        int position = 0;
        try {
            position = viewPager2.getCurrentItem();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        MainPagerAdapter pagerAdapter = this.pagerAdapter;
        try {
            Fragment fragment;
            if (position == 0) {
                fragment = pagerAdapter.findFragment(viewPager2.getCurrentItem());
                mc = ((HistoryFragment) fragment).getAdapter();

            } else if (position == 1) {
                fragment = pagerAdapter.findFragment(viewPager2.getCurrentItem());
                mc = ((ChatsFragment) fragment).getAdapter();

            } else if (position == 3) {
                fragment = pagerAdapter.findFragment(viewPager2.getCurrentItem());
                mc = ((MessageFragment) fragment).getAdapter();

            } else {
                mc = null;

            }
            return mc;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static final LinearLayoutManager createLinearLayoutManager() {
        return new SafeLinearLayoutManager(1);
    }

    /**
     * Positions the tab indicator view at the smooth scroll fraction.
     * @param position the page index
     * @param positionOffset the fraction scrolled away from this page
     * @param indicator the indicator view of tab
     */
    public static final void positionTabIndicator(ViewPager2 viewPager,
                                  int position, float positionOffset, View indicator) {

        float width = (float) viewPager.getWidth();
        float offsetPixels =
                (float) position + positionOffset;


        // all tabs have the same width
        float tab_width = width / (float) viewPager.getAdapter().getItemCount();
        // The sum above is in tab units, not pixels. For example, width 1080 over 4 pages gives
        // 270 px tabs, and page 1 at offset 0.5 gives xPos 405.
        float xPos = offsetPixels * tab_width;

        ViewGroup.MarginLayoutParams indicatorLayoutParams =
                (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        float deltaW = tab_width - (float) indicator.getWidth();

        // set the new coord to center the indicator within its slot
        indicatorLayoutParams.setMarginStart((int) (xPos + deltaW / 2f));
        indicator.setLayoutParams(indicatorLayoutParams);
    }

    // ── Sliding panel ─────────────────────────────────────────────────────────

    public final void collapsePanel() {
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Returns true, so the caller should consume Back, only when the page adapter is in state 1.
     * In that case the adapter is reset with onSizeChanged(0, 0).
     */
    public final boolean handleBackPress() {
        try {
            CallControls adapter = getCurrentPageState();
            if (adapter != null && adapter.getState() == 1) {
                adapter.onSizeChanged(0, 0);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean isPanelExpanded() {
        return slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    @Override
    public final void onClick(View view) {

        int id = view.getId();
        MainActivity mainActivity = this.activity;
        if (id == R.id.tv_points) {
            ActivityNavigator.openBuyPoints(mainActivity);
        } else {
            if (id == R.id.head_line) {
                // Request code 1000 returns to MainActivity's onActivityResult.
                mainActivity.startActivityForResult(
                        new Intent(mainActivity, MyProfileActivity.class), 1000);
                AnimHelper.applyBackTransition(mainActivity);
            } else {
                if (id == R.id.bt_filter) {
                    EffectFilterPanel effectPopup = this.filterPopup;

                    // The first click only creates the panel; later clicks toggle it.
                    if (effectPopup == null) {
                        this.filterPopup = new EffectFilterPanel(mainActivity);
                    } else {
                        effectPopup.toggleFilter();
                    }
                    ((FloatingActionButton) view).hide();
                    ((FloatingActionButton) mainActivity.findViewById(R.id.bt_gender)).hide();
                    setChatRoomVisible(false);
                } else {
                    if (id == R.id.bt_region) {
                        ChatDialogs.showRegionPicker(mainActivity);
                    } else {
                        if (id == R.id.bt_chatroom) {
                            // Joining a room needs a session id; without one the user gets a
                            // try-later toast.
                            if (TextUtils.isEmpty(BaseRequest.sSessionId)) {
                                AppUtils.showShortToast(mainActivity, R.string.error_try_later);
                            } else {
                                try {
                                    JoinRoomDialog.showJoinDialog(mainActivity, null);
                                } catch (ActivityNotFoundException e) {
                                    AppUtils.showLongToast(mainActivity, R.string.please_update_to_latest_version);
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            SpannableStringBuilder str4;
                            if (id == R.id.bt_gender) {
                                CharSequence[] itemStr = new CharSequence[]{
                                        mainActivity.getString(R.string.gender_male),
                                        mainActivity.getString(R.string.gender_female),
                                        mainActivity.getString(R.string.gender_either)
                                };
                                // The saved preference is passed to setItems with the three items.
                                int ss = UserPrefs.getState();
                                CustomAlertBuilderList customAlertBuilderList = new CustomAlertBuilderList(mainActivity, 1)
                                        .setTopIcon(R.drawable.img_gender_filter_big)
                                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                                Spanned str3 = Html.fromHtml(mainActivity.getString(R.string.dialog_title_big_small,
                                        mainActivity.getString(R.string.gender_preference),
                                        mainActivity.getString(R.string.points_each_time, String.valueOf(8))));
                                SmileyManager smileyManager = SmileyManager.getInstance(mainActivity);
                                // Without a SmileyManager the HTML title is used as is. With one,
                                // an empty title gives an empty builder.
                                if (smileyManager != null) {
                                    str4 = new SpannableStringBuilder();
                                    if (!TextUtils.isEmpty(str3)) {
                                        str4.append(smileyManager.toSpannable(str3));
                                    }
                                } else {
                                    str4 = new SpannableStringBuilder(str3);
                                }
                                customAlertBuilderList.setTitle(str4);
                                AlertDialog alertDialog = customAlertBuilderList.show();
                                // Items are set after show() because the click listener needs the
                                // dialog instance.
                                customAlertBuilderList.setItems(itemStr, new DialogClickListener(1, this, alertDialog), ss);
                            } else if (id == R.id.iv_chest) {
                                ChestButton chestButton = (ChestButton) view;
                                chestButton.setToPostdelayClose();
                                RewardAdLoader rewardAdLoader = mainActivity.rewardAdLoader;
                                RewardedAd adm = rewardAdLoader.rewardedAd;
                                PAGRewardedAd pangle = rewardAdLoader.pangleRewardedAd;
                                // Runs the reward flow on the executor with whichever ads are
                                // loaded; either or both may be null.
                                SessionManager.executor.execute(new AdRewardRunnable(this, pangle, adm, 1));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * what 1 returns to page 0, smoothly only when arg is 1, and restores the normal tab bar and
     * head line. what 1520 refreshes the visible list. The return value tells whether the message
     * was handled.
     */
    public final boolean handleMessage(int what, int arg) {
        if (what == 1) {

            if (VideoCallLauncher.getInstance() != null) {
                VideoCallLauncher.getInstance().resetLaunchPending();
            }
            MainActivity activity1 = this.activity;
            boolean smoothScroll = arg == 1;
            activity1.viewPager.setCurrentItem(0, smoothScroll);

            MainActivity activity = this.activity;
            int color = ContextCompat.getColor(activity, R.color.colorPrimary);

            setTabBarColor(color, true);

            setHeadLineVisible(true);
            return true;
        } else if (what == 1520) {

            int current_item = this.viewPager.getCurrentItem();
            Fragment item = this.pagerAdapter.findFragment(current_item);
            if (item instanceof ChatsFragment) {
                ((ChatsFragment) item).getAdapter().notifyDataSetChanged();
            } else if (item instanceof MessageFragment) {
                ((MessageFragment) item).getAdapter().notifyDataSetChanged();
            }
            return true;
        }

        return false;
    }

    public final void refreshUserState() {
        ContentResolver resolver = this.activity.getContentResolver();
        ChatDataHelper.countUnread(resolver);
    }

    public final void setChatRoomVisible(boolean visible) {
        FloatingActionButton room = this.chatRoomButton;
        if (visible) {
            String current_id = ChatDataHelper.currentId;
            ExecutorService executor = SessionManager.executor;
            // The room button shows only when logged in with a non-empty current id other than
            // "in" in any case. Hiding is never conditional.
            if (TrackingInstant.isLoggedIn() && !TextUtils.isEmpty(current_id) && !current_id.equalsIgnoreCase("in")) {
                room.show();
            }
        } else {
            room.hide();
        }
    }

    public final void showEditBar(int tab, boolean show) {
        MainActivity mainActivity = this.activity;
        View backBtn = mainActivity.findViewById(R.id.layout_edit);
        int color = -1;
        if (!show) {
            backBtn.setVisibility(View.GONE);
            backBtn.startAnimation(AnimationUtils.loadAnimation(mainActivity, android.R.anim.fade_out));
            return;
        }

        int icon = 0;
        int title = 0;
        // Divider colours match colorArray entries 0, 1 and 3.
        if (tab == 0) {
            icon = R.drawable.tab_history;
            title = R.string.history;
            color = -1805761;
        } else if (tab == 1) {
            icon = R.drawable.tab_message;
            title = R.string.tab_buddy;
            color = -11223701;
        } else {
            icon = R.drawable.tab_hotlist;
            title = R.string.sub_tab_buddy_list_aha;
            color = -14501202;
        }

        View view = backBtn;
        // layout_edit must be the id the stub inflates to, since the stub is inflated only while
        // that view is not yet in the layout.
        if (backBtn == null) {
            view = ((ViewStub) mainActivity.findViewById(R.id.stub_edit_history)).inflate();
        }
        CallControls mc = getCurrentPageState();
        // From here backBtn refers to the more button inside the edit bar.
        backBtn = view.findViewById(R.id.bt_edit_more);

        // The popup is built once and stays anchored to the first more button it was given.
        if (this.editMenu == null) {
            this.editMenu = new PopupMenu(mainActivity, backBtn);
            MenuInflater inflater = this.editMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_edit_more, this.editMenu.getMenu());
        }

        backBtn.setOnClickListener(new EditMoreClickListener(this, mc));

        // Mark-as-unread is offered only on page 1. The more button shows only on pages 0 and 1.
        int showIndex = this.viewPager.getCurrentItem();
        if (showIndex == 1) {
            this.editMenu.getMenu().findItem(R.id.menu_mark_as_unread).setVisible(true);
            backBtn.setVisibility(View.VISIBLE);
        } else {
            this.editMenu.getMenu().findItem(R.id.menu_mark_as_unread).setVisible(false);
            if (showIndex == 0) {
                backBtn.setVisibility(View.VISIBLE);
            } else if (showIndex == 3) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setVisibility(View.GONE);
            }
        }

        view.findViewById(R.id.iv_divider).setBackgroundColor(color);
        view.findViewById(R.id.iv_edit).setBackgroundResource(icon);
        ((TextView) view.findViewById(R.id.tv_edit_title)).setText(title);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(mainActivity, android.R.anim.fade_in));
    }

    /**
     * The null and type checks let this run when either button is missing from the layout.
     */
    public final void setFabsVisible(boolean visible) {
        AppCompatActivity activity = this.activity;
        View genderBtn = activity.findViewById(R.id.bt_gender);
        if (genderBtn != null && genderBtn instanceof FloatingActionButton) {
            if (visible) {
                ((FloatingActionButton) genderBtn).show();
            } else {
                ((FloatingActionButton) genderBtn).hide();
            }
        }

        View filterBtn = activity.findViewById(R.id.bt_filter);
        if (filterBtn != null && filterBtn instanceof FloatingActionButton) {
            if (visible) {
                ((FloatingActionButton) filterBtn).show();
            } else {
                ((FloatingActionButton) filterBtn).hide();
            }
        }


        setChatRoomVisible(visible);
    }

    /**
     * Unlike setFabsVisible, this casts without checks, so both buttons must exist as
     * FloatingActionButtons.
     */
    public final void setHeadLineVisible(boolean visible) {
        View headLine = this.headLine;
        AppCompatActivity activity = this.activity;
        if (visible) {
            ViewCompat.animate(headLine).alpha(1f).start();
            ((FloatingActionButton) activity.findViewById(R.id.bt_filter)).show();
            ((FloatingActionButton) activity.findViewById(R.id.bt_gender)).show();
            setChatRoomVisible(true);
        } else {
            ViewCompat.animate(headLine).alpha(0f).start();
            ((FloatingActionButton) activity.findViewById(R.id.bt_filter)).hide();
            ((FloatingActionButton) activity.findViewById(R.id.bt_gender)).hide();
            setChatRoomVisible(false);
        }
    }

    /**
     * normal restores the shadow, returns the tab bar to its place and hides tempView. Otherwise
     * the shadow is removed, the tab bar slides down by main_tab_visible_height and tempView is
     * shown.
     */
    public final void setTabBarColor(int color, boolean normal) {
        SlidingUpPanelLayout panel = this.slidingUpPanelLayout;
        View tempView = this.tempView;
        AppCompatActivity activity = this.activity;
        View tabBar = this.tabLayout;
        if (normal) {
            panel.setShadowHeight(activity.getResources().getDimensionPixelSize(R.dimen.main_tab_shadow_height));
            ((View) tabBar.getParent()).setBackgroundColor(color);
            ViewCompat.animate(tabBar).translationY(0f).start();
            tempView.setVisibility(View.GONE);
        } else {
            panel.setShadowHeight(0);
            ((View) tabBar.getParent()).setBackgroundColor(color);
            Resources resources = activity.getResources();
            ViewCompat.animate(tabBar)
                    .translationY(resources.getDimensionPixelSize(R.dimen.main_tab_visible_height))
                    .start();
            tempView.setVisibility(View.VISIBLE);
        }
    }

    public final void setBottomMargin(int margin) {
        View view = this.tempView;
        // tempView must sit directly in a FrameLayout, or this cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin = margin;
        view.setLayoutParams(params);
    }
}
