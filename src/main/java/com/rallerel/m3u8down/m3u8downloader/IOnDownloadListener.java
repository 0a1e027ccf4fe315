/*
 * Flat download-event listener that DownloadServer's adapter feeds with each task's URL, video id
 * and state, plus total size, percent text or error message where relevant.
 */
package com.rallerel.m3u8down.m3u8downloader;

public interface IOnDownloadListener {

    void onDownloadSuccess(String url, String videoId , int state, String totalSize);

    void onDownloadPending(String url, String videoId , int state);

    void onDownloadPause(String url, String videoId , int state);

    void onDownloadProgress(String url, String videoId , int state, String percent);

    void onDownloadPrepare(String url, String videoId , int state);

    void onDownloadError(String url, String videoId , int state, String errorMsg);
}
