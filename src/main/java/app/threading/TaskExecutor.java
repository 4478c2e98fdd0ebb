/*
 * Contract for the thread routes handed out to callers: a main-thread executor, a serial executor
 * with a shortcut to submit to it, and a task dispatcher.
 */
package app.threading;

import java.util.concurrent.Executor;

import work.SerialExecutor;

import coroutine.TaskDispatcher;

public interface TaskExecutor
{
    Executor getMainExecutor();

    void executeSerial(Runnable runnable);

    TaskDispatcher getScope();

    SerialExecutor getSerialExecutor();
}
