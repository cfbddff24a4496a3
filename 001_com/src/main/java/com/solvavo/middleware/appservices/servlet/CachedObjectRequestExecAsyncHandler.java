/*
 * Extends the object request async handler so that each outcome is also stored in the upload cache
 * before the normal response handling runs. Both callbacks read the upload hash and the first-hit
 * time from the Context and pass them to the request's UploadCacheService, together with the
 * response or the exception message.
 */
package com.solvavo.middleware.appservices.servlet;

import com.wellato.adapter.model.Context;
import com.solvavo.middleware.appservices.common.util.ObjectServiceUtil;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.objservices.runtime.request.cache.UploadCacheService;
import com.solvavo.middleware.request.builder.ObjectServiceResponseData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CachedObjectRequestExecAsyncHandler extends ObjectRequestExecAsyncHandler {

	private static final Logger LOGGER = LogManager.getLogger(CachedObjectRequestExecAsyncHandler.class);

	@Override
	public void onSuccess(HttpServletRequest request, HttpServletResponse response,
			ObjectServiceResponseData objectServiceResponseData, Context context) {
		try {
			// A MiddlewareException from caching is only logged, so the client still gets the
			// response from super. Other exceptions are not caught, such as a failed cast of a
			// context value, and they skip the super call.
			saveResponseToCache((String) context.get("uploadCacheHash"), objectServiceResponseData.getResponse(),
					request, false, context.get("uc_firstRequestHitTime"));
		} catch (MiddlewareException ex) {
			LOGGER.error("Exception while saving response to cache ", ex);
		}
		super.onSuccess(request, response, objectServiceResponseData, context);
	}

	@Override
	public void onError(HttpServletRequest request, HttpServletResponse response, Exception e, Context context) {
		try {
			// Only the exception message is cached, and it is passed with the error flag set to
			// true.
			saveResponseToCache((String) context.get("uploadCacheHash"), e.getMessage(), request, true,
					context.get("uc_firstRequestHitTime"));
		} catch (MiddlewareException me) {
			LOGGER.error("Exception while saving exception to cache ", me);
		}
		super.onError(request, response, e, context);
	}

	private void saveResponseToCache(String uploadChecksum, Object response, HttpServletRequest request,
			boolean isException, Object firstHitTime) throws MiddlewareException {
		UploadCacheService uCacheService = ObjectServiceUtil.getUploadCacheService(request);
		uCacheService.updateResponseToCache(uploadChecksum, response, isException, (Long) firstHitTime);
	}

}
