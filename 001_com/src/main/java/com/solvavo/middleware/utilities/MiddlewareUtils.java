package com.solvavo.middleware.utilities;

import com.solvavo.middleware.api.DeviceRequestData;
import com.solvavo.middleware.api.OperationData;
import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.ehcache.ResultCacheImpl;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.metrics.MetricsBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.wellato.mobilefabric.cache.director.CacheDirector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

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
