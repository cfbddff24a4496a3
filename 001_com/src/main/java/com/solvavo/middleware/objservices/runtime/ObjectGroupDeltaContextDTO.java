/*
 * Mutable holder for a delta string, a current object name and per-object delta contexts keyed by
 * name. objs starts as an empty map.
 */
package com.solvavo.middleware.objservices.runtime;

import java.util.HashMap;
import java.util.Map;

public class ObjectGroupDeltaContextDTO {
    private String delta;
    private String curobj;
	private Map<String, ObjectDeltaContextDTO> objs;

    public ObjectGroupDeltaContextDTO() {
    	// Lets callers add entries through getObjs() without a null check, unless setObjs(null) is
    	// called.
    	objs = new HashMap<>();
    }

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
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
