/*
 * The first test creates two app databases through the configured helper and logs in to each as
 * its own user. It then checks that one user is denied the other's table, deletes both databases
 * and checks that the logins are refused. The static block runs before any test and fills in
 * storage_database_port when it is not set. login uses the database name as the user name.
 * settingsChecks passes explicit arguments to the factory and needs no server.
 */
package com.wellato.middleware.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.junit.Test;

/**
 * Storage databases on the MariaDB that scripts/db.sh starts, as the settings' user that may create
 * databases and users, and the helper's checks of its settings.
 */
public class StorageDatabaseTest {

    static {
        // The storage server is the admin database's server unless its port is set.
        if (System.getProperty("storage_database_port") == null) {
            System.setProperty("storage_database_port", String.valueOf(
                    URI.create(ConfigUtility.getProperty("ADMIN_DB_URL").substring(5)).getPort()));
        }
    }

    private static Connection login(DatabaseHelper helper, String database, String password) throws SQLException {
        return DriverManager.getConnection(helper.getJdbcUrlWithDatabaseName(database), database, password);
    }

    @Test
    public void appDatabasesAreCreatedWithTheirUserAndDeleted() throws Exception {
        DatabaseHelper helper = DatabaseHelperFactory.createDatabaseHelper();
        assertEquals("mariadb", helper.getDatabaseType());
        for (String app : new String[] { "app1", "app2" }) {
            // With the id ab12-34cd, the expected name is the app followed by _ab12, for example
            // app1_ab12.
            String database = helper.getStorageDatabaseName(app, "ab12-34cd");
            assertEquals(app + "_ab12", database);
            // The quote in the password checks that the helper quotes it when it creates the user.
            assertTrue(helper.createDatabase(database, "pw'" + app));
            try (Connection connection = login(helper, database, "pw'" + app)) {
                connection.createStatement().execute("CREATE TABLE t (id INT)");
            }
        }
        try (Connection connection = login(helper, "app1_ab12", "pw'app1")) {
            // This must fail with a "denied" message, because each user reaches only its own
            // database.
            connection.createStatement().execute("SELECT * FROM app2_ab12.t");
            fail();
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("denied"));
        }
        for (String database : new String[] { "app1_ab12", "app2_ab12" }) {
            assertTrue(helper.deleteDatabase(database));
            // substring(0, 4) gets app1 or app2 back from the database name to rebuild that user's
            // password.
            try (Connection connection = login(helper, database, "pw'" + database.substring(0, 4))) {
                fail();
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("denied"));
            }
        }
    }

    @Test
    public void settingsChecks() {
        try {
            // Unsupported types fail when the helper is created, not later.
            DatabaseHelperFactory.createDatabaseHelper("postgresql", "127.0.0.1", "5432", "u", "p", null, null, 5, 30);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("configured database type not supported for storage service", e.getMessage());
        }
        assertFalse(DatabaseHelperFactory.isSupportedDatabase("postgresql"));
        // The supported-type check ignores case.
        assertTrue(DatabaseHelperFactory.isSupportedDatabase("MariaDB"));
        // The test expects a blank password to be reported as missing.
        assertEquals(List.of("storage_database_password"), DatabaseHelperFactory
                .createDatabaseHelper("mariadb", "127.0.0.1", "3306", "root", " ", null, null, 5, 30).getMissingFields());
        // For mysql, the empty user name and the null port are both listed, in this order.
        assertEquals(List.of("storage_database_username", "storage_database_port"), DatabaseHelperFactory
                .createDatabaseHelper("mysql", "127.0.0.1", null, "", "pw", null, null, 5, 30).getMissingFields());
    }
}
