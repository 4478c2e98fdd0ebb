/*
 * Marks one chat row in the chatgpt_history table with status 1 through ChatDataHelper, then
 * switches to the activity's UI thread to remove the matching favourite from the adapter. The
 * removal comes after updateMyselfStatus returns, so the list changes only once that write call
 * has finished.
 */
package com.renlevik.plugin.voicemate;

import android.app.Activity;
import android.content.ContentResolver;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ChatDataHelper;

public final class ChatHistoryClearTask implements Runnable {
    public final FavouriteListDialog.FavouriteAdapter owner;
    public final Activity activity;
    public final long chatId;
    public final FavouriteListDialog.FavouriteItem callback;

    public ChatHistoryClearTask(FavouriteListDialog.FavouriteAdapter favouriteAdapter, FragmentActivity fragmentActivity, long chatId, FavouriteListDialog.FavouriteItem favouriteItem) {
        this.owner = favouriteAdapter;
        this.activity = fragmentActivity;
        this.chatId = chatId;
        this.callback = favouriteItem;
    }

    @Override
    public final void run() {
        FavouriteListDialog.FavouriteAdapter owner = this.owner;
        Activity activity = this.activity;
        ContentResolver contentResolver = activity.getContentResolver();
        long id = chatId;
        ChatDataHelper.updateMyselfStatus(contentResolver, "chatgpt_history", (short) 1, id);
        FavouriteListDialog.FavouriteItem callback = this.callback;
        // runOnUiThread makes the adapter update run on the main thread, whichever thread executes
        // run. The lambda captures the id and callback that were read from the fields above.
        activity.runOnUiThread(() -> {
            FavouriteListDialog.FavouriteAdapter.removeFavourite(owner, id, callback);
        });
    }
}
