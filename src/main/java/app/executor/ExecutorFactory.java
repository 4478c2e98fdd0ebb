/*
 * Strategy for building an ExecutorService from a PoolThreadFactory.
 */
package app.executor;

import concurrent.PoolThreadFactory;

import java.util.concurrent.ExecutorService;

public interface ExecutorFactory {
    ExecutorService create(PoolThreadFactory handler);
}
