package com.solvavo.middleware.tenant;

import com.solvavo.middleware.exceptions.Opstatus;

/**
 * A tenant that cannot be found or loaded.
 */
public class TenantException extends Exception {

    private static final long serialVersionUID = 1L;
    private final Opstatus opstatus;

    /** Creates the exception with the status's message formatted with the arguments. */
    public TenantException(Opstatus opstatus, Object[] args) {
        this(opstatus, args, null);
    }

    private TenantException(Opstatus opstatus, Object[] args, Throwable cause) {
        super(opstatus.getMessage(args), cause);
        this.opstatus = opstatus;
    }

    /** @return the status the tenant failed with */
    public Opstatus getOpstatus() {
        return opstatus;
    }

    /** Always throws: the tenant could not be loaded. */
    public static void throwTenantException(String tenantIdentifier, Exception cause) throws TenantException {
        throw new TenantException(Opstatus.TENANT_NOT_EXIST, new Object[] { tenantIdentifier }, cause);
    }
}
