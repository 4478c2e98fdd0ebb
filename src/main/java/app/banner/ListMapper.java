/*
 * Kotlin Function1 with two modes. Mode 0 filters a list of plugin names through the explore
 * fragment and returns the result. Any other mode starts an animation filter on the shared
 * executor and immediately returns the LiveData that the filter will fill.
 */
package app.banner;

import androidx.lifecycle.MutableLiveData;
import kotlin.jvm.functions.Function1;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;

import java.util.ArrayList;

public final class ListMapper implements Function1 {

	final int action;
	final Object ref;
	public ListMapper(Object ref, int action) {
		this.action = action;
		this.ref = ref;
	}

	@Override
	public Object invoke(Object obj) {
		switch (this.action) {
			case 0:
				return ExploreAnimListActivity.ExploreAnimFragment.filterPlugins(
					(ExploreAnimListActivity.ExploreAnimFragment) this.ref, (ArrayList<String>) obj);
			default:
				SmileyPanel.SmileyViewModel model = (SmileyPanel.SmileyViewModel) this.ref;
				ArrayList list = (ArrayList) obj;
				// filled in on the background executor
				MutableLiveData result = new MutableLiveData<>();
				// Action code 1 makes FileCopyTask run the smiley view model's filterAnimations
				// into the returned LiveData.
				SessionManager.executor.execute(new FileCopyTask(model, list, result, 1));
				// The LiveData is returned before the task fills it, so it starts with no value.
				return result;
		}
	}
}
