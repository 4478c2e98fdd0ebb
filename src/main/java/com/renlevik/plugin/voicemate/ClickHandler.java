/*
 * Dispatches a click to one of five behaviours chosen by an integer kind, casting the two stored
 * objects to whatever types that kind expects. This lets a single listener class serve several
 * buttons. Kind 2 resets the voice config and starts a new catalogue fetch on the shared executor.
 * Its result is observed on the activity.
 */
package com.renlevik.plugin.voicemate;

import app.chat.CdnConfig;
import app.ui.DeferredAction;
import app.ui.FavouriteIconObserver;
import app.util.AppUtils;

import android.view.View;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.R;

public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the branch in onClick; first and second must hold the types that branch casts to, or
     * the click throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ClickHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                FavouriteListDialog.FavouriteAdapter.onActionClick( // first=FavouriteAdapter, second=ViewHolder
                        (FavouriteListDialog.FavouriteAdapter) first, (FavouriteListDialog.FavouriteViewHolder) second);
                break;
            case 1:
                VoiceMateProfileDialog pd = (VoiceMateProfileDialog) first;
                ActivityResultLauncher<String> launcher = (ActivityResultLauncher<String>) second;
                if (ChatDataHelper.isVipUser(pd.getActivity())) {
                    launcher.launch("image/*");
                } else {
                    AppUtils.showLongToast(pd.getActivity(), R.string.vip_only);
                    VoiceMateHelper.showVipDialog(pd.getActivity());
                }
                break;
            case 2:
                final VoiceMateActivity activity = (VoiceMateActivity) first;
                final AlertDialog alert = (AlertDialog) second;
                // resetConfig runs on this thread before fetchVoiceMate is submitted, so the fetch
                // always reads the freshly written default config rather than the old stored one.
                CdnConfig.executor.execute(new DeferredAction(activity , 0));
                VoiceMateHelper.resetConfig(activity);
                // fetchVoiceMate posts an empty string into resp on success or a message on
                // failure; with the activity as lifecycle owner, delivery stops when the activity
                // is destroyed.
                final MutableLiveData<String> resp = new MutableLiveData<>();
                CdnConfig.executor.execute(() -> VoiceMateHelper.fetchVoiceMate(activity, resp));
                resp.observe(activity, new FavouriteIconObserver(activity, 0));

                alert.dismiss();
                break;
            case 3:
                View.OnClickListener l = (View.OnClickListener) first;
                PopupWindow w = (PopupWindow) second;
                // The wrapped listener receives the clicked view and runs before the popup is
                // dismissed.
                l.onClick(view);
                w.dismiss();
                break;
            // Any kind other than 0 to 3 lands here, so an unexpected kind reaches these casts.
            default:
                VoiceMateFragment.MessageAdapter.onItemLongClick(
                        (VoiceMateFragment.MessageAdapter) first, (VoiceMateFragment.MessageViewHolder) second);
                break;
        }
    }
}
