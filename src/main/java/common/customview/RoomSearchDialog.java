/*
 * Lets the user search chat rooms by name in a dialog and page through the results, and also holds
 * a country picker. Each submitted query is posted to a LiveData that maps it to a new
 * DataLoaderHelper, whose constructor fetches the first page on CdnConfig.executor through
 * RoomSearchReq. The helper posts the accumulated rooms and a two-flag load status, which
 * switchMap observers forward to RoomListAdapter and to the hint view. Scrolling to the last row
 * asks the current helper for the next page, keyed by the last room's timestamp. CountryListDialog
 * shows CountryListAdapter and stores the picked code through UserInfoCache.setCountry.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.NetworkTaskRunnable;

import call.UpdateCallback;
import app.chat.CdnConfig;
import app.chatroom2.ChatRoomSummary;
import app.room.AvatarImageLoader;
import app.room.UserInfoCache;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorraro.voice.BaseChatRoomActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import io.agora.chatroom.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melrabex.chatroulette.request.JsonRequest;

public class RoomSearchDialog extends DialogFragment {

    /**
     * Shows a new instance under the fragment tag "room_search"; the tag is not checked first, so
     * each call adds another dialog.
     */
    public static void showDialog(FragmentActivity activity) {
        RoomSearchDialog dialog = new RoomSearchDialog();
        dialog.show(activity.getSupportFragmentManager(), "room_search");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_room_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When shown through show(), the dialog exists before the view is created, so getDialog()
        // is non-null here; the transparent background lets the layout draw its own shape instead
        // of the default dialog frame, and the width leaves 30dp of the screen free.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(AppUtils.getScreenWidth(getActivity()) -
                        AppUtils.dpToPx(getActivity(), 30),
                getResources().getDimensionPixelSize(R.dimen.dialog_search_height));
        // Each posted query string is mapped to a fresh DataLoaderHelper, so a new search, even
        // with the same text, restarts paging from an empty list. The map function runs only while
        // the derived LiveData is observed, which the switchMap observers at the end of this
        // method provide.
        final MutableLiveData<String> queryData = new MutableLiveData<>();
        final LiveData<DataLoaderHelper> mViewModel = Transformations.map(queryData,
                query -> new DataLoaderHelper(getContext(), query));
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        final TextView hintView = view.findViewById(android.R.id.hint);
        final EditText inputView = view.findViewById(R.id.et_input);
        // Aligns the typed text with the reading direction of the layout.
        if (AppUtils.isRtl(getActivity()))
            inputView.setGravity(Gravity.RIGHT);
        else
            inputView.setGravity(Gravity.LEFT);
        final View actionButton = view.findViewById(R.id.bt_action);
        // Every IME action, whatever its actionId, runs the search button's click handler;
        // returning true consumes the event so the keyboard does not apply its default action.
        inputView.setOnEditorActionListener((v, actionId, event) -> {
            actionButton.performClick();
            return true;
        });
        RecyclerView recyclerView = view.findViewById(android.R.id.list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        final RoomListAdapter adapter = new RoomListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Asks for the next page whenever the scroll state changes while the last row is
                // visible. With an empty list both sides are -1, so the check also passes, and
                // loadData's own isLoading and hasMore guard decides whether a request is made.
                // The null check covers scrolling before any query has been submitted.
                if (linearLayoutManager.findLastVisibleItemPosition() == linearLayoutManager.getItemCount() - 1) {
                    if (mViewModel.getValue() != null) {
                        mViewModel.getValue().loadData(RoomSearchDialog.this.getContext());
                    }
                }
            }
        });
        actionButton.setOnClickListener(v -> submitSearch(inputView, queryData, v));

        // switchMap moves the observation to the newest helper's LiveData, so rooms or status
        // posted by an earlier helper stop reaching the views once a new query replaces it.
        // Observing with the view lifecycle owner detaches both observers when the dialog's view
        // is destroyed.
        Transformations.switchMap(mViewModel, helper -> helper.mLiveData)
                .observe(getViewLifecycleOwner(), list -> adapter.updateData(list));
        // status: {loading, empty}
        Transformations.switchMap(mViewModel, helper -> helper.mLoadStatus)
                .observe(getViewLifecycleOwner(), status -> updateStatusView(hintView, status));
    }

    /**
     * Blank input is ignored. postValue hands the query to the main thread, where the map in
     * onViewCreated turns it into a new loader.
     */
    static void submitSearch(EditText inputView, MutableLiveData<String> queryData, View v) {
        String query = inputView.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            queryData.postValue(query);
        }
    }

    /**
     * Traced cases: first page loading ({true, true}) shows the load_more text without an icon; a
     * later page loading ({true, false}) hides the hint; a finished load with nothing found
     * ({false, true}) shows the no-result text with the crying avatar above it; {false, false}
     * hides the hint.
     */
    static void updateStatusView(TextView hintView, boolean[] status) {
        if (status[0]) {
            if (status[1]) {
                hintView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                hintView.setText(live.aha.ui.R.string.load_more);
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }
        } else if (status[1]) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(R.string.ch_search_no_result);
            hintView.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    R.drawable.chatroom_avatar_cry, 0, 0);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }



    /**
     * Shows the rooms from the most recent search snapshot and opens the tapped room.
     */
    static class RoomListAdapter extends RecyclerView.Adapter<RoomItemVH> {
        private final Activity mContext;
        private ArrayList<ChatRoomSummary> mData = new ArrayList<>();
        private final LayoutInflater mInflater;

        RoomListAdapter(Activity context) {
            mContext = context;
            mInflater = context.getLayoutInflater();
            // Stable IDs let RecyclerView keep row views for rooms whose key hash stays the same
            // when notifyDataSetChanged replaces the whole list.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            return mData.get(position).key.hashCode();
        }

        /**
         * The list is used as given. DataLoaderHelper posts a fresh copy for each page, so its
         * later background appends do not change this reference.
         */
        public void updateData(ArrayList<ChatRoomSummary> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RoomItemVH holder, int position) {
            ChatRoomSummary room = mData.get(position);
            holder.tv.setText(room.name);
            // lockMode 1 puts the lock icon at the start of the name; any other value clears the
            // start drawable, which a recycled row may still carry.
            holder.tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    room.lockMode == 1 ? R.drawable.ic_room_lock : 0, 0, 0, 0);
            // Without a summary the row shows the welcome string resource, and the literal English
            // text is used if that resource cannot be found.
            if (TextUtils.isEmpty(room.summary)) {
                try {
                    holder.tvStatus.setText(R.string.welcome_everyone);
                } catch (Resources.NotFoundException e) {
                    holder.tvStatus.setText("Welcome everyone!");
                }
            } else {
                holder.tvStatus.setText(room.summary);
            }
            holder.tvNumber.setText(String.valueOf(room.memberLimit));
            AvatarImageLoader.loadFlag(mContext, holder.iv, room.category);
            // The level label is formatted by ChatRoomSummary.formatLabel from expireTime and the
            // UserInfoCache.hasUpperPrefix result for the room key.
            holder.tvLevel.setText(ChatRoomSummary.formatLabel(mContext,
                    room.expireTime,
                    UserInfoCache.hasUpperPrefix(room.key)));
            AvatarImageLoader.loadAvatar(mContext, room.key, room.imageUrl, holder.img);
        }

        @Override
        public RoomItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.item_chatroom, parent, false);
            // Clears the layout's own background for rows in this dialog.
            itemView.setBackground(null);
            final RoomItemVH viewHolder = new RoomItemVH(mContext, itemView);
            itemView.setOnClickListener(v -> onItemClick(viewHolder, v));
            return viewHolder;
        }

        /**
         * getBindingAdapterPosition returns -1 while the row has no current position, such as
         * during an update, and such taps are dropped. Otherwise the room opens with its locked
         * flag taken from lockMode 1.
         */
        void onItemClick(RoomItemVH viewHolder, View v) {
            int position = viewHolder.getBindingAdapterPosition();
            if (position >= 0) {
                ChatRoomSummary room = mData.get(position);
                BaseChatRoomActivity.start(mContext, room.key, room.name,
                        room.lockMode == 1, false);
            }
        }

    }

    /**
     * Owns one query's paged results. mRoomInfoList accumulates every page and is appended to only
     * in loadData's background task, while the two LiveData fields carry snapshots and status to
     * the dialog's observers.
     */
    static class DataLoaderHelper {
        public final MutableLiveData<ArrayList<ChatRoomSummary>> mLiveData = new MutableLiveData<>();
        public final MutableLiveData<boolean[]> mLoadStatus = new MutableLiveData<>();
        private final ArrayList<ChatRoomSummary> mRoomInfoList = new ArrayList<>();
        /**
         * Volatile because these flags are written on the executor thread and read on the main
         * thread in loadData.
         */
        private volatile boolean isLoading = false;
        private volatile boolean hasMore = true;
        private final String mName;

        public DataLoaderHelper(Context context, String name) {
            mName = name;
            // setValue works here because the constructor runs inside the Transformations.map
            // function on the main thread. The observer therefore gets an empty list at once,
            // clearing the results of any previous query.
            mLiveData.setValue(new ArrayList<>());
            loadData(context);
        }

        /**
         * Starts at most one request at a time, and stops for good once a page comes back empty.
         */
        public void loadData(Context context) {
            if (!isLoading && hasMore) {
                isLoading = true;
                final long timestamp;
                // The first request sends timestamp 0, which RoomSearchReq leaves out of the
                // parameters. Later requests pass the last loaded room's timestamp as the cursor:
                // after rooms with timestamps 900 and 850, the next request asks from 850.
                if (mRoomInfoList.size() == 0) {
                    timestamp = 0;
                } else {
                    timestamp = mRoomInfoList.get(mRoomInfoList.size() - 1).timestamp;
                }
                // Status is posted before the work starts. Loading is true, and empty is true only
                // for the first page, so the hint text appears only then.
                mLoadStatus.postValue(new boolean[]{true, mRoomInfoList.size() == 0});
                CdnConfig.executor.execute(() -> {
                    RoomSearchReq req = new RoomSearchReq(mName, timestamp);
                    // If the request result or the "r" code is nonzero, no list is built and
                    // hasMore stays true, so a later scroll retries the same cursor.
                    if (req.getJSONResult() == 0) {
                        try {
                            List<ChatRoomSummary> roomList = req.getRoomList(context);
                            if (roomList != null) {
                                // An empty page ends paging. A non-empty page is appended, and a
                                // new ArrayList copy is posted so that the adapter never holds the
                                // list this thread keeps appending to.
                                if (roomList.size() == 0) {
                                    hasMore = false;
                                } else {
                                    mRoomInfoList.addAll(roomList);
                                    mLiveData.postValue(new ArrayList<>(mRoomInfoList));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // isLoading is cleared on every outcome, including a JSONException, so the
                    // next scroll can start another request.
                    isLoading = false;
                    mLoadStatus.postValue(new boolean[]{false, mRoomInfoList.size() == 0});
                });
            }
        }
    }

    /**
     * Holds the single text view of a row in CountryListAdapter.
     */
    private static class CountryVH extends RecyclerView.ViewHolder {
        public final TextView tv;
        public CountryVH(View itemView) {
            super(itemView);
            tv = itemView.findViewById(android.R.id.text1);
        }
    }

    private static class RoomSearchReq extends JsonRequest {

        /**
         * ensureHost runs before the request is assembled. The "ts" parameter is added only for a
         * nonzero cursor. The name is URL-encoded as UTF-8; if encoding fails, the error is only
         * logged and the request goes out without the name.
         */
        public RoomSearchReq(String name, long timestamp) {
            super(true, true);
            UserInfoCache.ensureHost();
            request.addParam("f", "a");
            if (timestamp != 0) {
                request.addLongParam(timestamp, "ts");
            }
            try {
                request.addParam("n", URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        @Override
        protected String getRequestURL() {
            return "https://chat.example/chatroom/search_name";
        }

        /**
         * Called only after the request has run, as loadData does once getJSONResult returns 0.
         * Returns null when "r" is nonzero, otherwise one ChatRoomSummary per element of "d" in
         * response order. A missing key or a non-object element throws JSONException to the
         * caller.
         */
        public List<ChatRoomSummary> getRoomList(Context context) throws JSONException {
            List<ChatRoomSummary> roomList = null;
            int resultCode = response.getInt("r");
            if (resultCode == 0) {
                JSONArray dataArray = response.getJSONArray("d");
                roomList = new ArrayList<>(dataArray.length() + 1);
                for (int i = 0; i < dataArray.length(); i++)
                    roomList.add(new ChatRoomSummary(context, dataArray.getJSONObject(i)));
            }
            return roomList;
        }
    }

    static class RoomItemVH extends RecyclerView.ViewHolder {
        TextView tv;
        TextView tvStatus;
        TextView tvLevel;
        ImageView iv;
        ImageView img;
        TextView tvNumber;

        /**
         * Looks up the row views once per holder. It starts the voice-playing animation at
         * creation, so the animation runs on every row whatever room is bound. The cast requires
         * that view's drawable to be an AnimationDrawable.
         */
        RoomItemVH(Context context, View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tv = itemView.findViewById(R.id.tv_name);
            img = itemView.findViewById(R.id.iv_room);
            tvLevel = itemView.findViewById(R.id.iv_level);
            tvNumber = itemView.findViewById(R.id.tv_number);
            ((AnimationDrawable)((ImageView)itemView.findViewById(R.id.iv_voice_playing))
                    .getDrawable()).start();
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * 选中国家和地区
     * */
    static class CountryListDialog extends Dialog {
        private final FragmentActivity mActivity;

        public CountryListDialog(FragmentActivity context) {
            super(context);
            mActivity = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.list);
            // Sizes the window after setContentView, leaving 60dp of screen width free and using
            // the same height as the search dialog.
            getWindow().setLayout(
                    AppUtils.getScreenWidth(mActivity) - AppUtils.dpToPx(mActivity, 60),
                    mActivity.getResources().getDimensionPixelSize(R.dimen.dialog_search_height));
            RecyclerView listView = findViewById(R.id.gv_wall);
            listView.setLayoutManager(new LinearLayoutManager(mActivity));
            // Taps in the adapter reach onCountrySelected with what 0 and the tapped country code
            // as data.
            listView.setAdapter(new CountryListAdapter(mActivity, (what, data) -> onCountrySelected(what, data)));
        }

        /**
         * Closes the dialog first, then shows the chosen code in a toast and stores it. data must
         * be a String, which the adapter's click handler always passes.
         */
        void onCountrySelected(int what, Object data) {
            dismiss();
            AppUtils.showShortToast(mActivity, "set country:" + data);
            UserInfoCache.setCountry((String) data);
        }
    }
    private void showCountryDialog(View anchorView) {
        (new CountryListDialog(getActivity())).show();
    }

    /**
     * Country codes and fallback names come from the "mobilecode" asset, one "code name" pair per
     * line. Display names come from a per-language JSON file in CdnConfig.rootDir, or, when that
     * file is absent, from NetworkTaskRunnable, which is given the name map and the update listener.
     */
    static class CountryListAdapter extends RecyclerView.Adapter<CountryVH> {

        private final FragmentActivity mActivity;
        private final UpdateCallback mCallback;
        /**
         * COUNTRY_CODE_MAP holds the asset's fallback name per code, and COUNTRY_NAME_MAP the
         * localized name per code. The second map is the one handed to NetworkTaskRunnable when no
         * local file exists.
         */
        private final HashMap<String, String> COUNTRY_CODE_MAP = new HashMap<>();
        private final HashMap<String, String> COUNTRY_NAME_MAP = new HashMap<>();
        /**
         * Row order follows the line order of the asset file.
         */
        private final ArrayList<String> mCountryCodeList = new ArrayList<>();
        private final int mIconSize;

        public CountryListAdapter(FragmentActivity activity, UpdateCallback callback) {
            mActivity = activity;
            mCallback = callback;
            mIconSize = AppUtils.dpToPx(activity, 18);
            // Wraps onCountryDataChanged so that changes reported after construction refresh this
            // adapter.
            final UpdateCallback updateListener = (sender, data) -> onCountryDataChanged(this, sender, data);
            try {
                InputStream in = activity.getAssets().open("mobilecode");
                try (InputStreamReader inputStreamReader = new InputStreamReader(in);
                     BufferedReader reader = new BufferedReader(inputStreamReader)) {
                    String line;
                    String[] pairs;
                    while ((line = reader.readLine()) != null) {
                        // Each line is split on a single space, with the first token as the code
                        // and the second as the name. A line with fewer than two tokens throws,
                        // which the outer catch logs, so only the codes read before that line are
                        // kept.
                        pairs = line.split(" ");
                        String code = pairs[0];
                        String name = pairs[1];
                        mCountryCodeList.add(code);
                        COUNTRY_CODE_MAP.put(code, name);
                    }
                }
                // Only the first two letters of the default language are used, and they name the
                // cached file in CdnConfig.rootDir.
                String language = Locale.getDefault().getLanguage().substring(0, 2);
                File localCountryFile = new File(CdnConfig.rootDir, language);
                if (localCountryFile.exists()) {
                    InputStream fis = new FileInputStream(localCountryFile);
                    // Reads the whole file into one buffer, looping because read may return fewer
                    // bytes than asked. If the stream ends early, the file is closed and an
                    // IOException goes to the outer catch, leaving localized names empty so rows
                    // show the asset names.
                    int length = (int) localCountryFile.length();
                    byte[] buffer = new byte[length];
                    int offset = 0;
                    while (offset < length) {
                        int n = fis.read(buffer, offset, length - offset);
                        if (n < 0)
                            break;
                        offset += n;
                    }
                    if (offset < length) {
                        try {
                            fis.close();
                        } catch (Exception ignored) {
                        }
                        throw new IOException("Could not completely read file "
                                + localCountryFile.getName());
                    }
                    fis.close();
                    // Each key of the JSON object is taken as a country code and its value is cast
                    // to String, so a non-string value throws and stops filling the map.
                    String content = new String(buffer, StandardCharsets.UTF_8);
                    JSONObject json = new JSONObject(content);
                    Iterator<String> jsonIDList = json.keys();
                    while (jsonIDList.hasNext()) {
                        String key = jsonIDList.next();
                        COUNTRY_NAME_MAP.put(key, (String) json.get(key));
                    }
                } else {
                    // Without the file, the name map and update listener are handed off on the
                    // executor, and rows show asset names until a change is reported.
                    CdnConfig.executor.execute(new NetworkTaskRunnable(language, COUNTRY_NAME_MAP, updateListener, 5));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return mCountryCodeList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CountryVH holder, int position) {
            String code = mCountryCodeList.get(position);
            // Prefers the localized name and falls back to the asset name, then appends the code
            // in parentheses.
            String name = COUNTRY_NAME_MAP.get(code);
            String str = COUNTRY_CODE_MAP.get(code);
            if (name == null)
                name = str;
            holder.tv.setText(name + "(" + code + ")");
            // The code is lowercased with Locale.ENGLISH so the flag URL does not depend on the
            // device locale's case rules, such as the Turkish dotted and dotless i.
            String flagURL = CdnConfig.cloudfrontHostH + "flag/" +
                    mCountryCodeList.get(position).toLowerCase(Locale.ENGLISH);
            Glide.with(holder.tv)
                    .load(flagURL)
                    .into(new CustomViewTarget<TextView, Drawable>(holder.tv) {
                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {
                            getView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource,
                                                    @Nullable Transition<? super Drawable> transition) {
                            // setCompoundDrawables uses the drawable's own bounds, so they are
                            // first set to the 18dp square computed in the constructor.
                            // onLoadFailed does nothing, so a row keeps whatever start drawable it
                            // has when a load fails.
                            resource.setBounds(0, 0, mIconSize, mIconSize);
                            getView().setCompoundDrawables(resource, null, null, null);
                        }

                    });
        }

        @Override
        public CountryVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1,
                    parent, false);
            final CountryVH viewHolder = new CountryVH(itemView);

            // A click reports what 0 and the code at the holder's current position. Position -1
            // and a null callback are both ignored.
            itemView.setOnClickListener(v -> {
                int position = viewHolder.getBindingAdapterPosition();
                if (position >= 0) {
                    if (mCallback != null)
                        mCallback.onUpdate(0, mCountryCodeList.get(position));
                }
            });
            return viewHolder;
        }

        /**
         * Only sender 0 triggers a refresh. The notification is posted to the main looper because
         * the listener is handed to a task run on the executor.
         */
        static void onCountryDataChanged(CountryListAdapter instance, int sender, Object data) {
            if (sender == 0) {
                try {
                    new Handler(Looper.getMainLooper()).post(() -> instance.notifyDataSetChanged());
                } catch (Exception ignored) {
                }
            }
        }
    }
}
