package common.customview;

import androidx.lifecycle.MutableLiveData;

import androidx.activity.result.ActivityResultLauncher;

import call.UpdateCallback;

public final class ValueUpdateListener implements UpdateCallback {
    // Selects which dialog callback receives the update.
    public final int kind;
    public final Object target;

    public ValueUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // callback.UpdateCallback
    public final void onUpdate(int i, Object obj) {
        int kind = this.kind;
        Object target = this.target;
        // Kind 0 needs a MutableLiveData target. Every other kind treats the target as an ActivityLauncher.
        // Both pass the code and payload through unchanged.
        switch (kind) {
            case 0:
                MemberListDialog.postArrayResult((MutableLiveData) target, i, obj);
                return;
            default:
                MusicPresetDialog.onLocalMusicChosen((ActivityResultLauncher<String>) target, i, obj);
                return;
        }
    }
}
