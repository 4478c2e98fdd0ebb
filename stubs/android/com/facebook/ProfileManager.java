// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; holds the current profile in memory and tells the trackers when it changes.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls trackers directly on the caller's thread, from a copy of the list taken under the lock,
 * whereas the SDK announces changes through a local broadcast.
 */
public final class ProfileManager {

    private static ProfileManager instance;

    private final List<ProfileTracker> trackers = new ArrayList<>();
    private Profile currentProfile;

    private ProfileManager() {
    }

    public static synchronized ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public void setCurrentProfile(Profile profile) {
        Profile oldProfile;
        List<ProfileTracker> listeners;
        synchronized (this) {
            oldProfile = currentProfile;
            currentProfile = profile;
            listeners = new ArrayList<>(trackers);
        }
        if (oldProfile == profile) {
            return;
        }
        for (ProfileTracker tracker : listeners) {
            tracker.onCurrentProfileChanged(oldProfile, profile);
        }
    }

    synchronized void addTracker(ProfileTracker tracker) {
        if (!trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    synchronized void removeTracker(ProfileTracker tracker) {
        trackers.remove(tracker);
    }
}
