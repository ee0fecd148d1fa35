// Stand-in for the Corona runtime: runs tasks on one runtime, here on the calling thread.
package com.ansca.corona;

public class CoronaRuntimeTaskDispatcher {
    private final CoronaRuntime runtime;

    CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) {
        this.runtime = runtime;
    }

    public void send(CoronaRuntimeTask task) {
        // Runs the task at once on this thread; Corona's dispatcher queues it for the runtime's
        // thread.
        task.executeUsing(runtime);
    }
}
