/*
 * Runs a daily check-in dialog: a seven-cell grid whose first six cells are daily rewards and
 * whose seventh is a treasure, plus a button that plays a rewarded ad for an extra bonus. Every
 * server exchange goes through BonusRequest.claimBonus, and its callbacks post results into
 * MutableLiveData holders. Observers registered in onViewCreated repaint the adapter or play the
 * floating "+N" animation. Progress comes either from the fragment arguments, when
 * registerDailyDialog opened the dialog, or from a fresh query made in onCreate. A successful
 * claim posts to mDailyExp, which marks today as taken and animates the amount won.
 */
package common.customview;

import app.chatroom.BonusRequest;
import app.chatroom.RoomProfileRequest;
import app.chat.CdnConfig;
import app.room.RoomNavigator;
import app.room.UserInfoCache;
import app.util.AppUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import live.aha.ui.R;

import org.json.JSONObject;

public class ChatRoomDailyDialog extends DialogFragment {
    /**
     * Bundle key for the progress array passed from registerDailyDialog to onCreate.
     */
    private static final String KEY_PROGRESS = "p";
    /**
     * Holds {days already claimed, 1 if today can still be claimed}; onViewCreated feeds it to the
     * adapter.
     */
    private final MutableLiveData<int[]> mDailyProgress = new MutableLiveData<>();
    /**
     * Holds {amount awarded, updated days-claimed count} from a successful daily claim, in that
     * order.
     */
    private final MutableLiveData<int[]> mDailyExp = new MutableLiveData<>();
    /**
     * Blocks duplicate claim requests from repeated taps. It is cleared once any response is
     * handled.
     */
    private boolean isLoadingReward = false;


    /**
     * progress[1] == 1 means today is still claimable, so the dialog opens only then; the array
     * travels as an argument so onCreate need not query again.
     */
    static void showDialogIfRewardAvailable(FragmentActivity activity, int[] progress) {
        if (progress != null && 1 == progress[1]) {
            ChatRoomDailyDialog dialog = new ChatRoomDailyDialog();
            Bundle args = new Bundle();
            args.putIntArray(KEY_PROGRESS, progress);
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "ChatRoomDailyDialog");
        }
    }

    /**
     * exp is the {exp, ae, ts} array from onVideoRewardResult, so index 1 is the awarded amount.
     * The root view must be a RelativeLayout for the cast to succeed.
     */
    void showRewardAnimation(long[] exp) {
        showAnimGetRewards(getContext(), (int) exp[1], (RelativeLayout) getView());
    }

    /**
     * Sends the claim with argument 1; the flag set here stays true until onRewardClaimed clears
     * it.
     */
    private void getDailyReward() {
        if (isLoadingReward) {
            return;
        }
        isLoadingReward = true;
        BonusRequest.claimBonus(getContext(), 1, this::onRewardClaimed);
    }


    void onCloseClick(View view) {
        dismiss();
    }

    // result: {exp, ae, ts}
    static void onVideoRewardResult(MutableLiveData<long[]> rewardAe, int code, Object obj) {
        try {
            JSONObject json = (JSONObject) obj;
            long exp = json.getLong("exp");
            int ae = json.optInt("ae");
            long ts = json.getLong("ts");
            // Drops the cached profile, presumably so its values are reloaded after the award.
            RoomProfileRequest.invalidateProfile(null);
            rewardAe.postValue(new long[]{exp, ae, ts});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on CdnConfig.executor via executeInBackground, off the main thread. Only ad result code
     * 0 goes on to a claim. With no active session it shows a toast; with no network it returns
     * silently.
     */
    public void requestVideoReward(int code, MutableLiveData<long[]> ae) {
        if (code == 0) {
            try {
                if (!UserInfoCache.isSessionActive()) {
                    AppUtils.showLongToast(getActivity(), R.string.error_not_connected);
                } else {
                    if (!AppUtils.isNetworkConnected(getActivity())) {
                        return;
                    }
                    // Claims with argument 3; the result reaches the rewardAe holder that
                    // onViewCreated observes.
                    BonusRequest.claimBonus(getActivity(), 3,
                            (resultCode, result) -> onVideoRewardResult(ae, resultCode, result));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void executeInBackground(MutableLiveData<long[]> exp, int code, Object obj) {
        CdnConfig.executor.execute(() -> requestVideoReward(code, exp));
    }

    /**
     * The host callback must implement RoomNavigator, or the cast throws. The ad result is handed
     * to a background thread before the claim is sent.
     */
    void onRewardVideoClick(MutableLiveData<long[]> exp, View view) {
        ((RoomNavigator) UserInfoCache.getHostCallback())
                .loadRewardedAd(getActivity(),
                        (code, obj) -> executeInBackground(exp, code, obj));
    }

    void onGetRewardClick(View view) {
        getDailyReward();
    }

    /**
     * exp is {amount, days}. Passing false marks today as taken, so the cell just claimed shows a
     * check instead of the active background. The amount then animates over the dialog.
     */
    void updateAfterReward(ChatRoomDailyDialog.BonusAdapter adapter, int[] exp) {
        adapter.refreshView(exp[1], false);
        showAnimGetRewards(getContext(), exp[0], (RelativeLayout) getView());
    }

    public void onRewardClaimed(int code, Object obj) {
        // On failure, or on a non-JSON result, nothing is posted and isLoadingReward is cleared.
        if (code != 0 || !(obj instanceof JSONObject)) {
            isLoadingReward = false;
            return;
        }
        JSONObject json = (JSONObject) obj;
        // "k" becomes the new days-claimed count and "ae" the amount awarded; both default to 0 if
        // absent.
        int newSign = json.optInt("k");
        int exp = json.optInt("ae");
        // postValue can be called from any thread; the observer runs on the main thread once the
        // view is started.
        mDailyExp.postValue(new int[]{exp, newSign});
        isLoadingReward = false;
        RoomProfileRequest.invalidateProfile(null);
    }

    // progress: {days got, can sign today}
    static void onDailyProgressResult(MutableLiveData<int[]> dp, int code, Object obj) {
        // Non-zero codes and non-JSON results are dropped silently, so the observer never fires
        // and no dialog appears.
        if (code == 0 && obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            int[] progress = new int[2];
            progress[0] = json.optInt("k");
            progress[1] = json.optInt("can");
            dp.postValue(progress);
        }
    }

    /**
     * Sends the request with argument 0; its reply is read as progress, not as a claim.
     */
    private static void queryDailyProgress(Context context, MutableLiveData<int[]> dp) {
        BonusRequest.claimBonus(context, 0, (code, obj) -> onDailyProgressResult(dp, code, obj));
    }

    /**
     * The LiveData is bound to the activity lifecycle, so the check runs at most once per query
     * and only while the activity is at least started.
     */
    public static void registerDailyDialog(FragmentActivity activity) {
        // check and show daily dialog
        MutableLiveData<int[]> dp = new MutableLiveData<>();
        dp.observe(activity,
                progress -> showDialogIfRewardAvailable(activity, progress));
        queryDailyProgress(activity, dp);
    }

    /**
     * Builds a horizontal row with a 270-pixel gold icon and a 60sp "+ae" label, adds it to rll,
     * and animates it for 1.5 seconds. It rises from half the screen height to its layout position
     * while fading in and out. For example, on a 2000-pixel-tall screen it starts 1000 pixels
     * lower. The row is removed when the animation ends; any exception is printed and swallowed.
     */
    public static void showAnimGetRewards(Context context, int ae, RelativeLayout rll) {
        try {
            LinearLayout addcoinAnimLL = new LinearLayout(context);
            addcoinAnimLL.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            addcoinAnimLL.setGravity(Gravity.CENTER_HORIZONTAL);
            addcoinAnimLL.setLayoutParams(lps);

            ImageView gv = new ImageView(context);
            gv.setImageResource(io.agora.chatroom.R.drawable.ch_bonus_item_gold_ic);
            gv.setLayoutParams(new LinearLayout.LayoutParams(270, 270));

            TextView content = new TextView(context);
            content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60);
            content.setTextColor(0XFFFFD87D);
            content.setText("+" + ae);

            addcoinAnimLL.addView(gv);
            addcoinAnimLL.addView(content);
            rll.addView(addcoinAnimLL);

            AnimatorSet set = new AnimatorSet();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);//获取屏幕分辨率
            // dm.heightPixels / 2 is integer division, then widened to float as the start offset.
            ObjectAnimator o1 = ObjectAnimator.ofFloat(addcoinAnimLL, "translationY", dm.heightPixels / 2, 0);
            // Three keyframes give a fade in, then a fade out, over the same 1500 ms.
            ObjectAnimator o0 = ObjectAnimator.ofFloat(addcoinAnimLL, "alpha", 0.0F, 1.0F, 0.0F);
            set.setDuration(1500L);
            set.playTogether(o1, o0);
            set.setTarget(addcoinAnimLL);
            set.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    try {
                        // Removal on end keeps repeated rewards from stacking rows in the layout.
                        rll.removeView(addcoinAnimLL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
            set.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens with no arguments, so onCreate queries progress itself.
     */
    public static void showDialog(FragmentActivity activity) {
        new ChatRoomDailyDialog().show(activity.getSupportFragmentManager(), "ChatRoomDailyDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments set by showDialogIfRewardAvailable skip the network query; otherwise progress
        // is fetched and posted asynchronously.
        if (getArguments() != null && getArguments().containsKey(KEY_PROGRESS)) {
            mDailyProgress.postValue(getArguments().getIntArray(KEY_PROGRESS));
        } else {
            // getContext() is available here because onCreate runs after the fragment is attached.
            queryDailyProgress(getContext(), mDailyProgress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(io.agora.chatroom.R.layout.dialog_daily_bonus, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing must happen in onStart, once the dialog and its window exist. A
        // transparent background and WRAP_CONTENT let the inflated layout set its own look and
        // size.
        Dialog dialog = getDialog();
        if (null != dialog) {
            Window window = dialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Per-view holder for video-reward results, observed below with the view lifecycle so a
        // late result after the view is destroyed is not delivered.
        MutableLiveData<long[]> rewardAe = new MutableLiveData<>();
        view.findViewById(io.agora.chatroom.R.id.iv_close).setOnClickListener(this::onCloseClick);
        TextView rewards = view.findViewById(io.agora.chatroom.R.id.bt_video_rewards);
        rewards.setText(io.agora.chatroom.R.string.ch_get_more_exp);
        rewards.setOnClickListener(v -> onRewardVideoClick(rewardAe, v));

        RecyclerView rcyTask = view.findViewById(io.agora.chatroom.R.id.rcy_task);
        // Three columns; position 6 spans all three, so days 1–3 and 4–6 fill two rows and the
        // treasure takes a full third row.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 3);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 6 ? 3 : 1;
            }
        });
        rcyTask.setLayoutManager(lm);
        final int size = AppUtils.dpToPx(getActivity(), 5);
        rcyTask.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 5dp gap on the left, top and right of each cell, none at the bottom.
                outRect.set(size, size, size, 0);
            }
        });
        // Seven entries fix the item count at seven; the last is empty because the treasure cell
        // never shows reward text.
        final String[] contents = new String[]{
                "10 EXP", "10 EXP", "10 EXP",
                "10 EXP", "10 EXP", "10 EXP",
                ""
        };
        BonusAdapter adapter = new BonusAdapter(getActivity(), contents, this::onGetRewardClick);
        rcyTask.setAdapter(adapter);
        // progress[1] == 1 is converted to the adapter's boolean today-claimable flag.
        mDailyProgress.observe(getViewLifecycleOwner(), progress -> adapter.refreshView(progress[0], progress[1] == 1));
        mDailyExp.observe(getViewLifecycleOwner(), exp -> updateAfterReward(adapter, exp));

        rewardAe.observe(getViewLifecycleOwner(), this::showRewardAnimation);
    }


    /**
     * Caches the child views of one grid cell; the root of item_ch_bonus must be a FrameLayout for
     * the cast to work.
     */
    static class BonusVH extends RecyclerView.ViewHolder {
        private final FrameLayout mView;
        private final ImageView mCoinView;
        private final TextView mTitleView;
        private final TextView mTextView;
        private final ImageView mCheckView;
        private final View mBottomView;

        public BonusVH(View itemView) {
            super(itemView);
            mView = (FrameLayout) itemView;
            mTitleView = itemView.findViewById(android.R.id.title);
            mTextView = itemView.findViewById(android.R.id.text1);
            mCheckView = itemView.findViewById(android.R.id.icon1);
            mCoinView = itemView.findViewById(android.R.id.icon);
            mBottomView = itemView.findViewById(io.agora.chatroom.R.id.bottom);
        }
    }


    /**
     * Renders the seven cells from two values, mDaysGot and mCanToday, which refreshView replaces.
     * Every cell is redrawn on each update.
     */
    static class BonusAdapter extends RecyclerView.Adapter<BonusVH> {
        private final Activity mActivity;
        private final LayoutInflater mInflater;
        private final String[] mRewards;
        private final Drawable mHintDrawable;
        private final View.OnClickListener mClickListener;
        private int mDaysGot;
        private boolean mCanToday;

        public BonusAdapter(Activity context, String[] rewards, View.OnClickListener clickListener) {
            mActivity = context;
            mInflater = LayoutInflater.from(context);
            mRewards = rewards;
            mClickListener = clickListener;
            // Translucent rounded overlay drawn over cells that cannot be claimed right now.
            GradientDrawable hd = new GradientDrawable();
            hd.setCornerRadius(AppUtils.dpToPx(context, 10));
            hd.setColor(0X4D000000);
            mHintDrawable = hd;
            // Item ids equal positions, which is valid because the list has a fixed length and
            // order.
            setHasStableIds(true);
        }

        /**
         * A negative binding position means the holder is no longer bound, so the click is
         * ignored. When today is claimable, a tap on any cell, not only the active one, triggers
         * the claim. Otherwise a toast is shown, and a missing string resource is ignored.
         */
        void handleItemClick(BonusVH BonusVH, View v) {
            if (BonusVH.getBindingAdapterPosition() >= 0) {
                if (mCanToday) {
                    mClickListener.onClick(v);
                } else {
                    try {
                        Toast.makeText(mActivity, io.agora.chatroom.R.string.ch_error_already_signed, Toast.LENGTH_SHORT).show();
                    } catch (Resources.NotFoundException e) {

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return mRewards.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 6 gets its own view type so onCreateViewHolder can strip the reward styling
            // only from the treasure cell.
            return position == 6 ? 1 : super.getItemViewType(position);
        }

        /**
         * Redraws all cells because the active and checked states of several cells depend on both
         * values.
         */
        public void refreshView(int daysGot, boolean canToday) {
            mDaysGot = daysGot;
            mCanToday = canToday;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(BonusVH holder, int position) {
            try {
                // Falls back to a plain "Day N" label if the formatted string resource fails.
                holder.mTitleView.setText(mActivity.getString(io.agora.chatroom.R.string.day_num, (position + 1)));
            } catch (Exception e) {
                holder.mTitleView.setText("Day " + (position + 1));
            }
            try {
                if (position == 6) {
                    // The treasure shows as open with a check only when all seven days are recorded
                    // and today is no longer claimable. Any other state shows it closed.
                    if (mDaysGot >= 7) {
                        if (mCanToday) {
                            holder.mTitleView.setTextColor(0XFFDB8D1E);
                            holder.mCheckView.setVisibility(View.GONE);
                            holder.mCoinView.setImageResource(io.agora.chatroom.R.drawable.ch_bonus_treasure_normal);
                        } else {
                            holder.mTitleView.setTextColor(0XFF71C0A9);
                            holder.mCheckView.setVisibility(View.VISIBLE);
                            holder.mCoinView.setImageResource(io.agora.chatroom.R.drawable.ch_bonus_treasure_open);
                        }
                    } else {
                        holder.mTitleView.setTextColor(0XFFDB8D1E);
                        holder.mCheckView.setVisibility(View.GONE);
                        holder.mCoinView.setImageResource(io.agora.chatroom.R.drawable.ch_bonus_treasure_normal);
                    }
                } else {
                    holder.mTextView.setText(mRewards[position]);
                    // Only the cell whose index equals the days claimed is active, and only while
                    // today is claimable. For example, with mDaysGot = 2 and mCanToday true, cell
                    // 2 is active, cells 0–1 are checked with the overlay, and cells 3–5 have the
                    // overlay without a check. Each branch sets the background, foreground, color
                    // and check, so recycled holders keep no stale state.
                    if (position == mDaysGot && mCanToday) {
                        holder.itemView.setBackgroundResource(io.agora.chatroom.R.drawable.ch_bonus_item_active_bg);
                        holder.mView.setForeground(null);

                        holder.mTitleView.setTextColor(0XFFDB8D1E);
                        holder.mCheckView.setVisibility(View.GONE);
                    } else {
                        holder.itemView.setBackgroundResource(io.agora.chatroom.R.drawable.ch_bonus_item_normal_bg);
                        holder.mView.setForeground(mHintDrawable);
                        holder.mTitleView.setTextColor(0XFF71C0A9);
                        holder.mCheckView.setVisibility(position < mDaysGot ? View.VISIBLE : View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public BonusVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(io.agora.chatroom.R.layout.item_ch_bonus, parent, false);
            BonusVH BonusVH = new BonusVH(itemView);
            // Type 1 is the treasure cell: no background, no bottom strip, and the closed treasure
            // image as its default.
            if (viewType == 1) {
                BonusVH.mView.setBackground(null);
                BonusVH.mBottomView.setVisibility(View.GONE);
                BonusVH.mCoinView.setImageResource(io.agora.chatroom.R.drawable.ch_bonus_treasure_normal);
            }
            // The click handler reads the holder's current position at click time, so one listener
            // per holder stays correct after rebinding.
            itemView.setOnClickListener(v -> handleItemClick(BonusVH, v));
            return BonusVH;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
