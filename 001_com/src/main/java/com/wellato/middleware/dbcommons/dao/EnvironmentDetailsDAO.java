package com.wellato.middleware.dbcommons.dao;

import java.sql.SQLException;
import java.util.function.Consumer;

/**
 * Reads the tenants of a multi-tenant server.
 */
public interface EnvironmentDetailsDAO {

    /** Hands each tenant's schema to the consumer. */
    void getAllTenantSchemas(Consumer<String> schemaConsumer) throws SQLException;
}
