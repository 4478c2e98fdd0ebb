/*
 * Serves two callback roles for the settings screen. As a preference click listener, type 0 opens
 * BlockListActivity from the fragment and any other type starts feedback through
 * ActivityNavigator.sendFeedback. As an activity-result callback it ignores the result and posts a
 * new Object to the owner's MutableLiveData, so observers see a change on every result.
 */
package app.chat;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import androidx.activity.result.ActivityResultCallback;

import live.aha.ui.BlockListActivity;

import app.listeners.ActivityNavigator;

/**
 * What owner must be depends on the entry point. onActivityResult needs an androidx.lifecycle.MutableLiveData and
 * posts a fresh Object each time. onPreferenceClick needs a SettingsFragment.
 */
public final class SettingsEntryClickHandler implements Preference.OnPreferenceClickListener, ActivityResultCallback {
    public final int type;
    @NonNull
    public final Object owner;

    public SettingsEntryClickHandler(@NonNull Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Object o) {
        final androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) owner;
        int def = SettingsNewActivity.SettingsFragment.NO_FLAG;
        // postValue works from any thread; the value reaches observers later on the main thread,
        // and two quick posts may deliver only the last.
        liveData.postValue(new Object());
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast runs before the switch, so both types need a SettingsFragment owner; a
        // MutableLiveData owner fails here with ClassCastException.
        final var fragment = (SettingsNewActivity.SettingsFragment) owner;
        switch (type) {
            case 0:
                int def = SettingsNewActivity.SettingsFragment.NO_FLAG;
                fragment.getClass();
                final var act = fragment.getActivity();
                final Intent intent2 = new Intent(act, BlockListActivity.class);
                fragment.startActivity(intent2);
                break;
            default:
                def = SettingsNewActivity.SettingsFragment.NO_FLAG;
                ActivityNavigator.sendFeedback(fragment.getActivity());
                break;
        }
        // Returning true marks the click as handled.
        return true;
    }
}
