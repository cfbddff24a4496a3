/*
 * Declares typed configuration keys for workflow settings, each pairing a property name with its
 * value type and the default that ConfigProperty falls back to.
 */
package com.solvavo.middleware.appservices.workflow;

import com.solvavo.middleware.config.ConfigProperty;

public final class WorkflowProperties<T extends Comparable<T>> extends ConfigProperty<T> {
    public static final WorkflowProperties<Integer> WORKFLOW_THREAD_COUNT = new WorkflowProperties<>(
            "KONY_SERVER_WORKFLOW_THREAD_COUNT", Integer.class, 10);

    public static final WorkflowProperties<Boolean> IS_CUSTOM_VERB_RESPONSE_FORMAT_ENABLED = new WorkflowProperties<>(
            "KONY_SERVER_CUSTOM_VERB_RESPONSE_FORMAT_ENABLED", Boolean.class, false);

    /**
     * Private, so the two constants above are the only instances.
     */
    private WorkflowProperties(String name, Class<T> type, T defaultValue) {
        super(name, type, defaultValue);
    }

}
