// Stand-in for the download library (not the real library): downloads each request's URL with
// OkHttp into its file, at most the configured number at once, and tells the listeners.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class Fetch {

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration.concurrentLimit);
        }
    }

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService pool;
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Download records live only in this in-memory list and are lost with the process, while the
     * library keeps them in its database across restarts.
     */
    private final List<Request> requests = new ArrayList<>();

    private Fetch(int concurrentLimit) {
        pool = Executors.newFixedThreadPool(concurrentLimit);
    }

    public void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public void enqueue(Request request, Func<Request> func, Func<Error> errorFunc) {
        synchronized (requests) {
            for (Request r : requests) {
                if (r.getFile().equals(request.getFile())) {
                    errorFunc.call(Error.FILE_ALREADY_QUEUED);
                    return;
                }
            }
            requests.add(request);
        }
        func.call(request);
        for (FetchListener l : listeners) {
            l.onAdded(request);
            l.onQueued(request, false);
        }
        pool.execute(() -> download(request));
    }

    /**
     * The body is written in one pass, so listeners hear onStarted and then onCompleted or onError
     * with nothing between; the library also reports progress as bytes arrive.
     */
    private void download(Request request) {
        Error error = Error.IO_ERROR;
        try {
            synchronized (request) {
                if (request.cancelled) return;
                request.call = client.newCall(new okhttp3.Request.Builder().url(request.url).build());
            }
            for (FetchListener l : listeners) l.onStarted(request, Collections.<DownloadBlock>emptyList(), 1);
            try (Response response = request.call.execute()) {
                if (!response.isSuccessful()) {
                    error = Error.HTTP_ERROR;
                    throw new IOException("HTTP " + response.code());
                }
                File file = new File(request.getFile());
                file.getParentFile().mkdirs();
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(response.body().source());
                }
            }
            synchronized (request) {
                if (request.cancelled) return;
                request.finished = true;
            }
            for (FetchListener l : listeners) l.onCompleted(request);
        } catch (IOException e) {
            if (!request.cancelled) {
                for (FetchListener l : listeners) l.onError(request, error, e);
            }
        }
    }

    /** Stops every download that has not finished; their records stay until removeAll. */
    public void cancelAll() {
        for (Request request : snapshot()) {
            synchronized (request) {
                if (request.finished || request.cancelled) continue;
                request.cancelled = true;
                if (request.call != null) request.call.cancel();
            }
            for (FetchListener l : listeners) l.onCancelled(request);
        }
    }

    /** Forgets every download record; files on disk stay. */
    public void removeAll() {
        List<Request> removed = snapshot();
        synchronized (requests) {
            requests.removeAll(removed);
        }
        for (Request request : removed) {
            synchronized (request) {
                request.cancelled |= !request.finished;
                if (request.call != null) request.call.cancel();
            }
            for (FetchListener l : listeners) l.onRemoved(request);
        }
    }

    private List<Request> snapshot() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }
}
