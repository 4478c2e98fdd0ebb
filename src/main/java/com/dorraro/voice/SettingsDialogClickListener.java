/*
 * Dialog button listener with two kinds. Kind 0 toggles following a room summary through the room
 * list adapter. Any other kind checks the record-audio permission and, when it is missing, opens
 * the system app-details settings page through the given launcher.
 */
package com.dorraro.voice;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import app.chatroom2.ChatRoomSummary;

import app.room.UserInfoCache;

import androidx.core.content.ContextCompat;
import android.content.pm.PackageManager;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public SettingsDialogClickListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                BaseChatRoomListActivity.RoomListAdapter.toggleFollow((BaseChatRoomListActivity.RoomListAdapter) target, (ChatRoomSummary) payload);
                return;
            default: {
                BaseChatRoomActivity baseChatRoomActivity = (BaseChatRoomActivity) target;
                ActivityResultLauncher<Intent> activityLauncher = (ActivityResultLauncher<Intent>) payload;
                int i2 = BaseChatRoomActivity.NONE;
                // Opens this app's system settings page.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package name is a fixed string, not read from the activity, and it decides
                // which app's settings page opens.
                intent.setData(Uri.fromParts("package", "live.aha.n", null));
                // When the permission is already granted, no page opens; only
                // UserInfoCache.getHostCallback is called, and its result is not used.
                if (ContextCompat.checkSelfPermission(baseChatRoomActivity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    UserInfoCache.getHostCallback();
                } else {
                    // The page is launched through an ActivityResultLauncher rather than
                    // startActivity, so the launcher's result callback runs when the user returns.
                    activityLauncher.launch(intent);
                }
                return;
            }
        }
    }
}
