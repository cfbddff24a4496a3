/*
 * Exception holding an operation status, its parameter type and a message, which getException
 * turns into a Result with opstatus and errmsg params.
 */
package com.wellato.scrapper.gc;

import com.solvavo.middleware.dataobject.Result;

import java.util.HashMap;

public class ReadException extends Exception {

	String ops;
	String val;
	String param_type;
	Result rs = new Result();
	HashMap readHashMap = new HashMap();

	/**
	 * Each call writes both params into the same Result field.
	 */
	public Result getException() {
		rs.setParam(KonyUtils.getKonyParam("opstatus", ops, param_type));
		rs.setParam(KonyUtils.getKonyParam("errmsg", val));
		return rs;
	}

	ReadException(String ops, String value, String param_type) {
		this.ops = ops;
		this.val = value;
		this.param_type = param_type;
	}

	@Override
	public String toString() {
		return val;
	}
}
