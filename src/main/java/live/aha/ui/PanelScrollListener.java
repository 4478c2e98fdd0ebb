/*
 * Reports to the sliding panel how far its scrollable content is from the edge. For the main
 * ViewPager2 it looks up the current page's fragment and uses its view, or the view's first direct
 * RecyclerView child. For a RecyclerView with a LinearLayoutManager it measures in item positions:
 * from the top when scrolling down, and from the end otherwise. Every other case goes to the base
 * helper.
 */
package live.aha.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.MainPagerAdapter;

final class PanelScrollListener extends com.sothree.slidinguppanel.ScrollableViewHelper {
    final MainBottomController host;

    PanelScrollListener(MainBottomController controller) {
        host = controller;
    }

    @Override
    public final int getScrollableViewScrollPosition(View target, boolean scrollingDown) {
        int i = 0;
        if (target instanceof ViewPager2) {
            MainBottomController controller = host;
            MainPagerAdapter pagerAdapter = MainBottomController.getPagerAdapter(controller);
            ViewPager2 pager = MainBottomController.getViewPager(controller);
            Fragment fragment = pagerAdapter.findFragment(pager.getCurrentItem());
            // A page that has no fragment or no view yet leaves target as the pager, which then
            // goes through the ViewGroup branch below.
            if (fragment != null && fragment.getView() != null) {
                View page = fragment.getView();
                if (page instanceof RecyclerView) {
                    target = page;
                } else if (page instanceof ViewGroup) {
                    // Use the first RecyclerView inside the current page.
                    ViewGroup container = (ViewGroup) page;
                    // Only direct children are searched; a RecyclerView nested deeper is not
                    // found.
                    for (int j = 0; j < container.getChildCount(); j++) {
                        View child = container.getChildAt(j);
                        if (child instanceof RecyclerView) {
                            target = child;
                            break;
                        }
                    }
                }
            }
        }

        if (target instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) target;
            // An empty RecyclerView skips the measurements and goes to the base helper.
            if (recycler.getChildCount() > 0) {
                if (recycler.getAdapter() == null) {
                    // Children but no adapter count as unscrolled, so 0 is returned.
                    return 0;
                }
                // A layout manager other than LinearLayoutManager falls through to the base
                // helper, with the RecyclerView as target.
                RecyclerView.LayoutManager manager = recycler.getLayoutManager();

                if (scrollingDown) {
                    if (manager instanceof LinearLayoutManager) {
                        int firstVisible = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                        // No visible item (-1) is reported as 1 rather than 0.
                        if (firstVisible == -1) {
                            return 1;
                        }
                        // This is an item position, not pixels: if item 3 is the first visible, it
                        // returns 3, while item 0 partly scrolled off still returns 0.
                        return firstVisible;
                    }
                } else if (manager instanceof LinearLayoutManager) {
                    int lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    if (lastVisible == -1) {
                        return 1;
                    }
                    // Counts the items below the last visible one: with 20 items and item 17 last
                    // visible it returns 2, and it returns 0 once the last item shows.
                    return recycler.getAdapter().getItemCount() - lastVisible - 1;
                }
            }
        } else if (target instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) target;
            for (; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof RecyclerView) {
                    // A child found here goes only to the base helper; the item-position
                    // measurement above is not applied to it.
                    target = child;
                    break;
                }
            }
        }

        return super.getScrollableViewScrollPosition(target, scrollingDown);
    }
}
