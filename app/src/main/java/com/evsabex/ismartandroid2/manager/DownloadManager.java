/*
 * Downloads files over HTTP to local paths on a pool of three threads, resuming from the size of
 * any existing local file. download creates one DownloadRunnable per uri and submits it. It also
 * keeps the task in mapCache, so stop and getDownloadPersent can find it. Each task first asks the
 * server for the full size, then requests only the remaining bytes with a Range header and writes
 * them at the resume offset. Progress and completion go to every registered DownloadListener on
 * the worker thread.
 */
package com.evsabex.ismartandroid2.manager;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.p2p.rtdoobell.BaseRunnable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    /**
     * Up to three downloads run at once; further submitted tasks wait in the pool's queue.
     */
    private static final int MAX_THREAD = 3;
    /**
     * Copy-on-write, so workers can iterate while listeners are added or removed without a
     * ConcurrentModificationException.
     */
    private List<DownloadListener> listeners;
    private ExecutorService mSendPool;
    /**
     * Keyed by uri; holds the latest task for each uri, finished ones included, until a new
     * download call replaces it.
     */
    private Map<String, DownloadRunnable> mapCache;
    private static volatile DownloadManager mInstance;


    private DownloadManager() {
        listeners = new CopyOnWriteArrayList<>();
        mSendPool = Executors.newFixedThreadPool(MAX_THREAD);
        mapCache = new HashMap<>();
    }

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListenr(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only a task that is still running is stopped; the partial file stays on disk, and a later
     * download of the same uri resumes from its length.
     */
    public void stop(String uri) {
        DownloadRunnable downloadRunnable = mapCache.get(uri);
        if (downloadRunnable != null && downloadRunnable.isRunning()) {
            downloadRunnable.stop();
        }
    }

    /**
     * A task already running for this uri makes the call do nothing, so repeated calls do not
     * start a second writer on the same file; otherwise a new task replaces any finished one in
     * the cache.
     */
    public void download(String uri, String path) {

        if (uri == null || uri.isEmpty()) return;

        DownloadRunnable downloadRunnable = mapCache.get(uri);
        GLog.i("  downloadRunnable:" + downloadRunnable);
        if (downloadRunnable == null || !downloadRunnable.isRunning()) {
            if (downloadRunnable == null || !downloadRunnable.isRunning()) {
                downloadRunnable = new DownloadRunnable(uri, path);
            }

            mapCache.put(uri, downloadRunnable);
            mSendPool.submit(downloadRunnable);
        }
    }

    /**
     * Returns a fraction from 0 to 1, unlike the 0 to 100 value sent to onDownloadProgress; an
     * unknown uri gives 0.
     */
    public float getDownloadPersent(String uri) {
        float persent = 0;
        DownloadRunnable downloadRunnable = mapCache.get(uri);
        if (downloadRunnable != null) {
            GLog.i("  isRunning:" + downloadRunnable.isRunning());
            persent = downloadRunnable.getDownloadPersent();
        }
        return persent;
    }

    private class DownloadRunnable extends BaseRunnable {
        private String uri;
        private long netFileLenght;
        private long localFileLenght;
        private String path;

        public DownloadRunnable(String uri, String path) {
            this.uri = uri;
            this.path = path;
        }

        /**
         * E.g. 512 of 2048 bytes gives 0.25; before the remote size is known, the zero guard
         * returns 0 instead of NaN.
         */
        public float getDownloadPersent() {
            return netFileLenght == 0 ? 0 : ((float) localFileLenght) / netFileLenght;
        }


        @Override
        public void run() {
            try {

                // The local file's length is the resume offset.
                localFileLenght = getLocalFileSize(path);
                netFileLenght = getNetFileSize(uri);
                // A remote size that cannot be read (0 or -1) ends the task without a callback.
                if (netFileLenght <= 0) {
                    return;
                }
                // A local file at least as long as the remote one is reported complete without
                // downloading anything.
                if (localFileLenght >= netFileLenght) {
                    GLog.i("下载已完成");
                    for (DownloadListener downloadListener : listeners) {
                        downloadListener.onDownloadComplete(uri, path);
                    }
                    isRunning = false;
                    return;
                }
                URL url = new URL(uri);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Asks only for bytes from the resume offset onward, e.g. bytes=1000- after 1000
                // stored bytes.
                conn.setRequestProperty("Range", "bytes=" + localFileLenght + "-");
                conn.connect();
                GLog.i("  code:" + conn.getResponseCode());


                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    GLog.i("头：" + conn.getHeaderFields());

                    InputStream inputStream = conn.getInputStream();
                    File file = new File(path);
                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    // A 206 continues after the existing data; a 200 (Range ignored) sends the
                    // whole file, which is written from the start.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        localFileLenght = 0;
                    }
                    randomAccessFile.seek(localFileLenght);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // isRunning is checked after each read, so clearing it stops the copy, and a
                    // chunk already read at that moment is not written.
                    while ((len = inputStream.read(buffer)) != -1 && isRunning) {
                        randomAccessFile.write(buffer, 0, len);
                        localFileLenght += len;
                        for (DownloadListener downloadListener : listeners) {
                            // Progress is a percentage, e.g. 1536 of 2048 bytes reports 75.
                            downloadListener.onDownloadProgress(uri, (float) (localFileLenght * 1.0 / netFileLenght * 100));
                        }

                    }
                    randomAccessFile.close();
                    inputStream.close();
                    conn.disconnect();
                    // Completion is reported only when the byte count reached the remote size; a
                    // stopped or short transfer just ends.
                    if (localFileLenght >= netFileLenght) {
                        GLog.i("下载完成");
                        for (DownloadListener downloadListener : listeners) {
                            downloadListener.onDownloadComplete(uri, path);
                        }
                    }
                } else {
                    conn.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including the early returns, so a later download call
                // can start this uri again.
                isRunning = false;
            }

        }

        /**
         * A missing file gives 0, so the download starts from the beginning.
         */
        private long getLocalFileSize(String fileName) {
            long lenght = 0;
            File file = new File(fileName);
            if (file.exists()) {
                lenght = file.length();
            }
            return lenght;
        }

        /**
         * Issues a plain GET and reads the content length only on a 200. Any other status or an
         * I/O error yields 0, and a missing length yields -1 from getContentLengthLong.
         */
        private long getNetFileSize(String uri) {
            long lenght = 0;
            try {
                URL url = new URL(uri);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                GLog.i("  code:" + conn.getResponseCode());
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    lenght = conn.getContentLengthLong();
                    GLog.i("头：" + conn.getHeaderFields());
                    GLog.i("length .." + lenght);
                }
                conn.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return lenght;
        }
    }

    /**
     * Callbacks run on the download thread: progress once per written chunk, and completion once
     * per finished task.
     */
    public interface DownloadListener {
        void onDownloadProgress(String uri, float persent);

        void onDownloadComplete(String uri, String path);
    }
}
