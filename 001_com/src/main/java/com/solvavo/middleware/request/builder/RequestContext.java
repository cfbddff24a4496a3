package com.solvavo.middleware.request.builder;

import com.google.gson.JsonElement;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.common.DiagnosticContextHelper;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.mbaas.MBAASLogicalUrlEnum;
import com.solvavo.middleware.monitoring.MonitoringProperties;
import com.solvavo.middleware.monitoring.MonitoringUtils;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Operationmapping;
import com.solvavo.middleware.tenant.TenantBean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Class to maintain request specific state info
 */
public class RequestContext
{
	private String serviceId;

	private String requestedAppVersion;

	private String objectId;

	private String operationId;

	private String requestedmethod;

	private String requestOverrideMethod;

	private String appId;

	private String apiVersion;

	private String authHeader;

	private String securityLevel;

	private String requestedUrl;

	private String requestId;

	private String resourceName;

	private String requestType;

	private boolean bulkRequest;

	private boolean requestPassThrough;

	private boolean responsePassThrough;

	private boolean objectLevelCall = false;

	private MBAASLogicalUrlEnum logicalUrl;

	private AppCache appCache;

	private TenantBean<AppCache> tenantBean;

	private JsonElement rawJson;

	private MBAASGateWayWrapper gateWayWrapper;

	private boolean requestCacheSupported;

	private String serviceCategory;

	private CacheDirector cacheDirector;

	private final Map<String, String> serviceInfoForTimerData = new HashMap<>();

	/**
	 * @return the gatewayEnabled
	 */
	public boolean isGatewayEnabled()
	{
		return EnvironmentFactory.getEnvironment().isGatewayEnabled();
	}

	/**
	 * @return the securityLevel
	 */
	public String getSecurityLevel()
	{
		return securityLevel;
	}

	/**
	 * @return the authHeader
	 */
	public String getAuthHeader()
	{
		return authHeader;
	}

	/**
	 * @return the requestedUrl
	 */
	public String getRequestedUrl()
	{
		return requestedUrl;
	}

	/**
	 * @return the requestId
	 */
	public String getRequestId()
	{
		return requestId;
	}

	/**
	 * @return the resourceName
	 */
	public String getResourceName()
	{
		return resourceName;
	}

	/**
	 * @return the resourceUrl
	 */
	public String getResourceUrl()
	{
		// logicalUrl must be set first. The app id is appended with no separator, so path "P" and
		// app id "A" give "PA".
		return new StringBuilder(logicalUrl.getResourcePath()).append(getAppId())
				.toString();
	}

	/**
	 * @param logicalUrl the logicalUrl to set
	 */
	public void setLogicalUrl(MBAASLogicalUrlEnum logicalUrl)
	{
		this.logicalUrl = logicalUrl;
	}

	/**
	 * @return the gateWayWrapper
	 */
	public MBAASGateWayWrapper getGateWayWrapper()
	{
		return gateWayWrapper;
	}

	/**
	 * @param gateWayWrapper the gateWayWrapper to set
	 */
	public void setGateWayWrapper(MBAASGateWayWrapper gateWayWrapper)
	{
		this.gateWayWrapper = gateWayWrapper;
	}

	/**
	 * @param securityLevel the securityLevel to set
	 */
	public void setSecurityLevel(String securityLevel)
	{
		this.securityLevel = securityLevel;
	}

	/**
	 * @param authHeader the authHeader to set
	 */
	public void setAuthHeader(String authHeader)
	{
		this.authHeader = authHeader;
	}

	/**
	 * @param requestedUrl the requestedUrl to set
	 */
	public void setRequestedUrl(String requestedUrl)
	{
		this.requestedUrl = requestedUrl;
	}

	/**
	 * @param requestId the requestId to set
	 */
	public void setRequestId(String requestId)
	{
		this.requestId = requestId;
	}

	/**
	 * @param resourceName the resourceName to set
	 */
	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	/**
     * @return the serviceId
     */
    public String getServiceId()
    {
    	// An explicitly set service id wins. Otherwise the id comes from the operation mapping for
    	// objectId, then operationId, and falls back when any link is missing.
    	if (StringUtils.isNotBlank(serviceId))
    	{
    		return serviceId;
    	}
    	// getAppMetadata dereferences appCache, so appCache must be set before this is called.
    	if (getAppMetadata() == null
    			|| getAppMetadata().getOperatonMapingByObjectId(objectId) == null
    			|| getAppMetadata().getOperatonMapingByObjectId(objectId).get(operationId) == null)
    	{
    		return serviceIdForObjectServiceLevelCall();
    	}
    	return getAppMetadata().getOperatonMapingByObjectId(objectId).get(operationId).getServiceid();
    }

    /**
     * @return the appVersion
     */
    public AppVersion getAppVersion()
    {
        // Built fresh on every call from appId and apiVersion. It is independent of
        // requestedAppVersion.
        return new AppVersion(appId, apiVersion);
    }

    /**
     * @return the requestedAppVersion
     */
    public String getRequestedAppVersion()
    {
        return requestedAppVersion;
    }

    /**
	 * @return the objectId
	 */
	public String getObjectId()
	{
		return objectId;
	}

	/**
	 * @return the operationId
	 */
	public String getDefaultOperation()
	{
		return operationId;
	}

	/**
	 * @return the requestedmethod
	 */
	public String getRequestedMethod()
	{
		return requestedmethod;
	}

	/**
     * @param serviceId the serviceId to set
     */
    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * @param requestedAppVersion the version to set
     */
    void setRequestedAppVersion(String requestedAppVersion)
    {
        this.requestedAppVersion = requestedAppVersion;
    }

    /**
     * @param objectId the objectId to set
     */
    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    /**
     * @param defaultOperation the operationId to set
     */
    public void setDefaultOperation(String defaultOperation)
    {
        this.operationId = defaultOperation;
    }

    /**
     * @param requestedMethod the requestedmethod to set
     */
    public void setRequestedMethod(String requestedMethod)
    {
        this.requestedmethod = requestedMethod;
    }

    /**
     * @return the appId
     */
    public String getAppId()
    {
        return appId;
    }

    /**
     * @param appId the appId to set
     */
    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    /**
     * @param bulkRequest - indicates if request is bulk or not
     */
    void setBulkRequest(boolean bulkRequest)
    {
        this.bulkRequest = bulkRequest;
    }

    /**
     * @return true if request is a bulk request, false if not
     */
    public boolean isBulkRequest()
    {
        return bulkRequest;
    }

    /**
     * 
     * @return true if configured for pass through, false if not
     */
    public boolean isRequestpassthrough()
    {
        return requestPassThrough;
    }

    /**
     * 
     * @param requestPassThrough indicates if the request is supposed to be passed through or not
     */
    public void setRequestPassThrough(boolean requestPassThrough)
    {
        this.requestPassThrough = requestPassThrough;
    }

    /**
     * 
     * @param responsePassThrough indicates if the response is supposed to be passed through or not
     */
    public void setResponsePassThrough(boolean responsePassThrough)
    {
        this.responsePassThrough = responsePassThrough;
    }

    /**
     * @return response for this call will be pass through
     */
    public boolean isResponsePassThrough()
    {
        return responsePassThrough;
    }

    /**
     * @return the objectCall - indicates if request is an object service call or not
     */
    public boolean isObjectLevelCall()
    {
        return objectLevelCall;
    }
    /**
     * @param objectCall - indicates if request is an object service call or not
     */
    public void setObjectLevelCall(boolean objectCall)
    {
        this.objectLevelCall = objectCall;
    }

	/**
	 * @return the appCache
	 */
	public AppCache getAppCache()
	{
		return appCache;
	}

	/**
	 * @param appCache the appCache to set
	 */
	public void setAppCache(AppCache appCache)
	{
		this.appCache = appCache;
	}

	/**
	 * @return the application metadata for the current app version
	 */
	public ApplicationMetadata getAppMetadata()
	{
		return this.appCache.getAppMetadata(
				new AppVersion(getAppId(), getApiVersion()));
	}

	/**
	 * @return the apiVersion
	 */
	public String getApiVersion()
	{
		return apiVersion;
	}

	/**
	 * @param apiVersion the apiVersion to set
	 */
	public void setApiVersion(String apiVersion)
	{
		this.apiVersion = apiVersion;
	}

	/**
	 * @return the rawJson
	 */
	public JsonElement getRawJson()
	{
		return rawJson;
	}

	/**
	 * @param rawJson the rawJson to set
	 */
	public void setRawJson(JsonElement rawJson)
	{
		this.rawJson = rawJson;
	}

	/**
	 * @return the tenantBean
	 */
	public TenantBean<AppCache> getTenantBean()
	{
		return this.tenantBean;
	}
	/**
	 * @param tenantBean the tenantBean to set
	 */
	public void setTenantBean(TenantBean<AppCache> tenantBean)
	{
		this.tenantBean = tenantBean;
	}

	/**
	 * @return the requestCacheSupported
	 */
	public boolean isRequestCacheSupported()
	{
		return requestCacheSupported;
	}

	/**
	 * @param requestCacheSupported the requestCacheSupported to set
	 */
	public void setRequestCacheSupported(boolean requestCacheSupported)
	{
		this.requestCacheSupported = requestCacheSupported;
	}

	/**
	 * @return service category of the service for this operation
	 */
	public String getServiceCategory()
	{
		return serviceCategory;
	}

	/**
	 * @param serviceCategory the serviceCategory to set
	 */
	public void setServiceCategory(String serviceCategory)
	{
		this.serviceCategory = serviceCategory;
	}

	/**
	 * @return the cacheDirector
	 */
	public CacheDirector getCacheDirector()
	{
		return cacheDirector;
	}

	/**
	 * @param cacheDirector the cacheDirector to set
	 */
	public void setCacheDirector(CacheDirector cacheDirector)
	{
		this.cacheDirector = cacheDirector;
	}

	/**
	 * @return the requestOverrideMethod
	 */
	public String getRequestOverrideMethod()
	{
		return requestOverrideMethod;
	}

	/**
	 * @param requestOverrideMethod the requestOverrideMethod to set
	 */
	public void setRequestOverrideMethod(String requestOverrideMethod)
	{
		this.requestOverrideMethod = requestOverrideMethod;
	}

	/**
	 * @return the requestType
	 */
	public String getRequestType()
	{
		return requestType;
	}

	/**
	 * @param requestType the requestType to set
	 */
	public void setRequestType(String requestType)
	{
		this.requestType = requestType;
	}

	public Map<String, String> getServiceInfoForTimerData()
	{
		// The map is filled on the first call only. Later changes to the app id, object id,
		// operation or category are not reflected. The returned map is the live internal map.
		if (serviceInfoForTimerData.isEmpty())
		{
			prepareServiceInfoForTimerData();
		}
		// The diagnostic context is refreshed on every call, not only when the map is first
		// filled.
		addFieldsInDiagnosticContext();
		return serviceInfoForTimerData;
	}

	public String getServiceCategoryForEvents()
	{
		return getServiceInfoForTimerData().get(MonitoringProperties.SERVICE_CATEGORY.getName());
	}

	private void prepareServiceInfoForTimerData()
	{
		serviceInfoForTimerData.put(MonitoringProperties.SERVICE_NAME.getName(), getDefaultIfNull(getAppId()));
		serviceInfoForTimerData.put(MonitoringProperties.SERVICE_VERSION.getName(), getDefaultIfNull(getApiVersion()));
		// The object id names the operation when it is present. Otherwise the service id is used.
		String operationName = StringUtils.isNotBlank(objectId) ? objectId : getServiceId();
		serviceInfoForTimerData.put(MonitoringProperties.OPERATION_NAME.getName(), getDefaultIfNull(operationName));
		serviceInfoForTimerData.put(MonitoringProperties.VERB.getName(), getDefaultIfNull(getVerbNameForMonitoring()));

		// "getMetadata" is the fallback service id from serviceIdForObjectServiceLevelCall, and it
		// is matched without regard to case.
		if ("getMetadata".equalsIgnoreCase(getServiceId())) {
			serviceInfoForTimerData.put(MonitoringProperties.SERVICE_TYPE.getName(), "getMetadata");
		} else if (getAppMetadata() != null && getAppMetadata().getServiceMetadata(getServiceId()) != null) {
			serviceInfoForTimerData.put(MonitoringProperties.SERVICE_TYPE.getName(), getDefaultIfNull(getAppMetadata().getService(getServiceId()).getServiceType()));
		} else {
			serviceInfoForTimerData.put(MonitoringProperties.SERVICE_TYPE.getName(), "unknown");
		}

		// The category is derived from the service type, so the type must be put into the map
		// first. Orchestration types override the configured category.
		if (MonitoringUtils.isOrchestrationService(serviceInfoForTimerData.get(MonitoringProperties.SERVICE_TYPE.getName()))) {
			serviceInfoForTimerData.put(MonitoringProperties.SERVICE_CATEGORY.getName(), "Orchestration");
		} else {
			serviceInfoForTimerData.put(MonitoringProperties.SERVICE_CATEGORY.getName(), getDefaultIfNull(getServiceCategory()));
		}
	}

	private void addFieldsInDiagnosticContext() {
		// Api version "1.0" logs just the app id. Any other version logs "appId/apiVersion", for
		// example "A/2.0". The "op" supplier reads the map when it is evaluated.
		DiagnosticContextHelper.logCustomDiagnosticContext("svc", () -> (StringUtils.equals("1.0", apiVersion)) ? appId : String.format("%s/%s", appId, apiVersion));
		DiagnosticContextHelper.logCustomDiagnosticContext("op", () -> serviceInfoForTimerData.get(MonitoringProperties.OPERATION_NAME.getName()));
	}

	private String serviceIdForObjectServiceLevelCall()
	{
		// App id "A" with request type "data" and a URL without "/metadata/v1/" gives "A-data". A
		// blank request type or a metadata URL gives "getMetadata".
		return StringUtils.isNotBlank(requestType)
				&& !StringUtils.contains(requestedUrl, "/metadata/v1/")
				? appId + "-" + requestType
				: "getMetadata";
	}

	private String getDefaultIfNull(String value)
	{
		// Blank strings, not only null, become "unknown".
		return StringUtils.defaultIfBlank(value, "unknown");
	}

	private String getVerbNameForMonitoring() {
		// The operation id is used as the verb only when it is not a known OperationEnum
		// operation. Otherwise the requested method is reported.
		return StringUtils.isNotBlank(operationId)  && OperationEnum.getOperation(operationId) == null ? operationId : getRequestedMethod();
	}
}
