/*
 * Completion callback with a success flag and an error message, which clearCache sets to null on
 * success.
 */
package com.rallerel.m3u8down.m3u8downloader;

public interface BaseControlServer {
    void onComplete(boolean isSuccess, String errorMsg);
}
