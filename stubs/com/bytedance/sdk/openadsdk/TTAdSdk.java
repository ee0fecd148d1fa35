// Stand-in for the ad SDK: its entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager(config.appId);
    }

    /** The manager that the last init made. */
    public static TTAdManager getAdManager() {
        return adManager;
    }
}
