/*
 * Maps operation names and HTTP methods to the operation constants, and gives each constant a
 * request-building strategy. Lookups return null instead of throwing when nothing matches, so
 * callers must check for null.
 */
package com.solvavo.middleware.appservices.common.constants;

import com.solvavo.middleware.http.HttpMethods;
import com.solvavo.middleware.request.builder.CreateOperationStrategy;
import com.solvavo.middleware.request.builder.DeleteOperationStrategy;
import com.solvavo.middleware.request.builder.OperationStrategy;
import com.solvavo.middleware.request.builder.UpdateOperationStrategy;

import org.apache.commons.lang3.StringUtils;

public enum OperationEnum {

    get, create, update {
        @Override
        public OperationStrategy getStrategy() {
            return new UpdateOperationStrategy();
        }
    },
    delete {
        @Override
        public OperationStrategy getStrategy() {
            return new DeleteOperationStrategy();
        }
    },
    partialupdate, createBinary, updateBinary, deleteBinary, getBinary, getupdated, getbatch, getbypk;

    /**
     * Default for every constant without its own override, including get and the binary ones. Only
     * update and delete override it. A new strategy object is built on each call.
     */
    public OperationStrategy getStrategy() {
        return new CreateOperationStrategy();
    }

    private String operationName;

    /**
     * The stored name always equals name(), so partialupdate yields "partialupdate".
     */
    OperationEnum() {
        this.operationName = this.name();
    }

    public String getOperationName() {
        return this.operationName;
    }

    /**
     * Returns null for null or blank input, and for names with no exact case-sensitive match, such
     * as "Get", since valueOf throws IllegalArgumentException and the catch turns that into null.
     */
    public static OperationEnum getOperation(String operation) {
        if (StringUtils.isBlank(operation)) {
            return null;
        }
        try {
            return OperationEnum.valueOf(operation);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Maps the HTTP Method to OperationEnum
     *
     * @param httpmethod HTTP Method
     * @return {@code com.solvavo.middleware.appservices.common.constants.OperationEnum}
     */
    public static OperationEnum getObjectOperationByHttpMethod(String httpmethod) {
        // An unrecognised method gives null here and skips the switch. Any method not listed also
        // falls through to the null return.
        HttpMethods httpMethod = HttpMethods.getHttpMethod(httpmethod);
        if (httpMethod != null) {
            switch (httpMethod) {
                case GET:
                    return get;
                case DELETE:
                    return delete;
                case POST:
                    return create;
                case PUT:
                    return update;
                case PATCH:
                    return partialupdate;
                default:
            }
        }
        return null;
    }

    /**
     * Unlike the object mapping, PATCH has no binary case here and returns null.
     */
    public static OperationEnum getBinaryOperationByHttpMethod(final String httpmethod) {
        HttpMethods httpMethod = HttpMethods.getHttpMethod(httpmethod);
        if (httpMethod != null) {
            switch (httpMethod) {
                case GET:
                    return getBinary;
                case DELETE:
                    return deleteBinary;
                case POST:
                    return createBinary;
                case PUT:
                    return updateBinary;
                default:
            }
        }
        return null;
    }
}
