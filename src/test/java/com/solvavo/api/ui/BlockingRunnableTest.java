package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class BlockingRunnableTest {

    @Test(timeout = 5000)
    public void callerWaitsUntilTheTaskHasRunOnAnotherThread() throws Exception {
        AtomicInteger result = new AtomicInteger();
        BlockingRunnable task = new BlockingRunnable(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            result.set(42);
        });
        new Thread(task).start();
        task.waitUntilDone();
        assertEquals(42, result.get());
    }

    @Test(timeout = 5000)
    public void aFailingTaskStillReleasesTheWaiter() throws Exception {
        BlockingRunnable task = new BlockingRunnable(() -> {
            throw new IllegalStateException("boom");
        });
        Thread worker = new Thread(() -> {
            try {
                task.run();
            } catch (IllegalStateException expected) {
            }
        });
        worker.start();
        task.waitUntilDone();
        worker.join();
        assertFalse(worker.isAlive());
    }

    @Test(timeout = 5000)
    public void waitingAfterTheRunReturnsAtOnce() {
        boolean[] ran = {false};
        BlockingRunnable task = new BlockingRunnable(() -> ran[0] = true);
        task.run();
        task.waitUntilDone();
        assertTrue(ran[0]);
    }
}
