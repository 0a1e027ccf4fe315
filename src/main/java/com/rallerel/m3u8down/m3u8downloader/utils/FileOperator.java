package com.rallerel.m3u8down.m3u8downloader.utils;

import java.io.File;

public class FileOperator {

    /** Total size of a file or folder in MB; 0 for a missing one. */
    public static double getDirSize(File file) {
        return bytes(file) / (1024.0 * 1024.0);
    }

    private static long bytes(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file and for a missing path, and a missing path has
        // length 0.
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += bytes(child);
        }
        return total;
    }

    /** Deletes a file or a whole folder. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first, because File.delete fails on a folder that is not empty.
        file.delete();
    }
}
