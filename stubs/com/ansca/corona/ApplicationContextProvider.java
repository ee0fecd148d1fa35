// Stand-in for the Corona runtime: the running app's context.
package com.ansca.corona;

import android.content.Context;

public final class ApplicationContextProvider {
    private ApplicationContextProvider() {
    }

    public static Context getApplicationContext() {
        return CoronaEnvironment.getCoronaActivity().getApplicationContext();
    }
}
