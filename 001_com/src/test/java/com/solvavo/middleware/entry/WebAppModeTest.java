package com.solvavo.middleware.entry;

import com.solvavo.middleware.utilities.ConfigUtility;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * The web app started with isServices false runs the web-app timer, which reads the server
 * config rows again on each tick. Runs in its own JVM (no services timer there).
 */
public class WebAppModeTest {

    @Test
    public void changedConfigRowIsSeenOnTheNextTick() throws Exception {
        WebAppJetty jetty = new WebAppJetty("/webapp", "false");
        try {
            String value = "v" + System.nanoTime();
            try (Connection con = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                    PreparedStatement ps = con.prepareStatement(
                            "REPLACE INTO server_config (prop_key, prop_value) VALUES ('test.key', ?)")) {
                ps.setString(1, value);
                ps.executeUpdate();
            }
            WebAppJetty.await(() -> value.equals(ConfigUtility.getProperty("test.key")));
        } finally {
            jetty.stop();
        }
    }
}
