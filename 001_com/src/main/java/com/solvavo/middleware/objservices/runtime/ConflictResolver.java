package com.solvavo.middleware.objservices.runtime;

import com.solvavo.middleware.request.builder.InputPayloadMetadata;
import com.solvavo.middleware.request.builder.Row;
import com.wellato.adapter.model.Context;

/**
 * Resolves the conflict a client's row met against the backend's record (the response row); the
 * row's handler in the context gets the outcome.
 */
public interface ConflictResolver {

    void resolveClientCreateServerExists(Row requestRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata,
            Context context, boolean isSoftDeleted);

    void resolveClientUpdateServerUpdate(Row requestRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata,
            Context context, boolean isSoftDeleted);

    void resolveClientUpdateServerDelete(Row requestRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata,
            Context context, boolean isSoftDeleted);

    void resolveClientDeleteServerUpdate(Row requestRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata,
            Context context, boolean isSoftDeleted);

    void resolveClientDeleteServerDelete(Row requestRow, Row responseRow, InputPayloadMetadata inputPayloadMetadata,
            Context context, boolean isSoftDeleted);
}
