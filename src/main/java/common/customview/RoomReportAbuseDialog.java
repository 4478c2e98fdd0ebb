/*
 * Shows a dialog where the user picks one of six report categories and types a reason of up to
 * INPUT_MAX characters, then submits a report about the user whose id was passed in. Each category
 * view's click handler highlights that view, resets the other five and stores a numeric code in
 * type. submitReport checks the category and reason, then on CdnConfig.executor gathers matching
 * pending room members into a text blob and runs a ReportTask. The task's status comes back
 * through postResult, which moves to the UI thread so showSendResult can show a toast.
 */
package common.customview;

import app.chatroom.ReportTask;
import app.chat.CdnConfig;
import app.chatroom2.ChatRoomMember;
import app.room.UserInfoCache;
import app.util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorraro.voice.RoomController;

import io.agora.chatroom.R;

import java.util.ArrayList;

public class RoomReportAbuseDialog extends Dialog {

    /**
     * Used by both the length filter and the counter's denominator, so changing it here keeps the
     * two in step.
     */
    private static final int INPUT_MAX = 200;
    /**
     * Separates typed count from limit in the counter, giving text such as "12/200".
     */
    private static final String INPUT_DIVIDER = "/";

    private Activity mActivity;
    private final String mId;

    /**
     * -1 means no category chosen yet; submitReport rejects any value of 0 or below, and the six
     * click handlers set it to a code from 1 to 6.
     */
    private int type = -1;

    /**
     * id is compared against member names in submitReport and passed to ReportTask as the second
     * argument.
     */
    public RoomReportAbuseDialog(Activity activity, String id) {
        super(activity, R.style.MusicDialogStyle);
        mActivity = activity;
        mId = id;
    }


    void dismissDialog(View v) {
        dismiss();
    }

    /**
     * Gives tvPorn the pressed drawable and the other five the normal one, so only one category
     * looks selected, then stores code 1; the inline handlers in onCreate repeat this pattern for
     * their own view.
     */
    private void selectPorn(TextView tvPorn, TextView tvSpam, TextView tvViolence, TextView tvFraud, TextView tvIllegal, TextView tvOther, View v) {
        tvPorn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
        tvSpam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        tvViolence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        tvFraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        tvIllegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        tvOther.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
        type = 1;
    }

    /**
     * Checks run in order (category, then reason), and each failure shows a toast and returns
     * without dismissing, so the user can correct the input.
     */
    void submitReport(EditText inputTv, View v) {
        if (type <= 0) {
            AppUtils.showShortToast(mActivity, live.aha.n.R.string.error_need_category);
            return;
        }
        // Trimming makes a reason of only spaces count as empty and be rejected.
        String reason = inputTv.getText().toString().trim();
        if (TextUtils.isEmpty(reason)) {
            AppUtils.showShortToast(mActivity, live.aha.n.R.string.error_empty_reason);
            return;
        }
        // The controller is fetched on the calling thread, but its session key and pending list
        // are read later on the executor thread.
        RoomController roomManager = RoomController.getInstance(mActivity, false);
        CdnConfig.executor.execute(()->{
            String roomId = roomManager.getSessionKey();
            ArrayList<ChatRoomMember> members = roomManager.getMessages().getPending();
            StringBuilder builder = new StringBuilder();
            // Collect the entries of the reported user and of the current user
            for (ChatRoomMember member : members) {
                // Keeps only members with type 0 whose name equals mId or the current user's id.
                // For example, matches "a" with avatar "x" and "b" with avatar "y" give
                // "a:x\nb:y".
                if (member.getType() == 0
                        && (TextUtils.equals(member.getName(), mId) || TextUtils.equals(member.getName(), UserInfoCache.currentUserId))) {
                    // The newline goes only between entries; if nothing matches, the blob stays an
                    // empty string and is still sent.
                    if (builder.length() != 0) {
                        builder.append("\n");
                    }
                    builder.append(member.getName());
                    builder.append(":");
                    builder.append(member.getAvatarUrl());
                }
            }

            // With no network, no ReportTask is created; the fixed nonzero status makes
            // showSendResult show the send_failed toast.
            if (!AppUtils.isNetworkConnected(mActivity)) {
                postResult(19235, null);
            } else {
                // The callback sends the task's status through postResult; the obj argument is
                // passed along but never shown.
                ReportTask task = new ReportTask(
                        roomId,
                        mId,
                        type,
                        reason,
                        builder.toString(),
                        (status, obj) -> postResult(status, obj)
                );
                CdnConfig.executor.execute(task);
            }
        });
        // Runs right after the background job is queued, before it finishes. The result toast uses
        // mActivity rather than the dialog, so it still appears after dismissal.
        dismiss();
    }

    /**
     * Status 0 shows action_succeed; any other value, including the no-network status, shows
     * send_failed.
     */
    public void showSendResult(int status) {
        if (status == 0) {
            AppUtils.showShortToast(mActivity, live.aha.n.R.string.action_succeed);
        } else {
            AppUtils.showShortToast(mActivity, live.aha.n.R.string.send_failed);
        }
    }

    /**
     * May be called from an executor thread, so the toast is posted to the activity's UI thread.
     */
    void postResult(int status, Object obj) {
        mActivity.runOnUiThread(() -> showSendResult(status));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ch_dialog_report_abuse);
        // Touching outside closes the dialog just like btn_close does, and no report is sent.
        setCanceledOnTouchOutside(true);
        View btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(v -> dismissDialog(v));
        EditText et_message = findViewById(R.id.edit_input);
        // The length filter caps the text at INPUT_MAX characters, so the counter never shows a
        // count above the limit.
        et_message.setFilters(new InputFilter[] {new InputFilter.LengthFilter(
                INPUT_MAX)});
        TextView inputlimitTv = findViewById(R.id.tv_input_limit);
        // Until the first edit, the counter shows only the limit, without a count or divider.
        inputlimitTv.setText(String.valueOf(INPUT_MAX));
        et_message.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's length after the change instead of using count, so pastes and
                // deletions give the full total, e.g. 12 characters become "12/200".
                int textNumber = et_message.getText().length();
                String text = textNumber + INPUT_DIVIDER + INPUT_MAX;
                inputlimitTv.setText(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final TextView tvPorn = findViewById(R.id.tv_porn);
        final TextView tvSpam = findViewById(R.id.tv_spam);
        final TextView tvViolence = findViewById(R.id.tv_violence);
        final TextView tvFraud = findViewById(R.id.tv_fraud);
        final TextView tvIllegal = findViewById(R.id.tv_illegal);
        final TextView tvOther = findViewById(R.id.tv_other);

        // Category codes are tvPorn 1, tvViolence 2, tvFraud 3, tvSpam 4, tvIllegal 5 and tvOther
        // 6; the codes do not follow the order in which the views are wired here.
        tvPorn.setOnClickListener(v -> selectPorn(
                tvPorn, tvSpam, tvViolence, tvFraud, tvIllegal, tvOther, v
        ));
        tvSpam.setOnClickListener(v->{
            tvPorn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvSpam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
            tvViolence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvFraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvIllegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvOther.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            type = 4;
        });

        tvViolence.setOnClickListener(v->{
            tvPorn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvSpam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvViolence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
            tvFraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvIllegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvOther.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            type = 2;
        });

        tvFraud.setOnClickListener(v->{
            tvPorn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvSpam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvViolence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvFraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
            tvIllegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvOther.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            type = 3;
        });

        tvIllegal.setOnClickListener(v->{
            tvPorn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvSpam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvViolence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvFraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvIllegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
            tvOther.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            type = 5;
        });
        tvOther.setOnClickListener(v->{
            tvPorn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvSpam.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvViolence.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvFraud.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvIllegal.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok));
            tvOther.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.ch_bt_ok_press));
            type = 6;
        });
        // Confirm hands the input field to submitReport, which reads the reason text only when the
        // button is pressed.
        View btnConfirm = findViewById(R.id.bt_action);
        btnConfirm.setOnClickListener(v -> submitReport(et_message, v));
    }


}
