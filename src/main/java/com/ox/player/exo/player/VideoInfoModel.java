/*
 * A mutable bean for one playlist item: ids, title, media url, thumbnail, a live flag and request
 * headers, each read and written through a plain getter and setter.
 */
package com.ox.player.exo.player;

import java.util.Map;

/** One item of a playlist, as ModuleUtil reads it from the caller's JSON. */
public class VideoInfoModel {
    private String vid;
    private String uid;
    private String title;
    private String url;
    private String thumb;
    private boolean isLive;
    private Map<String, String> headers;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * The setter is named setLive while the getter is isLive, so the property reads as "live".
     */
    public void setLive(boolean live) {
        isLive = live;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show through
     * getHeaders.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
