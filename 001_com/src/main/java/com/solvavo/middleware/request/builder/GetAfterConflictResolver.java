/*
 * Receives the answer of the get service that a bulk upload runs before an update or delete row
 * carrying a checksum, and decides whether that row goes on. It finds the backend record matching
 * the row's primary key and asks the detector for the conflict type. Then it either hands the row
 * back to the upload strategy's applyRow or passes the conflict to the resolver. Errors of the get
 * go to the strategy's onError, which fails the row the strategy holds as current.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonObject;
import com.solvavo.middleware.appservices.servlet.AppServicesAsyncHandler;
import com.solvavo.middleware.appservices.servlet.RowUploadHandler;
import com.solvavo.middleware.objservices.runtime.ConflictDetector;
import com.solvavo.middleware.objservices.runtime.ConflictHolder;
import com.solvavo.middleware.objservices.runtime.ConflictResolver;
import com.wellato.adapter.model.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the backend's record of an uploaded row (the answer of the object's get by primary key):
 * the detector compares its checksum with the one the client sent; a row with no conflict is
 * applied, else the resolver gets the conflict with this handler's context.
 */
public class GetAfterConflictResolver implements AppServicesAsyncHandler<ObjectServiceResponseData> {

    private final BulkRecordProcessingStrategy strategy;
    private final Row requestRow;
    private final ConflictDetector detector;
    private final ConflictResolver resolver;
    private final InputPayloadMetadata inputPayloadMetadata;

    GetAfterConflictResolver(BulkRecordProcessingStrategy strategy, Row requestRow, ConflictDetector detector,
            ConflictResolver resolver, InputPayloadMetadata inputPayloadMetadata) {
        this.strategy = strategy;
        this.requestRow = requestRow;
        this.detector = detector;
        this.resolver = resolver;
        this.inputPayloadMetadata = inputPayloadMetadata;
    }

    /** @return the handler of the upload's rows */
    public RowUploadHandler getAsyncHandler() {
        return strategy;
    }

    @Override
    public void onSuccess(HttpServletRequest request, HttpServletResponse response,
            ObjectServiceResponseData result, Context context) {
        // The first record whose primary-key fields all equal the row's key values, compared as
        // strings, is used; null means no record matched.
        JsonObject record = BulkRecordProcessingStrategy.findRecord(result.getResponse(), requestRow);
        // With no record the detector gets no checksum; otherwise it gets the checksum computed
        // from the backend record under the row's object metadata, to compare with the one the
        // client sent.
        ConflictHolder conflict = record == null ? detector.detectIfBackendHasNoRecord(null, requestRow)
                : detector.detectIfBackendHasRecord(
                        RowUtil.getChecksum(requestRow.getMetadata().getObjectMetadata(), record), requestRow);
        // When nothing matched, the resolvers receive a null backend row.
        Row serverRow = record == null ? null : RowUtil.createResponseRow(requestRow, record);
        boolean softDeleted = conflict.isBackendRecordSoftDeleted();
        switch (conflict.getConflictType()) {
            case NONE:
                // applyRow gets the parent of the received context, while the resolvers get the
                // context itself; DefaultConflictResolver reads this handler back from it through
                // getHandler and reports to its parent.
                strategy.applyRow(requestRow, inputPayloadMetadata, context.getParentContext());
                break;
            case CLIENT_CREATE_SERVER_EXISTS:
                resolver.resolveClientCreateServerExists(requestRow, serverRow, inputPayloadMetadata, context, softDeleted);
                break;
            case CLIENT_UPDATE_SERVER_UPDATE:
                resolver.resolveClientUpdateServerUpdate(requestRow, serverRow, inputPayloadMetadata, context, softDeleted);
                break;
            case CLIENT_UPDATE_SERVER_DELETE:
                resolver.resolveClientUpdateServerDelete(requestRow, serverRow, inputPayloadMetadata, context, softDeleted);
                break;
            case CLIENT_DELETE_SERVER_UPDATE:
                resolver.resolveClientDeleteServerUpdate(requestRow, serverRow, inputPayloadMetadata, context, softDeleted);
                break;
            // Every conflict type not named above lands here, including a delete of a record the
            // backend no longer has.
            default:
                resolver.resolveClientDeleteServerDelete(requestRow, serverRow, inputPayloadMetadata, context, softDeleted);
        }
    }

    @Override
    public void onError(HttpServletRequest request, HttpServletResponse response, Exception e, Context context) {
        // The strategy fails the row it holds as current, with the exception's opstatus code or
        // -1.
        strategy.onError(request, response, e, context);
    }
}
