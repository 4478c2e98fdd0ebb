/*
 * Packs one of three deferred jobs into a Runnable for later execution: removing a follower via
 * RemoveFollowRequest, sending an UpdateRequest, or passing a finished music download to a
 * MusicPresetDialog. The constructor used sets kind. run() switches on kind and casts the untyped
 * fields back to the types that constructor stored.
 */
package app.chatroom;

import call.UpdateCallback;

import common.customview.MusicPresetDialog;

import java.io.File;

public final class ActionTask implements Runnable {
    public final int kind;
    public final String key;
    public final Object value;
    public final Object callback; // UpdateCallback, or File for kind 2

    // kind 0: RemoveFollowRequest, kind 1: UpdateRequest
    public ActionTask(int kind, UpdateCallback callback, String key, String value) {
        this.kind = kind;
        this.key = key;
        this.value = value;
        this.callback = callback;
    }

    // MusicPresetDialog.onMusicDownloaded(MusicPresetDialog, String, File)
    public ActionTask(MusicPresetDialog dialog, String path, File file) {
        // kind 2 reuses the shared fields: value holds the dialog, key holds the path and callback
        // holds the downloaded File.
        this.kind = 2;
        this.value = dialog;
        this.key = path;
        this.callback = file;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // The first constructor must be given kind 0 or 1. Any other kind falls to
                // default, which casts value to MusicPresetDialog.
                String target = (String) value;
                UpdateCallback cb = (UpdateCallback) callback;
                try {
                    RemoveFollowRequest r = new RemoveFollowRequest(key, target);
                    int result = r.getJSONResult();
                    cb.onUpdate(result, null);
                } catch (Exception e) {
                    // Any failure, including a network or JSON error, is only printed, and the
                    // callback is not called.
                    e.printStackTrace();
                }
                break;
            case 1:
                String val = (String) value;
                UpdateCallback upCb = (UpdateCallback) callback;
                try {
                    UpdateRequest r = new UpdateRequest(key, null, null, null, null,
                            -1, null, null, null, val);
                    int result = r.getJSONResult();
                    // A result of 0 drops the cached profile for key, so the next
                    // RoomProfileRequest.getProfile fetches fresh data instead of the copy from
                    // before the update.
                    if (result == 0) {
                        RoomProfileRequest.invalidateProfile(key);
                    }
                    upCb.onUpdate(result, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                MusicPresetDialog dialog = (MusicPresetDialog) value;
                String path = key;
                File file = (File) callback;
                dialog.onMusicDownloaded(path, file);
                break;
        }
    }
}
