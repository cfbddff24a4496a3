package com.solvavo.middleware.datasourcelogs;

/**
 * What the server answered a device, for the diagnostic log.
 */
public class DeviceResponseData {

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
