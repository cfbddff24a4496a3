/*
 * Holder for a current object name and per-object delta contexts, created with an empty map.
 */
package com.solvavo.middleware.objservices.runtime;

import java.util.HashMap;
import java.util.Map;

public class ObjectServicesDeltaContextObject {
	
	private String curobj;
	private Map<String, ObjectDeltaContextDTO> objs;

	public ObjectServicesDeltaContextObject() {
		// Starts empty so that getObjs() is non-null until it is replaced.
		objs = new HashMap<>();
	}

	public String getCurobj() {
		return curobj;
	}

	public void setCurobj(String curobj) {
		this.curobj = curobj;
	}

	public Map<String, ObjectDeltaContextDTO> getObjs() {
		return objs;
	}

	public void setObjs(Map<String, ObjectDeltaContextDTO> objs) {
		this.objs = objs;
	}

}
