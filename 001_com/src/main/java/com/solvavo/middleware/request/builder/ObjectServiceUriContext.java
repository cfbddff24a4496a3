/*
 * Base URI context for object-service requests, selecting ObjectServiceRequestBuilder and
 * ObjectServiceRequestValidator. The subclasses shown here override the builder, validator or
 * preparation and call this prepareRequestContext before their own steps.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.request.validator.ObjectServiceRequestValidator;
import com.solvavo.middleware.request.validator.RequestValidator;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectServiceUriContext extends UriContext {

	private static final Logger LOGGER = LogManager.getLogger(ObjectServiceUriContext.class);

	public ObjectServiceUriContext(String[] uriParams) {
		super(uriParams);
	}

	@Override
	public RequestBuilder getBuilder() {
		return new ObjectServiceRequestBuilder();
	}

	@Override
	public RequestValidator getRequestValidator(RequestContext requestContext) {

		// The same validator type is returned whatever the context holds.
		return new ObjectServiceRequestValidator();
	}
	
	@Override
	public void prepareRequestContext(HttpServletRequest httpServletRequest, RequestContext requestContext) {
		LOGGER.debug("Inside prepareRequestContext method of ObjectServiceUriContext class");
		super.prepareRequestContext(httpServletRequest, requestContext);
		// The generic preparation runs first and the object-service step second; subclasses add
		// their own fields after both.
		prepareRequestContextForObjectService(httpServletRequest, requestContext);
	}
}
