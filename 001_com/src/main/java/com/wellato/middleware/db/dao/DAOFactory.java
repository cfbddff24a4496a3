/*
 * Creates and caches one data access object per requested interface, each bound to the admin data
 * source; the admin interfaces map to JdbcAdminDAO and the workflow ones to JdbcWorkflowDAO.
 */
package com.wellato.middleware.db.dao;

import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.middleware.dbcommons.dao.ApplicationInfoDAO;
import com.wellato.middleware.dbcommons.dao.EnvironmentDao;
import com.wellato.middleware.dbcommons.dao.EnvironmentDetailsDAO;
import com.wellato.middleware.dbcommons.dao.NodeNotifierDAO;
import com.wellato.middleware.dbcommons.dao.NodeStatusDAO;
import com.wellato.middleware.dbcommons.dao.ServerCertificateDAO;
import com.wellato.middleware.dbcommons.dao.impl.JdbcAdminDAO;
import com.wellato.workflow.dao.WorkflowInstanceDAO;
import com.wellato.workflow.dao.WorkflowTaskInfoDAO;
import com.wellato.workflow.dao.impl.JdbcWorkflowDAO;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * Hands out the data access objects of the admin database.
 */
public final class DAOFactory {

    /**
     * Keyed by the interface asked for, so two interfaces served by the same class each get their
     * own instance.
     */
    private static final Map<Class<?>, Object> DAOS = new ConcurrentHashMap<>();

    private DAOFactory() {
    }

    /** @return the implementation of the given DAO interface on the admin database */
    public static <T> T getDAO(Class<T> type) {
        // computeIfAbsent builds at most one object per key; if create throws, nothing is stored
        // and a later call tries again.
        return type.cast(DAOS.computeIfAbsent(type, DAOFactory::create));
    }

    private static Object create(Class<?> type) {
        // The admin data source can be null when no admin database is configured; the DAO is still
        // built with it.
        DataSource dataSource = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource();
        if (type == NodeNotifierDAO.class || type == NodeStatusDAO.class || type == EnvironmentDao.class
                || type == ApplicationInfoDAO.class || type == ServerCertificateDAO.class
                || type == EnvironmentDetailsDAO.class) {
            return new JdbcAdminDAO(dataSource);
        }
        if (type == WorkflowInstanceDAO.class || type == WorkflowTaskInfoDAO.class) {
            return new JdbcWorkflowDAO(dataSource);
        }
        // Any other interface fails here, and the exception reaches the caller of getDAO.
        throw new IllegalArgumentException("No DAO for " + type.getName());
    }
}
