/*
 * Click listener for a UserProfileDialog: kind 0 sends the dialog and clicked view to the static
 * onPrimaryClick, and any other kind sends them to onSecondaryClick.
 */
package common.customview;

import android.view.View;

public final class ClickBinding6 implements View.OnClickListener {
    public final int kind;
    public final UserProfileDialog target;

    public ClickBinding6(UserProfileDialog userProfileDialog, int kind) {
        this.kind = kind;
        this.target = userProfileDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                UserProfileDialog.onPrimaryClick(this.target, view);
                return;
            default:
                UserProfileDialog.onSecondaryClick(this.target, view);
                return;
        }
    }
}
