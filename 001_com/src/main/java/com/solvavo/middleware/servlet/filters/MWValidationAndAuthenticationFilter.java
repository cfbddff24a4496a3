package com.solvavo.middleware.servlet.filters;

import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.appservices.common.constants.AfnConstants;
import com.solvavo.middleware.appservices.common.constants.ObjectParamEnum;
import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.common.TenantEnvManagerFactory;
import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.datasourcelogs.DeviceRequestData;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.request.builder.ObjectsUriContext;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.request.builder.UriContext;
import com.solvavo.middleware.request.parser.IRequestData;
import com.solvavo.middleware.request.parser.UriParser;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.solvavo.middleware.tool.RecordingUtils;
import com.solvavo.middleware.utilities.RequestUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The built-in filter that prepares each request of the service servlets for the filters and the
 * servlet after it. The request goes on wrapped (its JSON body can be read again) with the
 * attributes {@code metricsBean}, {@code cacheDirector} and {@code DeviceReqLogBean}. A request
 * that names an app (a service call, an object operation or metadata) also gets its
 * {@code requestcontext} (prepared and validated by the URI context) and {@code requestdata}
 * (from the URI context's builder), and goes on with the recording response when recording is on
 * (setting RECORD_SERVICES) and {@code RESPONSE_MANAGER}, whose payload handler writes a JSON answer;
 * an object write of an app whose config has
 * {@code uploadCache=true} gets {@code isCachedObjectRequestExecutor}. Other requests go on with
 * no request context.
 */
@IntegrationCustomFilter(filterOrder = 30, servletNames = { "MWServlet", "AppServices", "AppMetadataServices" },
        defaultFilter = true)
public class MWValidationAndAuthenticationFilter extends AbstractFilter {

    private static final Logger LOGGER = LogManager.getLogger(MWValidationAndAuthenticationFilter.class);

    /** A request of an unknown tenant is answered with the tenant's error. */
    public MWValidationAndAuthenticationFilter() {
        addExceptionHandler(TenantException.class, (request, response, e) -> ExceptionUtil.sendResponse(
                ExceptionUtil.getErrorMsg(((TenantException) e).getOpstatus().getCode(), e.getMessage()), response));
    }

    @Override
    protected void doFilterCore(HttpServletRequest httpRequest, HttpServletResponse response, FilterChain chain)
            throws Exception {
        KHttpServletRequestWrapper request = KHttpServletRequestWrapper.getKHttpServletRequestWrapper(httpRequest, false);
        RequestUtils.setAttribute(request, "metricsBean", new MetricsBean());
        CacheUtils.addCacheDirectorToRequest(request, request.getServletContext());
        RequestUtils.setAttribute(request, "DeviceReqLogBean", getDeviceRequestData(request));

        HttpServletResponse next = response;
        UriContext uriContext = getUriContext(request);
        if (uriContext.getUriParams().length > 0) {
            RequestContext requestContext = new RequestContext();
            ReadableTenantEnvManager<AppCache> tenants = TenantEnvManagerFactory.getTenantManager()
                    .getReadableTenantEnvManager();
            TenantBean<AppCache> tenantBean = tenants.getTenantBean(
                    tenants.getTenantIdentifierFromServerName(request.getServerName()));
            requestContext.setTenantBean(tenantBean);
            requestContext.setAppCache(tenantBean.getAppCache());
            requestContext.setCacheDirector(CacheUtils.getCacheDirector(request));
            uriContext.prepareRequestContext(request, requestContext);
            uriContext.getRequestValidator(requestContext).validate(requestContext);
            RequestUtils.setAttribute(request, "requestcontext", requestContext);
            RequestUtils.setAttribute(request, IRequestData.NAME,
                    uriContext.getBuilder().build(request, response, requestContext));
            next = RecordingUtils.createRecordingResponseWrapper(request, response);
            HttpServletResponse answer = next;
            RequestUtils.setAttribute(request, "RESPONSE_MANAGER", (FabricResponseManager) () -> payload -> ObjectServiceUtil
                    .addResponseToPayloadHandlerIfExists(request, answer, payload));
            if (uriContext instanceof ObjectsUriContext && isUploadCached(requestContext)) {
                RequestUtils.setAttribute(request, AfnConstants.IS_CACHED_OBJECT_REQUEST_EXECUTOR, Boolean.TRUE);
            }
            LOGGER.debug("Request of app {} version {} for {}", requestContext.getAppId(),
                    requestContext.getApiVersion(), requestContext.getResourceName());
        }
        chain.doFilter(request, next);
    }

    /** @return the URI context a frontend URL resolved to, else the one the URI names */
    private static UriContext getUriContext(HttpServletRequest request) throws Exception {
        UriContext frontend = (UriContext) RequestUtils.getAttributeHolder(request).get("frontend_uri_context");
        return frontend != null ? frontend : UriParser.getInstance().parse(request);
    }

    /** @return whether the request writes and its app's config turns the upload cache on */
    private static boolean isUploadCached(RequestContext requestContext) {
        ConfigParam uploadCache = requestContext.getAppMetadata()
                .getConfigParamByParamName(ObjectParamEnum.uploadCache.name());
        return "upload".equals(requestContext.getRequestType()) && uploadCache != null
                && Boolean.parseBoolean(uploadCache.getValue());
    }

    /** @return what the device asked: URL, headers, query params, and a form or JSON body */
    private static DeviceRequestData getDeviceRequestData(KHttpServletRequestWrapper request) throws Exception {
        DeviceRequestData data = new DeviceRequestData();
        data.setRequestUrl(request.getRequestURL().toString());
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.put(name, request.getHeader(name));
        }
        data.setHeaders(headers);
        data.setQueryParams(RequestUtils.getQueryParams(request));
        data.setBodyAsJson(request.getBodyAsJson());
        if (StringUtils.containsIgnoreCase(request.getContentType(), "x-www-form-urlencoded")) {
            Map<String, String> body = new LinkedHashMap<>();
            request.getParameterMap().forEach((name, values) -> body.put(name, values.length > 0 ? values[0] : null));
            data.setBody(body);
        }
        return data;
    }
}
