/*
 * Adds two checks for object operations to the app and object checks: the requested method must
 * resolve to a default operation, and the object's operation mappings must hold that operation.
 * Each failure throws its own error.
 */
package com.solvavo.middleware.request.validator;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.vo.Operationmapping;
import com.solvavo.middleware.request.builder.RequestContext;

import java.util.Map;

/**
 * Checks an object operation: the app and object exist, the method names an operation and the
 * object maps that operation to a service.
 */
public class ObjectsRequestValidator extends ObjectServiceRequestValidator {

    @Override
    public void validate(RequestContext requestContext) throws MiddlewareException {
        // Runs first, so the app metadata read below is known to be non-null.
        super.validate(requestContext);
        String operation = requestContext.getDefaultOperation();
        // A null operation means the HTTP method maps to no operation, and the error names the
        // method.
        if (operation == null) {
            throw new AppRegistryException(Opstatus.OBJECT_SERVICES_METHOD_NOT_SUPPORTED,
                    requestContext.getRequestedMethod());
        }
        Map<String, Operationmapping> mappings = requestContext.getAppMetadata()
                .getOperatonMapingByObjectId(requestContext.getObjectId());
        // Covers both cases: an object with no mappings at all, and mappings that lack this
        // operation.
        if (mappings == null || mappings.get(operation) == null) {
            throw new AppRegistryException(Opstatus.OBJECT_SERVICES_OPERATION_NOT_MAPPED, operation,
                    requestContext.getObjectId());
        }
    }
}
