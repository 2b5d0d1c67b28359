/*
 * Wraps an ExecutorService so each submitted task first renames its thread to the given id and
 * then runs.
 */
package com.zw.common.executor;

import java.util.concurrent.ExecutorService;

/**
 * 协议线程池
 */
public class ProtocolExecutorPool {

    private final ExecutorService executor;

    public ProtocolExecutorPool(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * 以线程Id命名线程并执行任务
     */
    public void executeRunnable(String threadId, Runnable runnable) {
        executor.execute(() -> {
            // If the executor reuses threads, the name stays on the thread after the task ends.
            Thread.currentThread().setName(threadId);
            runnable.run();
        });
    }
}
