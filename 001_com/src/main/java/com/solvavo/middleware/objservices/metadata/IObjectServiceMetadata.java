/*
 * Contract for building a metadata response for an application's object services, which may fail
 * with DataAccessException.
 */
package com.solvavo.middleware.objservices.metadata;

import com.solvavo.middleware.appservices.common.dataaccess.dto.ResponseDto;
import com.solvavo.middleware.appservices.common.dataaccess.exception.DataAccessException;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

public interface IObjectServiceMetadata {
	
	public ResponseDto getObjectServiceMetadata(ApplicationMetadata appMetadata) throws DataAccessException;

}
