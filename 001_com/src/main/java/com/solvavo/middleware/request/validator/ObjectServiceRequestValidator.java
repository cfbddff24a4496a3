/*
 * Rejects a prepared request whose app version has no metadata. Then, only when the request names
 * an object, it rejects one whose app lacks that object.
 */
package com.solvavo.middleware.request.validator;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.request.builder.RequestContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks that the app version is published and, when the request names an object, that the app
 * has it.
 */
public class ObjectServiceRequestValidator implements RequestValidator {

    @Override
    public void validate(RequestContext requestContext) throws MiddlewareException {
        ApplicationMetadata appMetadata = requestContext.getAppMetadata();
        // Missing metadata for the app and API version means the version is not published, and the
        // error reports both.
        if (appMetadata == null) {
            throw new AppRegistryException(Opstatus.APP_REG_APP_VERSION_NOT_FOUND, requestContext.getAppId(),
                    requestContext.getApiVersion());
        }
        String objectId = requestContext.getObjectId();
        // isNotBlank lets null, empty and whitespace ids pass, so a request naming no object skips
        // the object check.
        if (StringUtils.isNotBlank(objectId) && appMetadata.getObjectMetadata(objectId) == null) {
            throw new AppRegistryException(Opstatus.OBJECT_SERVICES_OBJECT_NOT_FOUND, objectId,
                    requestContext.getAppId());
        }
    }
}
