package com.wellato.middleware.email.engine.impl;

import com.solvavo.middleware.emailengine.ServerToServerCommunication;
import com.wellato.adapter.email.engine.EmailConfigurationProvider;

/*
 * Stand-in for the mail engine's provider of a tenant's mail settings, over its server-to-server
 * channel; it sends nothing.
 */
public class EmailConfigProviderImpl implements EmailConfigurationProvider {

    public EmailConfigProviderImpl(ServerToServerCommunication serverToServerCommunication) {
    }
}
