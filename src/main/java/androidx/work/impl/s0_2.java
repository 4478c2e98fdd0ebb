/*
 * Reads the result of the future in the held t0_2's field w and stores a non-null result in its
 * field g. It always ends by calling d() on the same t0_2 from finally. A null result,
 * cancellation, interruption or execution failure leaves g unchanged, and those paths only fetch
 * the logger.
 */
package androidx.work.impl;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import workcore.Logger;

/**
 * Invoked when the worker's future has completed.
 */
final class s0_2 implements Runnable {

    final t0_2 a;

    /**
     * The String argument is not stored.
     */
    s0_2(t0_2 q, String unused) {
        a = q;
    }

    @Override
    public final void run() {
        final t0_2 q = a;
        try {
            if (false) {
                throw (ExecutionException) null;
            }
            final androidx.work.c_2.a_2 result = q.w.get();
            if (result == null) {
                final Logger l = Logger.get();
                final int tag = t0_2.y;
                final String id = q.d.c;
                l.getClass();
            } else {
                final Logger l = Logger.get();
                final int tag = t0_2.y;
                final String id = q.d.c;
                result.toString();
                l.getClass();
                q.g = result;
            }
        } catch (CancellationException e) {
            // Cancelled.
            final Logger l = Logger.get();
            final int tag = t0_2.y;
            l.getClass();

        } catch (InterruptedException | ExecutionException e) {
            final Logger l = Logger.get();
            final int tag = t0_2.y;
            l.getClass();

        } finally {
            q.d();
        }
    }

}
