// Stand-in for the Corona runtime: work to be done on a runtime's thread.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
