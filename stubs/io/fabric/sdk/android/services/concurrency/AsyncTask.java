// Stand-in for the crash-reporting SDK's background runner (not the real library).
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncTask {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /** Runs the runnable on a background thread. */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
