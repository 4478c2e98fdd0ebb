/*
 * Shares one LiveData observer class across three uses picked by kind. The uses are a selected tab
 * name for SmileyPanel.onTabSelected, a stamp list for onStampsLoaded, and, for any other kind, a
 * GIF result list shown in a GifAdapter next to a status TextView.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import live.aha.ui.R;

public final class ObserverDispatcher implements Observer {
    public final Object target, extra;
    public final int kind;

    public ObserverDispatcher(int _kind, Object _target,
                              Object _extra) {
        kind = _kind;
        target = _target;
        extra = _extra;
    }

    @Override
    public final void onChanged(Object data) {
        switch (kind) {
            case 0 ->
                    ((SmileyPanel) target).onTabSelected(
                            (SmileyPanel.SmileyTabAdapter) extra, (String) data);
            case 1 -> ((SmileyPanel) target).onStampsLoaded((SmileyPanel.SmileyPagerAdapter) extra,
                    (ArrayList) data);
            default -> {
                TenorGifHelper.GifAdapter adapter = (TenorGifHelper.GifAdapter) target;
                TextView tv = (TextView) extra;
                ArrayList gifList = (ArrayList) data;
                int tab = TenorGifHelper.FindFragment.DEFAULT_TAB;
                // A null or empty result clears the adapter with a new empty list and shows the
                // no-data message; otherwise the message is hidden and the list is passed through
                // unchanged.
                if (gifList == null || gifList.size() == 0) {
                    adapter.updateData(new ArrayList<>());
                    tv.setVisibility(View.VISIBLE);

                    tv.setText(R.string.error_no_data);
                } else {
                    tv.setVisibility(View.GONE);
                    adapter.updateData(gifList);
                }
            }
        }
    }
}
