package com.solvavo.middleware.datasourcelogs;

import com.google.gson.JsonElement;

import java.util.Map;

/**
 * What a device asked, for the diagnostic log: its ids, URL, headers, query params and body (a
 * form body as params, a JSON body as JSON).
 */
public class DeviceRequestData {

    private String requestId;
    private String deviceId;
    private String reportingParams;
    private String cacheId;
    private String requestUrl;
    private Map<String, String> headers;
    private Map<String, String> queryParams;
    private Map<String, String> body;
    private JsonElement bodyAsJson;

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setReportingParams(String reportingParams) {
        this.reportingParams = reportingParams;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    /** @return the params of a form body, or null */
    public Map<String, String> getBody() {
        return body;
    }

    public void setBody(Map<String, String> body) {
        this.body = body;
    }

    /** @return a JSON body, or null */
    public JsonElement getBodyAsJson() {
        return bodyAsJson;
    }

    public void setBodyAsJson(JsonElement bodyAsJson) {
        this.bodyAsJson = bodyAsJson;
    }
}
