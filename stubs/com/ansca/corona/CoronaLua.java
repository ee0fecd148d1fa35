// Stand-in for the Corona runtime: its helpers for Lua events and listeners.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
    private CoronaLua() {
    }

    /** Pushes a new event table named name. */
    public static void newEvent(LuaState L, String name) {
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
    }

    /** True for a function, or a table holding a function under the event's name. */
    public static boolean isListener(LuaState L, int index, String name) {
        if (!L.isTable(index)) {
            return L.isFunction(index);
        }
        L.getField(index, name);
        boolean listener = L.isFunction(-1);
        L.pop(1);
        return listener;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /** Pops the event on top and calls the referenced listener with it; throws when there is none. */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        if (L.isTable(-1)) {
            // event, table -> handler, table, event
            L.getField(-2, "name");
            L.getField(-2, L.toString(-1));
            L.insert(-4);
            L.pop(1);
            L.insert(-2);
            L.call(2, nresults);
        } else {
            L.insert(-2);
            L.call(1, nresults);
        }
    }
}
