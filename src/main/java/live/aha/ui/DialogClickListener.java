/*
 * Click handler that one class shares between two dialogs, with type choosing how owner and target
 * are cast. Type 0 sends a feedback email tagged with the user's HiNo and then closes
 * MainActivity. Any other type passes the chosen item index to the controller's gender-preference
 * handler.
 */
package live.aha.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.chat.UserPrefs;
import app.util.AppUtils;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object owner;
    public final Object target;

    public DialogClickListener(int type, Object owner, Object target) {
        this.type = type;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int type = this.type;
        Object target = this.target;
        Object owner = this.owner;
        switch (type) {
            case 0:
                MainActivity.StatusReceiver receiver = (MainActivity.StatusReceiver) owner;
                MainActivity mainactivity = (MainActivity) target;
                receiver.getClass();
                // The subject line is "Ref:" followed by the stored HiNo, so the message can be
                // matched to the account.
                String uid = UserPrefs.getHiNo(mainactivity);
                String title = "Ref:" + uid;
                String content = receiver.outer.getString(R.string.error_empty_reason);
                String address = "reinstate@support.example";
                AppUtils.sendFeedbackEmail(mainactivity, title, content, address);
                // The activity is finished right after the email intent is handed off, whatever
                // the email app does.
                mainactivity.finish();
                break;
            default:
                MainBottomController mc = (MainBottomController) owner;
                AlertDialog ad = (AlertDialog) target;

                // which is the index of the clicked item or button, forwarded as given along with
                // the dialog.
                MainBottomController.onGenderPreferenceChosen(mc, ad, which);
        }
    }
}
