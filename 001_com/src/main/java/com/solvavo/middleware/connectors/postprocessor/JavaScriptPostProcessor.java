/*
 * Runs the service's post-processor JavaScript, which arrives as the first parameter, and returns
 * whatever Result JavaScriptExecutorUtil builds from the script's run against the current result,
 * request and response.
 */
package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessor;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessorInfo;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.js.JavaScriptExecutorUtil;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Map;

final class JavaScriptPostProcessor extends PrePostProcessor<Result> {

    JavaScriptPostProcessor() {
        super(PrePostProcessorInfo.JAVASCRIPT_POST_PROCESSOR);
    }

    @Override
    public Result executeCore(String postProcessorJavaScript, Service service, Map<String, Object> inputMap,
            Result result, DataControllerRequest request, DataControllerResponse response, AppVersion appVersion)
                    throws ConnectorException {
        // The fourth argument to the helper is passed as null, and the returned Result replaces
        // the incoming one for the caller.
        return JavaScriptExecutorUtil.executeJavaScriptAndPrepareResult(service, request, response, null, result,
                postProcessorJavaScript);
    }
}
