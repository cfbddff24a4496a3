package com.solvavo.middleware.connectors.prepostprocessor;

/**
 * The post-processors: their names and the service config keys whose values configure them.
 */
public enum PrePostProcessorInfo {
    COMPOSITE_POST_PROCESSOR("Composite Post Processor", null),
    JAVASCRIPT_POST_PROCESSOR("JavaScript Post Processor", "postprocessorjs"),
    JAVA_POST_PROCESSOR("Java Post Processor", "postprocessorname"),
    RULES_POST_PROCESSOR("Rules Post Processor", "postprocessorrules");

    private final String name;
    private final String configKey;

    PrePostProcessorInfo(String name, String configKey) {
        this.name = name;
        this.configKey = configKey;
    }

    public String getName() {
        return name;
    }

    /** @return the service config key of the processor, or null */
    public String getConfigKey() {
        return configKey;
    }
}
