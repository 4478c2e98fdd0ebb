package app.pager;

import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * A pager adapter with no last page: pages are made on demand by instantiatePage and dropped by
 * removePage. refresh() makes the pager re-ask for its pages.
 */
public abstract class PagerAdapterBase extends PagerAdapter {

    public abstract Object instantiatePage(ViewGroup container, int position);

    public abstract void removePage(ViewGroup container, int position, Object object);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return instantiatePage(container, position);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        removePage(container, position, object);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public final void refresh() {
        notifyDataSetChanged();
    }
}
