package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.request.parser.RequestData;

/**
 * The request data of an object-service request, with the client's request cache id.
 */
public class ObjectServiceRequestData extends RequestData {

    private String uploadChecksum;

    public ObjectServiceRequestData(ApplicationMetadata appMetadata) {
        super(appMetadata);
    }

    public String getUploadChecksum() {
        return uploadChecksum;
    }

    public void setUploadChecksum(String uploadChecksum) {
        this.uploadChecksum = uploadChecksum;
    }
}
