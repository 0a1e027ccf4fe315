/*
 * Sends one SSDP M-SEARCH and gathers LOCATION headers for 3 s. It then reads each device
 * description and keeps the devices that have an AVTransport service. To cast, the caller sets the
 * selected device and the current bean, then calls startPush. Every SOAP action runs on one daemon
 * thread, and a one-second poll reports duration, progress and completion. Any failed request
 * cancels polling and posts onError. startPush must come before pause, resume or stopPush, because
 * it stores the listener they use.
 */
package com.gardavex.oxeplayer.upnp.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.gardavex.oxeplayer.upnp.upnp.Device;
import com.ox.player.exo.player.VideoInfoModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds DLNA renderers with SSDP and drives the picked one with UPnP AVTransport SOAP actions.
 * Every callback runs on the main thread.
 */
public class OxDlnaManager {
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * Total window for replies, counted from the send.
     */
    private static final int SEARCH_MS = 3000;
    /**
     * Used for each HTTP connect and each read.
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * Static and mutable, so setSearchAddress affects every later search.
     */
    private static String sSearchHost = "239.255.255.250";
    private static int sSearchPort = 1900;
    private static OxDlnaManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // One request thread: the SOAP actions reach the renderer in the order they were asked for.
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "dlna");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Starts empty and is replaced whole, on the main thread, at the end of each search.
     */
    private List<Device> mDevices = new ArrayList<>();
    private VideoInfoModel mCurBean;
    private Device mSelectedDevice;
    private DeviceChangeListener mDeviceChangeListener;
    private OnPlayerListener mPlayerListener;
    // Touched only on the request thread.
    private ScheduledFuture<?> mPolling;
    /**
     * Set once the state PLAYING has been seen, so a STOPPED state before playback starts is not
     * taken as the end.
     */
    private boolean mPlayed;
    /**
     * Non-null exactly while registered.
     */
    private BroadcastReceiver mReceiver;

    public interface DeviceChangeListener {
        void onStarted();

        void onFinished();
    }

    public interface OnPlayerListener {
        void onPreparing();

        void onGetMediaDuration(int seconds);

        void onPlay();

        void onPause();

        void onStop();

        void onError();

        void onProgressUpdated(int seconds);

        void onComplete();
    }

    private interface Job {
        void run() throws Exception;
    }

    /**
     * Created on first use; synchronized, so concurrent first calls share one instance.
     */
    public static synchronized OxDlnaManager getInstance() {
        if (sInstance == null) {
            sInstance = new OxDlnaManager();
        }
        return sInstance;
    }

    /** Where M-SEARCH goes: the SSDP multicast group by default; 127.0.0.1 and a stand-in's port in runs and tests. */
    public static void setSearchAddress(String host, int port) {
        sSearchHost = host;
        sSearchPort = port;
    }

    public void setCurBean(VideoInfoModel bean) {
        mCurBean = bean;
    }

    /** The device that startPush and the controls drive. */
    public void setSelectedDevice(Device device) {
        mSelectedDevice = device;
    }

    public void setDeviceChangeListener(DeviceChangeListener listener) {
        mDeviceChangeListener = listener;
    }

    /** The renderers found by the last search. */
    public List<Device> getDevices() {
        return mDevices;
    }

    /** Searches for devices of the search target (null: media renderers) for a few seconds. */
    public void startSearch(String searchTarget) {
        // The listener is captured now, so one set later gets no callbacks for this search. It
        // must be non-null: the method reference on a null listener throws here.
        String target = searchTarget != null ? searchTarget : MEDIA_RENDERER;
        DeviceChangeListener listener = mDeviceChangeListener;
        mHandler.post(listener::onStarted);
        // A separate thread, so the search does not wait behind queued SOAP actions.
        new Thread(() -> {
            List<Device> found = search(target);
            mHandler.post(() -> {
                // getDevices on the main thread returns the previous list until this runs.
                mDevices = found;
                listener.onFinished();
            });
        }).start();
    }

    private static List<Device> search(String target) {
        List<Device> found = new ArrayList<>();
        // The multicast lock is held for the whole search so Wi-Fi delivers the replies; finally
        // releases it.
        WifiManager wifi = (WifiManager) appContext().getSystemService(Context.WIFI_SERVICE);
        WifiManager.MulticastLock lock = wifi.createMulticastLock("dlna");
        lock.acquire();
        try (DatagramSocket socket = new DatagramSocket()) {
            // MX: 2 asks devices to answer within 2 s, inside the 3 s window.
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + sSearchHost + ":" + sSearchPort
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(sSearchHost), sSearchPort));
            // Devices that answer more than once add one location; order of first answer is kept.
            Set<String> locations = new LinkedHashSet<>();
            byte[] buffer = new byte[2048];
            long end = System.currentTimeMillis() + SEARCH_MS;
            long left;
            // The remaining time is recomputed each pass, so the timeout shrinks. A reply at 1200
            // ms leaves an 1800 ms timeout.
            while ((left = end - System.currentTimeMillis()) > 0) {
                socket.setSoTimeout((int) left);
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                for (String line : new String(buffer, 0, reply.getLength(), StandardCharsets.UTF_8).split("\r\n")) {
                    // The header name is matched case-insensitively, and the value is everything
                    // after its 9 characters, trimmed.
                    if (line.regionMatches(true, 0, "LOCATION:", 0, 9)) {
                        locations.add(line.substring(9).trim());
                    }
                }
            }
            // Descriptions are fetched one at a time after the window closes, each bounded by the
            // connect and read timeouts.
            for (String location : locations) {
                try {
                    Device device = describe(location);
                    if (device != null) {
                        found.add(device);
                    }
                } catch (Exception e) {
                    // A device whose description cannot be read is left out.
                }
            }
        } catch (IOException e) {
            // A search that cannot send finds nothing.
        } finally {
            lock.release();
        }
        return found;
    }

    /** The device of a description, or null when it has no AVTransport service. */
    private static Device describe(String location) throws Exception {
        Element root = parse(open(location).getInputStream()).getDocumentElement();
        NodeList services = root.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            String type = text(service, "serviceType");
            // The first service whose type contains ":AVTransport:" is used; any others are
            // ignored.
            if (type.contains(":AVTransport:")) {
                // The control url is resolved against the description's location, so a relative
                // path becomes absolute on the same host and port.
                String controlUrl = new URL(new URL(location), text(service, "controlURL")).toString();
                return new Device(text(root, "friendlyName"), controlUrl, type);
            }
        }
        return null;
    }

    /** Casts the current bean to the selected device, plays it and then polls its position every second. */
    public void startPush(OnPlayerListener listener) {
        mPlayerListener = listener;
        // The bean is read now, so a later setCurBean does not change this push; a null bean
        // throws at getTitle.
        VideoInfoModel bean = mCurBean;
        String metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>" + escape(bean.getTitle()) + "</dc:title>"
                + "<upnp:class>object.item.videoItem</upnp:class><res protocolInfo=\"http-get:*:*:*\">"
                + escape(bean.getUrl()) + "</res></item></DIDL-Lite>";
        run(() -> {
            // Any previous poll stops first, so two polls never run. mPlayed is reset, so
            // completion needs a fresh PLAYING.
            endPolling();
            mPlayed = false;
            soap("SetAVTransportURI", "<CurrentURI>" + escape(bean.getUrl()) + "</CurrentURI><CurrentURIMetaData>"
                    + escape(metadata) + "</CurrentURIMetaData>");
            // Posted only after SetAVTransportURI succeeds; a failure goes straight to onError.
            mHandler.post(listener::onPreparing);
            soap("Play", "<Speed>1</Speed>");
            mHandler.post(listener::onPlay);
            // The first poll runs 1 s after Play. With a fixed delay, each later poll starts 1 s
            // after the previous one finishes, so slow replies never overlap.
            mPolling = mExecutor.scheduleWithFixedDelay(guard(this::poll), 1, 1, TimeUnit.SECONDS);
        });
    }

    private void poll() throws Exception {
        Element position = soap("GetPositionInfo", "");
        // RelTime "0:01:30" gives 90.
        int duration = seconds(text(position, "TrackDuration"));
        int current = seconds(text(position, "RelTime"));
        String state = text(soap("GetTransportInfo", ""), "CurrentTransportState");
        OnPlayerListener listener = mPlayerListener;
        mHandler.post(() -> {
            listener.onGetMediaDuration(duration);
            listener.onProgressUpdated(current);
        });
        if ("PLAYING".equals(state)) {
            mPlayed = true;
        } else if ("STOPPED".equals(state) && mPlayed) {
            // Called from inside the running poll: this run finishes and no further one is
            // scheduled.
            endPolling();
            mHandler.post(listener::onComplete);
        }
    }

    public void pause() {
        run(() -> {
            soap("Pause", "");
            // mPlayerListener is read when the action runs, so it needs an earlier startPush.
            mHandler.post(mPlayerListener::onPause);
        });
    }

    public void resume() {
        run(() -> {
            soap("Play", "<Speed>1</Speed>");
            mHandler.post(mPlayerListener::onPlay);
        });
    }

    public void seek(int seconds) {
        // 3725 seconds gives "01:02:05": 3725/3600 is 1, 3725/60%60 is 2 and 3725%60 is 5.
        String target = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        run(() -> soap("Seek", "<Unit>REL_TIME</Unit><Target>" + target + "</Target>"));
    }

    public void stopPush() {
        run(() -> {
            // Polling ends before Stop is sent, so the stop is not reported as onComplete.
            endPolling();
            soap("Stop", "");
            mHandler.post(mPlayerListener::onStop);
        });
    }

    /** While pushing: a lost network ends the push with onError. Repeated calls register once. */
    public void registerReceiver() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is true only when no network at all remains. fail is queued on the
                // request thread, so it stays in order with the actions and may touch mPolling.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    mExecutor.execute(OxDlnaManager.this::fail);
                }
            }
        };
        appContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver() {
        if (mReceiver != null) {
            appContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * All actions share one thread and run in the order asked; exceptions are handled by guard.
     */
    private void run(Job job) {
        mExecutor.execute(guard(job));
    }

    /** Any failed request ends the push. */
    private Runnable guard(Job job) {
        // Covers every Exception: a non-200 reply, unparsable XML, or a missing element from text.
        return () -> {
            try {
                job.run();
            } catch (Exception e) {
                fail();
            }
        };
    }

    private void fail() {
        endPolling();
        // The listener is read when fail runs, so it is the one set by the last startPush.
        mHandler.post(mPlayerListener::onError);
    }

    private void endPolling() {
        if (mPolling != null) {
            // false lets a running poll finish rather than interrupting it.
            mPolling.cancel(false);
            mPolling = null;
        }
    }

    /** Posts one AVTransport action to the selected device; the response's body element. */
    private Element soap(String action, String arguments) throws Exception {
        // A null selected device throws here; guard turns that into onError.
        String type = mSelectedDevice.getServiceType();
        HttpURLConnection connection = open(mSelectedDevice.getControlUrl());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // The header value is the quoted "serviceType#action".
        connection.setRequestProperty("SOAPACTION", "\"" + type + "#" + action + "\"");
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + type
                + "\"><InstanceID>0</InstanceID>" + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200, including an HTTP 500 fault reply, throws, so the push ends
        // with onError.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException(action + ": HTTP " + connection.getResponseCode());
        }
        return parse(connection.getInputStream()).getDocumentElement();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static Document parse(InputStream in) throws Exception {
        // The stream is closed once parsing ends, whether it succeeds or fails.
        try (InputStream stream = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        }
    }

    private static String text(Element element, String tag) {
        // Finds the first element with this tag anywhere below. A missing tag throws
        // NullPointerException, which ends a push or drops a device from the search.
        return element.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /** Seconds of an H+:MM:SS[.F] time. */
    private static int seconds(String time) {
        String[] parts = time.split(":");
        // "1:02:05.500" gives 3600 + 120 + 5 = 3725; the fraction is dropped by the int cast. A
        // value not in this form throws.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + (int) Double.parseDouble(parts[2]);
    }

    private static String escape(String text) {
        // & is replaced first so the ampersands of the entities added later are not escaped again;
        // "a<b" becomes "a&lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // The files hand the manager no Context: it uses the application's.
    private static Context appContext() {
        try {
            // The application Context is looked up by reflection on the platform's ActivityThread.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
