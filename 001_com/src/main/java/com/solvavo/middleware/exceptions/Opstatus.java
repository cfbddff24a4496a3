/*
 * Names each error the server reports, pairing a numeric code with a MessageFormat pattern whose
 * {n} slots take arguments by position. Exceptions and ExceptionUtil read both: getCode or
 * getCodeAsString becomes the opstatus of an error answer, and getMessage(args) becomes its
 * errmsg, so changing a code changes what clients receive.
 */
package com.solvavo.middleware.exceptions;

/**
 * Error codes with their message patterns.
 */
public enum Opstatus {
    /**
     * Codes rise in declaration order with no repeats; keep each new code distinct, since
     * ExceptionUtil.getErrorMsg turns the text code back into an int.
     */
    TENANT_SQL_ERROR(8001, "Database error while loading the tenant: {0}"),
    TENANT_NOT_EXIST(8002, "Tenant {0} does not exist"),
    CLASS_LOADER_NOT_FOUND(8003, "No class loader for module {0}"),
    CONNECTOR_LOADING_CLASS_FAILED(8004, "Unable to load class {0} of service {1}"),
    APP_REG_APP_VERSION_NOT_FOUND(8005, "App {0} version {1} is not published"),
    APP_REG_SERVICE_NOT_FOUND(8006, "Service {0} not found in app {1}"),
    PROCESSOR_APPID_MISSING(8007, "The request names no appID or serviceID"),
    PROCESSOR_RESULT_NOT_EXIST(8008, "The service gave no result"),
    PROCESSOR_JSON_SYNTAX_ERROR(8009, "The result cannot be written as JSON: {0}"),
    CONNECTOR_TYPE_NOT_SUPPORTED(8010, "Service type {0} of service {1} is not supported"),
    CONNECTOR_BACKEND_ERROR(8011, "The backend call of service {0} failed: {1}"),
    CONNECTOR_JAVA_SERVICE_ERROR(8012, "Java service {0} failed: {1}"),
    CONNECTOR_JAVASCRIPT_NULL(8013, "The service config holds no JavaScript"),
    CONNECTOR_JAVASCRIPT_ERROR(8014, "JavaScript of service {0} failed: {1}"),
    CONNECTOR_SCRAPER_ERROR(8015, "Scraper error: {0}"),
    /**
     * RequestForwardUtils fills {0} with the forward URL, e.g. "Unable to forward the request to
     * /services/a/b" under the default services path.
     */
    FORWARD_FAILED(8016, "Unable to forward the request to {0}"),
    CONNECTOR_POSTPROCESSOR_ERROR(8030, "{0} of service {1} failed: {2}"),
    CONNECTOR_SERVICES_ERROR(8031, "The services of {0} failed: {1}"),
    CONNECTOR_MALFORMED_JSON(8101, "The backend answer is not valid JSON: {0}"),
    MW_EMPTY_RESPONSE(8102, "The backend answered with an empty body"),
    MW_INVALID_JSON_EXPRESSION(8103, "An output path of service {0} cannot be evaluated"),
    MW_INVALID_CONTENT(8104, "The {0} answer of service {1} cannot be read"),
    CONNECTOR_SOAP_FAULT(8105, "Service {0} answered with a SOAP fault: {1}"),
    HTTP_INTEGRITY_CHECK_FAILED(8120, "The request body does not match its integrity signature"),
    SSL_CERTS_INITIALIZATION_FAILED(8201, "Unable to load the server certificates: {0}"),
    MBAAS_MISSING_ACCESS_TOKEN(8301, "No access token of the identity provider for the backend"),
    APP_REG_INVALID_URL(8600, "The request URL names no object, operation or metadata"),
    OBJECT_SERVICES_OBJECT_NOT_FOUND(8601, "Object {0} not found in app {1}"),
    OBJECT_SERVICES_METHOD_NOT_SUPPORTED(8602, "Method {0} is not supported on objects"),
    OBJECT_SERVICES_OPERATION_NOT_MAPPED(8603, "Operation {0} of object {1} is not mapped to a service"),
    /**
     * This pattern has no slot, so any arguments passed to getMessage are ignored.
     */
    OBJECT_SERVICES_UPLOAD_CACHE_REQUEST_HASH_NOT_FOUND(8604, "The header X-Kony-RequestCacheId is missing"),
    OBJECT_SERVICES_UPLOAD_CACHE_REQUEST_REMOVED(8605, "The request {0} was removed from the upload cache"),
    OBJECT_SERVICES_UPLOAD_CACHE_BACKEND_EXCEPTION(8606, "The request failed: {0}"),
    OBJECT_SERVICES_UPLOAD_CACHE_REQUEST_IN_PROGRESS(8607, "The request is still in progress"),
    OBJECT_SERVICES_UPLOAD_CACHE_ERROR(8608, "Upload cache error: {0}"),
    OBJECT_SERVICES_CLIENT_ROW_ENTITY_ABORT(8620, "Not applied: row {0} failed before it"),
    OBJECT_SERVICES_ROW_BACKEND_ERROR(8621, "The backend answered {0}: {1}"),
    OBJECT_SERVICES_ROW_CONFLICT(8622, "Not applied: conflict {0} with the backend record");

    /**
     * Numeric opstatus; addErrorAttributes puts it on a Result as the opstatus param.
     */
    private final int code;
    private final String message;

    Opstatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /** @return the code as text */
    public String getCodeAsString() {
        // String.valueOf gives plain digits, e.g. FORWARD_FAILED gives "8016", which
        // NumberUtils.toInt in ExceptionUtil reads back.
        return String.valueOf(code);
    }

    /** @return the message with the arguments filled in */
    public String getMessage(Object... args) {
        // MessageFormat fills {n} with args[n]. A slot with no argument stays as literal text such
        // as {1}, and a Number argument is formatted with the default locale's grouping, e.g.
        // 12345 may show as 12,345. A single quote in a pattern would start quoted text.
        return java.text.MessageFormat.format(message, args);
    }
}
