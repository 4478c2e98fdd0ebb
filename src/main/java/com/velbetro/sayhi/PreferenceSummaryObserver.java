/*
 * Refreshes one piece of settings or chats UI whenever the observed data changes, ignoring the
 * value itself. type selects the case. Type 0 sets a Preference summary to the chosen notification
 * ringtone's title and passes its URI to NotificationHelper. Any other type shows or clears a
 * new-voicemail badge on a ChatsFragment ImageView.
 */
package com.velbetro.sayhi;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import common.customview.NewMsgDrawable;

import app.chat.NotificationHelper;
import app.chat.UserPrefs;
import app.chats.ChatsFragment;

public final class PreferenceSummaryObserver implements androidx.lifecycle.Observer {

    public final int type;
    public final Fragment fragment;
    public final Object target;

    public PreferenceSummaryObserver(Fragment f, Object t, int tp) {
        this.type = tp;
        this.fragment = f;
        this.target = t;
    }

    @Override
    public final void onChanged(Object dummy) {

        switch (type) {
            case 0:
                final SettingsNewActivity.SettingsFragment f = ((SettingsNewActivity.SettingsFragment) fragment);
                final Preference preference = (Preference) target;

                Uri soundUri = SettingsNewActivity.getNotificationSound(f.getContext());
                // A null URI, a null Ringtone or an exception while reading the title each leave
                // the summary empty. Any non-null URI is still stored, even when the title lookup
                // failed.
                if (soundUri != null) {
                    try {
                        Ringtone r = RingtoneManager.getRingtone(f.getActivity(), soundUri);
                        preference.setSummary(r == null ? "" : r.getTitle(f.getActivity()));
                    } catch (Exception e) {
                        preference.setSummary("");
                        e.printStackTrace();
                    }
                    NotificationHelper.setSoundUri(soundUri);
                } else {
                    preference.setSummary("");
                }
                break;
            default:
                final ChatsFragment f2 = ((ChatsFragment) fragment);
                final ImageView imageView = ((ImageView) target);
                if (UserPrefs.isVoicemailNew(f2.getContext())) {
                    imageView.setImageDrawable(
							NewMsgDrawable.obtain(f2.getContext(), 1));
                } else {
                    imageView.setImageDrawable(null);
                }
        }
    }
}
