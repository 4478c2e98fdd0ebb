/*
 * Reacts to a finished animation load by closing the loading dialog and then either opening the
 * animation list for a result or returning a string to the caller. The host activity is read from
 * the dialog after dismissing it. Nothing further happens if the activity is gone or is already
 * the list activity, so the list never launches itself again.
 */
package app.banner;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.util.AnimHelper;
import app.util.AnimPack;

import com.velbetro.sayhi.viewhelper.AnimListActivity;
import com.velbetro.sayhi.viewhelper.AnimListActivity.LoadAnimDialog;

/**
 * 观察动画资源加载完成事件的观察者。
 *
 * <p>接收到 {@link AnimPack} 回调后，关闭加载对话框，并根据 {@code launchNext} 决定：</p>
 * <ul>
 *   <li>为 true：启动 {@link AnimListActivity} 并传入两个字符串。</li>
 *   <li>否则：将第一个字符串通过 Intent 回传给调用方并结束当前页面。</li>
 * </ul>
 */
public final class AnimResultObserver implements Observer<AnimPack> {
    public final LoadAnimDialog resultDialog;
    public final boolean launchNext;
    public final String extraValue;
    public final String extraValue2;


    /**
     * @param dialog      加载对话框，用于关闭
     * @param direct      是否启动 AnimListActivity
     * @param dataToPass  传给选择页或回传结果的字符串
     * @param extra       传给选择页的额外字符串
     */
    public AnimResultObserver(LoadAnimDialog dialog, boolean direct, String dataToPass, String extra) {
        this.resultDialog = dialog;
        this.launchNext = direct;
        this.extraValue = dataToPass;
        this.extraValue2 = extra;
    }

    @Override
    public final void onChanged(AnimPack animPack) {
        final int defaultValue = LoadAnimDialog.FLAG_VALUE;
        resultDialog.dismiss(); // 关闭加载对话框

        FragmentActivity activity = resultDialog.getActivity();
        if (activity != null && !(activity instanceof AnimListActivity)) {
            if (launchNext) {
                // 启动 AnimListActivity，并传递数据
                Intent intent = new Intent(activity, AnimListActivity.class);
                intent.putExtra("live.aha.dt", extraValue);
                intent.putExtra("live.aha.dt2", extraValue2);
                // The caller must check for request code 153 in its result callback to receive the
                // list's reply.
                activity.startActivityForResult(intent, 153);

                // The AnimHelper transition is applied immediately after the start call.
                AnimHelper.applyBackTransition(activity);
            } else {
                // 直接回传给调用方
                Intent data = new Intent();
                // Only the first string goes back, under the same key used when launching the
                // list, so the second string is dropped on this path.
                data.putExtra("live.aha.dt", extraValue);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }
}
