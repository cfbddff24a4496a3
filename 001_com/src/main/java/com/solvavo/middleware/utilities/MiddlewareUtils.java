package com.solvavo.middleware.utilities;

import com.solvavo.middleware.datasourcelogs.DeviceRequestData;
import com.solvavo.middleware.datasourcelogs.DeviceResponseData;
import com.solvavo.middleware.datasourcelogs.DiagnosticLogService;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.ehcache.ResultCacheImpl;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.common.TenantEnvManagerFactory;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantException;
import com.wellato.mobilefabric.cache.director.CacheDirector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Small helpers shared by the middleware.
 */
public final class MiddlewareUtils {

	private MiddlewareUtils() {
	}

	/** The content type of the server's JSON responses, without a charset. */
	public static String getContentType() {
		return "application/json";
	}

	/** Hides a sensitive value for logging; null stays null. */
	public static String maskString(String value) {
		return value == null ? null : "****";
	}

	/** @return the version a request for the app without one is served with, or null */
	public static String getRuntimeVersion(AppCache appCache, String appId) {
		return appCache.getRuntimeVersion(appId);
	}

	/**
	 * @return the version the request asks for in the header X-Kony-API-Version, else the app's
	 *         runtime version (null for an app that is not published)
	 */
	public static String getRequestedVersion(HttpServletRequest request, AppCache appCache, String appId) {
		String version = request.getHeader("X-Kony-API-Version");
		return StringUtils.isNotBlank(version) ? version : getRuntimeVersion(appCache, appId);
	}

	/** Keeps the response as the request's DeviceResLogBean and writes it to the diagnostic log. */
	public static void logDeviceResponse(HttpServletRequest request, Object response, boolean isObjectService) {
		DeviceResponseData deviceResponseData = new DeviceResponseData();
		deviceResponseData.setBody(String.valueOf(response));
		request.setAttribute("DeviceResLogBean", deviceResponseData);
		DiagnosticLogService.logDeviceResponseData(deviceResponseData);
	}

	/**
	 * @return the services of a request: its result cache is over the request's cache director,
	 *         else the server's
	 */
	public static ServicesManager createServicesManager(HttpServletRequest request, TenantBean<AppCache> tenantBean,
			OperationData operationData, MetricsBean metricsBean, CacheDirector cacheDirector,
			MBAASGateWayWrapper gatewayWrapper, DeviceRequestData deviceRequestData) {
		ResultCache resultCache = cacheDirector != null ? new ResultCacheImpl(cacheDirector)
				: ResultCacheImpl.getInstance();
		return () -> resultCache;
	}

	/** @return the tenants of the web app */
	public static ReadableTenantEnvManager<AppCache> getReadableTenantEnvManager(ServletContext servletContext) {
		try {
			return TenantEnvManagerFactory.getTenantManager().getReadableTenantEnvManager();
		} catch (TenantException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** @return a copy of the map with lower-case keys */
	public static Map<String, Object> convertToLowerCaseMap(Map<String, Object> map) {
		Map<String, Object> lowerCaseMap = new HashMap<>();
		map.forEach((key, value) -> lowerCaseMap.put(key.toLowerCase(Locale.ROOT), value));
		return lowerCaseMap;
	}

	/** @return whether the middleware runs on cloud storage (setting CLOUD_MODE) */
	public static boolean isAmazonS3Support() {
		return MiddlewareValidationListener.isCloudSupport();
	}
}
