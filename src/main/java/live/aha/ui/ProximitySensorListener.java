/*
 * Receives proximity sensor changes from AppRTCAudioManager and ignores them. Both the constructor
 * and the callback have empty bodies.
 */
package live.aha.ui;

import org.appspot.apprtc.AppRTCAudioManager;

final class ProximitySensorListener implements AppRTCAudioManager.ProximitySensorEvents {

    public ProximitySensorListener() {
    }

    @Override
    public final void onProximitySensorState(boolean proximityIsNear) {

    }
}
