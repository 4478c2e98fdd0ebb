/*
 * Observer that turns a new gift list into pages of id pairs, feeds them to the pager adapter, and
 * sizes and shows or hides the page indicator to match the adapter's page count.
 */
package app.pagelist;

import androidx.lifecycle.Observer;

import common.customview.PagerIndicatorWaterView;

import java.util.ArrayList;

public final class PageIndicatorUpdater implements Observer {
    public final GiftDialog.GiftPagerAdapter adapter;
    public final PagerIndicatorWaterView indicator;

    public PageIndicatorUpdater(GiftDialog.GiftPagerAdapter giftPagerAdapter, PagerIndicatorWaterView pagerIndicatorWaterView) {
        this.adapter = giftPagerAdapter;
        this.indicator = pagerIndicatorWaterView;
    }

    @Override
    public final void onChanged(Object obj) {
        final ArrayList arrayList = (ArrayList) obj;
        int type = GiftDialog.TYPE_NONE;
        // Split the items into pages of 8: each entry is {id, numeric suffix of the id}
        int size = arrayList.size() / 8 + (arrayList.size() % 8 == 0 ? 0 : 1);
        ArrayList arrayList2 = new ArrayList(size);
        int page = 1;
        while (page < size + 1) {
            final ArrayList arrayList3 = new ArrayList();
            // Only the last page can be short: with 17 items, page 3 takes min(8, 17 - 16) = 1
            // item.
            for (int index = 0; index < Math.min(8, arrayList.size() - ((page - 1) * 8)); index++) {
                String str = ((GiftItem) arrayList.get(((page - 1) * 8) + index)).id;
                // The suffix after the last underscore must parse as an int or
                // NumberFormatException escapes; with no underscore, lastIndexOf returns -1 and
                // the whole id is parsed.
                arrayList3.add(new String[]{str, String.valueOf((long) Integer.parseInt(str.substring(str.lastIndexOf("_") + 1)))});
            }
            arrayList2.add(arrayList3);
            page++;
        }
        GiftDialog.GiftPagerAdapter giftPagerAdapter = this.adapter;
        giftPagerAdapter.updateData(arrayList2);
        int itemCount = giftPagerAdapter.getItemCount();
        PagerIndicatorWaterView pagerIndicatorWaterView = this.indicator;
        pagerIndicatorWaterView.setPagerCount(itemCount);
        // The indicator is set to GONE (8) for zero or one page and VISIBLE (0) otherwise, so a
        // single page shows no dots.
        if (itemCount <= 1) {
            pagerIndicatorWaterView.setVisibility(8);
        } else {
            pagerIndicatorWaterView.setVisibility(0);
        }
    }
}
