package com.gardavex.oxeplayer.util;

import android.net.Uri;

import com.ox.player.exo.player.VideoInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleUtil {

    /**
     * The playlist of the caller's "data" items. With isLocal each url is a local file path and
     * becomes a file:// url, so names with spaces, '#' or '?' still reach the player whole.
     */
    public static List<VideoInfoModel> getfixdList(JSONArray data, boolean isLocal) {
        List<VideoInfoModel> list = new ArrayList<>();
        // Every field is read with opt, so a missing one gives an empty string or false, not an
        // error.
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            VideoInfoModel model = new VideoInfoModel();
            model.setVid(item.optString("vid"));
            model.setUid(item.optString("uid"));
            model.setTitle(item.optString("title"));
            String url = item.optString("url");
            model.setUrl(isLocal ? Uri.fromFile(new File(url)).toString() : url);
            model.setThumb(item.optString("thumb"));
            model.setLive(item.optBoolean("isLive"));
            JSONObject headers = item.optJSONObject("headers");
            // Headers stay unset when the item has none; each value is taken as its string form.
            if (headers != null) {
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = headers.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, headers.optString(key));
                }
                model.setHeaders(map);
            }
            list.add(model);
        }
        return list;
    }
}
