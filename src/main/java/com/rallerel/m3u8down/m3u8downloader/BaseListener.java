/*
 * Listener with a start notification and an error notification carrying a Throwable.
 */
package com.rallerel.m3u8down.m3u8downloader;

public interface BaseListener {
    void onStart();
    void onError(Throwable errorMsg);
}
