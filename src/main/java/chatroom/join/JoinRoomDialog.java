/*
 * Makes sure the on-demand "chatroom" feature module is installed before a chat room is opened.
 * showJoinDialog opens the room at once when the module is present; otherwise it shows this dialog
 * with the room id as its "rid" argument. onViewCreated starts the install, stores the session id
 * it returns, and adds an observer that keeps ResultListener registered only while the view is
 * resumed. Updates for that session either show a download percentage, finish with SplitCompat and
 * enterRoom, or dismiss the dialog. Dismissing cancels an unfinished session.
 */
package chatroom.join;

import app.util.AnimHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;

import java.util.Calendar;

import live.aha.ui.R;

public class JoinRoomDialog extends DialogFragment {
    /**
     * Created in onViewCreated. onDismiss uses it only after taskId is set, which happens after it
     * exists.
     */
    private SplitInstallManager chatService;
    /**
     * Install session id. It stays -1 until startInstall succeeds, and onStatusUpdate drops
     * updates whose session id does not match.
     */
    private int taskId = -1;
    private String roomId = null;
    private final ResultListener listener = new ResultListener(this);

    /**
     * Registers on ON_RESUME and unregisters on ON_PAUSE, so progress reaches the dialog only
     * while it is visible; all other events do nothing.
     */
    public static void updateListening(JoinRoomDialog dialog, Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_RESUME)) {
            dialog.chatService.registerListener(dialog.listener);
        } else if (event.equals(Lifecycle.Event.ON_PAUSE)) {
            dialog.chatService.unregisterListener(dialog.listener);
        }
    }

    /**
     * Status 2 updates the progress text, 5 finishes and opens the room, 6 or 7 closes the dialog,
     * and any other status is ignored.
     */
    public static void onStatusUpdate(JoinRoomDialog dialog, SplitInstallSessionState event) {
        if (event.sessionId() == dialog.taskId) {
            int status = event.status();
            if (status != 2) {
                if (status != 5) {
                    if (status == 6 || status == 7) {
                        dialog.dismiss();
                        return;
                    }
                    return;
                }
                // SplitCompat.install on the application context makes the new module's code
                // loadable before enterRoom starts its activity by class name.
                SplitCompat.install(dialog.getContext().getApplicationContext());
                dialog.dismiss();
                FragmentActivity activity = dialog.getActivity();
                enterRoom(activity, dialog.roomId);
                return;
            }
            // Integer percent: 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25%.
            // The guard skips the division while the total is still 0.
            if (event.totalBytesToDownload() > 0) {
                dialog.progressText.setText((((event.bytesDownloaded() * 100) / event.totalBytesToDownload())) + "%");
            }
        }
    }

    private TextView progressText;

    private static void enterRoom(Activity ctx, String id) {
        // Without a server session id no room is opened.
        if (TextUtils.isEmpty(BaseRequest.sSessionId)) {
            AppUtils.showShortToast(ctx, R.string.error_try_later);
            return;
        }

        // Room "RD_001" is gated by a fixed start and end instant compared with the server time.
        if (TextUtils.equals(id, "RD_001")) {
            long currentServerTime = ChatDataHelper.getServerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.set(2024, 2, 10, 0, 0, 0);
            // Negative before the start date, positive after the end date, zero in between
            long delta;
            if (calendar.getTimeInMillis() > currentServerTime) {
                delta = currentServerTime - calendar.getTimeInMillis();
            } else {
                calendar.set(2024, 3, 9, 0, 0, 0);
                if (calendar.getTimeInMillis() >= currentServerTime) {
                    delta = 0;
                } else {
                    delta = currentServerTime - calendar.getTimeInMillis();
                }
            }
            if (delta != 0) {
                if (delta > 0) {
                    AppUtils.showShortToast(ctx, R.string.activity_ended);
                } else {
                    long remaining = -delta;
                    // Whole days come from integer division. For 2.5 days left, 216,000,000 ms
                    // gives 2 days. For 1.5 days left, 129,600,000 ms gives only 1 day, so the
                    // hours branch shows 36 hours and 0 minutes.
                    if (((int) (remaining / 86400000)) > 1) {
                        AppUtils.showShortToast(ctx, ctx.getString(R.string.will_start_in_days, ((int) (remaining / 86400000))));
                    } else {
                        AppUtils.showShortToast(ctx, ctx.getString(R.string.will_start_in_hours_mintues, ((int) (remaining / 3600000)), ((int) ((remaining % 3600000) / 60000))));
                    }
                }
                // Any non-zero delta stops here, so the room opens only inside the window.
                return;
            }
        }

        try {
            Intent intent = new Intent();
            intent.setClassName(ctx, "com.dorraro.voice.ChatRoomListAHAActivity");
            intent.putExtra("live.aha.dt", SessionManager.userId);
            intent.putExtra("live.aha.dt2", SessionManager.lastNickname);
            intent.putExtra("live.aha.dt3", SessionManager.imageList);
            intent.putExtra("live.aha.dt4", SessionManager.groupCount);
            // The room id extra is added only for a non-empty id, so a null roomId from a dialog
            // without "rid" omits it.
            if (!TextUtils.isEmpty(id)) {
                intent.putExtra("live.aha.dt5", id);
            }
            // Array extra holds an empty string, then "1" or "0" for VIP status, then "0".
            String[] arr = new String[3];
            arr[0] = "";
            arr[1] = String.valueOf(ChatDataHelper.isVipUser(ctx) ? 1 : 0);
            arr[2] = String.valueOf(0);
            intent.putExtra("live.aha.dt6", arr);
            ctx.startActivity(intent);
            AnimHelper.applyBackTransition(ctx);
        } catch (ActivityNotFoundException e) {
            AppUtils.showLongToast(ctx, R.string.please_update_to_latest_version);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showLongToast(ctx, R.string.error_try_later);
        }
    }

    /**
     * The dialog, and with it the module install, is used only when "chatroom" is not yet
     * installed. Putting the room id in the fragment arguments lets it survive fragment
     * recreation.
     */
    public static void showJoinDialog(FragmentActivity activity, String roomId) {
        if (SplitInstallManagerFactory.create(activity).getInstalledModules().contains("chatroom")) {
            enterRoom(activity, roomId);
        } else {
            JoinRoomDialog dialog = new JoinRoomDialog();
            Bundle bundle = new Bundle();
            bundle.putString("rid", roomId);
            dialog.setArguments(bundle);
            dialog.show(activity.getSupportFragmentManager(), JoinRoomDialog.class.getSimpleName());
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup theme, Bundle container) {
        return inflater.inflate(R.layout.dialog_load_anim, theme, false);
    }

    @Override // androidx.fragment.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing the dialog cancels a started session that is not complete. With taskId still -1,
        // the first check short-circuits, so chatService is never touched.
        if (this.taskId != -1 && !this.chatService.getSessionState(this.taskId).isComplete()) {
            this.chatService.cancelInstall(this.taskId);
        }
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getArguments() != null && getArguments().containsKey("rid")) {
            this.roomId = getArguments().getString("rid");
        }
        this.progressText = (TextView) view.findViewById(R.id.tv_msg);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        this.chatService = SplitInstallManagerFactory.create(getActivity());
        JoinRoomDialog dialog = this;
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        builder.addModule("chatroom");
        SplitInstallRequest task = builder.build();
        // The session id arrives asynchronously, so any state updates before it is stored fail the
        // taskId check. A failed start shows an error toast and dismisses the dialog.
        this.chatService.startInstall(task).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                dialog.taskId = task1.getResult().intValue();
            } else {
                try {
                    task1.getException().printStackTrace();
                    AppUtils.showShortToast(dialog.getActivity(), R.string.error_try_later);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Added after chatService is assigned, so updateListening can use it from the first
        // resume.
        getViewLifecycleOwner().getLifecycle().addObserver(new ResumePauseObserver(this));
    }
}
