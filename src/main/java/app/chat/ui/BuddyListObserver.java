/*
 * Forwards each LiveData update to the buddy adapter by casting the value to a UserProfile list
 * and replacing the adapter's rows.
 */
package app.chat.ui;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import app.effect.UserProfile;

public final class BuddyListObserver implements Observer {
    public final ChatDialogs.BuddySelectDialog.BuddyAdapter adapter;

    public BuddyListObserver(ChatDialogs.BuddySelectDialog.BuddyAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object items) {
        adapter.setBuddies((ArrayList<UserProfile>) items);
    }
}
