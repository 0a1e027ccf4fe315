package com.ox.player.exo.player;

import android.util.Log;

/** The player's log, under one tag. */
public final class L {
    private static final String TAG = "OxPlayer";

    private L() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
