package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.request.parser.RequestData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the request data of an object-service request: the service info goes to the request's
 * metrics, then the payload parser gives the data.
 */
public class ObjectServiceRequestBuilder implements RequestBuilder {

    private HttpServletRequest httpServletRequest;
    private HttpServletResponse httpServletResponse;
    private RequestContext requestContext;

    @Override
    public RequestData build(HttpServletRequest request, HttpServletResponse response, RequestContext context)
            throws Exception {
        this.httpServletRequest = request;
        this.httpServletResponse = response;
        this.requestContext = context;
        addServiceInfoToMetricsBean();
        return getPayloadParser().parse();
    }

    /** @return the parser of an object operation's payload */
    protected PayloadParser getPayloadParser() throws Exception {
        return new ObjectPayloadParser(httpServletRequest, httpServletResponse, requestContext);
    }

    /** Adds nothing here; the builders of the request kinds add their service info. */
    protected void addServiceInfoToMetricsBean() {
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }

    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }
}
