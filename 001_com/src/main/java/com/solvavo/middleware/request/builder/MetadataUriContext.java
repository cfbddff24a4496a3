/*
 * URI context for metadata requests: it reuses the object-service context preparation, returns a
 * MetadataRequestBuilder, reports the metadata logical resource path and marks itself as metadata.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.mbaas.MBAASLogicalUrlEnum;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetadataUriContext extends ObjectServiceUriContext {

	private static final Logger LOGGER = LogManager.getLogger(MetadataUriContext.class);

	public MetadataUriContext(String[] uriParams) {
		super(uriParams);
	}

	@Override
	public RequestBuilder getBuilder() {
		return new MetadataRequestBuilder();
	}

	@Override
	public void prepareRequestContext(HttpServletRequest httpServletRequest, RequestContext requestContext) {
		LOGGER.debug("Inside prepareRequestContext method of MetadataUriContext class");
		super.prepareRequestContext(httpServletRequest, requestContext);
		// The second URI segment, when present, becomes the object id, so params ["app",
		// "Customer"] give "Customer"; with one segment the object id is left as it was.
		if(getUriParams().length > 1){
			requestContext.setObjectId(getUriParams()[1]);
		}
	}

	@Override
	public String getLogicalResourceUrl() {
		return MBAASLogicalUrlEnum.METADATA_LOGICAL_USER_URL.getResourcePath();
	}

	@Override
	public boolean isMetadata() {
		return true;
	}
}
