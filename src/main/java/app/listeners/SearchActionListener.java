/*
 * Passes every editor action id to CallMatchController.handleEditorAction and always returns true,
 * marking the action as handled; the view and the KeyEvent are not used.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import live.aha.ui.CallMatchController;

/**
 * Forwards editor actions to the CallMatchController.
 */
public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final CallMatchController handler;

    public SearchActionListener(CallMatchController handler) {
        this.handler = handler;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        final CallMatchController ctrl = handler;
        CallMatchController.handleEditorAction(ctrl, actionId);
        return true;
    }
}
