package com.wellato.mapper.javascript;

import delight.nashornsandbox.NashornSandbox;
import delight.nashornsandbox.NashornSandboxes;

import java.util.List;
import java.util.concurrent.ExecutorService;

/*
 * Stand-in for the mapper library's script engine factory.
 */
public final class JavaScriptEngineWrapperFactory {

    private JavaScriptEngineWrapperFactory() {
    }

    /** A sandbox limited in CPU time (ms) and memory (bytes), allowed only the given classes. */
    public static JavaScriptEngineWrapper getNSJavaScriptEngineWrapper(int maxCpuTime, int maxMemory,
            List<Class<?>> allowedClasses, ExecutorService executor) {
        NashornSandbox sandbox = NashornSandboxes.create();
        sandbox.setMaxCPUTime(maxCpuTime);
        sandbox.setMaxMemory(maxMemory);
        sandbox.setExecutor(executor);
        allowedClasses.forEach(sandbox::allow);
        return new JavaScriptEngineWrapper(sandbox);
    }
}
