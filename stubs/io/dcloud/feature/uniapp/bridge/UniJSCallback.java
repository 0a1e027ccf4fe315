// Stand-in for the uni-app runtime (not served by any registry here): only what the plug-in calls.
package io.dcloud.feature.uniapp.bridge;

/** A JavaScript callback: invoke answers once, invokeAndKeepAlive may be called again. */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
