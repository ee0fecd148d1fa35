package plugin.library;

import android.os.Build;
import android.provider.Settings;

import com.ansca.corona.ApplicationContextProvider;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Implements the Lua interface for a Corona runtime environment plugin.
 * <p>
 * Only one instance of this class will be created by Corona for the lifetime of the application, and calls to this class from all
 * runtimes will be through that instance. A new instance will be created, however, if a CoronaActivity is destroyed and recreated.
 * <p>
 * The Runtime.addRuntimeListener(CoronaRuntimeListener) method is used to add event handlers for the different runtime
 * state changes and Lua "Libraries" are registered using the invoke() method.
 * <p>
 * Be aware that the code here is on a different thread than your app's main thread and therefore cannot perform UI operations without
 * first invoking a UI-thread operation. (e.g., CoronaActivity.runOnUiThread(Runnable), CoronaActivity.getHandler().post(Runnable),
 * or start an android.os.AsyncTask, etc.)
 */
@SuppressWarnings("unused")

public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    /**
     * Lua registry reference to the listener that receives this plugin's events.
     */
    private int fListener;

    /**
     * The event name that the Lua listener must accept, and the name given to every event this
     * plugin dispatches.
     */
    private static final String EVENT_NAME = "pluginlibraryevent";
    /**
     * Created by initTTAD; it is used for every reward video load request.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * True only between a successful load and the moment the ad is shown or a load fails; it is
     * read together with mttRewardVideoAd.
     */
    private boolean mttLoaded;

    /**
     * Creates a new Lua interface to this plugin.
     */
    @SuppressWarnings("unused")
    public LuaLoader() {
        // Initialize member variables.
        fListener = -1;

        // Set up this plugin to listen for Corona runtime events to be received by methods
        // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
        CoronaEnvironment.addRuntimeListener(this);
    }

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     * <p>
     * Warning! This method is not called on the main UI thread.
     *
     * @param L Reference to the Lua state that the require() function was called from.
     * @return Returns the number of values that the require() function will return.
     *         <p>
     *         Expected to return 1, the library that the require() function is loading.
     */
    @Override
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{new InitWrapper(), new initGC_Wrapper(), new initChartboost_Wrapper(),
                new initVungle_Wrapper(), new initTTAD_Wrapper(), new showTTAD_Wrapper(), new showChartboostInterstitial_Wrapper(), new showChartboostRewarded_Wrapper(), new showVungleAd_Wrapper(), new getId_Wrapper()};
        // The library name comes from the first argument that require() passes, and every function
        // listed above is registered under that name.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);

        // Returning 1 indicates that the Lua require() function will return the above Lua library
        return 1;
    }

    private class InitWrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return init(L);
        }
    }

    private class initGC_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "initGC";
        }

        @Override
        public int invoke(LuaState L) {
            // This only sends a message to the listener; no other work is done for this call.
            dispatchEvent("plugin init GC!");
            return 0;
        }
    }

    private class initChartboost_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "initChartboost";
        }

        @Override
        public int invoke(LuaState L) {
            dispatchEvent("plugin init Chartboost!");
            return 0;
        }
    }

    private class initVungle_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "initVungle";
        }

        @Override
        public int invoke(LuaState L) {
            return 0;
        }
    }

    /**
     * Called when a Corona runtime has been loaded.
     * <p>
     * Warning! This method is not called on the main thread.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been loaded/initialized. Provides a LuaState object that
     *                allows the application to extend the Lua API.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {
    }

    /**
     * Called when this plugin is being started by Corona.
     * <p>
     * Warning! This method is not called on the main thread.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been started.
     */
    @Override
    public void onStarted(CoronaRuntime runtime) {
    }

    /**
     * Called when this plugin is being suspended by Corona.
     * <p>
     * Warning! This method is not called on the main thread.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been suspended.
     */
    @Override
    public void onSuspended(CoronaRuntime runtime) {
    }

    /**
     * Called when this plugin is being resumed by Corona after a previous onSuspended() call.
     * <p>
     * Warning! This method is not called on the main thread.
     *
     * @param runtime Reference to the CoronaRuntime object that has just been resumed.
     */
    @Override
    public void onResumed(CoronaRuntime runtime) {
    }

    /**
     * Called when this plugin is being removed/purged from Corona.
     * <p>
     * Warning! This method is not called on the main thread.
     *
     * @param runtime Reference to the CoronaRuntime object that is being terminated.
     */
    @Override
    public void onExiting(CoronaRuntime runtime) {
        // Remove the Lua listener reference.
        CoronaLua.deleteRef(runtime.getLuaState(), fListener);
        // Reset to -1 so later dispatches do not use a reference that has already been deleted.
        fListener = -1;
    }

    /**
     * Can be called from any thread; the event is built and delivered on the Corona runtime thread
     * because the Lua state may only be touched there.
     */
    public void dispatchEvent(final String message) {
        // Create and populate a new Lua event on the runtime thread.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                CoronaLua.newEvent(L, EVENT_NAME);

                // Add the event message to the Lua event.
                L.pushString(message);
                // newEvent left the event table on top of the stack, so after the push it sits at
                // index -2 and receives the message field.
                L.setField(-2, "message");

                // Exceptions from delivery are swallowed, so an event sent before init has stored
                // a listener, or after onExiting has set fListener back to -1, is dropped quietly.
                try {
                    CoronaLua.dispatchEvent(L, fListener, 0);
                } catch (Exception ignored) {

                }
            }
        });
    }


// --------------------------------------------------------------------------
// Public Lua API
// --------------------------------------------------------------------------

    /**
     * Stores the Lua listener passed as the first argument, if any, and dispatches an init event to it.
     *
     * @param L Lua state holding the listener at index 1.
     * @return Always 0.
     */
    public int init(LuaState L) {
        // Keep a registry reference to the Lua listener that receives this plugin's events.
        int listenerIndex = 1;
        // The listener is stored only when argument 1 is a function or a table with a handler for
        // EVENT_NAME; otherwise fListener keeps its earlier value and the init event below goes to
        // that listener, or is dropped when there is none.
        if (CoronaLua.isListener(L, listenerIndex, EVENT_NAME)) {
            // The registry reference keeps the listener from being garbage collected until a later
            // init replaces it or onExiting deletes it.
            CoronaLua.deleteRef(L, fListener);
            fListener = CoronaLua.newRef(L, listenerIndex);
        }

        dispatchEvent("Plugin Inited!!");

        return 0;
    }

    private class initTTAD_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "initTTAD";
        }

        @Override
        public int invoke(LuaState L) {
            String pid = L.toString(1);
            String appName = L.toString(2);
            // pid and appName come from Lua arguments 1 and 2; toString returns null for a missing
            // argument, which the builder receives unchanged.
            TTAdSdk.init(ApplicationContextProvider.getApplicationContext(), new TTAdConfig.Builder()
                    .appId(pid)
                    .useTextureView(true) //使用TextureView控件播放视频
                    .appName(appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                    .debug(false)
                    .directDownloadNetworkType(4) //允许直接下载的网络状态
                    .supportMultiProcess(true)//是否支持多进程
                    .asyncInit(true)
                    .build());
            TTAdManager ttAdManager = TTAdSdk.getAdManager();
            mTTAdNative = ttAdManager.createAdNative(ApplicationContextProvider.getApplicationContext());
            // Re-initialising drops any loaded flag, so a showTTAD call after initTTAD starts a
            // fresh load instead of showing an older ad.
            mttLoaded = false;
            // This event is sent as soon as init returns; with asyncInit the SDK may still be
            // finishing its setup in the background.
            dispatchEvent("phase:ttad|action:init|result:true");
            return 0;
        }
    }

    private class showTTAD_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showTTAD";
        }

        @Override
        public int invoke(LuaState L) {
            boolean doRes = false;
            // An ad is shown only when one is held and flagged as loaded; both are cleared
            // together when it is taken for showing, so each loaded ad is shown at most once and
            // the next call starts a new request.
            if (mttRewardVideoAd != null && mttLoaded) {
                doRes = true;
                // Taking the ad and clearing the reference and the flag here, on the calling
                // thread, is what makes the following showTTAD call fall into the loading branch,
                // even before the UI thread has run this one.
                final TTRewardVideoAd ad = mttRewardVideoAd;
                mttRewardVideoAd = null;
                mttLoaded = false;
                // Show the cached ad on the UI thread.
                CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ad.showRewardVideoAd(CoronaEnvironment.getCoronaActivity());
                        dispatchEvent("phase:ttad|action:showRewardVideoAd|result:true|msg:showRewardVideoAd");
                    }
                });
                // The Lua caller gets true right away, before the ad is actually on screen; the
                // show result arrives later as a dispatched event.
                L.pushBoolean(doRes);
                return 1;
            } else {
                // No ad ready yet: request one so a later call can show it.
                dispatchEvent("phase:ttad|action:showRewarded|result:false|reason:cache_first");
                String codeId = L.toString(1);
                String userId = L.toString(2);
                // Each request asks for two ads, accepts a 500 by 500 express view and 1080 by
                // 1920 images, and attaches a reward of 1 named "Adward" to every ad loaded by
                // this slot.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)
                        .setAdCount(2)
                        .setExpressViewAcceptedSize(500, 500)
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("Adward") //奖励的名称
                        .setRewardAmount(1)  //奖励的数量
                        .setUserID(userId)//用户id
                        .setOrientation(1)//期望视频的播放方向
                        .setMediaExtra("") //用户透传的信息
                        .build();
                //请求广告
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // A failed load leaves the flag false, so the next showTTAD call issues a
                        // new request.
                        mttLoaded = false;
                        dispatchEvent(String.format("phase:ttad|action:showRewarded|result:false|reason:cache_first|msg:%s|code:%d", message, code));
                    }

                    //视频缓存到本地时触发
                    @Override
                    public void onRewardVideoCached() {
                        dispatchEvent("phase:ttad|action:rewardCached|result:true|msg:ad_cached");
                    }

                    //广告素材加载完毕
                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        // The ad is stored, flagged as loaded and given its listeners before the
                        // Lua side receives the "ad_go_show" event, on which it is expected to call
                        // showTTAD again to display it.
                        mttRewardVideoAd = ad;
                        mttLoaded = true;
                        // Every playback callback is turned into a pipe-separated
                        // "phase:...|action:...|result:..." message so the Lua listener can split
                        // it on '|' and ':'.
                        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                dispatchEvent("phase:ttad|action:adshow|result:true|msg:adshow");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                            }

                            @Override
                            public void onAdClose() {
                                dispatchEvent("phase:ttad|action:reward_ad_close|result:true|msg:adclose");
                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                dispatchEvent("phase:ttad|action:video_complete|result:true|msg:video_complete");
                            }

                            @Override
                            public void onVideoError() {
                                dispatchEvent("phase:ttad|action:videoerror|result:true|msg:videoerror");
                            }

                            //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量；rewardName：奖励名称
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                // The verify flag is forwarded as the result, so an unverified view
                                // is not reported as earned; the amount and name are not forwarded.
                                dispatchEvent("phase:ttad|action:earnReward|result:" + rewardVerify + "|msg:ad_rewarded");
                            }

                            @Override
                            public void onSkippedVideo() {
                                dispatchEvent("phase:ttad|action:skippedvideo|result:true|msg:ad_skipped");
                            }
                        });
                        ad.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                // The app name is appended straight after the msg text with no
                                // separator; for example, with an app named Foo the message ends
                                // in "addownload_activeFoo".
                                dispatchEvent("phase:ttad|action:addownload_active|result:true" + "|msg:addownload_active" + appName);
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                dispatchEvent("phase:ttad|action:addownload_paused|result:true" + "|msg:addownload_paused" + appName);
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                dispatchEvent("phase:ttad|action:addownload_failed|result:true" + "|msg:addownload_failed" + appName);
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                dispatchEvent("phase:ttad|action:addownload_finished|result:true" + "|msg:addownload_finished" + appName);
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                dispatchEvent("phase:ttad|action:oninstalled|result:true" + "|msg:addownload_oninstalled" + appName);
                            }
                        });
                        dispatchEvent("phase:ttad|action:rewardCached|result:true|msg:ad_go_show");
                    }
                });

            }
            L.pushBoolean(doRes);
            return 1;
        }
    }

    private class showChartboostInterstitial_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showChartboostInterstitial";
        }

        @Override
        public int invoke(LuaState L) {
            // The message says no ad is cached, and this call always sends exactly that message.
            dispatchEvent("phase:chartboost|action:showInterstitial|result:false|reason:cache_first");
            return 0;
        }
    }

    private class showChartboostRewarded_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showChartboostRewarded";
        }

        @Override
        public int invoke(LuaState L) {
            dispatchEvent("phase:chartboost|action:showRewarded|result:false|reason:cache_first");
            return 0;
        }
    }

    private class showVungleAd_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "showVungleAd";
        }

        @Override
        public int invoke(LuaState L) {
            dispatchEvent("phase:vungle|action:showRewarded|result:false|reason:cache_first");
            return 0;
        }
    }

    private class getId_Wrapper implements NamedJavaFunction {
        @Override
        public String getName() {
            return "getId";
        }

        @Override
        public int invoke(LuaState L) {
            // The id is the device serial prefixed with "A"; for example, a serial of XYZ123 gives
            // "AXYZ123". Where apps may not read the serial (Android 8 and later), it is unknown on
            // every device, so the device's Android id stands in its place.
            String serial = Build.SERIAL;
            if (Build.UNKNOWN.equals(serial)) {
                serial = Settings.Secure.getString(ApplicationContextProvider.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String uniqueId = String.format("A%s", serial);
            L.pushString(uniqueId);
            // Returns one value, the id string, to the Lua caller.
            return 1;
        }
    }

}
