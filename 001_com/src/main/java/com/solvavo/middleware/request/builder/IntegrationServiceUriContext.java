/*
 * Turns an integration service URI into request data for the servlet. Request data takes its app,
 * service, version and method fields from the context, the call is marked as a middleware service,
 * and a JSON object body is kept as rawJson. The validator accepts every request.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.request.parser.RequestData;
import com.solvavo.middleware.request.validator.RequestValidator;

import javax.servlet.http.HttpServletRequest;

/**
 * URI context of an integration service call: the params are the app id and the service id.
 * Unknown apps and services are left to the servlet, which answers them.
 */
public class IntegrationServiceUriContext extends UriContext {

    public IntegrationServiceUriContext(String[] uriParams) {
        super(uriParams);
    }

    @Override
    public RequestBuilder getBuilder() {
        // Unlike an object request, this builds no data controller request or processing strategy,
        // and a body that is not a JSON object adds no rawJson param.
        return (request, response, requestContext) -> {
            RequestData requestData = new RequestData(requestContext.getAppMetadata());
            requestData.setHttpServletRequest(request);
            requestData.setHttpServletResponse(response);
            requestData.setAppId(requestContext.getAppId());
            requestData.setServiceId(requestContext.getServiceId());
            requestData.setAppVersion(requestContext.getAppVersion());
            requestData.setRequestedMethod(requestContext.getRequestedMethod());
            requestData.setIsMwService(true);
            ObjectPayloadParser.putRawJson(requestData,
                    KHttpServletRequestWrapper.getKHttpServletRequestWrapper(request, false).getBodyAsJson());
            return requestData;
        };
    }

    @Override
    public RequestValidator getRequestValidator(RequestContext requestContext) {
        return context -> {
        };
    }

    @Override
    public void prepareRequestContext(HttpServletRequest httpServletRequest, RequestContext requestContext) {
        super.prepareRequestContext(httpServletRequest, requestContext);
        // A URI with only the app id leaves the service id as the base preparation set it.
        if (getUriParams().length > 1) {
            requestContext.setServiceId(getUriParams()[1]);
        }
    }

    @Override
    public String getIdentityResourceServiceType() {
        return "IntegrationService";
    }
}
