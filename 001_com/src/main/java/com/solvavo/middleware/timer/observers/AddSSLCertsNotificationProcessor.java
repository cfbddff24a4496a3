/*
 * Keeps the connector layer's SSL certificates in step with those stored in the database. At
 * start-up initialize gathers certificates from every tenant schema (or one lookup when not
 * multi-tenant) and hands the combined list to ConnectorUtils; later, each notification reloads
 * only the notifying tenant's schema. Unlike the ActiveTenantProcessor subclasses it does not
 * check whether the tenant is active on this node.
 */
package com.solvavo.middleware.timer.observers;

import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.EnvironmentDetailsDAO;
import com.wellato.middleware.dbcommons.dao.ServerCertificateDAO;
import com.wellato.middleware.dbcommons.entity.ServerCertificate;
import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.connectors.ConnectorUtils;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddSSLCertsNotificationProcessor implements DefaultNotificationObserver {
    private static final Logger LOGGER = LogManager.getLogger(AddSSLCertsNotificationProcessor.class);

    private WritableTenantEnvManager<AppCache> tenantEnvManager;

    public AddSSLCertsNotificationProcessor(WritableTenantEnvManager<AppCache> tenantEnvManager) {
        this.tenantEnvManager = tenantEnvManager;
    }

    /**
     * The DAO fills allTenantSchemas through a callback, one name per call, before any certificate
     * read, and all schemas' certificates go into one list. Any failure, including a read for a
     * single schema, goes to FabricRuntimeExceptionUtil with SSL_CERTS_INITIALIZATION_FAILED and
     * skips reinitializeWith, so a partial list is never applied.
     */
    @Override
    public void initialize() throws MobileFabricRuntimeException {
        DefaultNotificationObserver.super.initialize();

        LOGGER.debug("Initializing the cert stores with existing ssl certificates");

        try {
            List<ServerCertificate> certs = new ArrayList<>();
            if (TenantUtilities.isMultiTenant()) {
                List<String> allTenantSchemas = new ArrayList<>();
                DAOFactory.getDAO(EnvironmentDetailsDAO.class).getAllTenantSchemas(tenantSchema -> allTenantSchemas.add(tenantSchema));
                for (String schemaName : allTenantSchemas) {
                    certs.addAll(getAllServerCertificates(schemaName));
                }
            } else {
                certs.addAll(getAllServerCertificates(""));
            }

            ConnectorUtils.reinitializeWith(certs);

        } catch (Exception e) {
            LOGGER.debug("Failed to initialize cert with SSL certificates");
            FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.SSL_CERTS_INITIALIZATION_FAILED, e);
        }

    }

    /**
     * The schema comes from the tenant bean for the notification's tenant id; exceptions propagate
     * so the default process() records the notification as failed.
     */
    @Override
    public void processNotification(TimerNotification timerNotification) throws Exception {
        LOGGER.debug("Reading the certificates for DB");
        String schemaName = getTenantEnvManager().getReadableTenantEnvManager().getTenantBean(timerNotification.getTenantId()).getSchemaName();

        List<ServerCertificate> serverCertificates = getAllServerCertificates(schemaName);

        ConnectorUtils.reinitializeWith(serverCertificates);
    }

    public List<ServerCertificate> getAllServerCertificates(String schemaName) throws Exception {

        return DAOFactory.getDAO(ServerCertificateDAO.class).getAllServerCertificates(schemaName);
    }

    public WritableTenantEnvManager<AppCache> getTenantEnvManager() {
        return tenantEnvManager;
    }
}
