/*
 * Receives the result of the friend add started by AcceptClickListener and shows a long toast on
 * that listener's activity. The toast is the accepted message when errorCode is 0, and otherwise
 * "ERROR:" plus the code, for example "ERROR:3".
 */
package live.aha.ui;

import call.UpdateCallback;
import app.util.AppUtils;

final class AcceptUpdateListener implements UpdateCallback {

    final AcceptClickListener clickListener;
    
    AcceptUpdateListener(AcceptClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public final void onUpdate(int errorCode, Object unused) {
        final AcceptClickListener listener = this.clickListener;
        try {
            if (errorCode == 0) {
                AppUtils.showLongToast(listener.activity,
                    R.string.add_contact_request_accepted);
            } else {
                AppUtils.showLongToast(listener.activity,
                    "ERROR:" + errorCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
