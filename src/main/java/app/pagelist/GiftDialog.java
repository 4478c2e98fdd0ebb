/*
 * Bottom-sheet dialog for sending a gift: the user picks a recipient from the room members, a gift
 * from a paged grid and a count from a popup menu, and sendGift hands these to the host activity
 * when it is a BaseChatRoomActivity. The gift ids are fetched into a static LiveData shared by all
 * instances, while members come from a LiveData mapped from the room controller. Selection state
 * lives in instance fields that the nested adapters and the package's listener classes read and
 * write through static helpers. Redraws flow from the pager adapter down into each page's grid
 * adapter.
 */
package app.pagelist;

import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.CdnConfig;
import app.room.UserInfoCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melrabex.chatroulette.request.JsonRequest;
import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;
import com.velbetro.sayhi.ChatDataHelper;

import common.customview.PagerIndicatorWaterView;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class GiftDialog extends DialogFragment {

    /**
     * Each element wraps one gift id string from the response's "d" array; in this class only
     * loadGiftList writes it, through postValue.
     */
    private static final MutableLiveData<ArrayList<GiftItem>> giftList = new MutableLiveData<>();

    /**
     * Guard flags that stop a second popup of the same kind from opening while one is on screen;
     * each is cleared by the matching dismiss or item-click path.
     */
    private boolean peoplePopupShowing = false;
    private boolean numPopupShowing = false;

    /**
     * Raw LiveData produced by Transformations.map; readers cast its value to
     * ArrayList<UserInfo2>.
     */
    private LiveData userLiveData;
    /**
     * True from onViewCreated until the first member list is applied, so only that first delivery
     * picks a default recipient.
     */
    private boolean needsInitialSelect;
    private TextView nameView, numberView;
    private ImageView avatarView;
    private View tagView;
    private ViewPager2 pager;

    // Storage for selection information
    private String selectedUserId = null;
    private int selectedNum = 1; // default is "1"
    private String selectedGiftId = "";
    /**
     * Holds the position inside the page the gift was picked on, not an index across all pages. It
     * is paired with selectedGiftId when the highlight is drawn.
     */
    private int selectedGiftPos = -1; // default no selection

    /**
     * Null until the people popup is first opened. Each opening replaces it, and applyUserList
     * keeps pushing member lists into it even after that popup has closed.
     */
    private UserAdapter userAdapter = null; // the popup window's user adapter

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetch only while giftList.getValue() is null. Because the holder is static, this check spans
        // dialog instances, and a failed load leaves it untouched so the next dialog tries again.
        if (giftList.getValue() == null) {
            CdnConfig.executor.execute(new TaskRunnable());
        }

        // Get room members live data
        RoomController roomManager = RoomController.getInstance(getActivity(), false);
        // The mapping function gets this dialog and the controller. Transformations.map only
        // computes while observed, and the observer is attached in onViewCreated with the view
        // lifecycle, so no list arrives before the views exist.
        userLiveData = Transformations.map(roomManager.getMembersLiveData(),
                new PageListBuilder(this, roomManager));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gift_dialog_bottom, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Stretches the dialog window to full width with content height and pins it to the bottom
        // of the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        TextView tv_points = view.findViewById(R.id.tv_points);
        tv_points.setText("" + (long) ChatDataHelper.badgeCount);

        // Select recipients
        LinearLayout people_ll = view.findViewById(R.id.people_ll);
        // The row has both a touch listener and a click listener. The click dispatches type 1 with
        // this dialog and the row itself, which showPeoplePopup uses as anchor and width source.
        people_ll.setOnTouchListener(new TouchListener(this));
        people_ll.setOnClickListener(new DispatchClickListener(DispatchClickListener.TYPE_SHOW_PEOPLE_POPWIN, this, people_ll));

        // show avatar and name
        nameView = view.findViewById(R.id.tvname_select);
        avatarView = view.findViewById(R.id.iv_select);
        tagView = view.findViewById(R.id.iv_tag);

        // The default number 1 is for sending gifts
        numberView = view.findViewById(R.id.numsend_select_tv);
        // R.string.multiply is formatted with the count; NumberAdapter uses the same format for
        // each menu row and for this label after a pick.
        numberView.setText(getString(R.string.multiply, 1));

        // Send a gift
        TextView btn_send = view.findViewById(R.id.tv_send);
        btn_send.setOnClickListener(new RefreshClickListener(this));

        // Fill in the data and display it in the pop-up window
        final ArrayList<Integer> nums = new ArrayList<>();
        // Fixed count choices. The number popup's height is sized from how many there are: 6 + 40
        // dp per entry, so 206 dp for these five.
        nums.add(1);
        nums.add(7);
        nums.add(17);
        nums.add(77);
        nums.add(777);

        numberView.setOnTouchListener(new PressTouchListener(this)); // Number menu selection
        numberView.setOnClickListener(new ItemsClickListener(this, nums));

        pager = view.findViewById(R.id.vp2);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // The adapter starts with no pages, so the pager is empty until the gift list observer
        // supplies pages.
        GiftPagerAdapter pageradapter = new GiftPagerAdapter(getActivity());
        pager.setAdapter(pageradapter);

        PagerIndicatorWaterView indicator = view.findViewById(R.id.vp_indicator);
        indicator.setIndicatorColor(0xFFCED1D7);
        indicator.setVisibility(View.GONE); // hide first
        // fill the pages once the gift list is loaded
        giftList.observe(getViewLifecycleOwner(), new PageIndicatorUpdater(pageradapter, indicator));
        pager.registerOnPageChangeCallback(new PagerScrollListener(indicator));

        TextView tv = view.findViewById(R.id.tv_get_more);
        // Adds the underline flag while keeping the paint flags already set.
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new ActionClickListener(this, 0));

        // Set before the members observer is registered so the first list delivered to it selects
        // a default recipient; this happens again each time the view is created.
        needsInitialSelect = true; // waiting for the list data again
        // waiting for user data
        userLiveData.observe(getViewLifecycleOwner(), (Observer<ArrayList<UserInfo2>>) list -> applyUserList(this, list));
    }

    /**
     * Stores the recipient id that sendGift later reads; no validation.
     */
    static void setSelectedUserId(GiftDialog d, String id) {
        d.selectedUserId = id;
    }

    /**
     * Stores the gift id that sendGift checks; an empty string means no gift picked.
     */
    static void setSelectedGiftId(GiftDialog d, String id) {
        d.selectedGiftId = id;
    }

    /**
     * Clears the people-popup guard so the next click on the recipient row can open a new popup.
     */
    static void onPeoplePopupClosed(GiftDialog d) {
        d.peoplePopupShowing = false;
    }

    /**
     * Runs for every member list. It first refreshes the current or last-opened popup adapter,
     * then, only on the first delivery after view creation, shows member 0 as the default
     * recipient. The flag is cleared even when that first list is null or empty; then only the tag
     * view is hidden, selectedUserId keeps its value, and later lists do not auto-select.
     */
    public static void applyUserList(GiftDialog dialog, ArrayList<UserInfo2> seatInfoList) {

        // Whether you need to select the first value
        if (dialog.userAdapter != null) {
            dialog.userAdapter.updateList(seatInfoList);
        }
        if (dialog.needsInitialSelect) {
            dialog.needsInitialSelect = false;

            if (seatInfoList != null && seatInfoList.size() > 0) {
                dialog.nameView.setText(seatInfoList.get(0).name);
                ((RequestBuilder) Glide.with(dialog)
                        .load(seatInfoList.get(0).imageUrl)
                        .circleCrop())
                        .into(dialog.avatarView);
                // default select the first person
                dialog.selectedUserId = seatInfoList.get(0).id;

                // The tag marker shows only for members whose optional fourth field is non-empty;
                // popup rows and row clicks use the same rule.
                if (!TextUtils.isEmpty(seatInfoList.get(0).tag)) {
                    dialog.tagView.setVisibility(View.VISIBLE);
                } else {
                    dialog.tagView.setVisibility(View.GONE);
                }
            } else {
                dialog.tagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a fresh popup on each opening: a non-focusable window as wide as the recipient row
     * and 250 dp tall, listing the current members and shown 5 px below the row. While the guard
     * flag is set, repeat clicks do nothing.
     */
    public static void showPeoplePopup(GiftDialog d, LinearLayout peopleLl) {
        if (!d.peoplePopupShowing) {
            final FragmentActivity activity = d.getActivity();
            final View contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.gift_popupwindow_people, null);
            final PopupWindow popupWinUser = new PopupWindow(
                    contentView,
                    peopleLl.getWidth(),
                    AppUtils.dpToPx(activity, 250),
                    false
            );
            // With outside touches enabled, a tap outside the non-focusable window dismisses it.
            popupWinUser.setOutsideTouchable(true);
            final RecyclerView rv = contentView.findViewById(R.id.textPicsRV);
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), RecyclerView.VERTICAL, false));
            // Replaces any earlier adapter. The new one starts from the LiveData's current value
            // and is kept up to date by applyUserList.
            d.userAdapter = d.new UserAdapter(activity, popupWinUser);
            rv.setAdapter(d.userAdapter);

            // show
            popupWinUser.showAsDropDown(peopleLl, 0, 5);
            // The flag is set only after the window is shown. The dismiss listener registered next
            // is invoked whenever the window closes, whatever the route.
            d.peoplePopupShowing = true;
            popupWinUser.setOnDismissListener(new PopupDismissRefreshListener(d));
        }
    }

    /**
     * Resets the people-popup guard, with the same effect as onPeoplePopupClosed.
     */
    public static void onPeoplePopupDismissed(GiftDialog d) {
        d.peoplePopupShowing = false;
    }

    /**
     * Follows the people popup's pattern but is anchored to the count label. Width follows the
     * label and height is 6 + 40 dp per count, so the five default counts give 206 dp. Rows are
     * split by the custom divider drawable, with no divider space after the last row.
     */
    public static void showNumPopup(GiftDialog d, ArrayList<Integer> nums) {
        if (!d.numPopupShowing) {
            final FragmentActivity activity = d.getActivity();
            final View contentView = LayoutInflater.from(activity)
                    .inflate(R.layout.gift_popupwindow_num, null);
            final PopupWindow popupWinNum = new PopupWindow(
                    contentView,
                    d.numberView.getWidth(),
                    AppUtils.dpToPx(activity, 6 + 40 * nums.size()),
                    false
            );
            popupWinNum.setOutsideTouchable(true);
            final RecyclerView rv = contentView.findViewById(R.id.textNumRV);
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), RecyclerView.VERTICAL, false));
            rv.setAdapter(d.new NumberAdapter(nums, popupWinNum));
            DividerItemDecoration itemDecoration = new LastItemDecoration(activity, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(activity, R.drawable.gift_divider_custom));
            rv.addItemDecoration(itemDecoration);
            popupWinNum.showAsDropDown(d.numberView, 0, 5);
            d.numPopupShowing = true;
            popupWinNum.setOnDismissListener(new PopupDismissListener(d));
        }
    }

    /**
     * Resets the count-popup guard; onNumPopupClosed does the same.
     */
    static void onNumPopupDismissed(GiftDialog d) {
        d.numPopupShowing = false;
    }

    /**
     * Validation runs gift first, so with nothing chosen only the gift toast appears. The
     * recipient goes out as a one-element id array together with gift id and count. If the host
     * activity is not a BaseChatRoomActivity, nothing is sent and no message is shown.
     */
    public static void sendGift(GiftDialog gd) {
        String giftId = gd.selectedGiftId;
        if (TextUtils.isEmpty(giftId)) {
            AppUtils.showLongToast(gd.getActivity(), R.string.ch_error_please_select_gift);
        } else if (TextUtils.isEmpty(gd.selectedUserId)) {
            AppUtils.showLongToast(gd.getActivity(), R.string.ch_error_please_select_user);
        } else {
            final String[] userIds = new String[1];
            userIds[0] = gd.selectedUserId;
            if (gd.getActivity() instanceof BaseChatRoomActivity) {
                ((BaseChatRoomActivity) gd.getActivity())
                        .onSeatDialogSelected(gd, userIds, giftId, gd.selectedNum);
            }
        }
    }

    /**
     * Requests the gift ids for the user's app id and the device language, and a result other than
     * 0 returns early. On success, each string of the response's "d" array becomes a GiftItem, and
     * the whole list is posted at once with postValue, which may be called from a background
     * thread. A JSONException part-way through drops the whole list.
     */
    public static void loadGiftList() {
        Locale locale = Locale.getDefault();
        JsonRequest req = new GiftListRequest(
                UserInfoCache.getUserAppId(),
                locale.getLanguage());
        int result = req.getJSONResult();
        if (result != 0) {
            return;
        }
        JSONArray array;
        try {
            array = req.response.getJSONArray("d");
            ArrayList<GiftItem> gifts = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                GiftItem item = new GiftItem(array.getString(i));
                gifts.add(item);
            }
            giftList.postValue(gifts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request bound to the gift-list endpoint. It passes two true flags to the base request and
     * sends the app id as "c" and the language code as "lan".
     */
    private final static class GiftListRequest extends JsonRequest {
        public GiftListRequest(String cid, String lan) {
            super(true, true);
            request.addParam("c", cid);
            request.addParam("lan", lan);
        }

        @NonNull
        @Override
        protected String getRequestURL() {
            return "https://api.example/chatroom/giftlist";
        }
    }

    //People class
    static final class UserInfo2 {
        public final String id;
        public final String name;
        public final String imageUrl;
        public final String tag;

        /**
         * Expects at least three entries, in order id, name and image URL. A fourth entry, when
         * present, is the tag; otherwise tag is null, which TextUtils.isEmpty treats as no tag.
         */
        public UserInfo2(String[] data) {
            id = data[0];
            name = data[1];
            imageUrl = data[2];
            if (data.length >= 4) {
                tag = data[3];
            } else {
                tag = null;
            }
        }
    }

    /**
     * Recipient list shown in the people popup. It keeps the popup so a row click can dismiss it,
     * and a member list reference that applyUserList swaps through updateList.
     */
    final class UserAdapter extends RecyclerView.Adapter {
        private ArrayList<UserInfo2> users;
        private PopupWindow popup;
        private Context context;

        public UserAdapter(FragmentActivity activ, PopupWindow popupWin) {
            // Unchecked cast from the raw LiveData. A null value, meaning members not yet mapped,
            // becomes an empty list so the initial list is not null.
            ArrayList<UserInfo2> list = (ArrayList<UserInfo2>) userLiveData.getValue();
            if (list == null) {
                list = new ArrayList<>();
            }
            users = list;
            popup = popupWin;
            context = activ;
        }

        /**
         * The holder's position is read at click time, and RecyclerView's NO_POSITION (-1) during
         * a layout change is skipped. Otherwise the clicked member becomes the recipient shown in
         * the dialog, the popup is dismissed and its guard cleared.
         */
        public static void onUserItemClick(UserAdapter a, UserAdapter.UserHolder h) {
            final int pos = h.getBindingAdapterPosition();
            if (pos >= 0) {
                final UserInfo2 info = a.users.get(pos);
                final GiftDialog d = a.getOuter();

                d.nameView.setText(info.name);
                ((RequestBuilder) Glide.with(a.context)
                        .load(info.imageUrl)
                        .circleCrop())
                        .into(d.avatarView);
                if (!TextUtils.isEmpty(info.tag)) {
                    d.tagView.setVisibility(View.VISIBLE);
                } else {
                    d.tagView.setVisibility(View.GONE);
                }
                a.popup.dismiss();
                setSelectedUserId(d, info.id);
                onPeoplePopupClosed(d);
            }
        }

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            final UserHolder userHolder = (UserHolder) holder;
           final UserInfo2 user = users.get(pos);
           ((RequestBuilder) Glide.with(context)
                    .load(user.imageUrl)
                    .circleCrop())
                    .into(userHolder.avatar);
            if (!TextUtils.isEmpty(user.tag)) {
                userHolder.tagView.setVisibility(View.VISIBLE);
            } else {
                userHolder.tagView.setVisibility(View.GONE);
            }
            userHolder.nameText.setText(user.name);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_select_user_item, parent, false);
            // Each holder gets its own type-0 DispatchClickListener carrying this adapter and the
            // holder, so the handler can look up the row's current position.
            final UserHolder vh = new UserHolder(view);
            vh.avatar = view.findViewById(R.id.iconiv);
            vh.nameText = view.findViewById(R.id.nametv);
            vh.tagView = view.findViewById(R.id.tag);
            vh.itemView.setOnClickListener(
                    new DispatchClickListener(
                            DispatchClickListener.TYPE_USER_ITEM_CLICK, this, vh));
            return vh;
        }

        /**
         * Replaces the list reference without copying and redraws every row.
         */
        public void updateList(ArrayList<UserInfo2> chatRoomUsers2) {
            users = chatRoomUsers2;
            notifyDataSetChanged();
        }

        /**
         * Gives the static click handler a way to reach the enclosing dialog; the other adapters'
         * getOuter methods serve the same purpose.
         */
        private GiftDialog getOuter() {
            return GiftDialog.this;
        }

        final class UserHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView nameText;
            View tagView;

            public UserHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Count menu rows. The list is kept raw, so each element is cast to Integer when read.
     */
    final class NumberAdapter extends RecyclerView.Adapter {
        private ArrayList numbers;
        private PopupWindow popup;

        public NumberAdapter(ArrayList<Integer> nums, PopupWindow popupWin) {
            numbers = nums;
            popup = popupWin;
        }

        /**
         * On a valid position it shows the chosen count in the label with the shared format,
         * stores it for sendGift, dismisses the popup and clears its guard. Example: with 1, 7,
         * 17, 77 and 777, clicking row 3 selects 77.
         */
        public static void onNumberItemClick(NumberAdapter a, NumberAdapter.NumberHolder h) {
            final int sel = h.getBindingAdapterPosition();
            if (sel >= 0) {
                final Integer num = (Integer) a.numbers.get(sel);
                GiftDialog d = a.getOuter();
                d.numberView.setText(d.getString(R.string.multiply, num));
                setSelectedNum(d, num);
                a.popup.dismiss();
                onNumPopupDismissed(d);
            }
        }

        @Override
        public int getItemCount() {
            return numbers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final NumberHolder nh = (NumberHolder) holder;
            final Integer num = (Integer) numbers.get(position);
            nh.numText.setText(getString(R.string.multiply, num));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_numitem, parent, false);
            final NumberHolder holder = new NumberHolder(view);
            holder.numText = view.findViewById(R.id.numtv);
            holder.itemView.setOnClickListener(
                    new NumberClickListener(NumberAdapter.this, holder));
            return holder;
        }

        private GiftDialog getOuter() {
            return GiftDialog.this;
        }

        final class NumberHolder extends RecyclerView.ViewHolder {
            TextView numText;

            public NumberHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Stores the count that sendGift passes on to the host activity.
     */
    static void setSelectedNum(GiftDialog d, int v) {
        d.selectedNum = v;
    }


    /**
     * Outer adapter for the ViewPager2, with one page per inner list and each page a four-column
     * grid. Each page holder owns its own GiftAdapter, and binding a page just hands that adapter
     * the page's items. A notifyDataSetChanged here therefore rebinds each bound page's grid.
     */
    public final class GiftPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Activity activity;
        /**
         * Each String[] is one gift cell: index 0 holds the gift id and index 1 the price text.
         */
        private ArrayList<ArrayList<String[]>> pages = new ArrayList<>();

        GiftPagerAdapter(FragmentActivity act) {
            super();
            this.activity = act;
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ArrayList<String[]> items = pages.get(position);
            final RecyclerView rv = (RecyclerView) holder.itemView;
            ((GiftAdapter) rv.getAdapter()).setItems(items);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The root of the inflated list layout must be a RecyclerView, or this cast fails.
            final RecyclerView rv = (RecyclerView) LayoutInflater
                    .from(activity)
                    .inflate(R.layout.list, parent, false);
            rv.setLayoutManager(new GridLayoutManager(rv.getContext(), 4));
            // The grid adapter starts empty and is filled in onBindViewHolder, so a recycled page
            // view can be reused with another page's items.
            rv.setAdapter(new GiftAdapter(activity, new ArrayList<>()));
            return new PageHolder(rv);
        }

        /**
         * Replaces all pages at once, with no per-item diffing.
         */
        public void updateData(ArrayList<ArrayList<String[]>> data) {
            pages = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Gift grid for one page. It stores no selection of its own and draws the highlight from the
     * dialog's selection fields at bind time.
     */
    public final class GiftAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private ArrayList<String[]> items;

        GiftAdapter(Activity act, ArrayList<String[]> datas) {
            this.activity = act;
            this.items = datas;
        }

        /**
         * Stores the clicked cell's gift id and its position within this page. It then notifies
         * the pager adapter rather than this one, so every bound page rebinds and the cell
         * highlighted before, on any page, loses its border.
         */
        public static void onGiftItemClick(GiftAdapter a, GiftAdapter.GiftHolder h) {
            int pos = h.getBindingAdapterPosition();
            if (pos >= 0) {
                final String giftId = a.items.get(pos)[0];
                GiftDialog d = a.getOuter();
                setSelectedGiftId(d, giftId);
                setSelectedGiftPos(d, pos);

                d.pager.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Notifies even when the same list is passed again. This is what turns a pager-level
         * rebind after a gift click into a redraw of each cell's highlight.
         */
        public void setItems(ArrayList<String[]> data) {
            if (this.items != data) {
                this.items = data;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final GiftHolder giftHolder = (GiftHolder) holder;
            final String[] data = items.get(position);
            giftHolder.priceText.setText(data[1]);
            // The icon URL is built from the part of the id before the first "_", as
            // GiftItem.getIconUrl does.
            Glide.with(activity)
                    .load(GiftItem.getIconUrl(data[0]))
                    .into(giftHolder.giftImage);
            // Handling selection status

            int selPos = selectedGiftPos;
            final String selId = selectedGiftId;

            // A cell is highlighted only if both its position and its id match the stored
            // selection. Example: picking the gift at position 2 on page 0 stores pos 2 and that
            // gift's id. Position 2 on page 1 holds another id, so it stays unselected unless both
            // pages carry the same id there.
            if (selPos != -1) {
                if (position == selPos && selId.equals(data[0])) {
                    giftHolder.itemView.setBackgroundResource(R.drawable.gift_item_stroke_select);
                } else {
                    giftHolder.itemView.setBackgroundResource(R.drawable.gift_item_stroke);
                }
            } else { // Default state
                giftHolder.itemView.setBackgroundResource(R.drawable.gift_item_stroke);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout root's layout_ attributes are not applied;
            // clicks go through GiftItemClickListener.
            final View view = LayoutInflater
                    .from(activity)
                    .inflate(R.layout.gift_itemview, null, false);
            final GiftHolder holder = new GiftHolder(view);
            holder.priceText = view.findViewById(R.id.moneynum);
            holder.giftImage = view.findViewById(R.id.gift_static);
            view.setOnClickListener(new GiftItemClickListener(GiftAdapter.this, holder));
            return holder;
        }

        private GiftDialog getOuter() {
            return GiftDialog.this;
        }

        final class GiftHolder extends RecyclerView.ViewHolder {
            TextView priceText;
            ImageView giftImage;

            public GiftHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Package-level read and write access to the dialog's private state; each method touches
     * exactly one field and does no checking.
     */
    static boolean isNumPopupShowing(GiftDialog d) {
        return d.numPopupShowing;
    }

    static boolean isPeoplePopupShowing(GiftDialog d) {
        return d.peoplePopupShowing;
    }

    /**
     * Clears the same guard as onNumPopupDismissed.
     */
    public static void onNumPopupClosed(GiftDialog d) {
        d.numPopupShowing = false;
    }

    static LiveData getUserLiveData(GiftDialog d) {
        return d.userLiveData;
    }

    static int getSelectedGiftPos(GiftDialog d) {
        return d.selectedGiftPos;
    }

    static String getSelectedGiftId(GiftDialog d) {
        return d.selectedGiftId;
    }

    static void setSelectedGiftPos(GiftDialog d, int pos) {
        d.selectedGiftPos = pos;
    }

    static ImageView getAvatarView(GiftDialog d) {
        return d.avatarView;
    }

    static View getTagView(GiftDialog d) {
        return d.tagView;
    }

    static TextView getNameView(GiftDialog d) {
        return d.nameView;
    }

    static TextView getNumberView(GiftDialog d) {
        return d.numberView;
    }

    static ViewPager2 getPager(GiftDialog d) {
        return d.pager;
    }

    public static final int TYPE_NONE = 0;
}
