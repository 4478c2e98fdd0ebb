/*
 * Calls ProfileOthersNewActivity.refreshProfile for the owner's activity. Any exception is caught
 * and logged, so a failed refresh never escapes run or stops the thread running it.
 */
package com.velbetro.sayhi.profile;

public final class ProfileRefreshRunnable implements Runnable {
    public final ProfileOthersNewActivity.RefreshOwner owner;

    public ProfileRefreshRunnable(ProfileOthersNewActivity.RefreshOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ProfileOthersNewActivity.RefreshOwner owner = this.owner;
        try {
            ProfileOthersNewActivity.refreshProfile(owner.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
