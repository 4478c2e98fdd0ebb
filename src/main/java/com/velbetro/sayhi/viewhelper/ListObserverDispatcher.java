/*
 * Adapts one LiveData observer to two jobs chosen by kind. Kind 0 hands the emitted list to
 * SmileyPanel.onStampsLoaded with the stored pager adapter, and any other kind watches a loader
 * dialog's status.
 */
package com.velbetro.sayhi.viewhelper;

import app.util.AppUtils;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import live.aha.ui.R;

public final class ListObserverDispatcher implements Observer {
    public final Object target, extra;
    public final int kind;

    public ListObserverDispatcher(int _kind, Object _target,
                                  Object _extra) {
        kind = _kind;
        target = _target;
        extra = _extra;
    }

    @Override
    public final void onChanged(Object data) {
        switch (kind) {
            case 0 ->
                    ((SmileyPanel) target).onStampsLoaded((SmileyPanel.SmileyPagerAdapter) extra,
                            (ArrayList) data);
            default -> {
                AnimListActivity.LoadAnimDialog dlg = (AnimListActivity.LoadAnimDialog) target;
                String pkgName = (String) extra;
                String status = (String) data;
                // A status equal to the dialog's package name signals failure, which shows an
                // error toast and closes the dialog; a null status never matches.
                if (pkgName.equals(status)) {
                    AppUtils.showShortToast(dlg.getActivity(), R.string.error_try_later);
                    dlg.dismiss();
                }
            }
        }
    }
}
