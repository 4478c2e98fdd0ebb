/*
 * Lets a room manager edit a chat room's name, status or announcement in a dialog that cannot be
 * cancelled, with the mode chosen by a type constant passed in the fragment arguments together
 * with a data array and the room id. onViewCreated reads the arguments, hides the fields the mode
 * does not use and fills the rest from the array. The action button then decides whether anything
 * changed. Changes go to a background executor as AnnounceTask or UpdateTask, and their callbacks
 * move to the UI thread to update the room detail or the cached nickname.
 */
package common.customview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.chatroom.AnnounceTask;
import app.chatroom.UpdateTask;
import app.chat.CdnConfig;
import app.chatroom2.ChatRoomDetail;
import app.room.UserInfoCache;
import app.util.AppUtils;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomController;

import live.aha.ui.R;

/**
 * The type Edit room name and status dialog.
 */
public class ChatRoomEditDialog extends DialogFragment {
    /**
     * Argument key for the string array: index 0 is the current name, 1 the status and 2 the
     * announcement, which is read only in TYPE_ANNOUNCE mode.
     */
    private static final String KEY_DATA = "d";

    private static final String KEY_TYPE = "type";
    private static final String KEY_ROOM = "room";

    /**
     * The constant TYPE_TOTAL.
     */
    public static final int TYPE_TOTAL = 1;
    /**
     * The constant TYPE_NAME.
     */
    public static final int TYPE_NAME = 2;
    /**
     * The constant TYPE_STATUS.
     */
    public static final int TYPE_STATUS = 3;
    /**
     * The constant TYPE_ANNOUNCE.
     */
    public static final int TYPE_ANNOUNCE = 4;

    /**
     * Filled from the arguments in onViewCreated; the result callbacks still read these after the
     * dialog has dismissed itself.
     */
    private String mRoomId;
    private int type;
    /**
     * Cast from getActivity(), so the dialog must be shown from a BaseChatRoomActivity; the
     * callbacks use it to reach the UI thread.
     */
    private BaseChatRoomActivity mActivity;
    private String[] mData;


    /**
     * Callback target for the announcement request and for the offline path; the code and the
     * typed text are carried over to the UI thread.
     */
    void postResultOnUiThread(String announcement, int code, Object data) {
        mActivity.runOnUiThread(() -> updateAnnouncementFromResult(code, announcement));
    }

    /**
     * Only a zero code changes anything: the announcement is written into the live ChatRoomDetail
     * held by RoomController, and only when that detail's key matches this dialog's room, so a
     * detail for another room is left alone.
     */
    public void updateAnnouncementFromResult(int code, String aValue) {
        if (code == 0) {
            ChatRoomDetail detail = (ChatRoomDetail) RoomController.getInstance(mActivity, false)
                    .getRoomInfoLiveData().getValue();
            if (detail != null && TextUtils.equals(mRoomId, detail.key)) {
                detail.announcement = aValue;
            }
        }
    }

    /**
     * On success the cached nickname is updated only when the room id equals the current user's
     * id; any nonzero code, including the offline code, shows a retry-later toast.
     */
    void handleNameUpdateResult(String name, int code, Object data) {
        mActivity.runOnUiThread(() -> {
            if (code == 0) {
                if (TextUtils.equals(mRoomId, UserInfoCache.currentUserId)) {
                    UserInfoCache.nickName = name;
                }
            } else {
                AppUtils.showShortToast(mActivity, R.string.error_try_later);
            }
        });
    }


    /**
     * Show dialog.
     *
     * @param activity the activity
     * @param data     the data
     * @param roomId   the room id
     * @param type     the type
     */
    public static void showDialog(FragmentActivity activity, String[] data, String roomId, int type) {
        ChatRoomEditDialog dialog = new ChatRoomEditDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArray(KEY_DATA, data);
        bundle.putInt(KEY_TYPE, type);
        bundle.putString(KEY_ROOM, roomId);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "room_edit");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.Theme_AppCompat_DayNight_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(io.agora.chatroom.R.layout.dialog_chatroom_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The transparent window background lets the layout's own shape show, and
        // setCancelable(false) leaves the close and action buttons as the only ways to leave.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        // mData must hold at least two entries, and three for TYPE_ANNOUNCE, or the indexing below
        // throws.
        mData = getArguments().getStringArray(KEY_DATA);
        type = getArguments().getInt(KEY_TYPE);
        mRoomId = getArguments().getString(KEY_ROOM);

        mActivity = (BaseChatRoomActivity) getActivity();

        // 关闭
        view.findViewById(io.agora.chatroom.R.id.btn_close).setOnClickListener(this::onCloseClick);

        EditText et_title = view.findViewById(io.agora.chatroom.R.id.et_title);

        // TYPE_STATUS hides the name field but still fills it, so on save the name resolves to the
        // original and only the status can differ.
        if (type == TYPE_STATUS) {
            view.findViewById(io.agora.chatroom.R.id.tv_name).setVisibility(View.GONE);
            et_title.setVisibility(View.GONE);
        }

        // An empty original name is shown as the default name built from the chat room id; the
        // save path maps that text back to empty.
        if (!TextUtils.isEmpty(mData[0])) {
            et_title.setText(mData[0]);
        } else {
            et_title.setText(mActivity.getString(io.agora.chatroom.R.string.ch_room_name_default,
                    UserInfoCache.chatRoomId));
        }

        EditText et_status = view.findViewById(io.agora.chatroom.R.id.et_status);

        if (type == TYPE_NAME || type == TYPE_ANNOUNCE) {
            view.findViewById(io.agora.chatroom.R.id.tv_status).setVisibility(View.GONE);
            et_status.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mData[1])) {
            et_status.setText(mData[1]);
        }

        // Announcement mode reuses the name field: it is relabelled, capped at 100 characters and
        // six lines, and a counter such as 37/100 is kept current by the watcher below.
        if (type == TYPE_ANNOUNCE) {
            et_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            ((TextView) view.findViewById(io.agora.chatroom.R.id.tv_name))
                    .setText(io.agora.chatroom.R.string.ch_room_announcement);
            et_title.setText(TextUtils.isEmpty(mData[2]) ? "" : mData[2]);
            et_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            et_title.setMaxLines(6);
            TextView tv_count = view.findViewById(io.agora.chatroom.R.id.tv_count);
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText(et_title.getText().length() + "/100");

            et_title.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    tv_count.setText(s.length() + "/100");
                }
            });
        }

        // 确定
        view.findViewById(io.agora.chatroom.R.id.bt_action).setOnClickListener((v) -> {


            // In announcement mode this holds the announcement text, not a name.
            String title = et_title.getText().toString();

            //公告
            if (type == TYPE_ANNOUNCE) {
                // 19235: no network, reported without a request
                if (!AppUtils.isNetworkConnected(mActivity)) {
                    postResultOnUiThread(title, 19235, null);
                } else {
                    CdnConfig.executor.execute(new AnnounceTask(mRoomId, title,
                            (code, data) -> postResultOnUiThread(title, code, data)));
                }
                // Dismissed without waiting for the request; the outcome reaches
                // updateAnnouncementFromResult through the callback.
                dismiss();
                return;
            }

            String status = et_status.getText().toString();
            // With TYPE_TOTAL, a status equal to the welcome text while the original status was
            // empty is treated as the original empty value, so the placeholder is not saved.
            if (type == TYPE_TOTAL && status.equals(getString(io.agora.chatroom.R.string.welcome_everyone))
                    && TextUtils.isEmpty(mData[1])) {
                status = mData[1];
            }
            // An empty original name still shown as the default name stays as it was.
            final String name = TextUtils.isEmpty(mData[0]) && title.equals(getString(
                    io.agora.chatroom.R.string.ch_room_name_default, UserInfoCache.chatRoomId)) ? mData[0] : title;
            // Example: with original data {"", ""}, leaving the default name and an empty status
            // in place gives name "" and status "", so nothing is sent.
            if (TextUtils.equals(mData[0], name) && TextUtils.equals(mData[1], status)) {
                dismiss();
                return;
            }
            if (!AppUtils.isNetworkConnected(mActivity)) {
                handleNameUpdateResult(name, 19235, null);
            } else {
                // Name and status are sent together even when only one of them changed.
                CdnConfig.executor.execute(new UpdateTask(mRoomId, name, null, status,
                        (code, data) -> handleNameUpdateResult(name, code, data)));
            }
            dismiss();

        });

    }

    void onCloseClick(View view) { //关闭
        dismiss();
    }


}
