/*
 * Spring component that owns one cached thread pool and the ProtocolExecutorPool wrapping it, and
 * shuts the pool down when the context is destroyed.
 */
package com.zw.common.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jakarta.annotation.PreDestroy;
import org.springframework.stereotype.Component;

/**
 * 线程池组件
 */
@Component
public class ProtocolExecutorPoolCom {

    /**
     * A cached pool creates threads on demand and reuses idle ones.
     */
    private final ExecutorService f3Executor = Executors.newCachedThreadPool();

    private final ProtocolExecutorPool f3ExecutorPool = new ProtocolExecutorPool(f3Executor);

    public ProtocolExecutorPool getF3ExecutorPool() {
        return f3ExecutorPool;
    }

    /**
     * 程序停止时不再接收任务，执行中的任务结束后线程退出
     */
    @PreDestroy
    public void shutdown() {
        // Returns at once without waiting for running tasks.
        f3Executor.shutdown();
    }
}
