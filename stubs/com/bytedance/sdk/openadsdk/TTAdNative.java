// Stand-in for the ad SDK: loads ads for one app id, with no ad network behind it.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    private final String appId;

    TTAdNative(String appId) {
        this.appId = appId;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        // Calls back at once, unlike the SDK's network load.
        if (appId == null || appId.isEmpty()) {
            listener.onError(1, "no app id given to init");
        } else if (adSlot.codeId == null || adSlot.codeId.isEmpty()) {
            listener.onError(2, "no code id in the ad slot");
        } else {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
            listener.onRewardVideoCached();
        }
    }
}
