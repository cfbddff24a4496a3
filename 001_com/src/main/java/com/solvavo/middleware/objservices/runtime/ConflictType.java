/*
 * Outcomes of comparing a client change with the backend record's state.
 */
package com.solvavo.middleware.objservices.runtime;

public enum ConflictType {
	
	CLIENT_CREATE_SERVER_EXISTS,
	CLIENT_UPDATE_SERVER_UPDATE,
	CLIENT_UPDATE_SERVER_DELETE,
	CLIENT_DELETE_SERVER_UPDATE,
	CLIENT_DELETE_SERVER_DELETE,
	NONE;

}
