package app.chat;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import e.a_2;

import live.aha.ui.BlockListActivity;

import app.listeners.ActivityNavigator;

/**
 * What owner must be depends on the entry point. a(Object) needs an androidx.lifecycle.v_2 and
 * calls m with a fresh Object each time. c(Preference) needs a SettingsFragment.
 */
public final class SettingsEntryClickHandler implements Preference.d_2, a_2 {
    public final int type;
    @NonNull
    public final Object owner;

    public SettingsEntryClickHandler(@NonNull Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public void a(Object o) {
        final androidx.lifecycle.v_2 liveData = (androidx.lifecycle.v_2) owner;
        int def = SettingsNewActivity.SettingsFragment.NO_FLAG;
        liveData.m(new Object());
    }

    @Override
    public void c(Preference preference) {
        final var fragment = (SettingsNewActivity.SettingsFragment) owner;
        // type 0 opens BlockListActivity. Any other type starts feedback through
        // ActivityNavigator.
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
    }
}
