/*
 * Contract for one action applied to a row tree, given payload metadata and a context.
 */
package com.solvavo.middleware.request.builder;

import com.wellato.adapter.model.Context;

/**
 * @see Row
 * @see InputPayloadMetadata
 *
 */
public interface UploadRowStrategy {

    void performAction(Row root, InputPayloadMetadata inputPayloadMetadata, Context jsonPathContext);

}
