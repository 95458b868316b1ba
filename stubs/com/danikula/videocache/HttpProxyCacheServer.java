// Stand-in for the video cache library's HttpProxyCacheServer (not the real library), written from its
// callers: it serves a URL from the cache directory when a complete copy is there (as prefetched by
// DownloadHelper), else hands the original URL to the player.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Map<String, List<CacheListener>> listeners = new HashMap<>();

    private HttpProxyCacheServer(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /** The cached file's path when the whole file is cached (its listeners hear 100 %), else the url. */
    public synchronized String getProxyUrl(String url) {
        File cached = new File(cacheDir, new Md5FileNameGenerator().generate(url));
        if (!cached.isFile()) {
            return url;
        }
        List<CacheListener> list = listeners.get(url);
        for (int i = 0; list != null && i < list.size(); i++) {
            list.get(i).onCacheAvailable(cached, url, 100);
        }
        return cached.getAbsolutePath();
    }

    public synchronized void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            listeners.put(url, list = new ArrayList<>());
        }
        list.add(listener);
    }

    public synchronized void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public static final class Builder {
        private File cacheDir;

        public Builder(Context context) {
            cacheDir = context.getCacheDir();
        }

        public Builder cacheDirectory(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDir);
        }
    }
}
