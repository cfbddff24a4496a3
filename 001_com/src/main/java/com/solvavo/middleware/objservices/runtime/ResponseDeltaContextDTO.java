/*
 * Current object name plus per-object delta contexts used in a response.
 */
package com.solvavo.middleware.objservices.runtime;

import java.util.Map;

public class ResponseDeltaContextDTO {
    private String curobj;
    /**
     * Unlike the other holders, this map is null until setObjs is called.
     */
    private Map<String, ObjectDeltaContextDTO> objs;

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
