/*
 * URI context for object CRUD requests. Preparation runs the object-service steps, then the
 * setDefaultOperation hook, which does nothing here and is overridden by OperationsUriContext,
 * then the objects-specific step. The bulk flag in RequestContext picks the validator and decides
 * whether a custom processor is looked up at all.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.api.processor.impl.ProcessorInfo;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.request.validator.BulkOperationRequestValidator;
import com.solvavo.middleware.request.validator.ObjectsRequestValidator;
import com.solvavo.middleware.request.validator.RequestValidator;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectsUriContext extends ObjectServiceUriContext {

	private static final Logger LOGGER = LogManager.getLogger(ObjectsUriContext.class);

	public ObjectsUriContext(String[] uriParams) {
		super(uriParams);
	}

	@Override
	public RequestBuilder getBuilder() {
		return new ObjectRequestBuilder();
	}

	@Override
	public RequestValidator getRequestValidator(RequestContext requestContext) {

		return requestContext.isBulkRequest() ? new BulkOperationRequestValidator() : new ObjectsRequestValidator();
	}

	@Override
	public void prepareRequestContext(HttpServletRequest httpServletRequest, RequestContext requestContext) {

		LOGGER.debug("Inside prepareRequestContext method of ObjectsUriContext class");
		super.prepareRequestContext(httpServletRequest, requestContext);
		// Order matters for subclasses: the operation set by setDefaultOperation is already in the
		// context when prepareRequestContextForObjects runs.
		setDefaultOperation(requestContext);
		prepareRequestContextForObjects(requestContext);
	}
	
	@Override
	public ProcessorInfo getCustomProcesorInfo(RequestContext requestContext) {
		if (requestContext.isBulkRequest()) {
			LOGGER.debug("Found bulk api, so returning processor info as null.");
			return null;
		}
		String objectId = requestContext.getObjectId();
		String verb = requestContext.getDefaultOperation();
		AppCache appCache = requestContext.getAppCache();
		// The lookup key is objectId:verb, e.g. "Customer:create" for object "Customer" and
		// operation "create", scoped to the request's app version.
		return appCache.getProcessorMetadata(requestContext.getAppVersion(), objectId.concat(":").concat(verb));

	}
	
    protected void setDefaultOperation(RequestContext requestContext) {
        // override in subclass
    }
}
