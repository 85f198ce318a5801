/*
 * Holds two static thread pools built the same way, one for general work and one for uploads, and
 * runs Runnables or AsyncTasks on them. Both use a SynchronousQueue, which stores no tasks. Each
 * task is handed straight to a thread, and new threads are made up to the maximum. Past that limit
 * the executor rejects the task.
 */
package com.melrerex.base.thread;

import android.os.AsyncTask;
import android.os.Build;

import com.melrerex.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static ExecutorService threadPool;
    private static ExecutorService uploadThreadPool;

    static {

        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // With 4 processors this gives 4 core threads and at most 9 threads, and threads above the
        // core count end after 20 idle seconds.
        threadPool = new ThreadPoolExecutor(availableProcessors, availableProcessors * 2 + 1, 20, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

        uploadThreadPool = new ThreadPoolExecutor(availableProcessors, availableProcessors * 2 + 1, 20, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public static void execute(Runnable r) {
        try {
            threadPool.execute(r);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(e.toString());
        }
    }

    public static void executeOnUploadPool(Runnable r) {
        try {
            uploadThreadPool.execute(r);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.getInstance().error(e.toString());
        }
    }

    public static <Params, Progress, Result> void executeOnExecutor(AsyncTask<Params, Progress, Result> task, Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(threadPool, params);
        } else {
            task.execute(params);
        }
    }
}
