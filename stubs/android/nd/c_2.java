// Stand-in for an SDK initialiser that the code names only by its shortened names (nd.c_2.a(context, 0) in Tracking.onMainActivityReady): nothing in the code identifies the SDK, so there is nothing to start.
package nd;

import android.content.Context;

/** Starts the unidentified SDK with the application context; the stand-in has nothing to start. */
public final class c_2 {
    private c_2() {}

    public static void a(Context context, int flags) throws b_2 {
    }
}
