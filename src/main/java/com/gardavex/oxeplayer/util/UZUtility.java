/*
 * Converts a density-independent size to device pixels by delegating to PlayerUtils.dp2px.
 */
package com.gardavex.oxeplayer.util;

import android.content.Context;

import com.ox.player.exo.player.PlayerUtils;

public class UZUtility {

    public static int dipToPix(Context context, int dip) {
        return PlayerUtils.dp2px(context, dip);
    }
}
