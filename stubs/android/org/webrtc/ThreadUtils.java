// Stand-in for WebRTC's ThreadUtils (org.webrtc): part of the WebRTC Java API, whose library can't load here; runs work on a handler's thread and waits for it, as the real one does.
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** Thread helpers. */
public class ThreadUtils {

    /**
     * Posts r to the front of the handler's queue and waits, without giving up on interrupts, until
     * it has run. On the handler's own thread r runs at once. An exception from r is rethrown here.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable r) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            r.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final RuntimeException[] thrown = new RuntimeException[1];
        handler.postAtFrontOfQueue(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                thrown[0] = e;
            }
            done.countDown();
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (thrown[0] != null) {
            throw new RuntimeException(thrown[0]);
        }
    }

    static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
