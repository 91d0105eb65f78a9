package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectPoolTest {
    private static final class Task extends ObjectPool.Poolable {
        Object value = "set";
        int resets;

        @Override
        public void run() {
        }

        @Override
        public void reset() {
            value = null;
            resets++;
        }
    }

    @Test
    public void releasedTaskIsClearedAndHandedOutAgain() {
        ObjectPool pool = new ObjectPool();
        assertNull(pool.acquire());
        Task task = new Task();
        pool.release(task);
        assertNull(task.value);
        assertSame(task, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void aTaskReleasedTwiceIsPooledOnceAndThePoolIsBounded() {
        ObjectPool pool = new ObjectPool();
        Task twice = new Task();
        pool.release(twice);
        pool.release(twice);
        assertEquals(2, twice.resets);
        assertSame(twice, pool.acquire());
        assertNull(pool.acquire());
        for (int i = 0; i < 40; i++) {
            pool.release(new Task());
        }
        int pooled = 0;
        while (pool.acquire() != null) {
            pooled++;
        }
        assertEquals(16, pooled);
    }
}
