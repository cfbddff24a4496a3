package com.solvavo.middleware.api.processor.manager;

import com.solvavo.middleware.api.processor.HeadersHandler;

/**
 * The request as custom pre-processors see it.
 */
public interface FabricRequestManager {

    /** @return the request's headers added by custom code */
    HeadersHandler getHeadersHandler();
}
