/*
 * Groups the chat screen's dialogs and their helpers as static methods and nested classes. One
 * static field, selectedRegion, is shared between the region setter and the report dialog. Region
 * handling maps localized labels back to fixed key strings, and it stores the key after a
 * points-charged change returns code 0. The report dialog collects the recent messages of a
 * conversation and sends them on a background executor; if the request succeeds, it deletes that
 * conversation locally. The buddy picker loads users off the main thread, passes them through
 * LiveData to an adapter, and sends the argument message to the tapped user.
 */
package app.chat.ui;

import app.util.AppUtils;
import app.util.ProfileNavigator;
import app.util.VipBillingManager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.request.ReportRequest2;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.points.BuyPointsActivity;

import app.adapter.CountryCodeAdapter;
import app.chat.CdnConfig;
import app.chat.ChatMessageUtils;
import app.chat.UserPrefs;
import app.chats.ChatsFragment;
import app.effect.UserProfile;
import app.listeners.ActivityNavigator;
import app.provider.ChatProvider2;
import app.provider.ChatListProvider;
import app.provider.StatusProvider;
import app.theme.ThemeManager;

import common.customview.CustomAlertBuilderList;
import common.customview.CustomAlertBuilderNew;
import common.customview.CustomAlertBuilderRecyclerView;
import common.customview.MyViewHolder;

import call.UpdateCallback;

import java.text.DateFormat;
import java.util.ArrayList;

import live.aha.ui.MainActivity;
import live.aha.ui.MatchFlipActivity;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

public final class ChatDialogs {

    /**
     * Written by setSelectedRegion and read through getSelectedRegion, which the report dialog
     * uses as the id of the conversation it reports.
     */
    private static String selectedRegion = "";

    /**
     * Handles the result code of a points-charged region change. Code 0 stores the key for the
     * label str, 120 means not enough points and opens the buy-points screen, and any other code
     * is shown in an error toast. The dialog is dismissed on each path unless an earlier step
     * throws, because the catch only prints the trace.
     */
    public static void onPointsResult(int code, Activity activity, String str, AlertDialog alertDialog) {
        try {
            if (code == 0) {
                // A label with no match in toRegionKey gives null, and that null is what gets
                // cached.
                String value = toRegionKey(activity, str);
                UserPrefs.setCachedRegion(value);
            } else if (code == 120) {
                AppUtils.showLongToast(activity, R.string.title_not_enough_points);
                ActivityNavigator.openBuyPoints(activity);
            } else {
                AppUtils.showLongToast(activity, "ERROR:" + code);
            }

            alertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getSelectedRegion() {
        return selectedRegion;
    }

    static String getRegionKey(Activity activity, String region) {
        return toRegionKey(activity, region);
    }

    /**
     * Turns a localized region label back into its fixed key by comparing it against each string
     * resource in turn; for example, whatever text R.string.region_KR holds maps to "region_KR".
     * Labels with no branch here, including the picker's Global and default entries, return null.
     * So does any exception, such as the one a null region raises.
     */
    private static String toRegionKey(Context ctx, String region) {
        try {
            if (region.equals(ctx.getString(R.string.region_WestAndNorth_EU))) {
                return "region_WestAndNorth_EU";
            } else if (region.equals(ctx.getString(R.string.region_Southern_Europe))) {
                return "region_Southern_Europe";
            } else if (region.equals(ctx.getString(R.string.region_Eastern_Europe))) {
                return "region_Eastern_Europe";
            } else if (region.equals(ctx.getString(R.string.region_South_Eastern_Asia))) {
                return "region_South_Eastern_Asia";
            } else if (region.equals(ctx.getString(R.string.region_Western_Asia))) {
                return "region_Western_Asia";
            } else if (region.equals(ctx.getString(R.string.region_Tradition_CN))) {
                return "region_Tradition_CN";
            } else if (region.equals(ctx.getString(R.string.region_CN))) {
                return "region_CN";
            } else if (region.equals(ctx.getString(R.string.region_KR))) {
                return "region_KR";
            } else if (region.equals(ctx.getString(R.string.region_IN))) {
                return "region_IN";
            } else if (region.equals(ctx.getString(R.string.region_TH))) {
                return "region_TH";
            } else if (region.equals(ctx.getString(R.string.region_VN))) {
                return "region_VN";
            } else if (region.equals(ctx.getString(R.string.region_TR))) {
                return "region_TR";
            } else if (region.equals(ctx.getString(R.string.region_SA))) {
                return "region_SA";
            } else if (region.equals(ctx.getString(R.string.region_Middle_East))) {
                return "region_Middle_East";
            } else if (region.equals(ctx.getString(R.string.region_Northern_America))) {
                return "region_Northern_America";
            } else if (region.equals(ctx.getString(R.string.region_Latin_America))) {
                return "region_Latin_America";
            } else if (region.equals(ctx.getString(R.string.region_Brazil))) {
                return "region_Brazil";
            } else if (region.equals(ctx.getString(R.string.region_Africa))) {
                return "region_Africa";
            } else if (region.equals(ctx.getString(R.string.region_Oceania))) {
                return "region_Oceania";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setSelectedRegion(String region) {
        selectedRegion = region;
    }


    /**
     * Shows the buy-points dialog first, so that setDialog receives the AlertDialog returned by
     * show(). The PointsAdapter that fills the list is attached only after the billing manager
     * holds that dialog.
     */
    public static void showBuyPoints(Activity activity, VipBillingManager vipBillingManager) {
        CustomAlertBuilderRecyclerView pointsRecyclerView = new CustomAlertBuilderRecyclerView(activity, 0)
                .setTopIcon(R.drawable.img_points_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        AlertDialog buyPointsDialog = pointsRecyclerView.setTitle(R.string.buy_points).show();
        vipBillingManager.setDialog(buyPointsDialog);
        BuyPointsActivity.PointsAdapter pointsAdapter = new BuyPointsActivity.PointsAdapter(activity, vipBillingManager, false, false);
        pointsRecyclerView.setAdapter(pointsAdapter);
    }


    /**
     * Shows the region preference list with 21 rows: the default entry, then the twenty labels
     * below. Nothing is shown when there is no current user id. The choice listener, the saved
     * region key, the labels and the builder are all wired up after the dialog is on screen.
     */
    public static void showRegionPicker(MainActivity mainActivity) {
        ArrayList<String> regionList = new ArrayList<>();
        // The default choice sits at index 0, so each label's row index is its position in
        // regionStringIds plus one; Global, for example, is row 1.
        regionList.add(mainActivity.getString(R.string.effect_default));

        // The order here sets the row order. The Global label has no branch in toRegionKey.
        int[] regionStringIds = {
                R.string.region_Global,
                R.string.region_WestAndNorth_EU,
                R.string.region_Southern_Europe,
                R.string.region_Eastern_Europe,
                R.string.region_South_Eastern_Asia,
                R.string.region_Western_Asia,
                R.string.region_Tradition_CN,
                R.string.region_CN,
                R.string.region_KR,
                R.string.region_IN,
                R.string.region_TH,
                R.string.region_VN,
                R.string.region_TR,
                R.string.region_SA,
                R.string.region_Middle_East,
                R.string.region_Northern_America,
                R.string.region_Latin_America,
                R.string.region_Brazil,
                R.string.region_Africa,
                R.string.region_Oceania,
        };

        for (int stringId : regionStringIds) {
            regionList.add(mainActivity.getString(stringId));
        }

        String userId = ChatDataHelper.currentId;
        // This check comes after the labels are built but before any dialog is created, so a null
        // or empty id leaves nothing on screen.
        if (userId == null || userId.length() <= 0) {
            return;
        }

        // Reads the same static id again; this copy is the one handed to UiUpdateCallback2.
        String hiNo = ChatDataHelper.currentId;

        CustomAlertBuilderList listBuilder = new CustomAlertBuilderList(mainActivity, 1)
                .setTopIcon(R.drawable.img_region_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);

        listBuilder.setTitle(R.string.region_preference);

        // Shown before setItems because RegionChoiceListener is constructed with the AlertDialog
        // that show() returns.
        AlertDialog dialog = listBuilder.show();

        // The saved key goes to the callback; setItems is still given 0 as its starting index.
        String selectedRegionKey = UserPrefs.getRegion(mainActivity);

        listBuilder.setItems(
                regionList,
                new RegionChoiceListener(regionList, mainActivity, dialog),
                0
        );

        UiUpdateCallback2 callback = new UiUpdateCallback2(mainActivity, listBuilder, hiNo, selectedRegionKey, regionList);

        // Loading uses CountryCodeAdapter's static file, country and language lists, and the
        // callback built above is passed as its last argument.
        CountryCodeAdapter.loadCodes(mainActivity,CountryCodeAdapter.fileList, CountryCodeAdapter.countryNames,CountryCodeAdapter.languageNames, callback);

    }


    /**
     * Returns the report dialog as a plain Dialog. The callback gets onUpdate(0, null) only after
     * a report returns code 0 and the local delete call completes without throwing.
     */
    public static Dialog createReportAbuseDialog(@NonNull Activity parent, UpdateCallback callback) {
        return new ReportAbuseDialog(parent, callback);
    }

    /**
     * Button1 checks the text box, gathers up to 20 recent messages and sends a report; button2
     * only dismisses. The reported id comes from ChatDialogs.getSelectedRegion, not from a
     * constructor argument.
     */
    private static final class ReportAbuseDialog extends Dialog implements View.OnClickListener {
        private final Activity activity;
        private final UpdateCallback reportListener;

        public ReportAbuseDialog(@NonNull Activity activity, @NonNull UpdateCallback callback) {
            super(activity, R.style.dialog);
            // Sets the dialog's dim amount to 0.65 before the content view is attached.
            AppUtils.setDialogDim(this, 0.65f);
            this.activity = activity;
            this.reportListener = callback;
            setContentView(R.layout.z_dialog_report_abuse);
            TextView blockSubmit = findViewById(android.R.id.button1);
            // One label joins the block and submit strings with " & ".
            blockSubmit.setText(getContext().getString(R.string.ctx_block) + " & " + getContext().getString(R.string.group_submit));
            blockSubmit.setOnClickListener(this);
            findViewById(android.R.id.button2).setOnClickListener(this);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }


        /**
         * Posted to the UI thread right after the report is handed to the executor, so the toast
         * and the dismissal do not wait for the server's answer. The toast is skipped when
         * offline. If the network check throws, the method returns before dismissing.
         */
        public static void finishSubmit(ReportAbuseDialog rad) {
            final Activity a = rad.activity;

            try {
                if (AppUtils.isNetworkConnected(a)) {
                    AppUtils.showLongToast(a, R.string.abuse_submitted);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                return;
            }
            try {
                // Any error from dismiss is ignored.
                rad.dismiss();
            } catch (Exception ignored) {
            }
        }

        /**
         * Deletes the messages of this id's conversation, then notifies the listener with code 0.
         * Any error skips the notification.
         */
        public static void deleteChat(ReportAbuseDialog rad, String id) {
            try {
                final ContentResolver cr = rad.activity.getContentResolver();
                // Uses the same selection as the history query: rows whose title equals the id's
                // String.hashCode(). For example, id "123" gives title=48690.
                cr.delete(ChatProvider2.CONTENT_URI, "title=" + id.hashCode(), null);
                // Reached only if the delete call returns without throwing.
                rad.reportListener.onUpdate(0, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case android.R.id.button1: {
                    // The text is trimmed, so whitespace-only input counts as empty. It only gates
                    // submission; the request below carries the id and the history.
                    final String summary =
                            ((EditText) findViewById(R.id.et)).getText().toString().trim();
                    final String currId = ChatDialogs.getSelectedRegion();
                    final Activity activity = this.activity;
                    if (summary == null || summary.length() <= 0) {
                        AppUtils.showShortToast(activity, R.string.group_error_should_not_be_empty);
                        return;
                    }

                    String chatHistory = "";
                    try {
                        final UserProfile user = TrackingInstant.getUser(activity, currId);
                        // Name used for the other side's lines; it falls back to the raw id when
                        // no profile is found.
                        String uname = user == null ? currId : user.getMaskedName();

                        final ContentResolver contentResolver = activity.getContentResolver();
                        final String selectionStr = "title=" + currId.hashCode();
                        // Sorted ascending by _id, so the window read below is the newest rows,
                        // oldest of them first.
                        final Cursor cursor = contentResolver.query(ChatProvider2.CONTENT_URI, ChatActivity.PROJECTION, selectionStr, null, "_id ASC");
                        final int cursorCount = cursor.getCount();
                        // The window starts at max(0, count - 20). With 35 rows it starts at row
                        // 15 and reads rows 15 to 34; with 8 rows it starts at 0 and reads all
                        // eight.
                        if (cursorCount > 0) {
                            // include at most the last 20 messages
                            cursor.moveToPosition(Math.max(0, cursorCount - 20));
                            final StringBuilder sb = new StringBuilder();
                            final long now = System.currentTimeMillis();
                            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                                String cut = cursor.getString(1);
                                // Text that begins with one character followed by "://" is passed
                                // through ChatMessageUtils.stripPrefix. The length test (over 5)
                                // keeps charAt(3) in range.
                                if (cut.length() > 5 && cut.charAt(1) == ':' && cut.charAt(2) == '/' && cut.charAt(3) == '/') {
                                    cut = ChatMessageUtils.stripPrefix(cut);
                                }
                                // After this, the only colons in an entry come from the sender
                                // separator and the formatted time.
                                cut = cut.replace(":", "");

                                // Values in column 2 above 2 mark outgoing messages; 2 or less
                                // marks the other user's.
                                final boolean fromMe = cursor.getShort(2) > 2;
                                // A timestamp from today shows as a short time; older ones show as
                                // a short date.
                                final CharSequence ago = DateUtils.formatSameDayTime(cursor.getLong(3), now,
                                        DateFormat.SHORT, DateFormat.SHORT);
                                if (fromMe) {
                                    sb.append("Me: ");
                                } else {
                                    sb.append(uname);
                                    sb.append(": ");
                                }
                                // Each entry reads sender, ": " (or "Me: "), the time in brackets,
                                // a newline, the text, then a blank line.
                                sb.append("[");
                                sb.append(ago);
                                sb.append("]\n");
                                sb.append(cut);
                                sb.append("\n\n");
                            }
                            chatHistory = sb.toString();
                        }
                        cursor.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    // When offline the method returns here, sending nothing and leaving the dialog
                    // open.
                    if (!AppUtils.isNetworkConnected(activity)) return;

                    final String history = chatHistory;
                    // The request runs on ChatDataHelper's shared executor. Only result code 0
                    // leads to the local delete, which is posted back to the UI thread, where
                    // deleteChat notifies the listener.
                    ChatDataHelper.executor.execute(() -> {
                        final ReportRequest2 req2 = new ReportRequest2(activity, currId, history);
                        final int firstResultCode = req2.getJSONResult();
                        if (firstResultCode == 0) {

                            activity.runOnUiThread(
                                    () -> {
                                        deleteChat(ReportAbuseDialog.this, currId);
                                    }
                            );
                        }
                    });

                    activity.runOnUiThread(() -> {
                        finishSubmit(ReportAbuseDialog.this);
                    });
                }
                break;
                case android.R.id.button2: {
                    try {
                        dismiss();
                    } catch (Exception ignored) {
                    }
                }
                default:
                    break;
            }
        }
    }

    /**
     * Lets the user pick a buddy to receive the message passed in argument "d". Loading starts in
     * onCreate, and the view subscribes in onViewCreated.
     */
    public static class BuddySelectDialog extends DialogFragment {
        public static final int REQUEST_CODE = 0;
        /**
         * Written from the loader thread with postValue and read by the view's observer. LiveData
         * keeps the latest list, so a load that finishes before onViewCreated is still delivered
         * when the observer attaches.
         */
        private final MutableLiveData<ArrayList<UserProfile>> buddiesLive = new MutableLiveData<>();

        /**
         * Runs on a background executor and builds two lists: users from ChatListProvider rows,
         * and users from StatusProvider rows minus reserved ids, "10003" and negative ids. Chat
         * users come first; each contact is appended if it passes the same filters and is not
         * already present by UserProfile.equals.
         */
        private void loadBuddies() {
            final MutableLiveData<ArrayList<UserProfile>> buddiesLive = this.buddiesLive;
            final Context context = getContext();

            final ArrayList<UserProfile> contactBuddies = new ArrayList<>();
            Cursor contactsCursor = null;
            try {
                final ContentResolver contactsResolver = context.getContentResolver();
                contactsCursor = contactsResolver.query(ChatListProvider.CONTENT_URI, ChatDataHelper.typeProjection, null, null, null);
                if (contactsCursor != null) {
                    // An empty cursor is after-last at once, so the loop body never runs.
                    contactsCursor.moveToFirst();
                    while (!contactsCursor.isAfterLast()) {
                        // Column 0 holds the user id as a long and is turned into a string for the
                        // lookup; rows with no stored user are skipped.
                        UserProfile user = ChatDataHelper.loadUser(contactsResolver, "" + contactsCursor.getLong(0));
                        if (user != null) {
                            contactBuddies.add(user);
                        }
                        contactsCursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, whether the loop completes or throws.
                if (contactsCursor != null) {
                    try {
                        contactsCursor.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            final ArrayList<UserProfile> chatsBuddies = new ArrayList<>();
            final ContentResolver cr = context.getContentResolver();
            // Status rows use ChatsFragment's projection; column 0 is read as the user id.
            Cursor chatsCursor = cr.query(
                    StatusProvider.CONTENT_URI.buildUpon().build(),
                    ChatsFragment.PROJECTION,
                    null,
                    null,
                    null
            );
            chatsCursor.moveToFirst();
            while (!chatsCursor.isAfterLast()) {
                String hiNo = String.valueOf(chatsCursor.getLong(0));
                // Skips ids that AppUtils reports as reserved, the id "10003", and any negative
                // id, whose string starts with "-".
                if (AppUtils.isReservedUserId(hiNo) || hiNo.equals("10003") || hiNo.startsWith("-")) {
                } else {
                    UserProfile user = FriendManager.getFriendFromDb(context, hiNo);
                    if (user != null) {
                        chatsBuddies.add(user);
                    }
                }
                chatsCursor.moveToNext();
            }
            chatsCursor.close();

            // 将两个列表的用户合并到一个列表中
            final ArrayList<UserProfile> buddies
                    = new ArrayList<>(chatsBuddies);
            for (UserProfile friend : contactBuddies) {
                // Contacts get the same id filters here, because the contacts loop did not apply
                // them.
                if (!AppUtils.isReservedUserId(friend.userId)
                        && !friend.userId.equals("10003")
                        && !friend.userId.startsWith("-")
                        && !buddies.contains(friend)) {
                    buddies.add(friend);
                }
            }
            // postValue is used because this runs off the main thread; observers then receive the
            // list on the main thread.
            buddiesLive.postValue(buddies);
        }

        @Override
        public final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Starts loading before the view exists, on CdnConfig's executor.
            CdnConfig.executor.execute(this::loadBuddies);
        }

        @Nullable
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_select_buddy, container, false);
        }

        @Override
        public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            // The dialog window is the screen width minus 40dp wide and 600dp tall, with a fully
            // transparent background.
            getDialog().getWindow().setLayout(AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(getActivity(), 40), AppUtils.dpToPx(getActivity(), 600));
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            final RecyclerView lv = view.findViewById(android.R.id.list);
            lv.setLayoutManager(new LinearLayoutManager(getActivity()));
            Bundle bundle = getArguments();
            // Arguments must be set before the dialog is shown; with no bundle this line throws.
            String message = bundle.getString("d");
            FragmentActivity activity = getActivity();
            BuddyAdapter adapter = new BuddyAdapter(activity) {
                @Override
                void onBuddyClicked(UserProfile buddy) {
                    com.velbetro.sayhi.FriendManager fm = FriendManager.getInstance();
                    BuddySelectDialog buddySelectDialog = BuddySelectDialog.this;
                    FragmentActivity fa = buddySelectDialog.getActivity();
                    String uid = buddy.userId;
                    fm.sendAction(fa, uid, message, true, null, null);
                    ProfileNavigator.openChat(buddySelectDialog.getActivity(), buddy);
                    buddySelectDialog.dismiss();
                }
            };
            lv.setAdapter(adapter);
            // Bound to the view lifecycle, so updates stop when the view is destroyed and the
            // latest list is redelivered if the view is recreated.
            buddiesLive.observe(getViewLifecycleOwner(), new BuddyListObserver(adapter));
        }

        /**
         * Adapter over UserProfile rows. Its list is replaced whole by setBuddies, and clicks
         * reach onBuddyClicked, which the dialog overrides.
         */
        static class BuddyAdapter extends RecyclerView.Adapter {
            private final LayoutInflater inflater;
            private final FragmentActivity activity;
            private ArrayList<UserProfile> buddies = new ArrayList<>();

            public BuddyAdapter(@NonNull FragmentActivity activity) {
                super();
                this.activity = activity;
                this.inflater = LayoutInflater.from(activity);
                // With stable ids on, each row's id is its position, as getItemId returns.
                setHasStableIds(true);
            }

            @Override
            public final long getItemId(int position) {
                return position;
            }

            @Override
            public final int getItemViewType(int position) {
                return super.getItemViewType(position);
            }

            @Override
            public final int getItemCount() {
                return buddies.size();
            }

            /**
             * Keeps the given list object itself as the backing data and redraws every row.
             */
            public final void setBuddies(ArrayList<UserProfile> buddies) {
                this.buddies = buddies;
                notifyDataSetChanged();
            }

            @Override
            public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder0, int i) {
                @SuppressWarnings("unchecked")
                final MyViewHolder holder = (MyViewHolder) holder0;
                final UserProfile buddy = buddies.get(i);
                final ItemHolder ih = (ItemHolder) holder.vh;
                ih.name.setText(buddy.getMaskedName());
                final String imageFile = buddy.imageFile;
                final FragmentActivity a = activity;
                // Without an image file the default avatar is shown. Otherwise the cloud URL is
                // loaded with the default avatar as placeholder, and both cases are
                // circle-cropped.
                if (TextUtils.isEmpty(imageFile)) {
                    Glide.with(ih.avatar).load(ThemeManager.getDrawableOrNullCopy(a, R.drawable.avatar_unknown_default)).circleCrop().into(ih.avatar);
                } else {
                    Glide.with(ih.avatar)
                            .load(ChatMessageUtils.toCloudIconUrl(imageFile))
                            .circleCrop()
                            .placeholder(ThemeManager.getDrawableOrNullCopy(a, R.drawable.avatar_unknown_default))
                            .into(ih.avatar);
                }
            }

            @NonNull
            @Override
            public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                final View view = inflater.inflate(R.layout.sub_select_item, parent, false);
                final ItemHolder ih = new ItemHolder(view);
                // The same row view backs both holders: ItemHolder keeps the icon and text views,
                // while MyViewHolder is what RecyclerView tracks.
                final MyViewHolder mvh = new MyViewHolder(view);
                mvh.vh = ih;
                // The listener gets this adapter and the holder, so onItemClicked can read the
                // holder's current position.
                view.setOnClickListener(new BuddyClickListener(this, mvh));
                return mvh;
            }

            private static final class ItemHolder {
                public final ImageView avatar;
                public final TextView name;

                public ItemHolder(View view) {
                    avatar = view.findViewById(android.R.id.icon);
                    name = view.findViewById(android.R.id.text1);
                }
            }


            /**
             * getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a holder that is
             * no longer bound, so those taps are ignored.
             */
            public static void onItemClicked(BuddyAdapter adapter, MyViewHolder mvh) {

                int index = mvh.getBindingAdapterPosition();
                if (index >= 0) {
                    final UserProfile buddy = adapter.buddies.get(index);
                    adapter.onBuddyClicked(buddy);
                }

            }

            // overridden by the dialog that shows this adapter
            void onBuddyClicked(UserProfile buddy) {
            }
        }

    }

    /**
     * Explains and requests the POST_NOTIFICATIONS permission. The launcher is registered in
     * onCreate, and NotificationPermissionCallback handles the answer.
     */
    public static class NotificationPermissionDialog extends DialogFragment {
        public static final int REQUEST_CODE = 0;
        private ActivityResultLauncher<String> permissionLauncher;

        @Override
        public final void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_FRAME, R.style.Theme_Transparent);
            // registerForActivityResult has to be called before the fragment is started, so it is
            // done here rather than on click.
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new NotificationPermissionCallback(this));
        }

        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @NonNull Bundle savedInstanceState) {
            // Dims the dialog to 0.65 and sets its status bar color to 0, which is fully
            // transparent.
            AppUtils.setDialogDim(getDialog(), 0.65f);
            Window window = getDialog().getWindow();
            window.setStatusBarColor(0);
            return inflater.inflate(R.layout.dialog_notification_hint, container, false);
        }

        @Override
        public final void onResume() {
            super.onResume();
        }

        @Override
        public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Button1 gets a PermissionClickListener built with this dialog and 0.
            view.findViewById(android.R.id.button1).setOnClickListener(new PermissionClickListener(this, 0));
        }

        /**
         * Launches the system permission request, then writes false under "notify_perm" plus the
         * user's number in the "rxs" preferences, then dismisses. The write and the dismissal
         * happen at once, not after the user answers.
         */
        public static void requestNotificationPermission(NotificationPermissionDialog ndd) {

            ndd.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);

            Activity a = ndd.getActivity();
            SharedPreferences p = a.getSharedPreferences("rxs", 0);
            String s = "notify_perm" + UserPrefs.getHiNo(a);
            p.edit().putBoolean(s, false).apply();
            ndd.dismiss();
        }


    }

    public static class MatchHintDialog extends DialogFragment {
        public static final int HINT_CODE = 0;

        @NonNull
        @Override
        public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            Bundle args = getArguments();
            final String hiNo = args.getString("live.aha.dt3");
            final boolean male = args.getBoolean("live.aha.dt2");
            CustomAlertBuilderNew builder = new CustomAlertBuilderNew(getActivity(), 0)
                    .setTopIcon(R.drawable.img_rise_big)
                    .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
            builder.setTitle(R.string.notice)
                    .setMessage(male ? R.string.would_like_to_talk_male : R.string.would_like_to_talk_female);
            // Accept and decline both receive this dialog and the user number; decline also passes
            // 1.
            builder.setOnActionListener(R.string.accept, new HintClickListener(this, hiNo));
            builder.setOnActionCancelListener(R.string.decline, new ActionClickListener(this, hiNo, 1));
            return builder.create();
        }

        @Override
        public final void onStart() {
            super.onStart();
            // Makes the window background fully transparent (color 0) once the dialog exists.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        /**
         * Looks up the hint by the tag "AHAvHintDlg" and dismisses it. The instanceof test also
         * rules out null when no hint is showing, and any error is ignored.
         */
        public static void dismissHint(MatchFlipActivity a) {
            try {
                final FragmentManager fm = a.getSupportFragmentManager();
                Fragment pre = fm.findFragmentByTag("AHAvHintDlg");
                if (pre instanceof MatchHintDialog) {
                    ((MatchHintDialog) pre).dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
