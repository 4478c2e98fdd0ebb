// Stand-in for WebRTC's SessionDescription (org.webrtc): part of the WebRTC Java API, whose library can't load here; the same value class.
package org.webrtc;

import java.util.Locale;

/** An SDP offer or answer. */
public class SessionDescription {

    public enum Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(Type.class, canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
