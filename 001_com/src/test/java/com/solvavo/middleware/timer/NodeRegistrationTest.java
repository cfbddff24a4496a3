package com.solvavo.middleware.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.middleware.entry.WebAppJetty;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.impl.DefaultEnvironment;
import com.wellato.mobilefabric.util.NetworkUtils;

import org.junit.Test;

/**
 * The services web app registers this node ACTIVE at start and marks it SHUTDOWN at stop; the
 * web app run in web-app mode writes no node; an unregistered environment is the default one.
 */
public class NodeRegistrationTest {

    @Test
    public void servicesWebAppRegistersItsNodeInTheDefaultEnvironment() throws Exception {
        String node = NetworkUtils.getMacAddress();
        String status = "SELECT node_status FROM node_info WHERE node_id = ?";
        AdminDb.update("DELETE FROM node_info WHERE node_id = ?", node);
        AdminDb.update("DELETE FROM environment_details WHERE prop_key = 'ENVIRONMENT_REGISTERED'");
        try {
            new WebAppJetty("/webapp", "false").stop();
            assertNull(AdminDb.value(status, node));
            assertTrue(EnvironmentFactory.getEnvironment() instanceof DefaultEnvironment);
            for (int start = 0; start < 2; start++) {
                WebAppJetty jetty = new WebAppJetty("/middleware", "true");
                assertEquals("ACTIVE", AdminDb.value(status, node));
                jetty.stop();
                assertEquals("SHUTDOWN", AdminDb.value(status, node));
            }
        } finally {
            AdminDb.update("REPLACE INTO environment_details (prop_key, prop_value)"
                    + " VALUES ('ENVIRONMENT_REGISTERED', 'true')");
        }
    }
}
