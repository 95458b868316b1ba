/*
 * Prefetches media for a two-dimensional list of prediction items, using one shared Fetch
 * downloader for videos and Glide for everything else. getInstance must run first, because it
 * lazily builds the Fetch instance and registers the listener that downloadPredictionList and
 * cancelCurrentDownloads rely on. Each .mp4 item is downloaded into the video cache directory
 * under an MD5-derived name with a "_part" suffix. The listener's onCompleted renames the finished
 * file to the final name, so a file without the suffix only appears once its download completed.
 * Before each video is checked, the cache folder is trimmed oldest-first to stay under about 400
 * KiB.
 */
package com.solvovex.utils.fileutils;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.solvovex.constant.APIConstants;
import com.solvovex.data.predictiondata.PredictionItem;
import com.solvovex.utils.LogService;
import com.solvovex.utils.Utils;
import com.bumptech.glide.Glide;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadHelper {

    /**
     * The single shared helper; all Fetch state lives in the static fields below, so every caller
     * shares one queue and one listener.
     */
    private static DownloadHelper instance = new DownloadHelper();
    private static Fetch mainFetch;
    private static FetchListener mainListener;

    private DownloadHelper()
    {

    }

    public static DownloadHelper getInstance(Activity act)
    {
        LogService.log("newfetchisnatnce", "newfetchstartdownload");
        // The Fetch instance and listener are created only on the first call; later calls reuse
        // them and ignore the passed activity.
        if(mainFetch == null)
        {
            LogService.log("newfetchisnatnce", "newfetchisnatnce");
            // At most three downloads run at the same time; further requests wait in the queue.
            FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(act)
                    .setDownloadConcurrentLimit(3)
                    .build();

            mainFetch = Fetch.Impl.getInstance(fetchConfiguration);

            createListener();

            // The listener handles completion for every request enqueued on this shared instance.
            mainFetch.addListener(mainListener);
        }
        return instance;
    }

    public void downloadPredictionList(Activity act, PredictionItem [][] predictionListVersions)
    {
        // Any queued or running downloads from an earlier call are cancelled and dropped, so each
        // call starts with only the items of the list it was given.
        cancelCurrentDownloads();

        if (predictionListVersions != null && predictionListVersions.length > 0)
        {
            for (int l=0; l<predictionListVersions.length; l++)
            {
                if (predictionListVersions[l] != null && predictionListVersions[l].length>0)
                {
                    for (int m=0; m<predictionListVersions[l].length; m++)
                    {
                        // The file name is resolved against the regional base URL chosen in
                        // getUri.
                        Uri uri = getUri(predictionListVersions[l][m].getFileName());
                        String filepath = uri.toString();
                        if(filepath.endsWith(".mp4"))
                        {
                            String videoCacheDirPath = FileHelper.getVideoCacheDir(act).getPath();
                            // The target name is produced from the full URL string by the video
                            // cache library's MD5 generator. A later call for the same URL
                            // therefore computes the same path and can skip the download.
                            String filePathName = videoCacheDirPath+File.separator+new Md5FileNameGenerator().generate(filepath);
                            File videoCacheDir = new File(videoCacheDirPath);
                            // Trimming runs for every video item, before the existence check, so
                            // older cached files may be deleted even when this video is already
                            // cached.
                            limitTotalFileSize(videoCacheDir);
                            File videoFile = new File(filePathName);
                            // Only the final, renamed file counts as cached; a leftover "_part"
                            // file does not stop a new request.
                            if(!videoFile.exists())
                            {
                                // The download goes to a "_part" file; onCompleted later strips
                                // that marker and renames the file to filePathName.
                                final Request request = new Request(filepath, filePathName+"_part");
                                request.setPriority(Priority.HIGH);
                                request.setNetworkType(NetworkType.ALL);
                                mainFetch.enqueue(request, updatedRequest -> {
                                    //Request was successfully enqueued for download.
                                    LogService.log("fetch", "fetch started, successfully, file = "+updatedRequest.getFile());
                                }, error -> {
                                    //An error occurred when enqueuing a request.
                                    LogService.log("fetch", "fetch start error = "+error);
                                });
                            }
                        }
                        else
                        {
                            // Non-video items are warmed into Glide's cache. The request is posted
                            // to the UI thread of the passed activity.
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(act).asFile().load(uri).preload();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the size in KiB, the sum of each file's size in whole KiB. For example, a 3000-byte
     * file counts as 2, and any file under 1024 bytes counts as 0.
     */
    private static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            // Subdirectories are summed recursively, so nested files count toward the total as
            // well.
            for (File file : dir.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = dir.length()/1024;
        }
        return size;
    }

    /**
     * Deletes files from oldest to newest until the folder total, in whole KiB, is no longer above
     * 400. The size is recomputed before every deletion. Example: files of 300, 200 and 100 KiB,
     * oldest first, total 600. The 300 KiB file is deleted, which leaves 300, so the other two are
     * kept. Files still being downloaded ("_part") count toward the total too.
     */
    private void limitTotalFileSize(File videoDir)
    {
        ArrayList<File> files = new ArrayList<>();
        if(videoDir.isDirectory()) {
            files.addAll(Arrays.asList(videoDir.listFiles()));
        }
        // This puts the oldest lastModified first, so the oldest files are removed first.
        Collections.sort(files, new FileModifiedTimeComparator());
        for(int i=0; i<files.size(); i++)
        {
            try
            {
                if(getFolderSize(videoDir)>400)
                {
                    files.get(i).delete();
                }
            }
            catch (java.lang.IndexOutOfBoundsException e)
            {

            }
        }
    }

    private void cancelCurrentDownloads()
    {
        // Running and queued downloads are cancelled, then removed from Fetch's list.
        mainFetch.cancelAll();
        mainFetch.removeAll();
    }

    /**
     * Devices whose language is Chinese get URLs built on BASE_URL_CN; all others use BASE_URL.
     * The file name is appended with no separator.
     */
    private static Uri getUri(String fileName) {
        if (Utils.deviceLanguageIsChinese())
        {
            String uriString = APIConstants.BASE_URL_CN + fileName;
            return Uri.parse(uriString);
        }
        else
        {
            String uriString = APIConstants.BASE_URL + fileName;
            return Uri.parse(uriString);
        }
    }

    private static void createListener() {
        mainListener = new FetchListener() {
            @Override
            public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
            }

            @Override
            public void onWaitingNetwork(@NotNull Download download) {
            }

            @Override
            public void onCompleted(@NotNull Download download) {
                // Removes the "_part" marker added when the request was enqueued, which gives the
                // final cache path.
                String fileName = download.getFile().replace("_part", "");
                File finalFile = new File(fileName);
                // An older file at the final path is deleted first, so the rename does not collide
                // with it.
                if(finalFile.exists())
                {
                    finalFile.delete();
                }
                File tempFile = new File(download.getFile());
                tempFile.renameTo(new File(fileName));
            }

            @Override
            public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {

            }

            @Override
            public void onProgress(@NotNull Download download,  long etaInMilliSeconds, long downloadedBytesPerSecond) {

            }

            @Override
            public void onPaused(@NotNull Download download) {

            }

            @Override
            public void onResumed(@NotNull Download download) {

            }

            @Override
            public void onCancelled(@NotNull Download download) {

            }

            @Override
            public void onRemoved(@NotNull Download download) {

            }

            @Override
            public void onDeleted(@NotNull Download download) {

            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int blockCount) {

            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> blocks, int blockCount) {

            }

            @Override
            public void onAdded(@NotNull Download download) {

            }
        };
    }

    /**
     * Orders files by ascending last-modified time; limitTotalFileSize depends on this
     * oldest-first order.
     */
    private class FileModifiedTimeComparator implements Comparator<File> {

        @Override
        public int compare(File o1, File o2) {
            return Long.compare(o1.lastModified(), o2.lastModified());
        }
    }
}
