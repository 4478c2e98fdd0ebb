/*
 * Runnable that delivers a stored argument to a dialog fragment by kind. Kind 0 passes an
 * ArrayList to MemberListDialog.setFollowData; any other kind passes a Context to
 * MusicLocalListDialog.loadListData.
 */
package common.customview;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public final class RunnableBinding2 implements Runnable {
    public final int kind;
    public final Object argument;
    public final DialogFragment target;

    public RunnableBinding2(DialogFragment target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The fragment and the argument are both cast when run, so a mismatched pair throws
        // ClassCastException at run time, not at construction.
        switch (this.kind) {
            case 0:
                ((MemberListDialog) this.target).setFollowData((ArrayList) this.argument);
                return;
            default:
                ((MusicLocalListDialog) this.target).loadListData((Context) this.argument);
                return;
        }
    }
}
