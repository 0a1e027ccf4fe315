/*
 * A process-wide facade over the M3U8Downloader singleton and M3U8DownloaderConfig that reports
 * each result through a callback instead of a return value. setWebPath must run first: it stores
 * the context that start, pause, isDownloadFinish and getCacheSize check before they do any work.
 * Those methods also need the directory from M3U8DownloaderConfig.getTempPath() to exist. Per-URL
 * callbacks identify the resource by the MD5 of its URL, which is also the name of its
 * subdirectory under that path. addDelegate turns the downloader's task events into flat calls on
 * an IOnDownloadListener.
 */
package com.rallerel.m3u8down.m3u8downloader;

import android.content.Context;
import android.text.TextUtils;

import com.rallerel.m3u8down.m3u8downloader.bean.M3U8Task;
import com.rallerel.m3u8down.m3u8downloader.server.M3U8HttpServer;
import com.rallerel.m3u8down.m3u8downloader.utils.FileOperator;
import com.rallerel.m3u8down.m3u8downloader.utils.MD5Utils;

import java.io.File;
import java.util.Map;

/**
 * m3u8核心下载服务
 */
public class DownloadServer {

    /**
     * Set only by setWebPath; while it is null, start, pause, isDownloadFinish and getCacheSize
     * report the path as not configured.
     */
    private Context mContext;

    public static DownloadServer getInstance() {
        if (instance == null)
            instance = new DownloadServer();
        return instance;
    }

    private DownloadServer(){ }

    private  static DownloadServer instance;

    /**
     * Must be called before the other operations; it records the context and sets the save
     * directory with debug mode off.
     */
    public void setWebPath(Context context, String webPath) {
        this.mContext = context;
        M3U8DownloaderConfig.build(context).setSaveDir(webPath).setDebugMode(false);
    }

    public void startServer(int port, final BaseControlServer controlServer){
        // DEFAULT_PORT is a static field, so the port stays set for any later start that reads it,
        // not just this one.
        M3U8HttpServer.DEFAULT_PORT = port;
        // Stop is called before start so that calling startServer again restarts the server
        // instead of issuing a second start.
        M3U8Downloader.getInstance().StopM3u8Server();
        M3U8Downloader.getInstance().StartM3u8Server(controlServer);
    }

    public void stopServer() {
        M3U8Downloader.getInstance().StopM3u8Server();
    }

    public void addDelegate(final IOnDownloadListener listener) {
        // Each call installs a new adapter on the downloader; every callback runs the superclass
        // behaviour first, then forwards only plain task fields, and skips forwarding when
        // listener is null.
        M3U8Downloader.getInstance().setOnM3U8DownloadListener(new OnM3U8DownloadListener() {
            @Override
            public void onDownloadSuccess(M3U8Task task) {
                super.onDownloadSuccess(task);
                if (listener != null)
                    listener.onDownloadSuccess(task.getUrl(), task.getVideoId(), task.getState(), task.getFormatTotalSize());
            }

            @Override
            public void onDownloadPending(M3U8Task task) {
                super.onDownloadPending(task);
                if (listener != null)
                    listener.onDownloadPending(task.getUrl(), task.getVideoId(), task.getState());
            }

            @Override
            public void onDownloadPause(M3U8Task task) {
                super.onDownloadPause(task);
                if (listener != null)
                    listener.onDownloadPause(task.getUrl(), task.getVideoId(), task.getState());
            }

            @Override
            public void onDownloadProgress(M3U8Task task) {
                super.onDownloadProgress(task);
                // Scales progress by 100 to one decimal with a trailing space, e.g. 0.4567 becomes
                // "45.7 "; String.format uses the default locale, so the decimal separator can
                // differ.
                String percentStr = String.format("%.1f ", task.getProgress() * 100);
                if (listener != null)
                    listener.onDownloadProgress(task.getUrl(), task.getVideoId(), task.getState(), percentStr);
            }

            @Override
            public void onDownloadPrepare(M3U8Task task) {
                super.onDownloadPrepare(task);
                if (listener != null)
                    listener.onDownloadPrepare(task.getUrl(), task.getVideoId(), task.getState());
            }

            @Override
            public void onDownloadError(M3U8Task task, Throwable errorMsg) {
                super.onDownloadError(task, errorMsg);
                // Only the throwable's message text reaches the listener, not the throwable
                // itself.
                if (listener != null)
                    listener.onDownloadError(task.getUrl(), task.getVideoId(), task.getState(), errorMsg.getMessage());
            }
        });
    }

    /**
     * Clears the downloader's listener, so task events stop reaching any delegate added earlier.
     */
    public void removeDelegate() {
        M3U8Downloader.getInstance().setOnM3U8DownloadListener(null);
    }

    /**
     * 开始下载
     * @param url
     */
    public void start(String url, Map<String, String> headers, int maxThreadCount, int conntTimeOut, IOnCallback callback) {
        File f = new File(M3U8DownloaderConfig.getTempPath());
        // The setup check comes before the URL check, so an unconfigured server reports the path
        // error even when the URL is empty.
        if (mContext == null || !f.exists()) {
            callback.onComplete(false, MD5Utils.encode(url), "The web root path is not set");
            return;
        }
        if (TextUtils.isEmpty(url)){
            callback.onComplete(false, MD5Utils.encode(url), "url is null");
            return;
        }
        // Thread count and timeout are applied before the completion check, so they change even
        // when the request is then rejected; conntTimeOut is multiplied by 1000, e.g. 10 is stored
        // as 10000.
        M3U8DownloaderConfig.build(mContext).setThreadCount(maxThreadCount).setConnTimeout(conntTimeOut * 1000);
        // An already completed resource counts as a failure here, with that reason as the message.
        if (M3U8Downloader.getInstance().checkM3U8IsExist(url)) {
            callback.onComplete(false, MD5Utils.encode(url), "Already downloaded completion");
            return;
        }
        M3U8Downloader.getInstance().download(url, headers);
        // Success means only that download() was called; progress and completion arrive later
        // through the delegate.
        callback.onComplete(true, MD5Utils.encode(url),null);
    }

    /**
     * 暂停链接下载
     * @param url
     */
    public void pause(String url, IOnCallback callback) {
        File f = new File(M3U8DownloaderConfig.getTempPath());
        if (mContext == null || !f.exists()) {
            callback.onComplete(false, MD5Utils.encode(url), "The web root path is not set");
            return;
        }
        if (TextUtils.isEmpty(url)){
            callback.onComplete(false, MD5Utils.encode(url), "url is null");
            return;
        }
        // Pausing a completed resource is rejected the same way start rejects it.
        if (M3U8Downloader.getInstance().checkM3U8IsExist(url)) {
            callback.onComplete(false, MD5Utils.encode(url), "Already downloaded completion");
            return;
        }
        M3U8Downloader.getInstance().pause(url);
        callback.onComplete(true, MD5Utils.encode(url),null);
    }

    /**
     * 该网络资源是否下载完成
     * @param url
     * @param callback
     */
    public void isDownloadFinish(String url, IOnCallback callback) {
        File f = new File(M3U8DownloaderConfig.getTempPath());
        if (mContext == null || !f.exists()) {
            callback.onComplete(false, MD5Utils.encode(url), "The web root path is not set");
            return;
        }
        if (TextUtils.isEmpty(url)){
            callback.onComplete(false, MD5Utils.encode(url), "url is null");
            return;
        }
        if (!M3U8Downloader.getInstance().checkM3U8IsExist(url)){
            callback.onComplete(false, MD5Utils.encode(url), "download incomplete");
            return;
        }
        String localUrl = M3U8Downloader.getInstance().createLocalHttpUrl(url);
        // On success the third argument carries the local HTTP URL instead of an error message.
        callback.onComplete(true, MD5Utils.encode(url), localUrl);
    }

    /**
     * 获取本地已下载大小
     * @param url
     */
    public void getCacheSize(String url, ISizeCallback callback) {
        File f = new File(M3U8DownloaderConfig.getTempPath());
        if (mContext == null || !f.exists()) {
            // An unconfigured server reports 0, the same value as an empty cache.
            callback.onComplete(0);
        } else {
            double curSize;
            // An empty URL measures the whole cache directory; otherwise only the subdirectory
            // named by the URL's MD5.
            if (TextUtils.isEmpty(url))
                curSize = FileOperator.getDirSize(f);
            else {
                File file = new File(f, MD5Utils.encode(url));
                curSize = FileOperator.getDirSize(file);
            }
            callback.onComplete(curSize);
        }
    }

    /**
     * 清理本地缓存
     * @param url
     */
    public void clearCache(String url, BaseControlServer callback) {
        // Unlike the other operations, this checks only that the directory exists, not that
        // setWebPath has stored a context.
        File rf = new File(M3U8DownloaderConfig.getTempPath());
        if (!rf.exists()) {
            callback.onComplete(false, "The web root path is not set");
        } else {
            if (!TextUtils.isEmpty(url)) {
                File file = new File(rf, MD5Utils.encode(url));
                FileOperator.deleteFile(file);
            } else {
                // Clearing everything deletes the root itself, then re-applies the same save
                // directory through the stored context, the same call setWebPath makes.
                FileOperator.deleteFile(rf);
                M3U8DownloaderConfig.build(mContext).setSaveDir(rf.getAbsolutePath()).setDebugMode(false);
            }
            // Success is reported whatever deleteFile did.
            callback.onComplete(true, null);
        }
    }
}
