/*
 * Dialog click listener for settings screens, where type selects the action. Type 0 opens a second
 * dialog listing six delete-account reasons, and the selection there goes to a
 * SettingsDialogListener with type 0. Any other type treats which as an index into the
 * country-code array and hands the chosen code to a LocationCallback as a location result.
 */
package app.chat;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.LocationCallback;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SettingsAccountNewActivity;
import com.velbetro.sayhi.SettingsDialogListener;
import com.velbetro.sayhi.SettingsNewActivity;

import common.customview.CustomAlertBuilder;

import live.aha.ui.R;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    @NonNull
    public final FragmentActivity activity;

    public SettingsDialogClickListener(int type, @NonNull FragmentActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                int def = SettingsAccountNewActivity.DEFAULT_VALUE;
                final String[] reasons = new String[]{
                        (activity.getString(R.string.delete_account_reason1)),
                        (activity.getString(R.string.delete_account_reason2)),
                        (activity.getString(R.string.delete_account_reason3)),
                        (activity.getString(R.string.delete_account_reason4)),
                        (activity.getString(R.string.delete_account_reason5)),
                        (activity.getString(R.string.delete_account_reason6)),
                };
                new CustomAlertBuilder(activity, 1, true)
                        .setTitle(R.string.title_select_action).setItems(reasons, new SettingsDialogListener(activity, 0))
                        .show();
                return;
            default:
                @SuppressWarnings("CastToAssignmentTarget") SettingsNewActivity ad = (SettingsNewActivity) activity;
                def = SettingsNewActivity.DEFAULT_VALUE;
                try {
                    String[] countryCodes = ad.getResources().getStringArray(R.array.entryvalues_country_code);

                    // which is the chosen list index; button clicks pass negative values, and
                    // those or any index outside the array throw and are dropped by the catch
                    // below. Only the country code is real in the MyLocation built below: the
                    // coordinates are -1 and the other two strings are empty.
                    final String c = countryCodes[which];
                    // The chosen code goes the way a detected location's code goes: into the
                    // profile's "c" field when logged in, kept for the next login otherwise.
                    new LocationCallback(SessionManager.getInstance(ad)).onUpdate(0, new MyLocation(-1, -1, c, "", ""));
                } catch (Exception ignore) {
                }
                break;
        }
    }
}
