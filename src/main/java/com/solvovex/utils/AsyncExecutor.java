package com.solvovex.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs content-loading tasks one after another on a background thread. */
public class AsyncExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface AsyncCallback {
        void onFinished(String targetId, String targetName);
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
