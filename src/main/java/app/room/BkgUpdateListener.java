/*
 * Update callback that passes the status and the stored string to BkgFinishTask on the activity's
 * UI thread, so setResult, finish and the toast all run there.
 */
package app.room;

import com.dorraro.voice.BkgTemplateActivity;

import call.UpdateCallback;

public final class BkgUpdateListener implements UpdateCallback {

    private final BkgTemplateActivity activity;
    private final String value;

    public BkgUpdateListener(BkgTemplateActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        // The data argument is dropped.
        activity.runOnUiThread(new BkgFinishTask(activity, status, value));
    }
}
