package com.solvavo.middleware.api.processor.manager;

import com.solvavo.middleware.api.processor.PayloadHandler;

/**
 * A request's answer as filters and custom code change it (request attribute RESPONSE_MANAGER).
 */
public interface FabricResponseManager {

    PayloadHandler getPayloadHandler();
}
