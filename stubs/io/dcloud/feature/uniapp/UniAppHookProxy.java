// Stand-in for the uni-app runtime (not served by any registry here): only what the plug-in calls.
package io.dcloud.feature.uniapp;

import android.app.Application;

/** The host calls these at app start, in the main process and in sub-processes. */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
