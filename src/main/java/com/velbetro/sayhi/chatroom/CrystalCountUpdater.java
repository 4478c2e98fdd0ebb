/*
 * Runnable that writes a fetched pair of crystal counts into the exchange screen's two text views,
 * wrapping each number in HTML big tags so it renders enlarged.
 */
package com.velbetro.sayhi.chatroom;

import android.text.Html;

import live.aha.ui.R;

public final class CrystalCountUpdater implements Runnable {
    public final ShowExchangeActivity owner;
    public final Object result;

    public CrystalCountUpdater(ShowExchangeActivity exchangeCountCallback, Object fetchCountResult) {
        owner = exchangeCountCallback;
        result = fetchCountResult;
    }

    @Override
    public void run() {
        Object object = result;
        ShowExchangeActivity aa = owner;
        try {
            // The result must be a long array: index 0 fills the crystals view, index 1 the
            // redeemed view; a wrong type or short array is silently ignored, possibly after the
            // first view was already set.
            long[] cc = (long[]) object;
            ShowExchangeActivity.getCrystalsText(aa).setText(Html.fromHtml(aa.getString(R.string.show_crystals_count, "<big><big><big>" + cc[0] + "</big></big></big>")));

            ShowExchangeActivity.getRedeemedText(aa).setText(Html.fromHtml(aa.getString(R.string.show_crystals_earned_count, "<big>" + cc[1] + "</big>")));
        } catch (Exception ee) {
        }
    }
}
