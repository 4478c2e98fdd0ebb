/*
 * Lazily builds one shared executor that passes background work and main-thread posting to a
 * BitmapStore made in its private constructor. It decides whether the caller is on the main thread
 * by comparing the current thread with the main Looper's thread. A CounterUpdater built with 0 is
 * kept statically.
 */
package app.concurrent;

import android.os.Looper;

import tasks.BaseExecutor;

public final class TaskExecutor extends BaseExecutor {
    private static volatile TaskExecutor instance;
    private static final CounterUpdater defaultExecutor;
    static {
        defaultExecutor = new CounterUpdater(0);
    }
    public static CounterUpdater getDefaultExecutor() {
        return defaultExecutor;
    }
    public static TaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        // The second null check under the class lock stops two racing first callers from each
        // building an instance.
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = new TaskExecutor();
            }
            return instance;
        }
    }
    private BitmapStore delegate;
    private TaskExecutor() {
        super(0);
        this.delegate = new BitmapStore();
    }
    public final void execute(Runnable runnable) {
        this.delegate.execute(runnable);
    }
    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    public final void postToMainThread(Runnable runnable) {
        this.delegate.postToMainThread(runnable);
    }
}
