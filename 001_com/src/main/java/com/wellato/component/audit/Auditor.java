package com.wellato.component.audit;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.wellato.mapper.model.Node;

/**
 * Writes audit records.
 */
public interface Auditor {

    /** Writes the record the node holds. */
    void log(Node auditNode) throws MiddlewareException;
}
