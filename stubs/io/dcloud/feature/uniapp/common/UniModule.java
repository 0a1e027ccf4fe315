// Stand-in for the uni-app runtime (not served by any registry here): only what the plug-in calls.
package io.dcloud.feature.uniapp.common;

/** Base of a native module; the host gives it its instance before calling its methods. */
public abstract class UniModule {
    protected UniSDKInstance mWXSDKInstance;

    public void setInstance(UniSDKInstance instance) {
        mWXSDKInstance = instance;
    }
}
