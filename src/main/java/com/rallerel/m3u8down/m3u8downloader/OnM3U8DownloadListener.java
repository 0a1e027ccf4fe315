/*
 * Callback base class for download events: every method is an empty no-op that receives the
 * affected M3U8Task, and only onDownloadError also carries the Throwable.
 */
package com.rallerel.m3u8down.m3u8downloader;

import com.rallerel.m3u8down.m3u8downloader.bean.M3U8Task;

/** Download events of M3U8Downloader; override the ones you need. */
public class OnM3U8DownloadListener {

    public void onDownloadPrepare(M3U8Task task) {
    }

    public void onDownloadPending(M3U8Task task) {
    }

    public void onDownloadProgress(M3U8Task task) {
    }

    public void onDownloadPause(M3U8Task task) {
    }

    public void onDownloadSuccess(M3U8Task task) {
    }

    public void onDownloadError(M3U8Task task, Throwable error) {
    }
}
