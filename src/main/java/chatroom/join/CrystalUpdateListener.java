/*
 * Adapts an UpdateCallback to a CrystalActivity. On code 0 it posts a DispatchRunnable, built from
 * 6, the activity and the payload, to the activity's UI thread. Every other code is ignored.
 */
package chatroom.join;

import call.UpdateCallback;

import com.velbetro.sayhi.chatroom.CrystalActivity;

import dispatch.DispatchRunnable;

public final class CrystalUpdateListener implements UpdateCallback {
    public final CrystalActivity activity;

    public CrystalUpdateListener(CrystalActivity crystalActivity) {
        this.activity = crystalActivity;
    }

    @Override // call.UpdateCallback
    public final void onUpdate(int code, Object obj) {
        int defaultValue = CrystalActivity.DEFAULT_VALUE;
        CrystalActivity crystalActivity = this.activity;
        if (code == 0) {
            crystalActivity.runOnUiThread(new DispatchRunnable(6, crystalActivity, obj));
        }
    }
}
