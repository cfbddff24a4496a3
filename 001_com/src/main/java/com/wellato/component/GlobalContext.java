package com.wellato.component;

import java.util.Map;

/**
 * The values a workflow run carries beside its node: request id, identity, email provider, ...
 */
public class GlobalContext {

    private final Map<String, Object> additionalProperties;

    public GlobalContext(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public void addAdditionalProperty(String key, Object value) {
        additionalProperties.put(key, value);
    }

    /** @return the value of the key, or null */
    public Object getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }
}
