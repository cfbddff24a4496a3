package com.solvavo.middleware.objservices.runtime.request.cache;

/**
 * A record of the upload cache: the answer kept for a request cache id (null while the request
 * runs), whether that answer is an error, and when the id was first seen.
 */
public class UploadCache {

    private final Object response;
    private final boolean errorResponse;
    private final long firstRequestHitTime;

    public UploadCache(Object response, boolean errorResponse, long firstRequestHitTime) {
        this.response = response;
        this.errorResponse = errorResponse;
        this.firstRequestHitTime = firstRequestHitTime;
    }

    public Object getResponse() {
        return response;
    }

    public boolean isErrorResponse() {
        return errorResponse;
    }

    public long getFirstRequestHitTime() {
        return firstRequestHitTime;
    }
}
