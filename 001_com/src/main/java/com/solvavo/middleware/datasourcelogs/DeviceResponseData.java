package com.solvavo.middleware.datasourcelogs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * What the server answered a device, for the diagnostic log: its body and headers.
 */
public class DeviceResponseData {

    private String body;
    private Map<String, String> headers;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** @return the JSON body; JSON null when there is no body */
    public JsonElement getBodyAsJson() {
        return body == null ? JsonNull.INSTANCE : JsonParser.parseString(body);
    }

    /** @return the response headers, or null */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
