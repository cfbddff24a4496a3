package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.objservices.runtime.ConflictType;
import com.wellato.adapter.model.Context;

/**
 * The conflict resolver of a bulk upload: the backend's record stays; a row that met a conflict
 * is not applied and is answered with the conflict. A delete of a record the backend no longer has
 * is answered as done.
 */
public class DefaultConflictResolver extends AbstractConflictResolver {

    @Override
    public void resolveClientCreateServerExists(Row requestRow, Row responseRow,
            InputPayloadMetadata inputPayloadMetadata, Context context, boolean isSoftDeleted) {
        reject(requestRow, ConflictType.CLIENT_CREATE_SERVER_EXISTS, inputPayloadMetadata, context);
    }

    @Override
    public void resolveClientUpdateServerUpdate(Row requestRow, Row responseRow,
            InputPayloadMetadata inputPayloadMetadata, Context context, boolean isSoftDeleted) {
        reject(requestRow, ConflictType.CLIENT_UPDATE_SERVER_UPDATE, inputPayloadMetadata, context);
    }

    @Override
    public void resolveClientUpdateServerDelete(Row requestRow, Row responseRow,
            InputPayloadMetadata inputPayloadMetadata, Context context, boolean isSoftDeleted) {
        reject(requestRow, ConflictType.CLIENT_UPDATE_SERVER_DELETE, inputPayloadMetadata, context);
    }

    @Override
    public void resolveClientDeleteServerUpdate(Row requestRow, Row responseRow,
            InputPayloadMetadata inputPayloadMetadata, Context context, boolean isSoftDeleted) {
        reject(requestRow, ConflictType.CLIENT_DELETE_SERVER_UPDATE, inputPayloadMetadata, context);
    }

    /** Answers the row as failed with the conflict, through the upload's row handler. */
    private void reject(Row requestRow, ConflictType conflict, InputPayloadMetadata inputPayloadMetadata,
            Context context) {
        requestRow.getMetadata().setErrMsg(Opstatus.OBJECT_SERVICES_ROW_CONFLICT.getMessage(conflict));
        requestRow.getMetadata().setOpstatus((long) Opstatus.OBJECT_SERVICES_ROW_CONFLICT.getCode());
        getAsyncHandler((GetAfterConflictResolver) context.getHandler()).onFailure(
                inputPayloadMetadata.getHttpServletRequest(), inputPayloadMetadata.getHttpServletResponse(),
                requestRow, context.getParentContext());
    }
}
