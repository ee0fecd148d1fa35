// Stand-in for the Corona runtime: one Lua state whose require also finds plugins written in Java.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime {
    private final LuaState luaState = new LuaState();

    CoronaRuntime() {
        // require("a.b") loads the plugin class a.b.LuaLoader, calling it with the module name.
        luaState.load("table.insert(package.searchers, ...)", "=corona");
        luaState.pushJavaFunction(new JavaFunction() {
            @Override
            public int invoke(LuaState L) {
                String className = L.toString(1) + ".LuaLoader";
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(className).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    L.pushString("\n\tno plugin class '" + className + "': " + e);
                }
                return 1;
            }
        });
        luaState.call(1, 0);
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
