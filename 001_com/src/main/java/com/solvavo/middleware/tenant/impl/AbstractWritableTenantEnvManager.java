package com.solvavo.middleware.tenant.impl;

import com.solvavo.middleware.registry.Cacheable;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;

/**
 * Implementation for Tenant Environment Manager that is common for all types of deployments.
 * This class holds the following information about tenant machine as follows :
 * <OL>
 *     <LI>Knowledge about all active tenants in the machine.</LI>
 *     <LI>All TenantBeans for running tenants.</LI>
 * </OL>
 * <P>
 *     A <code>TenantBean</code> object includes tenant configuration properties, tenant specific app
 *     cache information, tenant specific workflow metadata and other related information's, belonging to a tenant.
 * </P>
 */
public abstract class AbstractWritableTenantEnvManager<TCache extends Cacheable, TMgr extends ReadableTenantEnvManager<TCache>>
        implements WritableTenantEnvManager<TCache> {

    /**
     * Kept as TMgr so subclasses can reach methods of their concrete readable manager, such as
     * setCache.
     */
    private final TMgr readableTenantEnvManager;
    private final EnvironmentService environmentService;

    /**
    * Creates an instance of <code>Tenant Environment Manager</code>
    * */
    public AbstractWritableTenantEnvManager(EnvironmentService service, TMgr readableTenantEnvManager) {
        this.environmentService = service;
        this.readableTenantEnvManager = readableTenantEnvManager;
    }

    @Override
    public TMgr getReadableTenantEnvManager () {
        return readableTenantEnvManager;
    }

    /**
     * Package-private, so only classes in this package can reach the environment service.
     */
    EnvironmentService getEnvironmentService(){
        return environmentService;
    }
}
