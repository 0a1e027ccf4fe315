/*
 * Exposes a download and local-server engine to uni-app JavaScript. Each @UniJSMethod reads its
 * options from a fastjson JSONObject, forwards the call to the shared DownloadServer singleton,
 * and answers through the JS callback with a JSONObject. That object's "status" flag is true on
 * success, or false with a "msg" text on failure. storageSize reports internal and external
 * storage figures, startServer and stopServer control the singleton's server and report the
 * address JavaScript can reach it on, and eventListener pushes download lifecycle events back
 * repeatedly. start, pause, isDownloadFinish, getCacheSize and clearCache each act on one download
 * identified by its url.
 */
package uni.xf.uniplugin_m3u8down;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.rallerel.m3u8down.m3u8downloader.BaseControlServer;
import com.rallerel.m3u8down.m3u8downloader.DownloadServer;
import com.rallerel.m3u8down.m3u8downloader.IOnCallback;
import com.rallerel.m3u8down.m3u8downloader.IOnDownloadListener;
import com.rallerel.m3u8down.m3u8downloader.ISizeCallback;
import com.rallerel.m3u8down.m3u8downloader.bean.M3U8Task;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds no fields of its own: all download and server state lives in DownloadServer, and the
 * context used for network lookups comes from the inherited mWXSDKInstance.
 */
public class M3u8CacheServerWXModule extends UniModule {

    /**
     * Runs on the UI thread and fills one object with both internal (memory_*) and external
     * (memory_card_*) figures, all byte counts as decimal strings, then invokes the callback once.
     */
    @UniJSMethod(uiThread = true)
    public void storageSize(UniJSCallback jsCallback) {
        JSONObject data = new JSONObject();
        data.put("status", true);
        // 获取内存大小
        getROMSize(data);
        // 获取手机存储大小
        getStorageSize(data);
        jsCallback.invoke(data);
    }

    /**
     * Measures the partition behind Environment.getDataDirectory, where used bytes are total
     * blocks minus available blocks, times block size; for example, 1000 blocks of 4096 bytes with
     * 250 available gives total "4096000" and used "3072000".
     */
    private void getROMSize(JSONObject data) {
        File dataFile = Environment.getDataDirectory();
        StatFs parentStatFs = new StatFs(dataFile.getPath());
        long blockCount = parentStatFs.getBlockCountLong();
        long availableBlocks = parentStatFs.getAvailableBlocksLong();
        long blockSize = parentStatFs.getBlockSizeLong();
        data.put("memory_total_size", String.valueOf(blockSize * blockCount));
        data.put("memory_used_size", String.valueOf(blockSize * (blockCount - availableBlocks)));
    }

    /**
     * Uses the same block arithmetic for Environment.getExternalStorageDirectory and also reports
     * free bytes; used is computed as capacity minus free, so used plus free always equals the
     * reported total.
     */
    private void getStorageSize(JSONObject data) {
        File file = Environment.getExternalStorageDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockCount = statFs.getBlockCountLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        long blockSize = statFs.getBlockSizeLong();
        long capacity = blockCount * blockSize;
        long free = availableBlocks * blockSize;
        data.put("memory_card_total_size", String.valueOf(capacity));
        data.put("memory_card_used_size", String.valueOf(capacity - free));
        data.put("memory_card_free_size", String.valueOf(free));
    }

    /**
     * The port defaults to 8686 unless config has a "port" key, and the reply is sent from the
     * server's onComplete callback with the port that was requested.
     */
    @UniJSMethod(uiThread = true)
    public void startServer(JSONObject config, UniJSCallback jsCallback) {
        int port = 8686;
        if (config.containsKey("port")) {
            port = config.getIntValue("port");
        }
        // A copy that is never reassigned, because the anonymous callback below can only capture
        // effectively final locals and port may be reassigned above.
        int finalPort = port;
        DownloadServer.getInstance().startServer(port, new BaseControlServer() {
            @Override
            public void onComplete(boolean success, String errMsg) {
                if (success) {
                    JSONObject data = new JSONObject();
                    data.put("status", true);
                    // getIp can return null (no active network, Ethernet or another network type)
                    // or "" (Wi-Fi address 0); both fall back to the loopback address, so a
                    // successful reply always carries an ip.
                    String ip = getIp();
                    if (TextUtils.isEmpty(ip)) {
                        ip = "127.0.0.1";
                    }
                    data.put("ip", ip);
                    data.put("port", finalPort);
                    jsCallback.invoke(data);
                } else {
                    JSONObject data = new JSONObject();
                    data.put("status", false);
                    data.put("msg", errMsg);
                    jsCallback.invoke(data);
                }
            }
        });
    }

    /**
     * Reports status true right after calling stopServer, without waiting on any result from the
     * server.
     */
    @UniJSMethod(uiThread = true)
    public void stopServer(UniJSCallback jsCallback) {
        DownloadServer.getInstance().stopServer();
        JSONObject data = new JSONObject();
        data.put("status", true);
        jsCallback.invoke(data);
    }

    /**
     * Registers a listener whose six handlers all use invokeAndKeepAlive, so the same JS callback
     * can fire again for every later event. Each message has the shape {status: true, evenType:
     * handler name, data: {url, videoId, state, ...}}, and the config argument is not read.
     */
    @UniJSMethod(uiThread = false)
    public void eventListener(JSONObject config, UniJSCallback jsCallback) {
        // DownloadServer holds one delegate, so each call replaces the previous JS callback.
        DownloadServer.getInstance().addDelegate(new IOnDownloadListener() {
            @Override
            public void onDownloadPrepare(String link, String sourceId, int state) {
                JSONObject data = new JSONObject();
                data.put("url", link);
                data.put("videoId", sourceId);
                data.put("state", state);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("evenType", "onDownloadPrepare");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onDownloadSuccess(String link, String sourceId, int state, String loadSize) {
                JSONObject data = new JSONObject();
                data.put("url", link);
                data.put("videoId", sourceId);
                data.put("state", state);
                data.put("totalSize", loadSize);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("evenType", "onDownloadSuccess");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);

            }

            @Override
            public void onDownloadProgress(String link, String sourceId, int state, String loadSize) {
                JSONObject data = new JSONObject();
                data.put("url", link);
                data.put("videoId", sourceId);
                data.put("state", state);
                // progress is only reported while downloading
                if (state == M3U8Task.DOWNLOADING) {
                    data.put("progress", loadSize);
                }
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("evenType", "onDownloadProgress");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onDownloadPending(String link, String sourceId, int state) {
                JSONObject data = new JSONObject();
                data.put("url", link);
                data.put("videoId", sourceId);
                data.put("state", state);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("evenType", "onDownloadPending");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            @Override
            public void onDownloadPause(String link, String sourceId, int state) {
                JSONObject data = new JSONObject();
                data.put("url", link);
                data.put("videoId", sourceId);
                data.put("state", state);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("evenType", "onDownloadPause");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }

            // errorMsg is placed inside data while the outer status stays true, so JS has to check
            // evenType to tell errors apart from other events.
            @Override
            public void onDownloadError(String link, String sourceId, int state, String errMsg) {
                JSONObject data = new JSONObject();
                data.put("url", link);
                data.put("videoId", sourceId);
                data.put("state", state);
                data.put("errorMsg", errMsg);
                JSONObject result = new JSONObject();
                result.put("status", true);
                result.put("evenType", "onDownloadError");
                result.put("data", data);
                jsCallback.invokeAndKeepAlive(result);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void start(JSONObject config, UniJSCallback jsCallback) {
        // headers may be absent, but config itself must be non-null because getString is called on
        // it directly.
        String url = config.getString("url");
        JSONObject headers = config.getJSONObject("headers");
        // threadCount defaults to 5 and connTimeout to 15 when their keys are missing, and the
        // values are passed to DownloadServer.start unchanged, with no range check.
        int threadCount = 5;
        if (config.containsKey("threadCount")) {
            threadCount = config.getIntValue("threadCount");
        }

        int timeout = 15;
        if (config.containsKey("connTimeout")) {
            timeout = config.getIntValue("connTimeout");
        }

        // The empty-url check runs after the defaults are read; a missing or empty url answers
        // status false with "url is null" and starts nothing.
        if (TextUtils.isEmpty(url)) {
            JSONObject data = new JSONObject();
            data.put("status", false);
            data.put("msg", "url is null");
            jsCallback.invoke(data);
            return;
        }


        // Copies every header into a String map, converting each value with String.valueOf, so a
        // number 1 becomes "1" and a JSON null becomes "null".
        HashMap<String, String> headerMap = new HashMap<>();
        if (headers != null) {
            Set<String> set = headers.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = String.valueOf(headers.get(key));
                headerMap.put(key, value);
            }
        }
        // On success the reply carries the server's sourceId as videoId; on failure it carries the
        // server's message.
        DownloadServer.getInstance().start(url, headerMap, threadCount,timeout,new IOnCallback() {
            @Override
            public void onComplete(boolean success, String sourceId, String errMsg) {
                if (success) {
                    JSONObject data = new JSONObject();
                    data.put("status", true);
                    data.put("videoId", sourceId);
                    jsCallback.invoke(data);
                } else {
                    JSONObject data = new JSONObject();
                    data.put("status", false);
                    data.put("msg", errMsg);
                    jsCallback.invoke(data);
                }
            }
        });
    }

    /**
     * Uses the same empty-url guard as start, and the reply holds the paused download's videoId or
     * the failure message.
     */
    @UniJSMethod(uiThread = false)
    public void pause(JSONObject config, UniJSCallback jsCallback) {
        String url = config.getString("url");
        if (TextUtils.isEmpty(url)) {
            JSONObject data = new JSONObject();
            data.put("status", false);
            data.put("msg", "url is null");
            jsCallback.invoke(data);
            return;
        }
        DownloadServer.getInstance().pause(url, new IOnCallback() {
            @Override
            public void onComplete(boolean success, String sourceId, String errMsg) {
                if (success) {
                    JSONObject data = new JSONObject();
                    data.put("status", true);
                    data.put("videoId", sourceId);
                    jsCallback.invoke(data);
                } else {
                    JSONObject data = new JSONObject();
                    data.put("status", false);
                    data.put("msg", errMsg);
                    jsCallback.invoke(data);
                }
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void isDownloadFinish(JSONObject config, UniJSCallback jsCallback) {
        String url = config.getString("url");
        if (TextUtils.isEmpty(url)) {
            JSONObject data = new JSONObject();
            data.put("status", false);
            data.put("msg", "url is null");
            jsCallback.invoke(data);
            return;
        }
        // IOnCallback's arguments take different roles here. On success the second is sent as
        // videoId and the third, named errMsg, as localUrl, nested under data with the queried
        // url. On failure the third is the message.
        DownloadServer.getInstance().isDownloadFinish(url, new IOnCallback() {
            @Override
            public void onComplete(boolean success, String result, String errMsg) {
                if (success) {
                    JSONObject data = new JSONObject();
                    data.put("url", url);
                    data.put("videoId", result);
                    data.put("localUrl", errMsg);
                    JSONObject r = new JSONObject();
                    r.put("status", true);
                    r.put("data", data);
                    jsCallback.invoke(r);
                } else {
                    JSONObject data = new JSONObject();
                    data.put("status", false);
                    data.put("msg", errMsg);
                    jsCallback.invoke(data);
                }
            }
        });
    }

    /**
     * The size arrives as a double and is formatted with two decimals, so 3.14159 becomes "3.14";
     * status is always true, and url is forwarded as read from config.
     */
    @UniJSMethod(uiThread = false)
    public void getCacheSize(JSONObject config, UniJSCallback jsCallback) {
        String url = config.getString("url");
        DownloadServer.getInstance().getCacheSize(url, new ISizeCallback() {
            @Override
            public void onComplete(double result) {
                DecimalFormat df = new DecimalFormat("0.00");
                JSONObject data = new JSONObject();
                data.put("status", true);
                data.put("cacheSize", df.format(result));
                jsCallback.invoke(data);
            }
        });
    }

    /**
     * Replies status true when the server reports success, otherwise false with its message; url
     * is forwarded as read.
     */
    @UniJSMethod(uiThread = false)
    public void clearCache(JSONObject config, UniJSCallback jsCallback) {
        String url = config.getString("url");
        DownloadServer.getInstance().clearCache(url, new BaseControlServer() {
            @Override
            public void onComplete(boolean success, String errMsg) {
                if (success) {
                    JSONObject data = new JSONObject();
                    data.put("status", true);
                    jsCallback.invoke(data);
                } else {
                    JSONObject data = new JSONObject();
                    data.put("status", false);
                    data.put("msg", errMsg);
                    jsCallback.invoke(data);
                }
            }
        });
    }


    /**
     * Picks the address source by active network type: Wi-Fi asks WifiManager, mobile scans
     * network interfaces, and Ethernet or any other type leaves ip null. A missing
     * ConnectivityManager or no active network also returns null.
     */
    private String getIp() {
        ConnectivityManager conMan = (ConnectivityManager) mWXSDKInstance.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return null;
        }
        NetworkInfo info = conMan.getActiveNetworkInfo();
        if (info == null) {
            return null;
        }
        String ip = null;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            ip = getLocalWifiIpAddress();
        } else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            // 以太网
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            ip = getLocal3gIpAddress();
        }
        return ip;
    }

    /**
     * Returns null when Wi-Fi is off, not fully enabled or has no connection info, and returns ""
     * when the reported address is 0.
     */
    public String getLocalWifiIpAddress() {
        WifiManager wifiManager = (WifiManager) mWXSDKInstance.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            return null;
        }
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            @SuppressLint("MissingPermission") int ip = wifiInfo.getIpAddress();
            if (ip == 0) {
                return "";
            }
            return ((ip & 0xff) + "." + ((ip >> 8) & 0xff) + "."
                    + ((ip >> 16) & 0xff) + "." + (ip >> 24 & 0xff));
        } else {
            return null;
        }

    }

    /**
     * Scans every network interface in enumeration order, not only a cellular one; a
     * SocketException is swallowed and yields null, as does finding no matching address.
     */
    public String getLocal3gIpAddress() {
        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = interfaces.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // returns the first non-loopback IPv4 address
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            //Do nothing
        }

        return null;
    }
}
