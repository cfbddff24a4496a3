package com.wellato.middleware.dbcommons.dao;

import com.solvavo.middleware.environment.EnvironmentConfigBean;

import java.sql.SQLException;

/**
 * Reads the environment's registration.
 */
public interface EnvironmentDao {

    /** @return whether the environment details mark the environment as registered */
    boolean isEnvironmentRegistered(EnvironmentConfigBean configBean) throws SQLException;
}
