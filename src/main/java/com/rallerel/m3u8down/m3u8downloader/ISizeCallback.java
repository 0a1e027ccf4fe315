/*
 * Receives the size getCacheSize computes, or zero when the cache directory is unavailable.
 */
package com.rallerel.m3u8down.m3u8downloader;

public interface ISizeCallback {

    void onComplete(double curSize);
}
