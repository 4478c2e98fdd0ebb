/*
 * Update callback that holds two lists, their two rank adapters and a pager adapter. It passes all
 * of them, with each result, to RoomRankListDialog.cacheUsersAndUpdate.
 */
package common.customview;

import call.UpdateCallback;

import java.util.ArrayList;

/** Передаёт результат обновления в RoomRankListDialog.cacheUsersAndUpdate вместе со списками, адаптерами и пейджером. */
public final class RankUpdateListener implements UpdateCallback {

    public final ArrayList firstList, secondList;
    public final RoomRankListDialog.RankListAdapter firstAdapter, secondAdapter;
    public final RoomRankListDialog.RankPagerAdapter pagerAdapter;

    /**
     * The constructor takes each adapter before its list. The handler receives both lists first,
     * then both adapters, then the pager adapter.
     */
    public RankUpdateListener(RoomRankListDialog.RankListAdapter firstAdapter,
                       ArrayList firstList,
                       RoomRankListDialog.RankListAdapter secondAdapter,
                       ArrayList secondList,
                       RoomRankListDialog.RankPagerAdapter pagerAdapter) {
        this.firstList = firstList;
        this.secondList = secondList;
        this.firstAdapter = firstAdapter;
        this.secondAdapter = secondAdapter;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onUpdate(int itemCount, Object results) {
        // The int and the payload from the callback are appended unchanged at the end.
        RoomRankListDialog.cacheUsersAndUpdate(firstList, secondList, firstAdapter, secondAdapter, pagerAdapter,
                itemCount, results);
    }
}
