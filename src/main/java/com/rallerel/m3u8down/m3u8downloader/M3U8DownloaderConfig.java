package com.rallerel.m3u8down.m3u8downloader;

import android.content.Context;

import java.io.File;

/** Settings shared by the downloader and the server; build returns the one config to chain setters on. */
public class M3U8DownloaderConfig {
    /**
     * Built once when the class loads. All settings are static, so every holder of the config sees
     * the last value set.
     */
    private static final M3U8DownloaderConfig sConfig = new M3U8DownloaderConfig();
    private static String sSaveDir = "";
    private static boolean sDebugMode;
    private static int sThreadCount = 3;
    /**
     * In milliseconds: 10000 is 10 s.
     */
    private static int sConnTimeout = 10000;

    /**
     * The context is not used. Every call returns the same instance.
     */
    public static M3U8DownloaderConfig build(Context context) {
        return sConfig;
    }

    /** Sets the save folder (the web root) and creates it. */
    public M3U8DownloaderConfig setSaveDir(String saveDir) {
        sSaveDir = saveDir;
        // The result of mkdirs is ignored, and an existing folder is left as it is.
        new File(saveDir).mkdirs();
        return this;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
        return this;
    }

    public M3U8DownloaderConfig setThreadCount(int threadCount) {
        sThreadCount = threadCount;
        return this;
    }

    public M3U8DownloaderConfig setConnTimeout(int connTimeoutMs) {
        sConnTimeout = connTimeoutMs;
        return this;
    }

    /** The save folder, "" until one is set. */
    public static String getTempPath() {
        return sSaveDir;
    }

    static boolean isDebugMode() {
        return sDebugMode;
    }

    static int getThreadCount() {
        return sThreadCount;
    }

    static int getConnTimeout() {
        return sConnTimeout;
    }
}
