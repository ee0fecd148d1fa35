package plugin.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs Lua apps that require the plugin in the Corona runtime, as the example is run. */
@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
    private static final String TTAD_INIT = "phase:ttad|action:init|result:true";
    /**
     * Expected whenever showTTAD finds no cached ad; it comes before the load's own lines.
     */
    private static final String CACHE_FIRST = "phase:ttad|action:showRewarded|result:false|reason:cache_first";
    /**
     * Two lines that the tests expect together, in this order, after each TTAD load that succeeds.
     */
    private static final String LOADED = "phase:ttad|action:rewardCached|result:true|msg:ad_go_show\n"
            + "phase:ttad|action:rewardCached|result:true|msg:ad_cached";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by run and read by evaluate, so evaluate works only after run; the destroyed activity
     * still holds the app's Lua state.
     */
    private CoronaActivity activity;

    /** Runs main.lua through the activity's life; returns what the app put in its events table. */
    private String run(String main) throws IOException {
        // run can be called only once per test, since newFile fails when main.lua already exists
        // in the rule's folder.
        File file = folder.newFile("main.lua");
        // events, record and listener are globals, so later evaluate chunks can still reach them;
        // record stores tostring(value), so true and nil become 'true' and 'nil'.
        Files.write(file.toPath(), ("events = {}\n"
                + "local function record(value) events[#events + 1] = tostring(value) end\n"
                + "function listener(event) record(event.message) end\n"
                + "library = require 'plugin.library'\n" + main).getBytes(StandardCharsets.UTF_8));
        activity = Robolectric.buildActivity(CoronaActivity.class, new Intent().setData(Uri.fromFile(file)))
                .setup().pause().resume().destroy().get();
        // Read after destroy, so events holds everything sent over the whole life; an empty table
        // gives the empty string.
        return evaluate("return table.concat(events, '\\n')");
    }

    /** Runs the chunk on the app's Lua state; returns its result as a string. */
    private String evaluate(String chunk) {
        // A one-element array lets the lambda hand its result out, since a local it captures must
        // be effectively final.
        String[] result = new String[1];
        activity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState L = runtime.getLuaState();
            L.load(chunk, "=test");
            // One result is asked for; a chunk that returns nothing leaves nil, which toString
            // turns into null.
            L.call(0, 1);
            result[0] = L.toString(-1);
            // Popping puts the stack back as it was, so repeated evaluate calls do not pile up
            // values.
            L.pop(1);
        });
        return result[0];
    }

    @Test
    public void requireReturnsTheLibraryRegisteredUnderItsName() throws IOException {
        // The sorted names of the table's function fields, then one 'true' for require and
        // package.loaded giving that same table; adding or renaming a function changes this list.
        assertEquals("getId\ninit\ninitChartboost\ninitGC\ninitTTAD\ninitVungle\nshowChartboostInterstitial\n"
                        + "showChartboostRewarded\nshowTTAD\nshowVungleAd\ntrue",
                run("for name, value in pairs(library) do if type(value) == 'function' then record(name) end end\n"
                        + "table.sort(events)\n"
                        + "record(package.loaded['plugin.library'] == library and require 'plugin.library' == library)"));
    }

    @Test
    public void initSendsItsEventToTheListener() throws IOException {
        assertEquals("pluginlibraryevent Plugin Inited!!",
                run("library.init(function(event) record(event.name .. ' ' .. event.message) end)"));
    }

    @Test
    public void eachAdCallSendsItsMessageAndInitVungleNone() throws IOException {
        // events is cleared after init so its line is not counted; initVungle is expected to add
        // no line, leaving five messages from six calls.
        assertEquals("plugin init GC!\nplugin init Chartboost!\n"
                        + "phase:chartboost|action:showInterstitial|result:false|reason:cache_first\n"
                        + "phase:chartboost|action:showRewarded|result:false|reason:cache_first\n"
                        + "phase:vungle|action:showRewarded|result:false|reason:cache_first",
                run("library.init(listener) events = {}\n"
                        + "library.initGC() library.initChartboost() library.initVungle()\n"
                        + "library.showChartboostInterstitial() library.showChartboostRewarded() library.showVungleAd()"));
    }

    @Test
    public void initTTADSendsItsInitEvent() throws IOException {
        assertEquals("Plugin Inited!!\n" + TTAD_INIT, run("library.init(listener) library.initTTAD('5001121', 'app')"));
    }

    @Test
    public void showTTADLoadsThenShowsThenLoadsAgain() throws IOException {
        // The first call finds no ad and loads one; the second shows it (show, complete, reward,
        // close) and returns true with no new load; the third finds the cache empty again and
        // loads.
        assertEquals(CACHE_FIRST + "\n" + LOADED + "\n"
                        + "phase:ttad|action:adshow|result:true|msg:adshow\n"
                        + "phase:ttad|action:video_complete|result:true|msg:video_complete\n"
                        + "phase:ttad|action:earnReward|result:true|msg:ad_rewarded\n"
                        + "phase:ttad|action:reward_ad_close|result:true|msg:adclose\n"
                        + "phase:ttad|action:showRewardVideoAd|result:true|msg:showRewardVideoAd\n"
                        + "true\n" + CACHE_FIRST + "\n" + LOADED,
                run("library.init(listener) library.initTTAD('5001121', 'app') events = {}\n"
                        + "library.showTTAD('901121365', 'user')\n"
                        + "record(library.showTTAD('901121365', 'user'))\n"
                        + "library.showTTAD('901121365', 'user')"));
    }

    @Test
    public void showTTADTwiceFromTheLuaThreadShowsTheAdOnce() throws Exception {
        // Leaves one ad cached before the two calls below.
        run("library.init(listener) library.initTTAD('5001121', 'app') library.showTTAD('901121365', 'user')");
        String[] shown = new String[1];
        Thread lua = new Thread(() -> shown[0] = evaluate(
                "return tostring(library.showTTAD('901121365', 'user')) .. ' ' .. tostring(library.showTTAD('901121365', 'user'))"));
        lua.start();
        lua.join();
        // Runs whatever the calls posted to the main looper before the check; 'true false' means
        // the second call in the chunk found no ad to show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true false", shown[0]);
    }

    @Test
    public void getIdIsTheAndroidIdAfterAWhereTheSerialIsUnknown() throws IOException {
        // Guards the case under test: with the serial unknown, the expected id is 'A' followed by
        // the ANDROID_ID set below.
        assertEquals(Build.UNKNOWN, Build.SERIAL);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("A9774d56d682e549c", run("record(library.getId())"));
    }

    @Test
    public void initKeepsTheListenerBeforeAndTakesATableWithAHandler() throws IOException {
        // init() sends to no one; init(listener) gives the first line; a string is no listener, so
        // the kept listener gets the second; the table's pluginlibraryevent method gets the third,
        // with self set to the table.
        assertEquals("Plugin Inited!!\nPlugin Inited!!\ntable Plugin Inited!!",
                run("library.init()\n"
                        + "library.init(listener)\n"
                        + "library.init('not a listener')\n"
                        + "local handler = {}\n"
                        + "function handler:pluginlibraryevent(event) record((self == handler and 'table ' or '') .. event.message) end\n"
                        + "library.init(handler)"));
    }

    @Test
    public void showTTADWithAnEmptyCodeIdSendsTheSdkError() throws IOException {
        assertEquals(TTAD_INIT + "\n" + CACHE_FIRST + "\n" + CACHE_FIRST + "|msg:no code id in the ad slot|code:2",
                run("library.init(listener) events = {}\n"
                        + "library.initTTAD('5001121', 'app') library.showTTAD('', 'user')"));
    }

    @Test
    public void eventsAfterExitAreDropped() throws IOException {
        run("library.init(listener)");
        // run has already destroyed the activity, so initGC is expected to send nothing, leaving
        // only init's line.
        assertEquals("Plugin Inited!!", evaluate("library.initGC() return table.concat(events, '\\n')"));
    }
}
