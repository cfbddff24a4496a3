package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.request.parser.RequestData;

/**
 * Parses the incoming request into an instance of the request data.
 */
public interface PayloadParser {
 
	/**
	 * Returns the populated request data. Parse and registry failures are thrown to the caller.
	 */
	RequestData parse() throws AppRegistryException, MiddlewareException, Exception;
	
}
