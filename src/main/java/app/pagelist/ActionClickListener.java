/*
 * Routes a click by the integer code fixed at construction. Code 0 treats the target as a
 * GiftDialog and opens a room dialog, titled with the buy-points string, through the host
 * callback. Any other code closes the target through FloatingWindowCallbacks.
 */
package app.pagelist;

import android.view.View;

import live.aha.ui.R;

import app.room.RoomNavigator;
import app.room.UserInfoCache;
import floatingwindow.FloatingWindowCallbacks;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object target = this.target;
        switch (action) {
            case 0:
                // Code 0 requires the target to be a GiftDialog; any other type makes this cast
                // throw ClassCastException.
                GiftDialog giftDialog = (GiftDialog) target;
                int type = GiftDialog.TYPE_NONE;
                giftDialog.getClass();
                ((RoomNavigator) UserInfoCache.getHostCallback()).showRoomDialog(giftDialog.getActivity(), giftDialog.getString(R.string.buy_points), "");
                break;
            default:
                FloatingWindowCallbacks.close((FloatingWindowCallbacks) target);
                break;
        }
    }
}
