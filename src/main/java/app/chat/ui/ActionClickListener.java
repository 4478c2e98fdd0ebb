package app.chat.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog button whose action the kind names. Kind 1, on ChatDialogs.MatchHintDialog (arg the
 * requester's id): declining, the answer goes back under "ahahintDlg" like HintClickListener's
 * accept, with false, and the hint closes. Any other kind closes arg when it is a dialog.
 */
public final class ActionClickListener implements View.OnClickListener {
    private final Object target;
    private final Object arg;
    private final int kind;

    public ActionClickListener(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 1: {
                final ChatDialogs.MatchHintDialog fragment = (ChatDialogs.MatchHintDialog) target;
                final Bundle result = new Bundle();
                result.putString("live.aha.dt", (String) arg);
                result.putBoolean("live.aha.dt2", false);
                fragment.getParentFragmentManager().setFragmentResult("ahahintDlg", result);
                fragment.dismiss();
                break;
            }
            default:
                if (arg instanceof Dialog) {
                    ((Dialog) arg).dismiss();
                }
                break;
        }
    }
}
