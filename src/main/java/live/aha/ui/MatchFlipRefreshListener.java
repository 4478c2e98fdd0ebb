/*
 * Adds the held ImageCache entry to the activity's gift list through its session whenever a gift
 * refresh fires. The gift RecyclerView is created lazily on the first refresh and reused after
 * that. Nothing happens while the session is null.
 */
package live.aha.ui;

import com.velbetro.sayhi.profile.ReceivedGiftsActivity;

import app.effect.ImageCache;

public final class MatchFlipRefreshListener implements ReceivedGiftsActivity.GiftRefreshListener {

    public final ImageCache user;
    public final MatchFlipActivityApp activity;
    public MatchFlipRefreshListener(MatchFlipActivityApp Activity, ImageCache $u) {
        activity = Activity;
        user = $u;
    }

    @Override
    public final void onRefresh() {
        int unused = MatchFlipActivityApp.DEFAULT_ZERO;
        MatchFlipActivity act = activity;
        if (act.session != null) {
            if (act.recyclerView == null) {
                act.recyclerView = act.session.createGiftList();
            }


            act.session.addGift(act.recyclerView, user);
        }

    }
}
