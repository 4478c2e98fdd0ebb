/*
 * Closes the given HistoryActivity with finish whenever onUpdate fires, ignoring the id and
 * result.
 */
package app.chat;

import com.velbetro.sayhi.HistoryActivity;

public final class FinishCallback implements call.UpdateCallback {

    public final HistoryActivity activity;
    public FinishCallback(HistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int id, Object what) {
        activity.finish();
    }
}
