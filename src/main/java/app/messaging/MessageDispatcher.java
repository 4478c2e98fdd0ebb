/*
 * Contract for dispatching incoming Firebase messages and for registering counter updaters to run
 * on an executor.
 */
package app.messaging;

import com.google.firebase.messaging.t_2;

import java.util.concurrent.Executor;

public interface MessageDispatcher {
    void addListener(Executor executor, CounterUpdater counterUpdater);

    void dispatch(t_2 firebaseMessage);
}
