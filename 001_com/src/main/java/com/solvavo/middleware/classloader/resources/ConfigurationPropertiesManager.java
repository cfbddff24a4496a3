/*
 * Static helpers that bring a ConfigurationProperties bean in line with the client and server
 * properties currently stored. Property names the bean knows but the stored list lacks are treated
 * as deleted, updated maps have null values turned into empty strings, and the bean is then
 * updated and pruned.
 */
package com.solvavo.middleware.classloader.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigurationPropertiesManager {
	
	private static final Logger LOGGER = LogManager.getLogger(ConfigurationPropertiesManager.class);
	
	public static void analyzeDbChangesAndUpdateConfigBean(ConfigurationProperties configProperties,
			Map<String, String> updatedServerConfigParams, List<String> currentServerPropsInDb,
			Map<String, String> updatedClientConfigParams, List<String> currentClientPropsInDb) {
		LOGGER.debug("Analyzing the DB changes for updating configuration properties..");
		// A null list becomes empty, so every property the bean knows is then treated as deleted.
		currentServerPropsInDb = currentServerPropsInDb == null ? new ArrayList<>() : currentServerPropsInDb;
		currentClientPropsInDb = currentClientPropsInDb == null ? new ArrayList<>() : currentClientPropsInDb;

		// ListUtils.subtract keeps elements of the first list not in the second; for known names
		// [a, b, c] and stored [a, c] the deleted list is [b].
		final List<String> deletedServerProps = ListUtils.subtract(configProperties.getAllServerPropertyNames(),
				currentServerPropsInDb);
		final List<String> deletedClientProps = ListUtils.subtract(configProperties.getAllClientAppPropertyNames(),
				currentClientPropsInDb);

		configProperties.addOrUpdateClientAppProperties(modifyNullValuesToEmptyStrInMap(updatedClientConfigParams));
		configProperties.addOrUpdateServerProperties(modifyNullValuesToEmptyStrInMap(updatedServerConfigParams));
		// Removal runs after the updates, so a key present in an update map but absent from the
		// stored list ends up removed.
		configProperties.removeServerProperties(deletedServerProps);
		configProperties.removeClientAppProperties(deletedClientProps);
	}

	public static Map<String, String> modifyNullValuesToEmptyStrInMap(final Map<String, String> paramMap) {
		if (MapUtils.isNotEmpty(paramMap)) {
			paramMap.forEach((k, v) -> {
				// On a map where a key is mapped to null, computeIfAbsent treats the key as absent
				// and stores "", so a value of null becomes ""; non-null values are left alone.
				// The map is changed in place and the same reference is returned, and a null or
				// empty map is returned as is.
				paramMap.computeIfAbsent(k, e -> "");
			});
		}
		return paramMap;
	}

	/**
	 * These wrappers delegate to the bean unchanged, without the null-to-empty conversion done in
	 * analyzeDbChangesAndUpdateConfigBean.
	 */
	public static void addOrUpdateClientAppProperties(ConfigurationProperties configProperties,
			Map<String, String> clientConfigParams) {
		configProperties.addOrUpdateClientAppProperties(clientConfigParams);
	}

	public static void addOrUpdateServerProperties(ConfigurationProperties configProperties,
			Map<String, String> serverConfigParams) {
		configProperties.addOrUpdateServerProperties(serverConfigParams);
	}

	public static void clearAllProperties(ConfigurationProperties configProperties) {
		configProperties.clearAllProperties();
	}

	private ConfigurationPropertiesManager() {}

}
