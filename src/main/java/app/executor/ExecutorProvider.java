/*
 * Holds the process-wide ExecutorFactory, which by default builds pools that run tasks on a single
 * thread.
 */
package app.executor;

import concurrent.PoolThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorProvider {
    /**
     * Volatile so that readers on any thread see the current factory.
     */
    private static volatile ExecutorFactory factory = new DefaultExecutorFactory();

    private static final class DefaultExecutorFactory implements ExecutorFactory {
        @Override
        public ExecutorService create(PoolThreadFactory handler) {
            // One core thread, one maximum thread and an unbounded queue, so tasks run one at a
            // time in submission order. Because core timeout is allowed, the thread can exit after
            // 60 seconds idle.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), handler);
            executor.allowCoreThreadTimeOut(true);
            // The wrapper hides the ThreadPoolExecutor, so callers cannot cast it back and change
            // the pool settings.
            return Executors.unconfigurableExecutorService(executor);
        }
    }

    public static ExecutorFactory getFactory() {
        return factory;
    }
}
