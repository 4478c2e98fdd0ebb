// Stand-in for WebRTC's CameraEnumerator (org.webrtc): part of the WebRTC Java API, whose library can't load here; lists cameras and makes capturers.
package org.webrtc;

/** Lists the device's cameras and creates capturers for them. */
public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
