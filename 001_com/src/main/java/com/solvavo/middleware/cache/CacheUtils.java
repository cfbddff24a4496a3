/*
 * Static helpers for the middleware result cache and the cache director behind it.
 * createCacheDirector builds a director from the configured cache type, implementation class,
 * name, servers, expiry and merged advanced properties, and installs a ResultCacheImpl over it as
 * the static instance. Per request, the director stored in the servlet context under
 * "cacheDirector" is copied into a request attribute and read back from there. Service results are
 * looked up and inserted under a key built from tenant, app, service, sorted inputs and OData
 * string, only for services marked cachable.
 */
package com.solvavo.middleware.cache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.cache.director.CacheDirectorBuilder;
import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.classloader.MiddlewareClassloaderManager;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.ehcache.ResultCache;
import com.solvavo.middleware.ehcache.ResultCacheImpl;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.impl.AmazonMobileFabricEnvironment;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class CacheUtils {
    private static final Logger LOGGER = LogManager.getLogger(CacheUtils.class);

    /**
     * Uses the configured cache name, which defaults to middleware_cache.
     */
    public static CacheDirector createCacheDirector() {
        return createCacheDirector(CacheProperties.CACHE_NAME.getFromConfig());
    }

    /**
     * Only reads the request attribute written by addCacheDirectorToRequest, so that call must
     * come first; the cache type is read just for the debug log.
     */
    public static CacheDirector getCacheDirector(HttpServletRequest request) {
        String cacheType = CacheProperties.CACHE_TYPE.getFromConfig();
        LOGGER.debug("Retrieving the cache director with cache type {}", cacheType);
        return (CacheDirector)RequestUtils.getAttribute(request, "cacheDirector");
    }

    /**
     * The servlet context attribute is null if no director was stored there, and that null is
     * copied to the request.
     */
    public static void addCacheDirectorToRequest(HttpServletRequest request, ServletContext servletContext) {
        CacheDirector cacheDirector = (CacheDirector)servletContext.getAttribute("cacheDirector");
        RequestUtils.setAttribute(request, "cacheDirector", cacheDirector);
    }

    /**
     * Defaults to false when sessionDistribution is not configured.
     */
    public static boolean isSesionDistributed() {
        return CacheProperties.SESSION_DISTRIBUTION.getFromConfig();
    }

    //  Retrieve the memcached cluster from the environment
    public static String getCloudMemcachedCluster() {
        // Stays empty unless the environment is the Amazon one.
        String memcacheCluster = "";
        Environment environment = EnvironmentFactory.getEnvironment();
        if (environment instanceof AmazonMobileFabricEnvironment) {
            memcacheCluster = environment.getMemcacheCluster();
        }
        return memcacheCluster;
    }

    /**
     * Returns the cached result, or null for a non-cachable service, a missing result cache, a
     * miss or a failed lookup; failures are logged, not thrown. A hit or miss also sets the
     * result-from-cache header to "true" or "false", while no header is set when there is no
     * result cache.
     */
    public static Object getResultFromCache(DataControllerRequest request, DataControllerResponse response, 
			ServiceMetadata serviceMetadata, Map<String, Object> inputMap, String odataString) {
		if (!serviceMetadata.getService().isCachable()) {
			return null;
		}
		Object result = null;
		try {
			ResultCache rcache = request.getServicesManager()
					.getResultCache();
			if (rcache != null) {
				String key = prepareResultCacheKey(request, serviceMetadata.getAppId(), serviceMetadata.getService().getId(), inputMap, odataString);
				result = rcache.retrieveFromCache(key);
				if (result != null) {
					LOGGER.debug("Retrieved results from cache with cache key: {}", key);
					response.getDeviceHeaders().put(CacheConstants.IS_RESULT_FROM_CACHE, "true");
				} else {
	        		LOGGER.debug("Unable to retrieve results from cache with cache key: {}", key);
					response.getDeviceHeaders().put(CacheConstants.IS_RESULT_FROM_CACHE, "false");
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error while retreiving results from cache", e);
		}

		return result;
	}

	/**
	 * Errors, including a cache duration that is not an integer, are logged and swallowed, so a
	 * failed insert never fails the service call.
	 */
	public static void insertResultsIntoCache(DataControllerRequest request, DataControllerResponse response,
			ServiceMetadata serviceMetadata, Map<String, Object> inputMap, Object result, String odataString) {
		try {
			Service service = serviceMetadata.getService();
			// A pass-through answer is a stream read once, so it is not cached.
			if (service.isCachable() && !(response.getAttribute("chunkedresults_json") instanceof InputStream)) {
				ResultCache resultCache = request.getServicesManager().getResultCache();
				if (resultCache != null) {
					// A blank duration becomes -1 and is passed to the cache as is; "300" gives
					// 300.
					int cacheDuration = StringUtils.isBlank(service.getCacheduration()) ? -1
							: Integer.parseInt((service.getCacheduration()));
					
					// Built the same way as in getResultFromCache, so a later call with equal
					// inputs finds this entry.
					String resultCacheKey = prepareResultCacheKey(request, 
							serviceMetadata.getAppId(), 
							serviceMetadata.getService().getId(),
							inputMap, 
							odataString);
					
					// Object services take a separate path that may cache the response JSON text
					// instead of the result object.
					if (StringUtils.isNotBlank(serviceMetadata.getObjectId())) {
						insertResultIntoCacheForObjectService(request, response, result, resultCache, resultCacheKey, cacheDuration);
					} else {
						resultCache.insertIntoCache(resultCacheKey, result, cacheDuration);
					} 
					
					LOGGER.debug("Inserted results into cache with cache key: {}", resultCacheKey);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error while inserting results into cache", e);
		} 
	}
	
	/**
	 * The cacheid entry is taken out while the key is built, so it does not affect the key, and
	 * then put back, leaving inputMap with the same entries as before. A non-blank cacheid needs a
	 * mutable map, while a blank but non-null one stays in the map and becomes part of the key.
	 * Keys must be non-null and comparable, since they are copied into a TreeMap.
	 */
	static String prepareResultCacheKey(DataControllerRequest request, String appId, String serviceId, Map<String, Object> inputMap, String odataString) {
		String cacheID = (String) inputMap.get("cacheid");
		if(StringUtils.isNotBlank(cacheID)) {
			inputMap.remove("cacheid");
		}
		
		odataString = StringUtils.isNotBlank(odataString) ? odataString : "";
		// Example: tenant "t1", app "app", service "svc", inputs a=1 and no OData string give
		// "t1-app-svc-{"a":"1"}-". The inputs are written in key order, so equal maps give one key
		// regardless of insertion order, and different maps never share one.
		String hashKey = String.join("-", TenantUtilities.getTenantIdentifierFromDCReq(request), appId, serviceId, new Gson().toJson(new TreeMap<>(inputMap)), odataString);
		
		LOGGER.debug("Hash key prepared from input map: {} is: {}", inputMap, hashKey);
		
		// reinsert cacheid into the input map
		if(cacheID != null) {
			inputMap.put("cacheid", cacheID);
		}
		
		return hashKey;
	}
    
    /**
     * Merges three JSON sections of the advancedProps setting into one map: environment properties
     * first, then additional, then configuration, so a later section wins on equal keys. A blank
     * setting gives an empty map. On a parse or merge error the failure is logged and whatever was
     * merged so far is returned.
     */
    static Map<String, String> getAdvancedProperties() {
        Map<String, String> allProperties = new HashMap<>();
        try {
            String advancedProperties = ConfigUtility.getProperty(CacheConstants.CACHE_ADVANCED_PROPERTIES);
            if (StringUtils.isNotBlank(advancedProperties)) {
                JsonParser parser = new JsonParser();
                JsonObject advancedPropertiesJson = parser.parse(advancedProperties).getAsJsonObject();
               
               JsonElement envProperties = advancedPropertiesJson.get(CacheConstants.CACHE_ENVIRONMENT_PROPERTIES);
               Map<String, String> envPropertiesMap = new Gson().fromJson(envProperties, Map.class);
               // The environment map itself becomes the result, and the later sections are merged
               // into it.
               allProperties = (envPropertiesMap != null) ? envPropertiesMap :  allProperties;

               JsonElement edditionalProperties = advancedPropertiesJson.get(CacheConstants.CACHE_ADDITIONAL_PROPERTIES);
               Map<String, String> additionalPropertiesMap = new Gson().fromJson(edditionalProperties, Map.class);
               if (additionalPropertiesMap != null)
               		allProperties.putAll(additionalPropertiesMap);
               JsonElement configProperties = advancedPropertiesJson.get(CacheConstants.CACHE_CONFIGURATION_PROPERTIES);
               Map<String, String> configPropertiesMap = new Gson().fromJson(configProperties, Map.class);
               if (configPropertiesMap != null)
               		allProperties.putAll(configPropertiesMap);
            }
        } catch (Exception e) {
            LOGGER.error("Error while loading cache advanced properties.", e);
        }
        return allProperties;
    }

    /**
     * Caches the Result object itself when it carries a binaryKey parameter. Otherwise it caches
     * the JSON text from the response's chunkedresults_json attribute, falling back to the
     * request's attribute when the response one is blank.
     */
    private static void insertResultIntoCacheForObjectService(DataControllerRequest request, DataControllerResponse response,
			Object result, ResultCache resultCache, String resultCacheKey, int cacheduration) {
		if (result instanceof Result && ((Result) result).hasParamByName("binaryKey")) {
			resultCache.insertIntoCache(resultCacheKey, result, cacheduration);
		} else {
			String responseToCache = StringUtils.isNotBlank((CharSequence) response.getAttribute("chunkedresults_json"))
					? (String) response.getAttribute("chunkedresults_json")
					: (String) request.getAttribute("chunkedresults_json");
			resultCache.insertIntoCache(resultCacheKey, responseToCache, cacheduration);
		}
	}

	/**
	 * Reads every setting from config on each call. Each call builds a new director and replaces
	 * the static ResultCacheImpl instance with one over that director.
	 */
	private static CacheDirector createCacheDirector(String cacheName) {
        String cacheType = CacheProperties.CACHE_TYPE.getFromConfig();
        LOGGER.debug("Invalidating and creating a new cache director with cache type {}", cacheType);
        MiddlewareClassloaderManager classLoaderManager = MiddlewareClassloaderFactory.getClassLoaderManager();
        ClassLoader classloader = classLoaderManager.getMiddlewareLibClassLoader();
        Map<String, String> advancedProperties = getAdvancedProperties();
        CacheDirectorBuilder cacheDirectorBuilder = new CacheDirectorBuilder().with(classloader).withProperty(CacheProperties.CACHE_TYPE.getName(), cacheType).withProperty(CacheProperties.CACHE_IMPL_CLASS.getName(), CacheProperties.CACHE_IMPL_CLASS.getFromConfig()).withProperty(CacheProperties.CACHE_NAME.getName(), cacheName).withProperty(CacheProperties.CACHE_URL.getName(), CacheProperties.CACHE_URL.getFromConfig()).withProperty(CacheProperties.CACHE_EXPIRY.getName(), CacheProperties.CACHE_EXPIRY.getFromConfig()).with(advancedProperties);
        CacheDirector cacheDirector = cacheDirectorBuilder.build();
        ResultCacheImpl resultCache = new ResultCacheImpl(cacheDirector);
        ResultCacheImpl.setInstance(resultCache);
        return cacheDirector;
    }

    private CacheUtils() {}
}
