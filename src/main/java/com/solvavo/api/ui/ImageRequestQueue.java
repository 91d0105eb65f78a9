package com.solvavo.api.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The image downloads waiting or running: three at a time, off the UI thread. cleanup() (the
 * restart) drops those still waiting; the next download starts a new queue.
 */
public final class ImageRequestQueue {
    private static final ImageRequestQueue instance = new ImageRequestQueue();
    private ExecutorService downloads;

    private ImageRequestQueue() {
    }

    public static ImageRequestQueue getInstance() {
        return instance;
    }

    /**
     * The pool is made on first use, so after cleanup() the next add starts a fresh one.
     */
    synchronized void add(Runnable download) {
        if (downloads == null) {
            downloads = Executors.newFixedThreadPool(3, new ThreadFactory() {
                public Thread newThread(Runnable task) {
                    Thread thread = new Thread(task, "Image2-download");
                    // Daemon threads do not keep the process alive for a pending download.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        downloads.execute(download);
    }

    public synchronized void cleanup() {
        if (downloads != null) {
            // shutdownNow drops the waiting downloads and interrupts the running ones; nulling the
            // field makes the next add build a new pool.
            downloads.shutdownNow();
            downloads = null;
        }
    }
}
