/*
 * Base conflict resolver with five resolve hooks for create, update and delete conflicts between
 * client and server. Four hooks are empty, and only the client-delete/server-delete case acts.
 * That case builds a delete response row from the primary key fields and hands it, with the parent
 * context, to the async upload handler taken from the context's GetAfterConflictResolver. Any
 * exception goes to that resolver's onError instead. Subclasses override the hooks they need and
 * can reuse resultRowOnDelete.
 */
package com.solvavo.middleware.request.builder;

import com.google.gson.JsonObject;
import com.wellato.adapter.model.Context;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.appservices.common.dataaccess.exception.DataAccessException;
import com.solvavo.middleware.appservices.servlet.RowUploadHandler;
import com.solvavo.middleware.objservices.runtime.ConflictResolver;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * @ Description: default conflict resolver
 * @ Note : do not keep state of request/response
 */
public abstract class AbstractConflictResolver implements ConflictResolver {
    private static final Logger LOGGER = LogManager.getLogger(AbstractConflictResolver.class);

    /**
     * Builds a response holding only the key fields present in responseRow's JSON, plus
     * _metadata.action set to OperationEnum.delete's string form, marked with opstatus 0. Key
     * names come from requestRow. For keys {id, region} and a source {id:5, name:x}, the result is
     * {id:5, _metadata:{action:...}}. Keys missing from the source are skipped, not set to null.
     */
    protected Row resultRowOnDelete(Row requestRow, Row responseRow) throws DataAccessException {

        LOGGER.debug("Entered into resultRowOnDelete().");
        JsonObject deleteJson = new JsonObject();
        // getAsJsonObject throws if the row's element is not a JSON object, so responseRow must
        // carry an object.
        JsonObject keyJson = responseRow.getJsonElement().getAsJsonObject();
        // Get Primary/Composite key columns
        Set<String> primaryKeys = requestRow.getMetadata().getPrimaryKey().getPkValues().keySet();
        for (String key : primaryKeys) {
            if (keyJson.has(key)) {
                deleteJson.add(key, keyJson.get(key));
            }
        }

        JsonObject metadataObject = new JsonObject();
        metadataObject.addProperty("action", OperationEnum.delete.toString());
        deleteJson.add("_metadata", metadataObject);
        Row deleteResponseRow = RowUtil.createResponseRow(requestRow, deleteJson);
        deleteResponseRow.getMetadata().setOpstatus((long)0);
        return deleteResponseRow;
    }


    @Override
    public void resolveClientCreateServerExists(Row requestRow, Row responseRow,
                                                InputPayloadMetadata inputPayloadMetadata,
                                                Context context, boolean isSoftDeleted) {
        // empty method
    }

    @Override
    public void resolveClientUpdateServerUpdate(Row requestRow, Row responseRow,
                                                InputPayloadMetadata inputPayloadMetadata,
                                                Context context, boolean isSoftDeleted) {//NOSONAR
        // empty method
    }

    @Override
    public void resolveClientUpdateServerDelete(Row requestRow, Row responseRow,
                                                InputPayloadMetadata inputPayloadMetadata,
                                                Context context, boolean isSoftDeleted) {
        // empty method
    }

    @Override
    public void resolveClientDeleteServerUpdate(Row requestRow, Row responseRow,
                                                InputPayloadMetadata inputPayloadMetadata,
                                                Context context, boolean isSoftDeleted) {
        // empty method
    }

    @Override
    public void resolveClientDeleteServerDelete(Row requestRow, Row responseRow,
                                                InputPayloadMetadata inputPayloadMetadata,
                                                Context context, boolean isSoftDeleted) {
        LOGGER.debug("Entered into resolveClientDeleteServerNotExists().");
        HttpServletRequest httpServletRequest = inputPayloadMetadata.getHttpServletRequest();
        HttpServletResponse httpServletResponse = inputPayloadMetadata.getHttpServletResponse();
        // The cast expects the context's handler to be a GetAfterConflictResolver. Any other
        // handler fails here with ClassCastException, outside the try block, so onError is not
        // reached.
        GetAfterConflictResolver getAfterConflictResolver = (GetAfterConflictResolver) context.getHandler();
        Context parentContext = context.getParentContext();

        try {
            // For a soft delete, the key values come from the server's response row. Otherwise the
            // request row supplies both the key names and their values.
            if (isSoftDeleted) {
                getAsyncHandler(getAfterConflictResolver).onSuccess(httpServletRequest, httpServletResponse,
                        resultRowOnDelete(requestRow, responseRow), parentContext);
            } else {
                getAsyncHandler(getAfterConflictResolver).onSuccess(httpServletRequest, httpServletResponse,
                        resultRowOnDelete(requestRow, requestRow), parentContext);
            }
        } catch (Exception ex) {
            // Failures while building the row or inside onSuccess go to the same resolver's
            // onError with the parent context, so they do not propagate to the caller.
            getAfterConflictResolver.onError(httpServletRequest, httpServletResponse, ex, parentContext);
        }

    }

    /**
     * The delete case obtains its handler only through this overridable method. By default it asks
     * the resolver for its async handler.
     */
    public RowUploadHandler getAsyncHandler(GetAfterConflictResolver handler) {
        return handler.getAsyncHandler();
    }
}
