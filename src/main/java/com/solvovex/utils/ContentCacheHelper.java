package com.solvovex.utils;

import android.app.Activity;
import android.media.MediaPlayer;

import com.solvovex.utils.fileutils.FileHelper;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.IOException;

/** Plays content videos through the process-wide video cache. */
public class ContentCacheHelper {
    private static HttpProxyCacheServer proxy;

    private static synchronized HttpProxyCacheServer getProxy(Activity activity) {
        if (proxy == null) {
            proxy = new HttpProxyCacheServer.Builder(activity.getApplicationContext())
                    .cacheDirectory(FileHelper.getVideoCacheDir(activity.getApplicationContext()))
                    .build();
        }
        return proxy;
    }

    /** Sets the player's data source to the cache's address for url; throws when it can't be set. */
    public static HttpProxyCacheServer startVideo(MediaPlayer player, String url, Activity activity, CacheListener listener) {
        HttpProxyCacheServer server = getProxy(activity);
        server.registerCacheListener(listener, url);
        try {
            player.setDataSource(server.getProxyUrl(url));
        } catch (IOException e) {
            throw new IllegalStateException("can't play " + url, e);
        }
        return server;
    }
}
