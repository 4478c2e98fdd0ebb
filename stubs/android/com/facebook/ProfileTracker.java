// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; a tracker hears profile changes from the stand-in ProfileManager.
package com.facebook;

public abstract class ProfileTracker {

    private boolean tracking;

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public final void startTracking() {
        if (tracking) {
            return;
        }
        ProfileManager.getInstance().addTracker(this);
        tracking = true;
    }

    public final void stopTracking() {
        if (!tracking) {
            return;
        }
        ProfileManager.getInstance().removeTracker(this);
        tracking = false;
    }

    public final boolean isTracking() {
        return tracking;
    }
}
