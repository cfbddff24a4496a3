package com.solvavo.middleware.connectors.prepostprocessor;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.classloader.ClassLoaderUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * A step that runs the Java class its config value names, created through the middleware class
 * loader, on the result.
 *
 * @param <P> the type of that class
 */
public abstract class JavaPrePostProcessor<T, P> extends PrePostProcessor<T> {

    protected JavaPrePostProcessor(PrePostProcessorInfo info) {
        super(info);
    }

    /** @return the value the class runs on */
    protected abstract T initialize(T result);

    /** @return whether the class runs on that value */
    protected abstract boolean continueExecution(T resultOfLastPrePost);

    /** @return what the class gives for a copy of the inputs and the result */
    protected abstract T executeCore(HashMap<String, Object> castedInputMap, DataControllerRequest request,
            DataControllerResponse response, T result, T resultOfLastPrePost, P processorObj) throws Exception;

    /** Runs the class named by className; its failure is a ConnectorException naming this step. */
    @Override
    public T executeCore(String className, Service service, Map<String, Object> inputMap, T result,
            DataControllerRequest request, DataControllerResponse response, AppVersion appVersion)
            throws ConnectorException {
        T resultOfLastPrePost = initialize(result);
        if (!continueExecution(resultOfLastPrePost)) {
            return resultOfLastPrePost;
        }
        P processorObj = ClassLoaderUtils.getCustomClassInstance(service.getId(), null, className.trim());
        try {
            return executeCore(new HashMap<>(inputMap), request, response, result, resultOfLastPrePost, processorObj);
        } catch (Exception e) {
            throw new ConnectorException(getName(), e, Opstatus.CONNECTOR_POSTPROCESSOR_ERROR, getName(),
                    service.getId(), String.valueOf(e));
        }
    }
}
