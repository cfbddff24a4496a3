package com.wellato.middleware.email.engine.impl;

import com.solvavo.middleware.emailengine.ServerToServerCommunication;
import com.solvavo.middleware.tenant.TenantBean;

/*
 * Stand-in for the mail engine's calls to other servers of a tenant; it sends nothing.
 */
public class ServerToServerCommunicationImpl implements ServerToServerCommunication {

    public ServerToServerCommunicationImpl(TenantBean<?> tenantBean) {
    }
}
