package com.solvavo.middleware.constants;

/**
 * Utility class which gathers information about the identifiers and constants used during processing of request and
 * response.
 *
 */
public final class RequestAndResponseConstants {

    /**
     * Values are case-sensitive, so "request" and "Request" are distinct keys.
     */
    public static final String REQUEST_CONSTANT = "request";

    public static final String REQUEST_EVENT_NAME = "Request";

    public static final String REQUEST_EVENT_PAYLOAD = "Payload";

    public static final String RESPONSE_CONSTANT = "response";

    public static final String RESPONSE_EVENT_NAME = "Response";

    public static final String RESPONSE_EVENT_BODY = "ResponseBody";

    public static final String DC_REQUEST = "dcRequest";

    /**
     * Private so the class cannot be instantiated; it only holds constants.
     */
    private RequestAndResponseConstants() {
    }
}
