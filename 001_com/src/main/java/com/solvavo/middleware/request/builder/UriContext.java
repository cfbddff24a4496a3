/*
 * Base for the per-URI-type request contexts: getUriContextByType picks a subclass by a
 * case-insensitive type name, and each subclass supplies its own builder and validator.
 * prepareRequestContext fills a RequestContext from the servlet request's headers, method, URL and
 * first URI parameter. prepareRequestContextForObjects reads the bulk flag and default operation
 * that prepareRequestContextForObjectService sets, so it must run after it. The remaining methods
 * are defaults that subclasses may override.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.api.processor.impl.ProcessorInfo;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.mbaas.MBAASLogicalUrlEnum;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.request.validator.RequestValidator;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.RequestUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see RequestContext
 * @see RequestValidator
 *
 */
public abstract class UriContext {

    private static final Logger LOGGER = LogManager.getLogger(UriContext.class);

    /**
     * Never null, because a null array from the constructor becomes an empty one, so the length
     * checks below need no null guard. The getter returns this same array, so changes made by
     * callers show up here.
     */
    private final String[] uriParams;

    protected UriContext(String[] uriParams) {
        this.uriParams = uriParams == null ? new String[0] : uriParams;
    }

    public String[] getUriParams() {
        return uriParams;
    }

    public abstract RequestBuilder getBuilder();

    public abstract RequestValidator getRequestValidator(RequestContext requestContext);

    public void prepareRequestContext(HttpServletRequest httpServletRequest, RequestContext requestContext) {
        // The custom authorization header wins when it holds non-whitespace text; otherwise the
        // standard Authorization header is used, which the servlet API returns as null when
        // absent.
        String xKonyAuthHeader = httpServletRequest.getHeader("X-Kony-Authorization");
        if (StringUtils.isNotBlank(xKonyAuthHeader)) {
            requestContext.setAuthHeader(xKonyAuthHeader);
        } else {
            requestContext.setAuthHeader(httpServletRequest.getHeader("Authorization"));
        }
        requestContext.setRequestedMethod(httpServletRequest.getMethod());
        // The override is stored separately and the requested method stays the raw HTTP method
        // here; isGetCall checks both.
        requestContext.setRequestOverrideMethod(ObjectServiceUtil.getOverrideMethod(httpServletRequest));
        requestContext.setRequestedUrl(httpServletRequest.getRequestURL().toString());
        requestContext.setRequestId(RequestUtils.getRequestId(httpServletRequest));
        requestContext.setServiceCategory(getIdentityResourceServiceType());
        // A request whose method or override matches the get operation's name, ignoring case, is a
        // download; anything else, including a missing override, is an upload.
        String requestType = isGetCall(requestContext) ? "download" : "upload";
        requestContext.setRequestType(requestType);
        String[] uriparam = getUriParams();
        // The first URI parameter is taken as the app ID, and the version resolved for it through
        // the app cache is stored as both the requested app version and the API version.
        if (getUriParams().length > 0) {
            String appId = uriparam[0];
            String version = MiddlewareUtils.getRequestedVersion(httpServletRequest, requestContext.getAppCache(), appId);
            requestContext.setRequestedAppVersion(version);
            requestContext.setAppId(appId);
            requestContext.setApiVersion(version);
        }
    }

    public String getLogicalResourceUrl() {
        return MBAASLogicalUrlEnum.INTEGRATION_LOGICAL_ADMIN_URL.getResourcePath();
    }

    public String getIdentityResourceServiceType() {
        return "ObjectService";
    }

    public boolean isMetadata() {
        return false;
    }

    public boolean isBinary() {
        return false;
    }

    public ProcessorInfo getCustomProcesorInfo(RequestContext requestContext) {
        return null;
    }

    /**
     * A null or unknown type matches none of the names and ends in AppRegistryException with the
     * invalid-URL status.
     */
    public static UriContext getUriContextByType(String contextType, String[] uriParams) throws AppRegistryException {
        if ("integration".equalsIgnoreCase(contextType)) {
            return new IntegrationServiceUriContext(uriParams);
        } else if ("objectService".equalsIgnoreCase(contextType)) {
            return new ObjectServiceUriContext(uriParams);
        } else if ("binary".equalsIgnoreCase(contextType)) {
            return new BinaryUriContext(uriParams);
        } else if ("operations".equalsIgnoreCase(contextType)) {
            return new OperationsUriContext(uriParams);
        } else if ("objects".equalsIgnoreCase(contextType)) {
            return new ObjectsUriContext(uriParams);
        } else if ("metadata".equalsIgnoreCase(contextType)) {
            return new MetadataUriContext(uriParams);
        }
        throw new AppRegistryException(Opstatus.APP_REG_INVALID_URL);
    }

    protected void prepareRequestContextForObjectService(HttpServletRequest httpServletRequest, RequestContext requestContext) {
        LOGGER.debug("Inside prepareRequestContextForObjectService method");
        String overrideMethod = ObjectServiceUtil.getOverrideMethod(httpServletRequest);
        String method = httpServletRequest.getMethod();
        LOGGER.debug("Requested method: {}", method);
        // The upload override marks a bulk request and keeps the real method, so POST with
        // override upload stays POST; any other non-blank override replaces it, so POST with
        // override DELETE becomes DELETE.
        if ("upload".equalsIgnoreCase(overrideMethod)) {
            requestContext.setBulkRequest(true);
        } else if (StringUtils.isNotBlank(overrideMethod)) {
            LOGGER.debug("Found X-HTTP-Method-Override header: {}", overrideMethod);
            method = overrideMethod;
        }
        requestContext.setRequestedMethod(method);
        // This reads the method after the override step, so the default operation follows the
        // override. A method that names no operation (e.g. HEAD, or the override MERGE) leaves it
        // null, which the validator answers.
        OperationEnum operation = OperationEnum.getObjectOperationByHttpMethod(requestContext.getRequestedMethod());
        requestContext.setDefaultOperation(operation == null ? null : operation.getOperationName());
        // This is only a placeholder name; prepareRequestContextForObjects replaces it with the
        // object-qualified form.
        requestContext.setResourceName(new StringBuilder("objects").toString());
    }

    protected void prepareRequestContextForObjects(RequestContext requestContext) {
        LOGGER.debug("Inside prepareRequestContextForObjects method");
        // The object ID comes from the second URI parameter when there is one; otherwise the ID
        // the context already holds is used.
        if (getUriParams().length > 1) {
            requestContext.setObjectId(getUriParams()[1]);
        }
        StringBuilder resourceName = new StringBuilder("objects").append(".").append(requestContext.getObjectId());
        // Bulk requests drop the operation suffix: for URI params app and Account with default
        // operation op, the name is objects.Account.op, or objects.Account when bulk.
        if (!requestContext.isBulkRequest()) {
            resourceName.append(".").append(requestContext.getDefaultOperation());
        }
        requestContext.setResourceName(resourceName.toString());
    }

    private boolean isGetCall(RequestContext requestContext) {
        return OperationEnum.get.getOperationName().equalsIgnoreCase(requestContext.getRequestedMethod())
                || OperationEnum.get.getOperationName().equalsIgnoreCase(requestContext.getRequestOverrideMethod());
    }
}
