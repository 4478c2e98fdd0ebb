/*
 * A click handler that dismisses its VipDialogFragment; the fragment wires it to its second close
 * button.
 */
package app.vip;

import android.view.View;

public final class FragmentDismissListener implements View.OnClickListener {

    public final VipDialogFragment fragment;

    public FragmentDismissListener(VipDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dismiss();
    }
}
