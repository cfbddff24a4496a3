/*
 * Turns an incoming metadata request into object-service request data without reading a body.
 * parse copies the servlet request and response, the app version and the app metadata from the
 * shared RequestContext, and stores the object id and a service version as custom parameters.
 * ObjectServiceUtil then adds the query parameters. The RequestContext must already be prepared,
 * since the object id and the metadata come from it.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.request.parser.RequestData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetadataPayloadParser extends AbstractPayloadParser {

	private static final Logger LOGGER = LogManager.getLogger(MetadataPayloadParser.class);

	public MetadataPayloadParser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, RequestContext requestContext) {
			super(httpServletRequest, requestContext, httpServletResponse);
	}

	@Override
	public RequestData parse() throws AppRegistryException, MiddlewareException, Exception {

		LOGGER.debug("Inside parse()");
		getHttpServletRequest().getInputStream();

		RequestContext context = getRequestContext();
		ObjectServiceRequestData objectServiceRequestData = new ObjectServiceRequestData(context.getAppMetadata());
		objectServiceRequestData.setHttpServletRequest(getHttpServletRequest());
		objectServiceRequestData.setHttpServletResponse(getHttpServletResponse());
		objectServiceRequestData.setAppVersion(context.getAppVersion());
		objectServiceRequestData.putCustomParam("objectID", context.getObjectId());
		// The header value goes through MetadataUtils, and the result is stored under the same
		// header name; getHeader gives null when the header is absent.
		objectServiceRequestData.putCustomParam("X-Kony-Service-Version", MetadataUtils.getServiceVersionForMetadata(getHttpServletRequest().getHeader("X-Kony-Service-Version")));
		
		ObjectServiceUtil.setQueryParams(getHttpServletRequest(), objectServiceRequestData);
		
		return objectServiceRequestData;
	}

}
