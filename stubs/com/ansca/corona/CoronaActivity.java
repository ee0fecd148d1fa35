// Stand-in for the Corona runtime: the activity that runs an app's main.lua, the Lua file named by its
// intent's data, on a new runtime and tells the runtime listeners of its life.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

/**
 * Runs the Lua file named by the intent's data at once in onCreate, between onLoaded and
 * onStarted; Corona runs the app's packaged main.lua on its own thread.
 */
public class CoronaActivity extends Activity {
    private CoronaRuntime runtime;
    private boolean suspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
        runtime = new CoronaRuntime();
        tell(listener -> listener.onLoaded(runtime));
        String main = getIntent().getData().getPath();
        try {
            runtime.getLuaState().load(new String(Files.readAllBytes(Paths.get(main)), StandardCharsets.UTF_8), "@" + main);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + main, e);
        }
        runtime.getLuaState().call(0, 0);
        tell(listener -> listener.onStarted(runtime));
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
        tell(listener -> listener.onSuspended(runtime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (suspended) {
            suspended = false;
            tell(listener -> listener.onResumed(runtime));
        }
    }

    @Override
    protected void onDestroy() {
        tell(listener -> listener.onExiting(runtime));
        CoronaEnvironment.listeners.clear();
        super.onDestroy();
    }

    private void tell(Consumer<CoronaRuntimeListener> event) {
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            event.accept(listener);
        }
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return new CoronaRuntimeTaskDispatcher(runtime);
    }
}
