// Stand-in for WebRTC's PeerConnectionFactory (org.webrtc): the real factory lives in WebRTC's native library, which can't load on this JVM; the app only builds its Options, which PeerConnectionClient (also a stand-in) takes.
package org.webrtc;

/** Only the factory options are used by the app. */
public class PeerConnectionFactory {

    public static class Options {
        static final int ADAPTER_TYPE_UNKNOWN = 0;
        static final int ADAPTER_TYPE_LOOPBACK = 1 << 4;

        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }
}
