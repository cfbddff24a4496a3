package com.solvavo.middleware.request.builder;

import com.wellato.adapter.model.Context;

/**
 * 
 *
 * Interface for processing strategies applied to the input payload metadata of a request.
 *
 */
public interface RequestProcessingStrategy {

	
	/**
	 * Process payload Metadata 
	 * @param inputPayloadMetadata Payload Metadata
	 * @param context
	 */
	public void process(InputPayloadMetadata inputPayloadMetadata,Context context);
}
