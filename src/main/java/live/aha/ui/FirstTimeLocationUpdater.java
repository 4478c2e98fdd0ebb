/*
 * On event 0, copies the code from the delivered MyLocation into the login activity's
 * referralCode. ProfileResponseHandler later sends that code with a Facebook sign-up.
 */
package live.aha.ui;

import com.melrabex.chatroulette.structs.MyLocation;

import call.UpdateCallback;

public final class FirstTimeLocationUpdater implements UpdateCallback {

    public final FirstTimeLoginActivity activity;

    public FirstTimeLocationUpdater(FirstTimeLoginActivity activityRef) {
        activity = activityRef;
    }

    @Override
    public final void onUpdate(int event, Object obj) {
        int tracking = FirstTimeLoginActivity.DEFAULT_FLAG;
        FirstTimeLoginActivity activity = this.activity;
        if (event == 0) {
            // Nonzero events leave referralCode unchanged; on event 0 the object must be a
            // MyLocation or the cast throws.
            activity.referralCode = ((MyLocation) obj).code;
        }
    }
}
