// Stand-in for the uni-app runtime (not served by any registry here): only what the plug-in calls.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

/** The page instance the host gives each module. */
public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
