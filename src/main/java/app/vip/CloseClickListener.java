/*
 * Closes whatever screen owns a close button, with the mode choosing how. Mode 0 dismisses a
 * VipDialogFragment, and any other mode finishes the activity hosting a TenorGifFragment.
 */
package app.vip;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;

public final class CloseClickListener implements View.OnClickListener {

    public final int mode;
    public final Fragment fragment;

    public CloseClickListener(Fragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The mode must match the fragment's real type. Each branch casts without checking, so a
        // mismatch throws ClassCastException on click.
        switch (mode) {
            case 0:
                VipDialogFragment f = (VipDialogFragment) fragment;
                f.dismiss();
                break;
            default:
                TenorGifViewActivity.TenorGifFragment tf = (TenorGifViewActivity.TenorGifFragment) fragment;
                tf.getActivity().finish();
                break;
        }

    }
}
