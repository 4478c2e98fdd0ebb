package app.banner;

import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;

import java.util.ArrayList;

/**
 * Passes each emitted list straight to the adapter. The value must be an ArrayList of strings, or
 * the cast fails.
 */
public final class ListUpdateObserver implements androidx.lifecycle.Observer {

	private final ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter adapterHolder;

	public ListUpdateObserver(ExploreAnimListActivity.ExploreAnimFragment.AnimAdapter animAdapter) {
		this.adapterHolder = animAdapter;
	}

	@Override
	public final void onChanged(Object obj) { 
		final ArrayList<String> list = (ArrayList<String>) obj;
		
		adapterHolder.updateList(list);
	}
}
