package com.solvavo.middleware.appservices.common.constants;

/**
 * Class that Stores the String Constants for the records of the Application Realated Metadata Objects and for its Queries
 * So here all the query parameters and JSON tags for records are stored in the form of Public Final String Constants. 
 * 
 */
public final class AfnConstants {
    
    /**
     * The class is final and this constructor is private, so it is never instantiated and only
     * carries static constants.
     */
    private AfnConstants() {
        // No-args private constructor for utility class
    }
    
    
    /** The ERROR_TIME_STAMP */
    public static final String ERROR_TIME_STAMP = "timeStamp";
    
    /** The AFN_GET_RESULT_KEY */
    public static final String AFN_GET_RESULT_KEY = "records";
    
    /** The TOTAL_RECORDS_KEY */
    public static final String TOTAL_RECORDS_KEY = "totalRecords";
    
    /** The UPDATED_RECORDS_KEY */
    public static final String UPDATED_RECORDS_KEY = "updatedRecords";
    
    /** The DELETED_RECORDS_KEY */
    public static final String DELETED_RECORDS_KEY = "deletedRecords"; 

    /** The ODATA_FILTER */
    public static final String ODATA_FILTER = "$filter";

    /** The ODATA_BATCHID */
    public static final String ODATA_BATCHID = "$batchid";

    /** The ODATA_BATCHSIZE */
    public static final String ODATA_BATCHSIZE = "$batchsize";

    /** The JSON_DATA */
    public static final String JSON_DATA = "jsondata";

    /** The REQUEST_DATA */
    public static final String REQUEST_DATA = "requestdata";

    /** The QUERY_PARAMS */
    public static final String QUERY_PARAMS = "queryparams";

    /** The DELTA_CONTEXT */
    public static final String DELTA_CONTEXT = "delta_context";

    /** The PROCESSED_DELTA_CONTEXT */
    public static final String PROCESSED_DELTA_CONTEXT = "processed_delta_context";

    /** The METADATA_KEY */
    public static final String METADATA_KEY = "metadata";

    /** The CRUD_INPUTPAYLOAD_KEY */
    public static final String CRUD_INPUTPAYLOAD_KEY = "records";

    /** The OBJECT_INPUT_PAYLOAD_ATTRIBUTE */
    public static final String OBJECT_INPUT_PAYLOAD_ATTRIBUTE = "object";

    /** The ABORTONERROR_UPLOADPOLICY */
    public static final String ABORTONERROR_UPLOADPOLICY = "abortonError";

    /** The RECORD_METADATA_KEY */
    public static final String RECORD_METADATA_KEY = "_metadata";

    /** The ACTION_KEY */
    public static final String ACTION_KEY = "action";
    
    /** The ROWID */
    public static final String ROWID = "rowId";
    
    /** The RECORD_COUNT_KEY */
    public static final String RECORD_COUNT_KEY = "recordCount"; 
    
    /** The UPLOAD_REQUEST_KEY */
    public static final String UPLOAD_REQUEST_KEY = "upload"; 
    
    /** The BATCH_ID_KEY */
    public static final String BATCH_ID_KEY = "batchId"; 
    
    /** The NO_ERROR_STATUS */
    public static final int NO_ERROR_STATUS = 0;
    
    /** The HTTP_STATUS_PARTIAL_SUCCESS */
    public static final int HTTP_STATUS_PARTIAL_SUCCESS = 206;
    
    /** The OPSTATUS_PARTIAL_SUCCESS */
    public static final int OPSTATUS_PARTIAL_SUCCESS = 500200;
    
    /** The HTTP_STATUS_BULK_RECORD_COMPLETE_FAILURE  for Bulk record Totally Failure */
    public static final int HTTP_STATUS_BULK_RECORD_COMPLETE_FAILURE = 500;

    /** The OPSTATUS_BULK_RECORD_COMPLETE_FAILURE  for Bulk record Totally Failure */
    public static final int OPSTATUS_BULK_RECORD_COMPLETE_FAILURE = 500201;
    
    /** The OBJECT_SERVICE_RESPONSE_OBJECTS_KEY */
    public static final String OBJECT_SERVICE_RESPONSE_OBJECTS_KEY = "objects"; 
    
    /** The CHECKSUM */
    public static final String CHECKSUM = "checksum";
    
    /** The DOWNLOADMODE_OFFLINE */
    public static final String DOWNLOADMODE_OFFLINE = "offline";
    
    /** The IS_CACHED_OBJECT_REQUEST_EXECUTOR */
    public static final String IS_CACHED_OBJECT_REQUEST_EXECUTOR = "isCachedObjectRequestExecutor";
    
    /** The HEADER_REQUIRE_TRANSFORMATION */    
    public static final String HEADER_REQUIRE_TRANSFORMATION = "X-Fabric-Ignore-Mapper-Response-Filtering";
}
