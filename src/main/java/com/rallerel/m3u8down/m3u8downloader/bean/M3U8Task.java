/*
 * Holds one download's changing status next to its fixed url and url-derived id. State, progress
 * and byte total are volatile, so a value written on one thread is seen by readers on another.
 */
package com.rallerel.m3u8down.m3u8downloader.bean;

import com.rallerel.m3u8down.m3u8downloader.utils.MD5Utils;

import java.util.Locale;

/** One download: its url, state, progress and size so far. */
public class M3U8Task {
    /**
     * Codes stored in mState; a newly built task starts at PENDING.
     */
    public static final int PENDING = 0;
    public static final int PREPARE = 1;
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int PAUSE = 5;

    private final String mUrl;
    private final String mVideoId;
    private volatile int mState = PENDING;
    private volatile float mProgress;
    private volatile long mTotalSize;

    public M3U8Task(String url) {
        mUrl = url;
        mVideoId = MD5Utils.encode(url);
    }

    public String getUrl() {
        return mUrl;
    }

    /** The url's MD5, also the name of the task's folder. */
    public String getVideoId() {
        return mVideoId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    /** Fraction 0..1 of the files done. */
    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    /**
     * Adds to the running byte total; the class offers no way to reset or lower it.
     */
    public void addSize(long bytes) {
        mTotalSize += bytes;
    }

    public String getFormatTotalSize() {
        // Bytes shown in mebibytes with two decimals, e.g. 5,242,880 bytes gives "5.00 MB";
        // Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "%.2f MB", mTotalSize / (1024.0 * 1024.0));
    }
}
