package com.solvavo.middleware.environment;

import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.EnvironmentDao;

import java.lang.reflect.Constructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Environment initialization
 *
 */
public final class EnvironmentFactory {
	private static final Logger LOGGER = LogManager.getLogger(EnvironmentFactory.class);
	/**
	 * Once built, it is returned as is, whatever configBean later calls pass in.
	 */
	private static Environment environment;

	public static Environment getEnvironment() {
		return environment;
	}

	public static void setEnvironment(Environment env) {
		environment = env;
	}

	/**
	 * Builds the environment only when none is cached. Any failure, including a missing class or
	 * constructor, is logged, and null is returned.
	 */
	public static Environment getEnvironmentInstance(EnvironmentConfigBean configBean) {
		try {
			if (getEnvironment() == null) {
				LOGGER.debug("Loading configuration details from database in initialization");

				// Check whether the middleware is deployed on cloud
				boolean cloudMode = Boolean.valueOf(System.getProperty("CLOUD_MODE"))
						|| "S3".equalsIgnoreCase(System.getProperty("STORAGE_TYPE"));

				// Default to on premise environment
				String envClassName = "com.solvavo.middleware.environment.impl.OnPremiseMobileFabricEnvironment";

				if (cloudMode) {
					// If cloud mode set Amazon Environment instance as
					// Environment
					LOGGER.debug("Environment instance is AmazonS3Environment");
					envClassName = "com.solvavo.middleware.environment.impl.AmazonMobileFabricEnvironment";
				} else {
					// Check whether the environment is registered in the
					// database and decide the instance class based on it
					EnvironmentDao environmentDao = DAOFactory.getDAO(EnvironmentDao.class);

					boolean isRegistered = environmentDao.isEnvironmentRegistered(configBean);
					// Unregistered environments fall back to DefaultEnvironment. Registered ones
					// keep the on-premise class.
					if (!isRegistered) {
						LOGGER.debug("Enviornment instance is Default Environment");
						envClassName = "com.solvavo.middleware.environment.impl.DefaultEnvironment";
					}
				}
				LOGGER.debug("Environment instance class name : {}", envClassName);
				// Using java reflection instantiating the environment.
				Class<?> cl = Class.forName(envClassName);
				Constructor<?> cons = cl.getConstructor(EnvironmentConfigBean.class);
				environment = (Environment) cons.newInstance(configBean);
			}
		} catch (Exception e) {
			LOGGER.error("Caught Error Instantiating the Environment", e);
		}
		return environment;
	}

	public static Environment reloadEnvironment(EnvironmentConfigBean configBean) {
		// Clearing first forces a rebuild. If the rebuild fails, the cached environment stays
		// null.
		setEnvironment(null);
		return getEnvironmentInstance(configBean);
	}

	private EnvironmentFactory() {
	}

}
