/*
 * Applies the service's rules to the current result, using the rules input template with the
 * request headers, input map, request and response.
 */
package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessor;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessorInfo;
import com.solvavo.middleware.connectors.rules.RulesUtils;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Map;

final class RulesPostProcessor extends PrePostProcessor<Result> {

    RulesPostProcessor() {
        super(PrePostProcessorInfo.RULES_POST_PROCESSOR);
    }

    @Override
    public Result executeCore(String rulesInputTemplate, Service service, Map<String, Object> inputMap, Result result,
            DataControllerRequest request, DataControllerResponse response, AppVersion appVersion) {
        RulesUtils.executeRule(service, rulesInputTemplate, getRequestHeaders(request), inputMap, request, response,
                result);
        // Any return value of executeRule is not used; the same Result object goes back, so the
        // rule's effect reaches later steps only through that object.
        return result;
    }
}
