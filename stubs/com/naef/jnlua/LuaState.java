// Stand-in for JNLua's LuaState: the JNLua stack API over a real Lua state, with the Lua work handed
// on to LuaJ. Only the members that the plugin and the other stand-ins call.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
    /** Pseudo-index of the registry, the table that holds references. */
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    /** The stack of the Java function being called, or of the caller outside any call. */
    private List<LuaValue> stack = new ArrayList<>();

    private int absolute(int index) {
        return index > 0 ? index - 1 : stack.size() + index;
    }

    private LuaValue value(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absolute(index);
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    private LuaValue function(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                for (int i = 1; i <= args.narg(); i++) {
                    stack.add(args.arg(i));
                }
                try {
                    int count = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - count, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    stack = caller;
                }
            }
        };
    }

    /** Puts the functions in a table under their names, makes it what require(moduleName) returns and pushes it. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), function(function));
        }
        globals.get("package").get("loaded").set(moduleName, module);
        stack.add(module);
    }

    /** Pushes the chunk compiled as a function. */
    public void load(String chunk, String chunkName) {
        stack.add(globals.load(chunk, chunkName));
    }

    /** Pops the arguments and the function below them, calls it and pushes nresults results, or all of them when negative. */
    public void call(int nargs, int nresults) {
        List<LuaValue> call = stack.subList(stack.size() - nargs - 1, stack.size());
        LuaValue[] args = call.subList(1, call.size()).toArray(new LuaValue[0]);
        LuaValue function = call.get(0);
        call.clear();
        // A Lua error escapes here as LuaJ's LuaError; JNLua reports it as LuaRuntimeException.
        Varargs results = function.invoke(args);
        for (int i = 1; i <= (nresults < 0 ? results.narg() : nresults); i++) {
            stack.add(results.arg(i));
        }
    }

    public void pushJavaFunction(JavaFunction function) {
        stack.add(function(function));
    }

    public void pushString(String s) {
        stack.add(LuaValue.valueOf(s));
    }

    public void pushBoolean(boolean b) {
        stack.add(LuaValue.valueOf(b));
    }

    public void pushValue(int index) {
        stack.add(value(index));
    }

    public void newTable() {
        stack.add(new LuaTable());
    }

    /** The string or number at the index as a string; null for anything else. */
    public String toString(int index) {
        LuaValue value = value(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public boolean isFunction(int index) {
        return value(index).isfunction();
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    /** Pushes t[key], t being the value at the index. */
    public void getField(int index, String key) {
        stack.add(value(index).get(key));
    }

    /** Pops the value on top into t[key], t being the value at the index. */
    public void setField(int index, String key) {
        value(index).set(key, value(-1));
        pop();
    }

    /** Pushes t[key] without metamethods, t being the value at the index. */
    public void rawGet(int index, int key) {
        stack.add(value(index).rawget(key));
    }

    /** Pops the value on top into a free integer key of the table at the index and returns that key. */
    public int ref(int index) {
        LuaValue table = value(index);
        // The key is the length plus one, even for nil; luaL_ref, which JNLua uses, reuses freed
        // keys and returns -1 for nil.
        int reference = table.length() + 1;
        table.rawset(reference, pop());
        return reference;
    }

    /** Frees the reference in the table at the index. */
    public void unref(int index, int reference) {
        value(index).rawset(reference, LuaValue.NIL);
    }

    /** Moves the value on top to the index, shifting up the values above it. */
    public void insert(int index) {
        int i = absolute(index);
        stack.add(i, pop());
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }
}
