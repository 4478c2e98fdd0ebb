package app.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.util.AnimHelper;

/**
 * A click whose action the kind names. Kind 1, on the chats page's voice-mate row (target the
 * ChatsFragment): opens the voice mate.
 */
public final class ActionClickListener implements View.OnClickListener {
    /** The voice mate's screen (com.renlevik.plugin.voicemate), started by its class name. */
    static final String VOICE_MATE_ACTIVITY = "com.renlevik.plugin.voicemate.VoiceMateActivity";

    public final Object target;
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            final Activity activity = ((Fragment) target).getActivity();
            if (activity == null) {
                return;
            }
            try {
                activity.startActivity(new Intent().setClassName(activity, VOICE_MATE_ACTIVITY));
                AnimHelper.applyBackTransition(activity);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
