// Stand-in for WebRTC's NativeLibraryLoader (org.webrtc): part of the WebRTC Java API, whose library can't load here; the same interface.
package org.webrtc;

/** Loads a native library by name; returns whether it worked. */
public interface NativeLibraryLoader {
    boolean load(String name);
}
