/*
 * Holds the state of one request as it moves through processing. Flags, IDs and versions live as
 * entries in the customParams map rather than in fields. Typed setters write them, and two helpers
 * read them back, turning missing keys into false or null. The servlet request and response can
 * each be handed out once through the getAndRemove methods. getCopy duplicates the four maps but
 * not the servlet objects, processing strategy, payload metadata or gateway wrapper.
 */
package com.solvavo.middleware.request.parser;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.request.builder.InputPayloadMetadata;
import com.solvavo.middleware.request.builder.RequestProcessingStrategy;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * @see AppVersion
 * @see HttpServletRequest
 * @see InputPayloadMetadata
 * @see RequestProcessingStrategy
 * @see ApplicationMetadata
 * @see IRequestData
 *
 */
public class RequestData implements IRequestData {

    // Public constants
    public static final String IS_OBJECT_SERVICE_REQUEST = "isObjectServiceRequest";

    // Private constants
    private static final String APP_VERSION = "appVersion";
    private static final String REQUESTED_METHOD = "requestedMethod";
    private static final String REQUESTED_API_VERSION = "requestedApiVersion";
    private static final String IS_SERVICE_REQUEST = "isServicesReq";
    private static final String IS_MWSERVICE_REQUEST = "isMWServiceReq";
    private static final String IS_APP_SERVICE_METADATA = "isAppServiceMetadata";
    private static final String IS_REQUEST_PASSTHROUGH = "isRequestPassthrough";
    private static final String IS_RESPONSE_PASSTHROUGH = "isResponsePassthrough";
    private static final String IS_HEADERS_PASSTHROUGH = "isHeadersPassthrough";


    /**
     * Holds the raw input parameters; getInputParams returns this live map, so callers may change
     * it directly.
     */
    private final Map<String, Object> inputParams = new HashMap<>();

    private final Map<String, String> queryParamMap = new HashMap<>();

    /**
     * Backs most of the flags and IDs below, keyed by the constants above or by the literal names
     * appID, serviceID, objectID and operationId. putCustomParam writes into the same map, so it
     * can overwrite any of them.
     */
    private final Map<String, Object> customParams = new HashMap<>();

    /**
     * Maps an object name to its delta context value; a later put for the same name replaces the
     * earlier one.
     */
    private final Map<String, Object> deltaContextMap = new HashMap<>();

    private MBAASGateWayWrapper mbaasGateWayWrapper;

    private HttpServletRequest httpServletRequest;

    private HttpServletResponse httpServletResponse;

    private RequestProcessingStrategy requestProcessingStrategy;

    private InputPayloadMetadata inputPayloadMetadata;

    private ApplicationMetadata appMetadata;

    /**
     * appMetadata can be replaced later through setAppMetadata; getCopy passes the current value
     * on to the copy.
     */
    public RequestData(ApplicationMetadata appMetadata) {
        this.appMetadata = appMetadata;
    }

    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public void putParam(String key, Object val) {
        inputParams.put(key, val);
    }

    public Object getParam(String key) {
        return inputParams.get(key);
    }

    public void putCustomParam(String key, Object val) {
        customParams.put(key, val);
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, String> getQueryParamMap() {
        return queryParamMap;
    }

    public void updateAllQueryParams(Map<String, String> queryMap) {
        // Replaces rather than merges, so keys absent from queryMap are dropped; passing this
        // object's own query map would clear it before copying and leave it empty.
        queryParamMap.clear();
        queryParamMap.putAll(queryMap);
    }

    public boolean isMwServiceRequest() {
        return getBooleanCustomParam(IS_MWSERVICE_REQUEST);
    }

    public boolean isServicesRequest() {
        return getBooleanCustomParam(IS_SERVICE_REQUEST);
    }

    public String getAppId() {
        return getStringCustomParam("appID");
    }

    public void setAppId(String appId) {
        customParams.put("appID", appId);
    }

    @Override
    public String getServiceId() {
        return getStringCustomParam("serviceID");
    }

    public void setServiceId(String serviceId) {
        customParams.put("serviceID", serviceId);
    }

    /**
     * This class has no setter for objectID; it is filled through putCustomParam with that literal
     * key.
     */
    public String getObjectId() {
        return getStringCustomParam("objectID");
    }

    public String getOperationId() {
        return getStringCustomParam("operationId");
    }

    public boolean isMetadataRequest() {
        return getBooleanCustomParam(IS_APP_SERVICE_METADATA);
    }

    public AppVersion getAppVersion() {
        // The cast throws ClassCastException if something other than an AppVersion was stored
        // under this key through putCustomParam.
        return (AppVersion) customParams.get(APP_VERSION);
    }

    public void setAppVersion(AppVersion appVersion) {
        customParams.put(APP_VERSION, appVersion);
    }

    public String getRequestedAppVersion() {
        // Reads the key that setRequestedApiVersion writes, so the requested app version and the
        // API version here are one value.
        return getStringCustomParam(REQUESTED_API_VERSION);
    }

    public void setRequestedMethod(String method) {
        customParams.put(REQUESTED_METHOD, method);
    }

    public String getRequestedMethod() {
        return getStringCustomParam(REQUESTED_METHOD);
    }

    public void setMetadataReq(boolean metadataRequest) {
        customParams.put(IS_APP_SERVICE_METADATA, metadataRequest);
    }

    public void setOperationId(String operationId) {
        customParams.put("operationId", operationId);
    }

    public void setIsServiceReq(boolean isServices) {
        customParams.put(IS_SERVICE_REQUEST, isServices);
    }

    public void setIsMwService(boolean isMWServiceReq) {
        customParams.put(IS_MWSERVICE_REQUEST, isMWServiceReq);
    }

    public void setRequestedApiVersion(String version) {
        customParams.put(REQUESTED_API_VERSION, version);
    }

    public void setRequestPassThrough(boolean isRequestPassThrough) {
        customParams.put(IS_REQUEST_PASSTHROUGH, isRequestPassThrough);
    }

    public void setResponsePassThrough(boolean isResponsePassThrough) {
        customParams.put(IS_RESPONSE_PASSTHROUGH, isResponsePassThrough);
    }

    public void setHeaderPassThrough(boolean isHeadersPassThrough) {
        customParams.put(IS_HEADERS_PASSTHROUGH, isHeadersPassThrough);
    }

    @Override
    public boolean getRequestPassThrough() {
        return getBooleanCustomParam(IS_REQUEST_PASSTHROUGH);
    }

    @Override
    public boolean getResponsePassThrough() {
        return getBooleanCustomParam(IS_RESPONSE_PASSTHROUGH);
    }

    public boolean getHeaderPassThrough() {
        return getBooleanCustomParam(IS_HEADERS_PASSTHROUGH);
    }

    public Map<String, Object> getDeltaContextMap() {
        return deltaContextMap;
    }

    public void putDeltaContextParam(String objectName, Object deltaContextVal) {
        deltaContextMap.put(objectName, deltaContextVal);
    }

    /**
     * The maps are copied entry by entry, so the copy shares their values and the application
     * metadata with the original; its servlet objects, strategy, payload metadata and gateway
     * wrapper start null.
     */
    public RequestData getCopy() {
        RequestData clonedRequestData = new RequestData(appMetadata);
        clonedRequestData.inputParams.putAll(this.inputParams);
        clonedRequestData.queryParamMap.putAll(this.queryParamMap);
        clonedRequestData.customParams.putAll(this.customParams);
        clonedRequestData.deltaContextMap.putAll(this.deltaContextMap);
        return clonedRequestData;
    }

    /**
     * This class has no setter for the flag; callers set it with putCustomParam under the public
     * IS_OBJECT_SERVICE_REQUEST key.
     */
    public boolean isRequestAtObjectServiceLevel() {
        return getBooleanCustomParam(IS_OBJECT_SERVICE_REQUEST);
    }

    public ServiceMetadata getServiceMetadata() {
        // The lookup uses the current serviceID, so the service ID must be set first; a missing ID
        // is passed to the lookup as null.
        return getAppMetadata().getServiceMetadata(getServiceId());
    }

    public ObjectMetadata getObjectMetadata() {
        return getAppMetadata().getObjectMetadata(getObjectId());
    }

    public ApplicationMetadata getAppMetadata() {
        return appMetadata;
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    public HttpServletResponse getAndRemoveHttpServletResponse() {
        // Hands the response out once: the field is cleared, so later calls return null and this
        // object stops holding it.
        HttpServletResponse response = this.httpServletResponse;
        this.httpServletResponse = null;
        return response;
    }

    public void setHttpServletResponse(HttpServletResponse httpServletResponse) {
        this.httpServletResponse = httpServletResponse;
    }

    public HttpServletRequest getAndRemoveHttpServletRequest() {
        // This is the same one-time hand-off as for the response, so a second call returns null.
        HttpServletRequest rq = this.httpServletRequest;
        this.httpServletRequest = null;
        return rq;
    }

    public void setRequestProcessingStrategy(RequestProcessingStrategy requestProcessingStrategy) {
        this.requestProcessingStrategy = requestProcessingStrategy;
    }

    public RequestProcessingStrategy getRequestProcessingStrategy() {
        return this.requestProcessingStrategy;
    }

    public InputPayloadMetadata getInputPayloadMetadata() {
        return inputPayloadMetadata;
    }

    public void setInputPayloadMetadata(InputPayloadMetadata inputPayloadMetadata) {
        this.inputPayloadMetadata = inputPayloadMetadata;
    }

    public void setAppMetadata(ApplicationMetadata appMetadata) {
        this.appMetadata = appMetadata;
    }

    @Override
    public MBAASGateWayWrapper getMbaasGateWayWrapper() {
        return mbaasGateWayWrapper;
    }

    public void setMbaasGateWayWrapper(MBAASGateWayWrapper mbaasGateWayWrapper) {
        this.mbaasGateWayWrapper = mbaasGateWayWrapper;
    }

    @Override
    public AppCache getAppCache() {
        // Delegates to the application metadata, so it needs a non-null appMetadata from the
        // constructor or from setAppMetadata.
        return getAppMetadata().getAppCache();
    }

    private boolean getBooleanCustomParam(String key) {
        // Absent keys default to false; other values go through toString and Boolean.valueOf,
        // which ignores case, so true or the string TRUE give true while yes or 1 give false.
        Object param = customParams.getOrDefault(key, false);
        return Boolean.valueOf(param.toString());
    }

    private String getStringCustomParam(String key) {
        // Returns the value's toString, so a non-string value comes back in string form; an absent
        // key gives null.
        Object param = customParams.get(key);
        return param != null ? param.toString() : null;
    }

}
