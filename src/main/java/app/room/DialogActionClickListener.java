/*
 * Click listener whose target type is fixed by kind. Kind 0 expects an AlertDialog and dismisses
 * it. Every other kind expects a PointsHintDialogFragment and starts loading a rewarded video ad
 * for that fragment's activity, with a please-wait message. A target of the wrong type throws
 * ClassCastException.
 */
package app.room;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RewardedVideoHelper;

import live.aha.ui.R;

public final class DialogActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public DialogActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                AlertDialog alertDialog =
                        (AlertDialog) target;
                int none = BaseChatRoomActivity.NONE;
                alertDialog.dismiss();
                break;
            default:
                Fragment fragment = (PointsHintDialogFragment) target;
                int mode = PointsHintDialogFragment.MODE_DEFAULT;
                new RewardedVideoHelper(fragment.getActivity())
                        .loadRewardedAd("YOUR_PLACEMENT_ID", true, R.string.please_wait, "YOUR_AD_UNIT_ID");
                break;
        }
    }
}
