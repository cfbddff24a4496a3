package com.wellato.mapper.javascript;

import delight.nashornsandbox.NashornSandbox;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the mapper library's script engine: the apps' scripts by namespace, run in a
 * sandbox.
 */
public class JavaScriptEngineWrapper {

    private final NashornSandbox sandbox;
    private final Map<String, List<String>> scriptsByNamespace = new ConcurrentHashMap<>();

    public JavaScriptEngineWrapper(NashornSandbox sandbox) {
        this.sandbox = sandbox;
    }

    public NashornSandbox getSandbox() {
        return sandbox;
    }

    public void addScriptByNamespace(String namespace, String script) {
        scriptsByNamespace.computeIfAbsent(namespace, k -> new CopyOnWriteArrayList<>()).add(script);
    }

    public List<String> getScriptsByNamespace(String namespace) {
        return scriptsByNamespace.getOrDefault(namespace, List.of());
    }

    public void removeScriptsByNamespace(String namespace) {
        scriptsByNamespace.remove(namespace);
    }
}
