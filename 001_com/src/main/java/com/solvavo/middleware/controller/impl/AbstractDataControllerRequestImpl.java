/*
 * Holds the per-request state shared by data controller request implementations: an attribute map,
 * a name-keyed map of Apache-style cookies, and a session, while subclasses supply parameters,
 * headers and the underlying servlet request. getServicesManager gathers the app, service and
 * version parameters, the tenant app cache and several objects stored as attributes, builds
 * OperationData and passes them to MiddlewareUtils.createServicesManager together with device
 * request data. getDeviceRequestData resolves the service metadata to decide pass-through, then
 * derives reporting parameters and a device id from it. The cookie helpers merge servlet or
 * prebuilt cookies into the shared map, where a later cookie with the same name replaces an
 * earlier one.
 */
package com.solvavo.middleware.controller.impl;

import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.datasourcelogs.DeviceRequestData;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.OperationDataBuilderImpl;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.processor.HeadersHandler;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.cookie.impl.MWBasicClientCookie;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.metrics.MetricsUtils;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.ServiceUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.cookie.Cookie;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDataControllerRequestImpl implements DataControllerRequest {
	
	private static final Logger LOGGER = LogManager.getLogger(AbstractDataControllerRequestImpl.class);
	
	/**
	 * Backs all the attribute methods; values are stored untyped and cast on read, so a caller
	 * asking for the wrong type gets a ClassCastException at the call site.
	 */
	private final Map<String, Object> attributesMap = new HashMap<>();
	private final Map<String, Cookie> cookies = new HashMap<>();
	
	private Session session;

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAttribute(String key) {
		return (T) attributesMap.get(key);
	}

	@Override
	public <T> void setAttribute(String key, T val) {
		attributesMap.put(key, val);
		
	}

	@Override
	public Iterator<String> getAttributeNames() {
		return attributesMap.keySet().iterator();
	}

	@Override
	public boolean containsKeyInRequestContext(String key) {
		return attributesMap.containsKey(key);
	}

	public void updateOriginalRequest(Map<String, Object> map) {
		
	}

	@Override
	public DataControllerRequest clone() {
		return null;
	}
	
	@Override
	public Map<String, Cookie> getCookies() {
		return cookies;
	}

	@Override
	public Session getSession() {
		// Delegates to the overloaded getSession with true; package code that must not go through
		// that path reads the field with getExistingSession instead.
		return getSession(true);
	}

	@Override
	public void setSession(Session session) {
		this.session = session;
	}
	
	@Override
	public ServicesManager getServicesManager() throws AppRegistryException {

		String appID = getParameter("current_appID");
		String serviceID = getParameter("current_serviceID");
		String apiVersion = getParameter("curent_apiVersion");
		HttpServletRequest originalRequest = (HttpServletRequest) getOriginalRequest();

		// The cacheid is copied into the request parameters before createServicesManager runs,
		// because getDeviceRequestData reads cacheid through getParameter.
		if (originalRequest != null) {
			addRequestParam_("cacheid", (String) originalRequest.getAttribute("cacheid"));
		}

		RequestContext requestContext = (RequestContext) RequestUtils.getAttribute(originalRequest, "requestcontext");
		// With no request context the method is left null and passed on to the OperationData
		// builder as is.
		String httpMethod = requestContext != null ? requestContext.getRequestedMethod() : null;
		
		TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromDCRequest(this);
		MetricsBean metricsBean = (MetricsBean) getAttribute("metricsBean");
		AppCache appCache = tenantBean.getAppCache();
		
		OperationData operationData = new OperationDataBuilderImpl(appCache, httpMethod).withServiceId(appID).withOperationId(serviceID).withVersion(apiVersion).buildQuietly();
		CacheDirector cacheDirector = (CacheDirector) getAttribute("cacheDirector");
		MBAASGateWayWrapper mbaasGatewayWrapper = (MBAASGateWayWrapper) getAttribute("gatewaywrapperobject");

		// A missing gateway wrapper only logs an error; the null is still passed to
		// createServicesManager.
		if(mbaasGatewayWrapper == null) {
			LOGGER.error("{} not found, skipping gateway initialization ", "X-Kony-Authorization");
		}

		return MiddlewareUtils.createServicesManager(originalRequest, tenantBean, operationData, metricsBean, cacheDirector,mbaasGatewayWrapper, getDeviceRequestData());

	}
	
	@Override
	public String getQueryString() {
		if(getOriginalRequest() != null) {
			return ((HttpServletRequest)getOriginalRequest()).getQueryString();
		}
		return null;
	}
	
	public String getQueryParameter(String key) {
		@SuppressWarnings("unchecked")
		Map<String, String> queryParamsMap = (Map<String, String>) getAttribute("queryparams");
		// Returns null both when no query parameter map was stored and when the key is absent from
		// it.
		return queryParamsMap != null ? queryParamsMap.get(key) : null;
	}
	
	
	public DeviceRequestData getDeviceRequestData() {
		
		DeviceRequestData deviceRequestData = new DeviceRequestData();
		
		String cacheId = getParameter("cacheid");
		
		// Pass-through status comes from resolving the service metadata, so a failed lookup still
		// yields reporting params based on a null service.
		String reportingParams = MetricsUtils.getReportingParams(this, isRequestPassThrough());
		String deviceId = MetricsUtils.getDeviceIdFromReportingParams(reportingParams);
		
		deviceRequestData.setRequestId(DiagnosticContext.getRequestId());
		deviceRequestData.setDeviceId(deviceId);
		deviceRequestData.setReportingParams(reportingParams);
		deviceRequestData.setCacheId(cacheId);
		
	    return deviceRequestData;
	}
	
	protected void extractCookiesAndConvertToApacheCookies(javax.servlet.http.Cookie[] servletCookies) {
		if (servletCookies != null && servletCookies.length > 0) {
			for (javax.servlet.http.Cookie cookie : servletCookies) {
				MWBasicClientCookie apacheCookie = new MWBasicClientCookie(cookie.getName(), cookie.getValue());

				apacheCookie.setComment(cookie.getComment());
				apacheCookie.setDomain(cookie.getDomain());
				// Only a positive max age gets an expiry date; zero or negative leaves the Apache
				// cookie without one. For example, a max age of 3600 gives now plus 3,600,000 ms.
				if (cookie.getMaxAge() > 0) {
					apacheCookie.setExpiryDate(getExpiryDateForMaxAge(cookie.getMaxAge()));
				}
				apacheCookie.setPath(cookie.getPath());
				apacheCookie.setSecure(cookie.getSecure());
				apacheCookie.setVersion(cookie.getVersion());

				// Keyed by name, so two servlet cookies with the same name leave only the later
				// one.
				cookies.put(apacheCookie.getName(), apacheCookie);
			}
		}
	}
	
	protected void addCookies(Map<String, Cookie> cookiesMap) {
		if (cookiesMap != null && !cookiesMap.isEmpty()) {
			// Existing cookies with the same names are overwritten; a null or empty map changes
			// nothing.
			cookies.putAll(cookiesMap);
		}
	}

	protected Map<String, String> consumeHeadersFromCustomProcessor(HttpServletRequest request) {
		LOGGER.debug("Consuming custom headers added in the pre processor.");
		FabricRequestManager requestManager = (FabricRequestManager) RequestUtils.getAttribute(request,
				"REQUEST_MANAGER");
		Map<String, String> customHeaders = new HashMap<>();
		// Without a request manager attribute the result is an empty map rather than null.
		if (requestManager != null) {
			HeadersHandler requestHeadersHandler = requestManager.getHeadersHandler();
			requestHeadersHandler.getHeaderNames().stream().forEach(name -> {
				customHeaders.put(name, requestHeadersHandler.getHeader(name));
			});
		}
		return customHeaders;
	}

	Map<String, Object> getAttributesMap() {
		return attributesMap;
	}

	/**
	 * Returns the stored field directly, unlike getSession, which delegates to the overload with
	 * true.
	 */
	Session getExistingSession() {
		return session;
	}

	void setParentSession(Session sessionInput) {
		this.session = sessionInput;
	}

	private static Date getExpiryDateForMaxAge(int maxAge){
		return new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(maxAge));
	}
	
	private boolean isRequestPassThrough() {
		return ServiceUtils.isRequestPassThrough(getService());
	}
	
	private Service getService() {
		Service service = null;
		
		// Any failure while resolving the app metadata or service, such as a missing service entry
		// causing a NullPointerException, is logged and turns into a null result.
		try {
			String appID = getDCRParam("current_appID", "appID");
			String serviceID = getDCRParam("current_serviceID", "serviceID");
			String apiVersion = getParameter("curent_apiVersion");
			// The API version falls back to a request header when the parameter is absent.
			apiVersion = (apiVersion == null) ? getHeader("X-Kony-API-Version"): apiVersion;
			
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromDCRequest(this);
			AppCache appCache = tenantBean.getAppCache();
			ApplicationMetadata appMetaData = appCache.getAppMetadata(new AppVersion(appID, apiVersion));
			service = appMetaData.getServiceMetadata(serviceID).getService();
		}
		catch (Exception ex)
		{
			LOGGER.error("Error occurred while getting the service. ", ex);
		}
        return service;
	}
	
	private String getDCRParam(String currentParam, String param) {
		String currentParamValue = getParameter(currentParam);
		// Prefers the current_ parameter and falls back to the plain one; for example, with no
		// current_appID and appID set to a1, the result is a1.
		return (currentParamValue == null) ? getParameter(param) : currentParamValue;
	}
}
