/*
 * Builds the response to a tap in a settings dialog, chosen by the action id given at
 * construction. Action 0 treats the tapped index as an account-deletion reason and opens a second
 * dialog with matching text, a reason field and two buttons. Action 1 calls
 * ChatDataHelper.deleteMessages with a null second argument, shows a toast and sets result 168.
 * Any other action shows progress and starts a new thread running TaskRunnable with code 4.
 */
package com.velbetro.sayhi;

import app.util.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import live.aha.ui.R;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {

    /**
     * Chosen once at construction; onClick reads only this value to pick its branch, so one
     * instance serves one kind of dialog.
     */
    public final int action;

    public final Activity activity;

    public SettingsDialogListener(final Activity act, final int actionId) {
        action = actionId;
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int s = action;
        Activity activity = this.activity;
        switch (s) {
            case 0: {
                // Action 0 requires the activity to be a FragmentActivity; any other Activity
                // makes this cast throw ClassCastException.
                final FragmentActivity frag_activity = (FragmentActivity) activity;
                int defaultValue = SettingsAccountNewActivity.DEFAULT_VALUE;
                String message;
                String buttonText;
                // the chosen deletion reason decides the explanation and the negative button text
                switch(which){
                    // Indices 0, 1, 2 and 4 all get the shared explanation and a return-back
                    // button. Only index 3 gets its own text and a feedback button. Any index
                    // outside 0–4 gets an empty message with the feedback button.
                    case 0:
                        message = frag_activity.getString(R.string.delete_account_reason1_2_explain);
                        buttonText = frag_activity.getString(R.string.return_back);
                        break;
                    case 1:
                        message = frag_activity.getString(R.string.delete_account_reason1_2_explain);
                        buttonText = frag_activity.getString(R.string.return_back);
                        break;
                    case 2:
                        message = frag_activity.getString(R.string.delete_account_reason1_2_explain);
                        buttonText = frag_activity.getString(R.string.return_back);
                        break;
                    case 3:
                        message = frag_activity.getString(R.string.delete_account_reason4_explain);
                        buttonText = frag_activity.getString(R.string.feedback);
                        break;
                    case 4:
                        message = frag_activity.getString(R.string.delete_account_reason1_2_explain);
                        buttonText = frag_activity.getString(R.string.return_back);
                        break;
                    default:
                        buttonText = frag_activity.getString(R.string.feedback);
                        message = "";
                        break;
                }
                // Inflated with no parent, because the view only gets its parent once the
                // AlertDialog installs it.
                View view = LayoutInflater.from(frag_activity).inflate(R.layout.delete_account, null);
                ((TextView) view.findViewById(R.id.tv_title)).setText(message);
                EditText editText = (EditText) view.findViewById(R.id.et);
                // The positive listener holds the EditText, so the typed reason is read when the
                // button is pressed, not now. The negative listener gets the tapped index.
                AlertDialog ad = new AlertDialog.Builder(frag_activity)
                        .setTitle(R.string.delete_account)
                        .setView(view)

                        .setPositiveButton(
                                R.string.delete_account,
                                new ReasonDialogListener(editText, frag_activity))
                        .setNegativeButton(buttonText, new DialogFinishListener(which, frag_activity))
                        .create();
                ad.show();
                break;
            }
            case 1: {
                FragmentActivity frag_activity = (FragmentActivity) activity;
                int defaultValue = SettingsNewActivity.SettingsFragment.DEFAULT_VALUE;

                ChatDataHelper.deleteMessages(frag_activity, null);
                AppUtils.showLongToast(frag_activity, R.string.history_cleared);
                // Result code 168 is only delivered to the caller when this activity finishes.
                frag_activity.setResult(168);
                break;
            }
            default: {
                int defaultValue = SettingsNewActivity.DEFAULT_VALUE;
                ChatDataHelper.showProgress(activity);
                // The work runs on a plain thread so it stays off the UI thread. Returning here
                // ends onClick just as a break would.
                new Thread(new TaskRunnable(activity, 4)).start();
                return;

            }
        }
    }
}
