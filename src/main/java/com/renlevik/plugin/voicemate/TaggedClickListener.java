/*
 * One click-listener class whose kind picks the action and how target and argument are cast. Kind
 * 0 passes a favourites adapter and row holder to onPlayClick. Kind 1 dismisses an AlertDialog,
 * then runs a DeferredAction with the holder's fragment's activity on CdnConfig.executor. Every
 * other kind runs the wrapped listener and then dismisses the popup.
 */
package com.renlevik.plugin.voicemate;

import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import app.chat.CdnConfig;

import app.ui.DeferredAction;

public final class TaggedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaggedClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(View v) {
        if (this.kind != 0) {
            if (this.kind != 1) {
                // The wrapped listener runs before dismiss, so it still sees the popup showing.
                View.OnClickListener listener = (View.OnClickListener) target;
                PopupWindow popupWindow = (PopupWindow) argument;
                final int i = VoiceMateFragment.DEFAULT_FLAG;
                listener.onClick(v);
                popupWindow.dismiss();
                return;
            }
            FragmentHolder holder = (FragmentHolder) target;
            final AppCompatDialog dialog = (AlertDialog) argument;
            dialog.dismiss();
            FragmentActivity activity = holder.getFragment().getActivity();
            CdnConfig.executor.execute(new DeferredAction(activity, 0));
            return;
        }

        FavouriteListDialog.FavouriteAdapter.onPlayClick((FavouriteListDialog.FavouriteAdapter) target,
                (FavouriteListDialog.FavouriteViewHolder) argument);
    }
}
