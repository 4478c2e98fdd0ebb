/*
 * Carries one of three deferred jobs for the shared executor: a profile fetch (kind 0), an
 * UpdateRequest built from two strings (kind 1), or adding a downloaded music file to a chat (kind
 * 2). The constructor used sets the fields, and run() casts extra and target back according to
 * kind.
 */
package app.chatroom;

import androidx.fragment.app.FragmentActivity;

import call.UpdateCallback;

import common.customview.MusicPresetDialog;

import java.io.File;

public final class PendingTask implements Runnable {
    public final int kind;
    public final String text;
    public final Object extra; // Context, String or FragmentActivity
    public final Object target; // File or UpdateCallback

    // kind 0: RoomProfileRequest.fetchProfile(UpdateCallback, String), kind 1: UpdateRequest
    public PendingTask(int kind, UpdateCallback callback, Object extra, String text) {
        this.kind = kind;
        this.text = text;
        this.extra = extra;
        this.target = callback;
    }

    // MusicPresetDialog.addMusicToChat(FragmentActivity, String, File)
    public PendingTask(FragmentActivity activity, String path, File file) {
        this.kind = 2;
        this.text = path;
        this.extra = activity;
        this.target = file;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // text is the optional room key, and fetchProfile reports to the callback itself.
                RoomProfileRequest.fetchProfile((UpdateCallback) target, text);
                break;
            case 1:
                // For kind 1, extra must be a String. It becomes UpdateRequest's second argument.
                String k = (String) extra;
                UpdateCallback cb = (UpdateCallback) target;
                try {
                    UpdateRequest r = new UpdateRequest(text, k);
                    cb.onUpdate(r.getJSONResult(), null);
                } catch (Exception e) {
                    // Failures are printed and the callback is skipped.
                    e.printStackTrace();
                }
                break;
            default:
                MusicPresetDialog.addMusicToChat((FragmentActivity) extra, text, (File) target);
                break;
        }
    }
}
