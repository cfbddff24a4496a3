/*
 * Parses one object-service request into ObjectServiceRequestData that also carries what its
 * processing strategy needs. parse reads the body once through the request wrapper, stores it as
 * the context's raw JSON, and copies app and operation fields from the context. It builds a data
 * controller request holding the current app, service and API version plus per-request attributes.
 * It then picks bulk or single-record processing and packs request, response, controller request
 * and query params into InputPayloadMetadata.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerRequestFactory;
import com.solvavo.middleware.request.parser.RequestData;
import com.solvavo.middleware.utilities.RequestUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the request data of an object operation: a JSON body is one record, whose fields become
 * the params of the data controller request that runs the operation's mapped service, beside the
 * query and form params; the body of a bulk upload holds the rows of its objects.
 */
public class ObjectPayloadParser extends AbstractPayloadParser {

    public ObjectPayloadParser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            RequestContext requestContext) {
        super(httpServletRequest, requestContext, httpServletResponse);
    }

    @Override
    public RequestData parse() throws Exception {
        RequestContext context = getRequestContext();
        KHttpServletRequestWrapper request = KHttpServletRequestWrapper
                .getKHttpServletRequestWrapper(getHttpServletRequest(), false);
        JsonElement body = request.getBodyAsJson();
        // An absent body becomes an empty object, which gives a bulk upload no rows instead of a
        // null.
        context.setRawJson(body != null ? body : new JsonObject());

        ObjectServiceRequestData requestData = new ObjectServiceRequestData(context.getAppMetadata());
        requestData.setHttpServletRequest(request);
        requestData.setHttpServletResponse(getHttpServletResponse());
        requestData.setAppId(context.getAppId());
        requestData.setAppVersion(context.getAppVersion());
        requestData.putCustomParam("objectID", context.getObjectId());
        requestData.setOperationId(context.getDefaultOperation());
        requestData.setRequestedMethod(context.getRequestedMethod());
        putRawJson(requestData, body);
        // Query params are set before the controller request is built, because its queryparams
        // attribute and the InputPayloadMetadata both take getQueryParamMap from requestData.
        ObjectServiceUtil.setQueryParams(request, requestData);

        Map<String, String> serviceParams = new HashMap<>();
        serviceParams.put("current_appID", context.getAppId());
        serviceParams.put("current_serviceID", context.getServiceId());
        // The bulk strategy's run copies these three keys, spelled exactly so, from this request
        // into each row's request, so renaming one here must be matched there.
        serviceParams.put("curent_apiVersion", context.getApiVersion());
        DataControllerRequest dcr = DataControllerRequestFactory.newInstance(request, serviceParams);
        dcr.setAttribute("requestID", RequestUtils.getRequestId(request));
        dcr.setAttribute("tenantIdentifier", context.getTenantBean().getTenantIdentifier());
        dcr.setAttribute("cacheDirector", CacheUtils.getCacheDirector(request));
        dcr.setAttribute("metricsBean", RequestUtils.getAttribute(request, "metricsBean"));
        dcr.setAttribute("queryparams", requestData.getQueryParamMap());

        // The bulk strategy reads every row of the body in its constructor, so an object the app
        // lacks fails parse with AppRegistryException before any row runs.
        requestData.setRequestProcessingStrategy(context.isBulkRequest()
                ? new BulkRecordProcessingStrategy(context.getAppMetadata(), context.getRawJson().getAsJsonObject())
                : new SingleRecordProcessingStrategy());
        // The bulk strategy reads uploadPolicy from this query param map.
        requestData.setInputPayloadMetadata(new InputPayloadMetadata(request, getHttpServletResponse(), dcr,
                requestData.getQueryParamMap()));
        return requestData;
    }

    /** Keeps a JSON object body as the input param rawJson of the request data. */
    static void putRawJson(RequestData requestData, JsonElement body) {
        // Array, primitive and null bodies leave rawJson unset.
        if (body != null && body.isJsonObject()) {
            requestData.putParam("rawJson", body);
        }
    }
}
