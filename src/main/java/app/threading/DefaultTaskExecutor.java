/*
 * Sets up three routes for running work from one ExecutorService. The main executor posts each
 * runnable to a Handler on the main looper. The service is wrapped in a SerialExecutor, and the
 * same instance backs both executeSerial and the TaskDispatcher that DispatcherFactory builds from
 * it, so all three share one executor.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import work.SerialExecutor;

import coroutine.DispatcherFactory;
import coroutine.TaskDispatcher;

public final class DefaultTaskExecutor implements TaskExecutor
{
    private final Executor mainExecutor;
    final Handler mainHandler;
    private final SerialExecutor serialExecutor;
    private final TaskDispatcher scope;

    public DefaultTaskExecutor(ExecutorService executorService)
    {
        // Binding to the main looper explicitly lets this constructor run on any thread.
        mainHandler = new Handler(Looper.getMainLooper());
        mainExecutor = new Executor()
        {
            @Override
            public final void execute(Runnable runnable)
            {
                // Posting always queues the task, even when called on the main thread, so it runs
                // after the current message finishes.
                mainHandler.post(runnable);
            }
        };
        serialExecutor = new SerialExecutor(executorService);
        scope = DispatcherFactory.fromExecutor(serialExecutor);

    }

    @Override
    public final TaskDispatcher getScope()
    {
        return scope;
    }

    @Override
    public final Executor getMainExecutor()
    {
        return mainExecutor;
    }

    @Override
    public final SerialExecutor getSerialExecutor()
    {
        return serialExecutor;
    }

    @Override
    public final void executeSerial(Runnable runnable)
    {
        serialExecutor.execute(runnable);
    }
}
