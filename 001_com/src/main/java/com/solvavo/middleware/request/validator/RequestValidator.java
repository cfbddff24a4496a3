package com.solvavo.middleware.request.validator;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.request.builder.RequestContext;

/**
 * Checks that a prepared request names what the server publishes.
 */
public interface RequestValidator {

    /** @throws MiddlewareException with the error the client gets */
    void validate(RequestContext requestContext) throws MiddlewareException;
}
