/*
 * Answers each HTTP request with the file at the request path under the configured save folder. It
 * returns 404 when the path contains "..", is not a regular file, or cannot be opened.
 */
package com.rallerel.m3u8down.m3u8downloader.server;

import com.rallerel.m3u8down.m3u8downloader.M3U8DownloaderConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/** Serves the files under the web root. */
public class M3U8HttpServer extends NanoHTTPD {
    /**
     * A mutable static that the constructor reads, so a new value applies only to servers built
     * afterwards.
     */
    public static int DEFAULT_PORT = 8686;

    public M3U8HttpServer() {
        super(DEFAULT_PORT);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        File file = new File(M3U8DownloaderConfig.getTempPath(), uri);
        try {
            // ".." would reach files outside the web root
            if (!uri.contains("..") && file.isFile()) {
                return newFixedLengthResponse(Response.Status.OK, mimeType(uri), new FileInputStream(file), file.length());
            }
        } catch (IOException ignored) {
            // answered as missing below
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    private static String mimeType(String uri) {
        if (uri.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        }
        // The type is chosen by suffix alone, e.g. "/v/seg1.ts" gives video/mp2t; anything not
        // ending in .m3u8 or .ts gets application/octet-stream.
        return uri.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
    }
}
