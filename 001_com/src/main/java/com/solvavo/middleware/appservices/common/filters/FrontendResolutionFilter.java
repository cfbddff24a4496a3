package com.solvavo.middleware.appservices.common.filters;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.rest.ResourceTracer;
import com.wellato.mobilefabric.rest.utils.ResourceTracerUtils;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.RequestAttributesHolder;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.frontendurls.FrontendResourceIdentifier;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.request.builder.IntegrationServiceUriContext;
import com.solvavo.middleware.request.builder.UriContext;
import com.solvavo.middleware.request.parser.UriParser;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This filter checks if the API is called with a frontend URL,
 * and if a frontend URL is requested, determines the service ID, operation ID and API version.
 * This information is stored as a request attribute to be used by downstream components.<br><br>
 *
 * If the request does not have any configured frontend URL, this filter does nothing
 *
 */
@IntegrationCustomFilter(
        filterOrder = 25,
        servletNames = "MWServlet",
        defaultFilter = true
)
public class FrontendResolutionFilter extends AbstractFilter {

    private static final Logger LOGGER = LogManager.getLogger(FrontendResolutionFilter.class);

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        super.init(filterConfig);

        /*
         * Responds with an app version not found error for MobileFabricRuntimeException
         */
        addExceptionHandler(MobileFabricRuntimeException.class, (servReq, servResp, e) -> {
            // Every MobileFabricRuntimeException gets this same opstatus, whatever actually
            // failed.
            String errorRes = ExceptionUtil.getErrorMsg(Opstatus.APP_REG_APP_VERSION_NOT_FOUND.getCode(),
                    Opstatus.APP_REG_APP_VERSION_NOT_FOUND.getMessage());
            ExceptionUtil.sendResponse(errorRes, servResp);
        });
    }

    /**
     * A MobileFabricRuntimeException thrown here, other than the lookup wrapped by
     * getConfiguredUrlQuietly, reaches the handler registered in init and is always reported as
     * app version not found.
     */
    protected void doFilterCore(HttpServletRequest httpRequest, HttpServletResponse httpResponse, FilterChain chain) throws Exception {
        AppCache appCache = TenantUtilities.getAppCacheFromRequest(httpRequest);
        String dynamicUrl = getDynamicUrl(httpRequest.getRequestURI(), httpRequest.getContextPath());
        String httpVerb = httpRequest.getMethod();
        String version = httpRequest.getHeader("X-Kony-API-Version");

        LOGGER.info("Received request with URI : {}, http verb : {}, {} : {} ", dynamicUrl, httpVerb, "X-Kony-API-Version", version);

        // Parse request to URI context
        UriContext uriContext = UriParser.getInstance().parse(httpRequest);

        //check if request is matching a middleware service
        boolean isMiddlewareService = isMiddlewareServiceRequest(httpRequest, uriContext, appCache);

        if (isMiddlewareService) {
            String[] uriParams = uriContext.getUriParams();
            // Index 1 exists because a true result requires at least two URI params.
            LOGGER.debug("URI : {} is matched with a middleware service {} and operation {}", dynamicUrl, uriParams[0], uriParams[1]);
        } else {
            LOGGER.debug("URI : {} is not a middleware service", dynamicUrl);

            ResourceTracer resourceTracer = appCache.getResourceTracer();
            // Find the configured URL for incoming dynamic URL
            String configUrl = getConfiguredUrlQuietly(dynamicUrl, httpVerb, resourceTracer);

            // If configuredURL is not empty, gets service ID and identify operation.
            if (StringUtils.isEmpty(configUrl)) {
                LOGGER.info("No frontendURL configured for URL : {} and with verb : {}", dynamicUrl, httpVerb);
            } else {
                String serviceId = resourceTracer.getConfiguredResourceName(dynamicUrl, httpVerb);
                Map<String, String> params = resourceTracer.resolveToPathParamsByConfigUrl(configUrl, dynamicUrl);
                LOGGER.info("Identified configuredURL : {}, serviceId : {}", configUrl, serviceId);
                LOGGER.info("Requested {} : {}", "X-Kony-API-Version", version);
                FrontendResourceIdentifier resourceIdentifier = appCache.getFrontendResourceIdentifier();
                // The operation is resolved with the header value as received, which may be null.
                // The highest-version fallback below only changes the version stored in the
                // request.
                String operationId = resourceIdentifier.getOperation(serviceId, configUrl, httpVerb, version);

                // If version is not passed in header, consider the highest version
                version = StringUtils.isNotBlank(version) ? version : resourceIdentifier.getHighestAvailableVersion(serviceId, configUrl, httpVerb);
                LOGGER.info("Served {} : {}", "X-Kony-API-Version", version);

                // This overwrites the attributes that isMiddlewareServiceRequest may already have
                // stored for this request.
                UriContext frontEndUriContext = buildUriContext(serviceId, operationId);
                updateDataInRequest(httpRequest, frontEndUriContext, params, version);
            }
        }

        // The chain always continues, whether or not a frontend URL was resolved.
        chain.doFilter(httpRequest, httpResponse);
    }

    protected boolean swallowServletException() {
        return true;
    }

    /**
     * For a frontend URL request, builds a URI context out of assigned service and operation ID
     *
     * @param serviceId   frontend resource service id
     * @param operationId frontend resource operation id
     * @return {@link UriContext} with serviceID as first element, and operation ID as second element
     */
    private UriContext buildUriContext(String serviceId, String operationId) {
        // Order matters. The service ID goes at index 0 and the operation ID at index 1, the same
        // layout as a parsed middleware URI.
        String[] uriParams = new String[2];
        uriParams[0] = serviceId;
        uriParams[1] = operationId;
        return new IntegrationServiceUriContext(uriParams);
    }

    private String getConfiguredUrlQuietly(String dynamicUrl, String httpVerb, ResourceTracer resourceTracer) {
        try {
            return resourceTracer.identifyConfiguredResourceUrl(dynamicUrl, httpVerb);
        } catch (MobileFabricRuntimeException e) {
            LOGGER.trace("Frontend url not configured", e);
            return null;
        }
    }

    /**
     * Checks if uri context has valid middleware service
     *
     * @param httpRequest http request
     * @param uriContext  parsed uri context
     * @param appCache    app cache of the request
     * @return true if middleware service uri context is found
     * @throws AppRegistryException if no version can be determined for the app
     */
    private boolean isMiddlewareServiceRequest(HttpServletRequest httpRequest, UriContext uriContext, AppCache appCache) throws AppRegistryException {
        boolean isMiddlewareService = false;
        String[] uriParams = uriContext.getUriParams();
        // Here the first URI param is read as the app ID and the second as the service ID.
        if (uriParams.length > 0) {
            String appId = uriParams[0];
            String version = getRequestVersion(httpRequest, appCache, appId);

            ApplicationMetadata appMetadata = appCache.getAppMetadata(new AppVersion(appId, version));
            if (appMetadata != null && uriParams.length > 1) {
                String serviceId = uriParams[1];
                LOGGER.debug("Checking if a middleware service exists with appId {}, service id {}", appId, serviceId);
                // Attributes are written as soon as the app metadata exists, even if the service
                // lookup below then returns false. Path params are null on this path.
                updateDataInRequest(httpRequest, uriContext, null, version);
                ServiceMetadata servMetadata = appMetadata.getServiceMetadata(serviceId);
                isMiddlewareService = (null != servMetadata);
            }
        }

        return isMiddlewareService;
    }

    /**
     * Returns the version from header, failing that, uses the runtime version
     * of the app, raising exception if not found
     *
     * @param httpRequest http request
     * @param appCache    app cache of the request
     * @param appId       app id
     * @return the requested version
     * @throws AppRegistryException if no version is found
     */
    private String getRequestVersion(HttpServletRequest httpRequest, AppCache appCache, String appId) throws AppRegistryException {
        String version = httpRequest.getHeader("X-Kony-API-Version");
        // Only null falls back to the runtime version, so an empty header is kept as the version.
        // The frontend branch instead uses isNotBlank.
        version = (version != null) ? version : appCache.getRuntimeVersion(appId);
        if (version == null) {
            // This is not caught by the handler registered in init, which covers only
            // MobileFabricRuntimeException.
            throw new AppRegistryException(Opstatus.PROCESSOR_APPID_MISSING);
        }
        return version;
    }

    private void updateDataInRequest(HttpServletRequest request, UriContext uriContext, Map<String, String> pathParams, String version) {
        RequestAttributesHolder attributesHolder = RequestUtils.getAttributeHolder(request);
        attributesHolder.put("frontend_uri_context", uriContext);
        attributesHolder.put("frontend_path_params", pathParams);
        attributesHolder.put("X-Kony-API-Version", version);
    }

    private String getDynamicUrl(String requestUri, String contextPath) {
        // Only the leading context path is removed. For example, "/ctx/api/orders/" with context
        // "/ctx" gives "/api/orders".
        return ResourceTracerUtils.removeTrailingSlash(requestUri.substring(contextPath.length()));
    }

}
