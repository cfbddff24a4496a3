package com.solvavo.middleware.objservices.metadata;

import java.io.Serializable;

/**
 * Metadata that may carry the action it stands for (null in a plain answer).
 */
public class ActionDto implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String action;

    public ActionDto(String action) {
        this.action = action;
    }
}
