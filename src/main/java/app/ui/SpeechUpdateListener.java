/*
 * Update callback that forwards each state change to the UI thread as a ReportTask bound to the
 * input field.
 */
package app.ui;

import android.app.Activity;
import android.widget.EditText;

import call.UpdateCallback;

import com.renlevik.plugin.voicemate.ReportTask;
import com.renlevik.plugin.voicemate.VoiceMateFragment;

public final class SpeechUpdateListener implements UpdateCallback {
    public final VoiceMateFragment fragment;
    public final EditText inputField;

    public SpeechUpdateListener(VoiceMateFragment fragment, EditText inputField) {
        this.fragment = fragment;
        this.inputField = inputField;
    }

    @Override
    public final void onUpdate(int state, Object data) {
		final int defaultFlag = VoiceMateFragment.DEFAULT_FLAG;
		final VoiceMateFragment fragment = this.fragment;
		
        Activity hostActivity = fragment.getActivity();
        // If the fragment is detached, getActivity is null and the update is dropped. The callback
        // can arrive from the background executor, which is why the task is posted with
        // runOnUiThread.
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new ReportTask(inputField, state, 0, hostActivity));
        }
    }
}
