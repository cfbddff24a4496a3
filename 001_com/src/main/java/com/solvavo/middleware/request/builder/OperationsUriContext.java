/*
 * Objects URI context whose operation comes from the URI: ["app","Customer","approve"] gives
 * "approve", and fewer than three segments set null.
 */
package com.solvavo.middleware.request.builder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OperationsUriContext extends ObjectsUriContext {

	private static final Logger LOGGER = LogManager.getLogger(OperationsUriContext.class);

	public OperationsUriContext(String[] uriParams) {
		super(uriParams);
	}
	
	@Override
	public void setDefaultOperation(RequestContext requestContext) {
		LOGGER.debug("Inside setDefaultOperation()");
		String operationId = getUriParams().length > 2 ? getUriParams()[2] : null;
		requestContext.setDefaultOperation(operationId);
	}

}
