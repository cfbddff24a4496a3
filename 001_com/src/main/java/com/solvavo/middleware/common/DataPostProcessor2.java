package com.solvavo.middleware.common;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;

/**
 * A service's post-processor written in Java: the class that config {@code postprocessorname}
 * names gets the service's result and returns the new one.
 */
public interface DataPostProcessor2 {

	Object execute(Result result, DataControllerRequest request, DataControllerResponse response) throws Exception;
}
