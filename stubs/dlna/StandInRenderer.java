package dlna;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for a DLNA media renderer (a device such as a TV), for runs and tests on 127.0.0.1.
 * It answers SSDP M-SEARCH on a UDP port with the LOCATION of its description, serves the
 * description (one AVTransport service) over HTTP and "plays" a video of a fixed duration:
 * the position moves with real time while playing and the state turns STOPPED at the end.
 * Start: java dlna.StandInRenderer SSDP_PORT NAME DURATION_SECONDS
 */
public class StandInRenderer extends NanoHTTPD {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private final DatagramSocket mSsdp;
    private final String mName;
    private final long mDurationMs;
    private String mState = "NO_MEDIA_PRESENT";
    // The position at mSinceMs.
    private long mPositionMs;
    private long mSinceMs;

    /** Starts answering at once; port 0 takes a free UDP port (see getSsdpPort). */
    public StandInRenderer(int ssdpPort, String name, int durationSeconds) throws IOException {
        super("127.0.0.1", 0);
        mName = name;
        mDurationMs = durationSeconds * 1000L;
        start(SOCKET_READ_TIMEOUT, true);
        mSsdp = new DatagramSocket(ssdpPort, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::answerSearches, "ssdp");
        thread.setDaemon(true);
        thread.start();
    }

    public int getSsdpPort() {
        return mSsdp.getLocalPort();
    }

    @Override
    public void stop() {
        super.stop();
        mSsdp.close();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mSsdp.receive(packet);
                if (new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) {
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:"
                            + getListeningPort() + "/description.xml\r\nST: " + MEDIA_RENDERER
                            + "\r\nUSN: uuid:stand-in-" + getListeningPort() + "::" + MEDIA_RENDERER + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8);
                    mSsdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // The socket was closed by stop().
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getUri().equals("/description.xml")) {
            return xml("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                    + "<device><deviceType>" + MEDIA_RENDERER + "</deviceType><friendlyName>" + mName + "</friendlyName>"
                    + "<UDN>uuid:stand-in-" + getListeningPort() + "</UDN><serviceList><service><serviceType>" + AV_TRANSPORT
                    + "</serviceType><serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><controlURL>/control</controlURL>"
                    + "<eventSubURL>/event</eventSubURL><SCPDURL>/avtransport.xml</SCPDURL></service></serviceList></device></root>");
        }
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        String soapAction = session.getHeaders().get("soapaction");
        String action = soapAction.substring(soapAction.indexOf('#') + 1).replace("\"", "");
        String out = act(action, files.get("postData"));
        if (out == null) {
            // Unknown actions get HTTP 500 with plain text, unlike a UPnP device, which answers a
            // failed action with a SOAP Fault holding a UPnPError code (401 for an invalid
            // action).
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Invalid Action");
        }
        return xml("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body><u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\">" + out + "</u:" + action + "Response></s:Body></s:Envelope>");
    }

    /** The out arguments of an action, or null for an action it does not know. */
    private synchronized String act(String action, String body) {
        long position = position();
        switch (action) {
            // No URI is stored, so GetPositionInfo always gives an empty TrackURI and the fixed
            // duration, whereas a renderer reports the media it was given.
            case "SetAVTransportURI":
            case "Stop":
                mState = "STOPPED";
                mPositionMs = 0;
                return "";
            // Play ignores its Speed argument, and GetTransportInfo always reports speed 1.
            case "Play":
                mState = "PLAYING";
                mSinceMs = System.currentTimeMillis();
                return "";
            case "Pause":
                mState = "PAUSED_PLAYBACK";
                return "";
            case "Seek":
                // Only the first H:MM:SS in Target is read, with the Unit argument ignored and
                // fractions dropped, whereas AVTransport gives Target its meaning by Unit.
                Matcher target = Pattern.compile("<Target>(\\d+):(\\d+):(\\d+)").matcher(body);
                target.find();
                long ms = (Long.parseLong(target.group(1)) * 3600 + Long.parseLong(target.group(2)) * 60 + Long.parseLong(target.group(3))) * 1000;
                mPositionMs = Math.min(mDurationMs, ms);
                return "";
            case "GetPositionInfo":
                return "<Track>1</Track><TrackDuration>" + time(mDurationMs) + "</TrackDuration><TrackMetaData></TrackMetaData>"
                        + "<TrackURI></TrackURI><RelTime>" + time(position) + "</RelTime><AbsTime>" + time(position) + "</AbsTime>"
                        + "<RelCount>0</RelCount><AbsCount>0</AbsCount>";
            case "GetTransportInfo":
                return "<CurrentTransportState>" + mState + "</CurrentTransportState>"
                        + "<CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            default:
                return null;
        }
    }

    /** The position now; playing up to the end turns the state STOPPED. */
    private long position() {
        if (mState.equals("PLAYING")) {
            long now = System.currentTimeMillis();
            mPositionMs = Math.min(mDurationMs, mPositionMs + now - mSinceMs);
            mSinceMs = now;
            if (mPositionMs == mDurationMs) {
                mState = "STOPPED";
            }
        }
        return mPositionMs;
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static Response xml(String body) {
        return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
    }

    public static void main(String[] args) throws Exception {
        StandInRenderer renderer = new StandInRenderer(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]));
        System.out.println("Stand-in renderer \"" + args[1] + "\": SSDP on 127.0.0.1:" + renderer.getSsdpPort()
                + ", description at http://127.0.0.1:" + renderer.getListeningPort() + "/description.xml");
        Thread.sleep(Long.MAX_VALUE);
    }
}
