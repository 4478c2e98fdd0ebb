/*
 * Exposes the explore fragment and a pick-mode flag as public fields for code that receives this
 * item-selection listener; the class declares no methods of its own.
 */
package app.banner;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

public final class ExploreItemListener implements ExploreAnimListActivity.ExploreAnimFragment.ItemSelectListener {

	public final ExploreAnimListActivity.ExploreAnimFragment fragment;
	public final boolean pickMode;
	public ExploreItemListener(ExploreAnimListActivity.ExploreAnimFragment adapter, boolean selected) {
		this.fragment = adapter;
		this.pickMode = selected;
	}
}
