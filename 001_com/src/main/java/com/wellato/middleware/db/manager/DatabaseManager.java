package com.wellato.middleware.db.manager;

import javax.sql.DataSource;

/**
 * Hands out the server's data sources.
 */
public interface DatabaseManager {

    /** @return the admin database, or null when none is configured */
    DataSource getAdminDataSource();
}
