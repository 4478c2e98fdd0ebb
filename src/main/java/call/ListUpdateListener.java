/*
 * Callback receiving a command code and a raw list when a list updates.
 */
package call;

import java.util.ArrayList;

public interface ListUpdateListener {

	public void onListUpdate(int cmd, ArrayList list);
}
