/*
 * Update callback for FirstTimeLoginActivityInstant. Only type 0 is acted on, and there the
 * payload must be a MyLocation, whose name is read.
 */
package live.aha.ui;

import com.melrabex.chatroulette.structs.MyLocation;

import call.UpdateCallback;

final class LocationUpdateListener implements UpdateCallback {
    final FirstTimeLoginActivityInstant activity;

    LocationUpdateListener(FirstTimeLoginActivityInstant activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int type, Object location) {
        if (type == 0) {
            FirstTimeLoginActivityInstant act = this.activity;
            String name = ((MyLocation) location).name;

            act.getClass();
        }
    }
}
