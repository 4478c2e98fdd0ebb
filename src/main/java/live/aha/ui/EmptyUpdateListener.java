/*
 * An UpdateCallback that ignores the result, used where a friend add needs no follow-up.
 */
package live.aha.ui;

import call.UpdateCallback;

final class EmptyUpdateListener implements UpdateCallback {

    @Override
    public void onUpdate(int errorCode, Object unused) {
    }

    public EmptyUpdateListener() {
    }
    
}
