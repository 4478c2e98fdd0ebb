/*
 * Runs one small UI-thread job chosen by the int type code, casting the target object to whatever
 * that case expects; a wrong target fails with a ClassCastException. The jobs refresh lists,
 * scroll the chat list, start video recording, show progress, refresh flip pages, show a FAB and
 * dismiss a popup. Any other code bumps a counter on CallMatchController. Several cases swallow
 * exceptions, so a list refresh that fails leaves the screen unchanged.
 */
package live.aha.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.ChatDataHelper;

public final class UiRunnable implements Runnable {
    public final int type;
    public final Object target;

    public UiRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                EffectFilterPanel.EffectAdapter adapter = (EffectFilterPanel.EffectAdapter) target;
                try {
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e) {
                    // IGNORE
                }
                return;
            case 1:
                // The target is the refresh callback, and both likes lists of its outer activity
                // are refreshed together.
                LikesActivity activity = ((LikesActivity.RefreshCallback) target).outer;
                try {
                    LikesActivity.getReceivedAdapter(activity).notifyDataSetChanged();
                    LikesActivity.getSentAdapter(activity).notifyDataSetChanged();
                }
                catch (Exception e) {
                    // IGNORE
                }
                return;
            case 2:
                CallMatchController controller = ((CallMatchController.ScrollCallback) target).outer;
                try {
                    // Scrolls to the last index, itemCount - 1; a failure is printed and not
                    // thrown.
                    controller.chatList.smoothScrollToPosition(controller.chatList.getAdapter().getItemCount() - 1);
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
                return;
            case 3:
                VideoRecorderActivity.CameraFragment cf = ((CameraSessionStartCallback) target).recorder;
                // The record button and chronometer are prepared before the recorder starts, and
                // the start time is taken just before MediaRecorder.start(), so it matches the
                // chronometer base.
                VideoRecorderActivity.CameraFragment.getRecordButton(cf).setEnabled(true);
                VideoRecorderActivity.CameraFragment.getRecordButton(cf).setText(R.string.completed);
                VideoRecorderActivity.CameraFragment.markRecording(cf);
                VideoRecorderActivity.CameraFragment.getChronometer(cf).setBase(SystemClock.elapsedRealtime());
                VideoRecorderActivity.CameraFragment.getChronometer(cf).setVisibility(View.VISIBLE);
                VideoRecorderActivity.CameraFragment.getChronometer(cf).start();
                int logoMode = VideoRecorderActivity.CameraUtils.DEFAULT_ROTATION;
                VideoRecorderActivity.CameraFragment.setRecordStartTime(cf, SystemClock.elapsedRealtime());
                VideoRecorderActivity.CameraFragment.getMediaRecorder(cf).start();
                // Makes the activity rebuild its options menu after recording has started.
                cf.getActivity().invalidateOptionsMenu();
                return;
            case 4:
                FirstTimeLoginActivity loginActivity = (FirstTimeLoginActivity) target;
                int flag = FirstTimeLoginActivity.DEFAULT_FLAG;
                ChatDataHelper.showProgress(loginActivity);
                return;
            case 5:
                MatchFlipActivity.FlipPagerAdapter.notifyPagesOnUi((MatchFlipActivity.FlipPagerAdapter) target);
                return;
            case 6:
                ((FloatingActionButton) target).show();
                return;
            case 7:
                PopupWindow p = (PopupWindow) target;
                try {
                    p.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                // Every type without its own case ends here, so the target must then be a
                // CallMatchController.
                CallMatchController controller2 = (CallMatchController) target;
                CallMatchController.bumpCounter(controller2);
        }
    }
}
