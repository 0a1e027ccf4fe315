/*
 * Downloads HLS videos for offline play and runs the local HTTP server that serves them. download
 * registers the url in mTasks and queues run on a single-thread executor, so tasks run one after
 * another. run fetches the playlist, following a master playlist's first variant, and rewrites it
 * to name local files. It fetches those files in parallel on a pool and writes local.m3u8 last,
 * and the existence of that file is what checkM3U8IsExist tests. pause marks the task PAUSE under
 * the task's lock, and report checks that state under the same lock, so no event follows a pause.
 */
package com.rallerel.m3u8down.m3u8downloader;

import android.util.Log;

import com.rallerel.m3u8down.m3u8downloader.bean.M3U8Task;
import com.rallerel.m3u8down.m3u8downloader.server.M3U8HttpServer;
import com.rallerel.m3u8down.m3u8downloader.utils.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Downloads HLS playlists into {@code <web root>/<md5(url)>/}, one task at a time, and runs the
 * local server. Events come on the download threads (pause on the caller's thread).
 */
public class M3U8Downloader {
    private static final String LOCAL_PLAYLIST = "local.m3u8";
    /**
     * Captures the quoted URI attribute of an #EXT-X-KEY line.
     */
    private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]+)\"");
    private static M3U8Downloader sInstance;

    /**
     * A single thread, so queued tasks run strictly one after another.
     */
    private final ExecutorService mQueue = Executors.newSingleThreadExecutor();
    // queued or running tasks by url
    private final Map<String, M3U8Task> mTasks = new ConcurrentHashMap<>();
    /**
     * A null listener is replaced by a plain OnM3U8DownloadListener; volatile so the download
     * threads see a replacement.
     */
    private volatile OnM3U8DownloadListener mListener = new OnM3U8DownloadListener();
    private M3U8HttpServer mServer;

    public static synchronized M3U8Downloader getInstance() {
        if (sInstance == null) {
            sInstance = new M3U8Downloader();
        }
        return sInstance;
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
        mListener = listener != null ? listener : new OnM3U8DownloadListener();
    }

    /** Queues the url unless it is queued or running already. */
    public void download(String url, Map<String, String> headers) {
        M3U8Task task = new M3U8Task(url);
        // putIfAbsent checks and registers in one atomic step, so two calls for one url queue it
        // once.
        if (mTasks.putIfAbsent(url, task) != null) {
            return;
        }
        mListener.onDownloadPending(task);
        mQueue.execute(() -> run(task, headers));
    }

    /** Stops the task or takes it off the queue; the files done stay, so a new download resumes. */
    public void pause(String url) {
        // Removing the url first lets download queue it again at once, and the old run, seeing
        // PAUSE, stops reporting.
        M3U8Task task = mTasks.remove(url);
        if (task != null) {
            synchronized (task) {
                task.setState(M3U8Task.PAUSE);
                mListener.onDownloadPause(task);
            }
        }
    }

    public boolean checkM3U8IsExist(String url) {
        return localPlaylist(url).exists();
    }

    public String createLocalHttpUrl(String url) {
        // Points at the same <md5(url)>/local.m3u8 name that run writes, on the loopback address
        // and the server's default port.
        return "http://127.0.0.1:" + M3U8HttpServer.DEFAULT_PORT + "/" + MD5Utils.encode(url) + "/" + LOCAL_PLAYLIST;
    }

    /**
     * The callback runs on the caller's thread, with false and the exception message when the
     * server cannot start.
     */
    public void StartM3u8Server(BaseControlServer callback) {
        try {
            mServer = new M3U8HttpServer();
            // The true argument runs the NanoHTTPD server's threads as daemons.
            mServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            mServer = null;
            callback.onComplete(false, e.getMessage());
            return;
        }
        callback.onComplete(true, null);
    }

    public void StopM3u8Server() {
        if (mServer != null) {
            mServer.stop();
            mServer = null;
        }
    }

    private static File localPlaylist(String url) {
        return new File(new File(M3U8DownloaderConfig.getTempPath(), MD5Utils.encode(url)), LOCAL_PLAYLIST);
    }

    private void run(M3U8Task task, Map<String, String> headers) {
        try {
            // A task paused while still queued stops here without any event.
            if (!report(task, M3U8Task.PREPARE, () -> mListener.onDownloadPrepare(task))) {
                return;
            }
            URL url = new URL(task.getUrl());
            String text = fetch(url, headers);
            // A master playlist lists variant playlists; its first non-comment line is taken as
            // the variant and resolved against the master's url.
            if (text.contains("#EXT-X-STREAM-INF")) {
                // a master playlist: follow its first variant
                for (String line : text.split("\n")) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        url = new URL(url, line);
                        break;
                    }
                }
                text = fetch(url, headers);
            }
            // the files to fetch ({remote url, local name}) and the playlist that names the local ones
            List<String[]> files = new ArrayList<>();
            StringBuilder local = new StringBuilder();
            // Example: a key line followed by two segment lines gives the files 0.key, 1.ts and
            // 2.ts. The key's URI becomes URI="0.key" and each segment line becomes its local
            // name, while other lines are copied as they are. Names follow the running count, so a
            // resumed download of the same playlist finds the same names.
            for (String line : text.split("\n")) {
                line = line.trim();
                Matcher key = KEY_URI.matcher(line);
                if (line.startsWith("#EXT-X-KEY") && key.find()) {
                    String name = files.size() + ".key";
                    files.add(new String[]{new URL(url, key.group(1)).toString(), name});
                    line = line.replace(key.group(0), "URI=\"" + name + "\"");
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    String name = files.size() + ".ts";
                    files.add(new String[]{new URL(url, line).toString(), name});
                    line = name;
                }
                local.append(line).append('\n');
            }
            File dir = localPlaylist(task.getUrl()).getParentFile();
            dir.mkdirs();
            AtomicInteger done = new AtomicInteger();
            List<Callable<Void>> jobs = new ArrayList<>();
            for (String[] file : files) {
                jobs.add(() -> {
                    // Jobs skip their work once the task is paused; a job already fetching
                    // finishes its file.
                    if (task.getState() == M3U8Task.PAUSE) {
                        return null;
                    }
                    File out = new File(dir, file[1]);
                    // a file already on disk is from an earlier, paused download
                    if (!out.exists()) {
                        save(new URL(file[0]), headers, out);
                    }
                    // Progress is files done over total, so 3 of 12 gives 0.25; size adds every
                    // file's bytes, including files already on disk.
                    report(task, M3U8Task.DOWNLOADING, () -> {
                        task.addSize(out.length());
                        task.setProgress(done.incrementAndGet() / (float) files.size());
                        mListener.onDownloadProgress(task);
                    });
                    return null;
                });
            }
            // The pool size comes from the config; the jobs share dir, done and the task.
            ExecutorService pool = Executors.newFixedThreadPool(M3U8DownloaderConfig.getThreadCount());
            try {
                // invokeAll waits for every job, and get rethrows a failed job's exception as an
                // ExecutionException, which the catch unwraps.
                for (Future<Void> job : pool.invokeAll(jobs)) {
                    job.get();
                }
            } finally {
                pool.shutdown();
            }
            // When paused, local.m3u8 is not written, so checkM3U8IsExist stays false while the
            // fetched files remain for a resume.
            if (task.getState() == M3U8Task.PAUSE) {
                return;
            }
            // Written last, so its existence means every listed file was saved.
            try (OutputStream out = new FileOutputStream(localPlaylist(task.getUrl()))) {
                out.write(local.toString().getBytes(StandardCharsets.UTF_8));
            }
            report(task, M3U8Task.SUCCESS, () -> mListener.onDownloadSuccess(task));
        } catch (Exception e) {
            Throwable error = e instanceof ExecutionException ? e.getCause() : e;
            if (M3U8DownloaderConfig.isDebugMode()) {
                Log.w("M3U8Downloader", task.getUrl(), error);
            }
            report(task, M3U8Task.ERROR, () -> mListener.onDownloadError(task, error));
        } finally {
            // The two-argument remove drops the entry only while it still holds this task, so a
            // newer download of the url queued after a pause stays registered.
            mTasks.remove(task.getUrl(), task);
        }
    }

    /** Sets the state and fires the event, unless the task was paused (then false). */
    private static boolean report(M3U8Task task, int state, Runnable event) {
        // Locks on the same task object as pause, so state changes and events are never
        // interleaved with a pause.
        synchronized (task) {
            if (task.getState() == M3U8Task.PAUSE) {
                return false;
            }
            task.setState(state);
            event.run();
            return true;
        }
    }

    private static InputStream open(URL url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(M3U8DownloaderConfig.getConnTimeout());
        conn.setReadTimeout(M3U8DownloaderConfig.getConnTimeout());
        // headers must not be null here; an empty map sends no extra headers.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Any status outside 200–299 fails the fetch, and through it the whole task.
        if (conn.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        return conn.getInputStream();
    }

    private static String fetch(URL url, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(open(url, headers), out);
        // The playlist bytes are decoded as UTF-8.
        return out.toString("UTF-8");
    }

    /** Writes to a temporary file first, so that a file on disk is always whole. */
    private static void save(URL url, Map<String, String> headers, File file) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            copy(open(url, headers), out);
        }
        // A failed rename is reported as an error, so the file is never taken as saved.
        if (!tmp.renameTo(file)) {
            throw new IOException("Cannot write " + file);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in) {
            byte[] buffer = new byte[8192];
            // Reads until read returns -1 at the end of the stream; the input is closed
            // afterwards, and the output is left for the caller.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
