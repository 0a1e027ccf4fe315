/*
 * Result callback: success flag, the URL's MD5 key, and an error or local URL.
 */
package com.rallerel.m3u8down.m3u8downloader;

public interface IOnCallback {

    void onComplete(boolean success, String title, String errorMsg);
}
