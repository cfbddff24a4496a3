package com.solvavo.middleware.tenant;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

/**
 * A tenant that cannot be found or loaded.
 */
public class TenantException extends MiddlewareException {

    private static final long serialVersionUID = 1L;

    /** Creates the exception with the status's message formatted with the arguments. */
    public TenantException(Opstatus opstatus, Object[] args) {
        this(opstatus, args, null);
    }

    private TenantException(Opstatus opstatus, Object[] args, Throwable cause) {
        super(cause, opstatus, args);
    }

    /** Always throws: the tenant could not be loaded. */
    public static void throwTenantException(String tenantIdentifier, Exception cause) throws TenantException {
        throw new TenantException(Opstatus.TENANT_NOT_EXIST, new Object[] { tenantIdentifier }, cause);
    }
}
