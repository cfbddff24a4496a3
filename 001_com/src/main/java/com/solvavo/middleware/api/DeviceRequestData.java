package com.solvavo.middleware.api;

/**
 * What a device asked, for the diagnostic log.
 */
public class DeviceRequestData {

    private String requestId;
    private String deviceId;
    private String reportingParams;
    private String cacheId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getReportingParams() {
        return reportingParams;
    }

    public void setReportingParams(String reportingParams) {
        this.reportingParams = reportingParams;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }
}
