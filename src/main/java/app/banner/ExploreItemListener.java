package app.banner;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

/**
 * Pairs the fragment with a selected flag for the item select callback.
 */
public final class ExploreItemListener implements ExploreAnimListActivity.ExploreAnimFragment.ItemSelectListener {

	private final ExploreAnimListActivity.ExploreAnimFragment adapter;
	private final boolean selected;
	public ExploreItemListener(ExploreAnimListActivity.ExploreAnimFragment adapter, boolean selected) {
		this.adapter = adapter;
		this.selected = selected;
	}
}
