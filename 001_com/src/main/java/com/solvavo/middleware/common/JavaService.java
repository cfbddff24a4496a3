package com.solvavo.middleware.common;

/**
 * A service implemented by a Java class: the connector calls invoke with the operation id and
 * its inputs.
 */
public interface JavaService {

	Object invoke(String methodID, Object[] inputArray) throws Exception;
}
