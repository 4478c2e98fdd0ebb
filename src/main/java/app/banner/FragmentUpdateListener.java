/*
 * Bridges an update callback from the encoder dialog back to the UI thread by posting a
 * TaskRunnable that carries the operation code and mode 1.
 */
package app.banner;

import android.app.Activity;

import call.UpdateCallback;
import app.chat.action.TaskRunnable;

import com.velbetro.sayhi.viewhelper.AnimListActivity.GifEncoderDialog;

public final class FragmentUpdateListener implements UpdateCallback {
    public final GifEncoderDialog fragment;

    public FragmentUpdateListener(GifEncoderDialog fragment) {
        this.fragment = fragment;

    }

    @Override
    public void onUpdate(int operation, Object result) {
        final int defaultValue = GifEncoderDialog.FLAG_VALUE;
        // 无论成功/失败，都在主线程派发一次 UI 更新任务
        final Activity activity = fragment.getActivity();
        // If the fragment is no longer attached, getActivity returns null and the update is
        // dropped.
        if (activity != null) {
            activity.runOnUiThread(new TaskRunnable(fragment, operation, 1, activity)
            );
        }
    }
}
