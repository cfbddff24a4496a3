package com.solvavo.middleware.request.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvavo.middleware.appservices.common.constants.AfnConstants;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.appservices.servlet.AppServicesAsyncHandler;
import com.solvavo.middleware.appservices.servlet.RowUploadHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.impl.DataControllerRequestRowImpl;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.objservices.runtime.ConflictDetector;
import com.solvavo.middleware.objservices.runtime.DeleteConflictDetector;
import com.solvavo.middleware.objservices.runtime.UpdateConflictDetector;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.objservices.runtime.request.PrimaryKey;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Operationmapping;
import com.wellato.adapter.model.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a bulk upload: the body holds, under each object's name, an array of rows, each with
 * {@code _metadata.action} (an operation the object maps to a service), optionally
 * {@code _metadata.rowId} and, for an update or delete, the {@code _metadata.checksum} of the
 * record the client has. Rows run in order, each through the service of its action (as a single
 * record runs); a row with a checksum first gets the backend's record through the object's
 * {@code getbypk} (else {@code get}) service, and meets a conflict when that record's checksum
 * differs. A failed row goes to the abort policy: the query param {@code uploadPolicy=abortonError}
 * leaves every later row unapplied, else the upload goes on. The answer holds, per object, each
 * row's answer and the summary counts; opstatus and httpStatusCode tell whether some or all rows
 * failed.
 */
public class BulkRecordProcessingStrategy implements RequestProcessingStrategy, RowUploadHandler {

    private static final Logger LOGGER = LogManager.getLogger(BulkRecordProcessingStrategy.class);
    private static final String UPLOAD_POLICY = "uploadPolicy";

    private final ApplicationMetadata appMetadata;
    private final List<Row> rows = new ArrayList<>();
    private final ObjectServiceResponseData responseData = new ObjectServiceResponseData();
    private final DefaultConflictResolver conflictResolver = new DefaultConflictResolver();
    private AbortPolicy abortPolicy;
    private Row currentRow;

    /**
     * Reads the rows of the body.
     *
     * @throws AppRegistryException when the body names an object the app does not have
     */
    public BulkRecordProcessingStrategy(ApplicationMetadata appMetadata, JsonObject body) throws AppRegistryException {
        this.appMetadata = appMetadata;
        for (Map.Entry<String, JsonElement> object : body.entrySet()) {
            ObjectMetadata objectMetadata = appMetadata.getObjectMetadata(object.getKey());
            if (objectMetadata == null) {
                throw new AppRegistryException(Opstatus.OBJECT_SERVICES_OBJECT_NOT_FOUND, object.getKey(),
                        appMetadata.getApplicationVersion().getAppId());
            }
            for (JsonElement row : object.getValue().getAsJsonArray()) {
                rows.add(createRow(row.getAsJsonObject(), objectMetadata));
            }
        }
    }

    @Override
    public void process(InputPayloadMetadata inputPayloadMetadata, Context context) {
        abortPolicy = AfnConstants.ABORTONERROR_UPLOADPOLICY
                .equalsIgnoreCase(inputPayloadMetadata.getQueryParamMap().get(UPLOAD_POLICY)) ? new AbortOnError()
                        : new AbstractAbortPolicy() {
                        };
        Context uploadContext = new Context();
        uploadContext.put("parentContext", context);
        uploadContext.put("handler", this);
        for (Row row : rows) {
            if (abortPolicy.canProcessRequest(responseData, row)) {
                currentRow = row;
                processRow(row, inputPayloadMetadata, uploadContext);
            }
        }
        responseData.setResponse(getResponse());
        @SuppressWarnings("unchecked")
        AppServicesAsyncHandler<ObjectServiceResponseData> handler = (AppServicesAsyncHandler<ObjectServiceResponseData>) context
                .getHandler();
        handler.onSuccess(inputPayloadMetadata.getHttpServletRequest(), inputPayloadMetadata.getHttpServletResponse(),
                responseData, context);
    }

    /**
     * Runs the row through the service of its action, after the backend's record when the row's
     * checksum is to be checked; an action the object does not map fails the row.
     */
    private void processRow(Row row, InputPayloadMetadata inputPayloadMetadata, Context uploadContext) {
        RowMetadata metadata = row.getMetadata();
        Map<String, Operationmapping> operations = appMetadata.getOperatonMapingByObjectId(metadata.getObjectName());
        if (row.getStrategy() == null || operations.get(metadata.getAction()) == null) {
            fail(row, Opstatus.OBJECT_SERVICES_OPERATION_NOT_MAPPED.getCode(),
                    Opstatus.OBJECT_SERVICES_OPERATION_NOT_MAPPED.getMessage(metadata.getAction(), metadata.getObjectName()));
            return;
        }
        Operationmapping get = operations.getOrDefault(OperationEnum.getbypk.name(), operations.get(OperationEnum.get.name()));
        ConflictDetector detector = getConflictDetector(metadata.getAction());
        if (detector != null && get != null && RowUtil.getChecksumFromRow(row) != null) {
            run(row, get.getServiceid(), new GetAfterConflictResolver(this, row, detector, conflictResolver,
                    inputPayloadMetadata), inputPayloadMetadata, uploadContext);
        } else {
            applyRow(row, inputPayloadMetadata, uploadContext);
        }
    }

    /**
     * Runs the row through the service of its action; the backend's record becomes the row's
     * answer, completed by the operation's strategy (primary key and checksum).
     */
    void applyRow(Row row, InputPayloadMetadata inputPayloadMetadata, Context uploadContext) {
        String serviceId = appMetadata.getOperatonMapingByObjectId(row.getMetadata().getObjectName())
                .get(row.getMetadata().getAction()).getServiceid();
        run(row, serviceId, new AppServicesAsyncHandler<ObjectServiceResponseData>() {
            @Override
            public void onSuccess(HttpServletRequest request, HttpServletResponse response,
                    ObjectServiceResponseData result, Context context) {
                JsonObject answer = result.getResponse();
                long opstatus = answer.has("opstatus") ? answer.get("opstatus").getAsLong() : 0;
                int status = answer.has("httpStatusCode") ? answer.get("httpStatusCode").getAsInt() : 200;
                String errmsg = answer.has("errmsg") ? answer.get("errmsg").getAsString() : "";
                if (opstatus != 0 || status >= 400) {
                    fail(row, opstatus != 0 ? opstatus : Opstatus.OBJECT_SERVICES_ROW_BACKEND_ERROR.getCode(),
                            opstatus != 0 ? errmsg : Opstatus.OBJECT_SERVICES_ROW_BACKEND_ERROR.getMessage(status, errmsg));
                    return;
                }
                JsonArray records = answer.getAsJsonArray(AfnConstants.AFN_GET_RESULT_KEY);
                Row responseRow = RowUtil.createResponseRow(row, records != null && records.size() > 0
                        ? records.get(0).getAsJsonObject().deepCopy() : new JsonObject());
                row.getStrategy().afterProcessing(row, responseRow, inputPayloadMetadata, appMetadata);
                responseRow.getMetadata().setOpstatus(0L);
                BulkRecordProcessingStrategy.this.onSuccess(request, response, responseRow, uploadContext);
            }

            @Override
            public void onError(HttpServletRequest request, HttpServletResponse response, Exception e, Context context) {
                BulkRecordProcessingStrategy.this.onError(request, response, e, uploadContext);
            }
        }, inputPayloadMetadata, uploadContext);
    }

    /** Runs the service with the row's fields as its inputs, as a single record runs. */
    private void run(Row row, String serviceId, AppServicesAsyncHandler<ObjectServiceResponseData> handler,
            InputPayloadMetadata inputPayloadMetadata, Context uploadContext) {
        DataControllerRequest upload = inputPayloadMetadata.getDcr();
        Map<String, String> params = new HashMap<>();
        params.put("current_appID", upload.getParameter("current_appID"));
        params.put("current_serviceID", serviceId);
        params.put("curent_apiVersion", upload.getParameter("curent_apiVersion"));
        Context rowContext = new Context();
        rowContext.put("parentContext", uploadContext);
        rowContext.put("handler", handler);
        new SingleRecordProcessingStrategy().process(new InputPayloadMetadata(inputPayloadMetadata.getHttpServletRequest(),
                inputPayloadMetadata.getHttpServletResponse(), new DataControllerRequestRowImpl(row, upload, params), null),
                rowContext);
    }

    /** Adds the answered row to its object's records and summary counts. */
    @Override
    public void onSuccess(HttpServletRequest request, HttpServletResponse response, Row responseRow, Context context) {
        RowMetadata metadata = responseRow.getMetadata();
        JsonObject json = responseRow.getJsonElement().getAsJsonObject();
        json.addProperty("opstatus", metadata.getOpstatus());
        responseData.updateResponseRecords(json, metadata.getObjectName());
        if (OperationEnum.delete.name().equals(metadata.getAction())) {
            responseData.getSummary(metadata.getObjectName()).incrementDeleteCount();
        } else {
            responseData.getSummary(metadata.getObjectName()).incrementPutCount();
        }
    }

    /** A failed row goes to the abort policy. */
    @Override
    public void onFailure(HttpServletRequest request, HttpServletResponse response, Row row, Context context) {
        LOGGER.debug("Row {} of {} failed: {}", row.getMetadata().getRowId(), row.getMetadata().getObjectName(),
                row.getMetadata().getErrMsg());
        abortPolicy.processFailedResponse(responseData, row);
    }

    /** The row being processed failed with the exception. */
    @Override
    public void onError(HttpServletRequest request, HttpServletResponse response, Exception e, Context context) {
        Opstatus opstatus = e instanceof MiddlewareException ? ((MiddlewareException) e).getOpstatus() : null;
        fail(currentRow, opstatus != null ? opstatus.getCode() : -1, e.getMessage());
    }

    private void fail(Row row, long opstatus, String errMsg) {
        row.getMetadata().setOpstatus(opstatus);
        row.getMetadata().setErrMsg(errMsg);
        onFailure(null, null, row, null);
    }

    /** @return the answer: per object its rows' answers and summary counts, with opstatus and httpStatusCode */
    private JsonObject getResponse() {
        JsonObject objects = new JsonObject();
        long total = 0;
        for (Map.Entry<String, JsonArray> object : responseData.getRecords().entrySet()) {
            SummaryBean summary = responseData.getSummary(object.getKey());
            JsonObject json = new JsonObject();
            json.add(AfnConstants.AFN_GET_RESULT_KEY, object.getValue());
            json.addProperty(AfnConstants.TOTAL_RECORDS_KEY, summary.getTotalCount());
            json.addProperty(AfnConstants.UPDATED_RECORDS_KEY, summary.getPutCount());
            json.addProperty(AfnConstants.DELETED_RECORDS_KEY, summary.getDeleteCount());
            objects.add(object.getKey(), json);
            total += summary.getTotalCount();
        }
        long failures = responseData.getFailureCount();
        JsonObject response = new JsonObject();
        response.add(AfnConstants.OBJECT_SERVICE_RESPONSE_OBJECTS_KEY, objects);
        response.addProperty("opstatus", failures == 0 ? AfnConstants.NO_ERROR_STATUS
                : failures < total ? AfnConstants.OPSTATUS_PARTIAL_SUCCESS : AfnConstants.OPSTATUS_BULK_RECORD_COMPLETE_FAILURE);
        response.addProperty("httpStatusCode", failures == 0 ? HttpServletResponse.SC_OK
                : failures < total ? AfnConstants.HTTP_STATUS_PARTIAL_SUCCESS : AfnConstants.HTTP_STATUS_BULK_RECORD_COMPLETE_FAILURE);
        return response;
    }

    /** @return the record of the answer's records whose primary key is the row's, or null */
    static JsonObject findRecord(JsonObject answer, Row row) {
        JsonArray records = answer.getAsJsonArray(AfnConstants.AFN_GET_RESULT_KEY);
        for (JsonElement record : records == null ? new JsonArray() : records) {
            boolean same = true;
            for (Map.Entry<String, Object> key : row.getMetadata().getPrimaryKey().getPkValues().entrySet()) {
                JsonElement value = record.getAsJsonObject().get(key.getKey());
                same &= value != null && !value.isJsonNull() && value.getAsString().equals(key.getValue());
            }
            if (same) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** @return the detector of the action's conflicts: of an update or a delete, else null */
    private static ConflictDetector getConflictDetector(String action) {
        if (OperationEnum.update.name().equals(action) || OperationEnum.partialupdate.name().equals(action)) {
            return new UpdateConflictDetector();
        }
        return OperationEnum.delete.name().equals(action) ? new DeleteConflictDetector() : null;
    }

    /** @return the row of the object: its action, rowId and primary key, and its operation's strategy */
    private static Row createRow(JsonObject json, ObjectMetadata objectMetadata) {
        JsonObject rowMetadata = RowUtil.getMetadataJson(json);
        RowMetadata metadata = new RowMetadata(objectMetadata, objectMetadata.getName());
        metadata.setAction(rowMetadata.has(AfnConstants.ACTION_KEY) ? rowMetadata.get(AfnConstants.ACTION_KEY).getAsString() : null);
        metadata.setRowId(rowMetadata.has(AfnConstants.ROWID) ? rowMetadata.get(AfnConstants.ROWID).getAsString() : null);
        PrimaryKey primaryKey = new PrimaryKey();
        for (String field : objectMetadata.getPrimaryKeys()) {
            if (json.has(field) && !json.get(field).isJsonNull()) {
                primaryKey.getPkValues().put(field, json.get(field).getAsString());
            }
        }
        metadata.setPrimaryKey(primaryKey);
        Row row = new Row(json);
        row.setMetadata(metadata);
        OperationEnum operation = OperationEnum.getOperation(metadata.getAction());
        if (operation != null) {
            row.setStrategy(operation.getStrategy());
        }
        return row;
    }
}
