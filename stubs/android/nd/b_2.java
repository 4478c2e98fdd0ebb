// Stand-in for the exception of the unidentified SDK initialiser nd.c_2 (see c_2.java).
package nd;

/** Raised when the SDK could not start; Tracking.onMainActivityReady swallows it. */
public final class b_2 extends Exception {
}
