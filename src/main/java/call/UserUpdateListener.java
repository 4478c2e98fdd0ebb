/*
 * Callback receiving a command code together with an updated UserProfile.
 */
package call;

import app.effect.UserProfile;

public interface UserUpdateListener {
	
	public void onUserUpdate(int cmd, UserProfile profile);
}
