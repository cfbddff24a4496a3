package com.solvavo.middleware.common;

import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.monitoring.MonitoringInitializer;
import com.solvavo.middleware.registry.impl.KonyAppCache;
import com.solvavo.middleware.service.DbTimerCacheUpdateServiceImpl;
import com.solvavo.middleware.servlet.KonyCustomDataProviderManager;
import com.solvavo.middleware.utilities.TenantUtilities;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deployment-wide switches read from system properties: whether the middleware runs on cloud
 * storage (CLOUD_MODE) and which parameter names are masked in logs (MASK_KEYS, comma separated).
 * As the web app's first listener it loads the published apps of a single-tenant server into the
 * app registry (context attribute appregistry_Cache, read by the listeners after it), registers the
 * custom data provider manager, finds the event subscribers and starts the monitoring; it stops the
 * monitoring with the web app.
 */
public final class MiddlewareValidationListener implements ServletContextListener {

	private static final Logger LOGGER = LogManager.getLogger(MiddlewareValidationListener.class);
	private static final String DEFAULT_MASK_KEYS = "password,pwd,pass";

	public static boolean isCloudSupport() {
		return Boolean.parseBoolean(System.getProperty("CLOUD_MODE"));
	}

	/** The names of parameters whose values must not be logged. */
	public static ArrayList<String> getKeyList() {
		return new ArrayList<String>(Arrays.asList(System.getProperty("MASK_KEYS", DEFAULT_MASK_KEYS).split("\\s*,\\s*")));
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		DataSource dataSource = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource();
		if (dataSource != null && !TenantUtilities.isMultiTenant()) {
			try {
				new DbTimerCacheUpdateServiceImpl(TenantEnvManagerFactory.getTenantManager()).loadAllServices();
				event.getServletContext().setAttribute("appregistry_Cache", KonyAppCache.getInstance());
			} catch (Exception e) {
				LOGGER.error("Unable to load the apps into the app registry", e);
			}
		}
		KonyCustomDataProviderManager.getInstance();
		EventController.getInstance();
		Environment environment = EnvironmentFactory
				.getEnvironmentInstance(new EnvironmentConfigBean(dataSource, ServiceType.INTEGRATION));
		MonitoringInitializer.initialize(environment != null ? environment.getInstanceId() : NetworkUtils.getMacAddress());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		MonitoringInitializer.destroy();
	}
}
