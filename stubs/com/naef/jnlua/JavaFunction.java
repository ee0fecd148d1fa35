// Stand-in for JNLua's JavaFunction (JNLua is not served by the registries): a Java function callable from Lua.
package com.naef.jnlua;

public interface JavaFunction {
    /**
     * Called with the call's arguments at stack indexes 1..n; returns how many values on top of
     * the stack are its results.
     */
    int invoke(LuaState L);
}
