package com.solvavo.middleware.connectors.prepostprocessor;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.Service;
import com.wellato.adapter.event.DataAdapterEventNotifier;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Runs its steps in their order on a service's result: each step whose config key has a value in
 * the service's config map gets the result of the step before. When a step ran, notifyCore
 * reports the outcome.
 */
public abstract class CompositePrePostProcessor<T> {

    private final PrePostProcessorInfo info;
    private final List<PrePostProcessor<T>> processors;
    private final T defaultValue;
    private final DataAdapterEventNotifier eventNotifier;

    /** @param defaultValue the value returned when the config names no step */
    protected CompositePrePostProcessor(PrePostProcessorInfo info, List<PrePostProcessor<T>> processors,
            T defaultValue, DataAdapterEventNotifier eventNotifier) {
        this.info = info;
        this.processors = processors;
        this.defaultValue = defaultValue;
        this.eventNotifier = eventNotifier;
    }

    public String getName() {
        return info.getName();
    }

    public DataAdapterEventNotifier getEventNotifier() {
        return eventNotifier;
    }

    /** Reports the inputs, the incoming result and the value the steps returned. */
    protected abstract void notifyCore(String serviceId, Map<String, Object> inputMap, T result, T returnValue);

    /**
     * @return the result of the last step that ran, or the default value; a step's runtime failure
     *         is a ConnectorException naming the step
     */
    public T execute(Map<String, Object> config, Service service, Map<String, Object> inputMap, T result,
            DataControllerRequest request, DataControllerResponse response, AppVersion appVersion)
            throws ConnectorException {
        T returnValue = result;
        boolean executed = false;
        for (PrePostProcessor<T> processor : processors) {
            String configValue = Objects.toString(config.get(processor.getConfigKey()), null);
            if (StringUtils.isNotBlank(configValue)) {
                try {
                    returnValue = processor.executeCore(configValue, service, inputMap, returnValue, request,
                            response, appVersion);
                } catch (RuntimeException e) {
                    throw new ConnectorException(getName(), e, Opstatus.CONNECTOR_POSTPROCESSOR_ERROR,
                            processor.getName(), service.getId(), String.valueOf(e));
                }
                executed = true;
            }
        }
        if (!executed) {
            return defaultValue;
        }
        notifyCore(service.getId(), inputMap, result, returnValue);
        return returnValue;
    }
}
