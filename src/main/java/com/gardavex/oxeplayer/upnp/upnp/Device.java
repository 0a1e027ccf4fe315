package com.gardavex.oxeplayer.upnp.upnp;

/** One DLNA renderer found by the search: the name the list shows and its AVTransport service. */
public class Device {
    private final String mFriendlyName;
    /**
     * Already absolute: describe resolves it against the description's url.
     */
    private final String mControlUrl;
    /**
     * SOAP actions use it both in the SOAPACTION header and as the action element's namespace.
     */
    private final String mServiceType;

    public Device(String friendlyName, String controlUrl, String serviceType) {
        mFriendlyName = friendlyName;
        mControlUrl = controlUrl;
        mServiceType = serviceType;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    /** The absolute AVTransport control url that the SOAP actions are posted to. */
    public String getControlUrl() {
        return mControlUrl;
    }

    /** The AVTransport service type, e.g. urn:schemas-upnp-org:service:AVTransport:1. */
    public String getServiceType() {
        return mServiceType;
    }
}
