/*
 * Observer that passes each emitted list of package entries straight to the explore adapter's
 * updateList.
 */
package app.banner;

import androidx.lifecycle.Observer;
import app.effect.PackageEntry;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

import java.util.ArrayList;

public final class ListUpdateObserver implements Observer {

	private final ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter adapterHolder;

	public ListUpdateObserver(ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter animAdapter) {
		this.adapterHolder = animAdapter;
	}

	@Override
	public final void onChanged(Object obj) { 
		// Only the ArrayList type is checked at runtime; the element type is not checked by this
		// cast.
		final ArrayList<PackageEntry> list = (ArrayList<PackageEntry>) obj;
		
		adapterHolder.updateList(list);
	}
}
