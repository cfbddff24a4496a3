package com.solvavo.middleware.registry;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.processors.ServiceProcessorInfo;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;

import java.sql.Timestamp;

/**
 * Write side of AppCache. These methods add or remove cached entries keyed by app version.
 */
public interface ModifiableAppCache extends AppCache {

	/**
	 * Cache the shared app asset
	 * 
	 * @param key
	 * @param value
	 * @param obj
	 */
	void putSharedAsset(String key, String value, Object obj);

	/**
	 * Cache app timestamp
	 * 
	 * @param appVersion
	 * @param timestamp
	 */
	void putTimestamp(AppVersion appVersion, Timestamp timestamp);

	/**
	 * Cache timestamp diff result json
	 * 
	 * @param appVersion
	 * @param timestamp
	 * @param diffResult
	 */
	void putAppDiffResult(AppVersion appVersion, Timestamp timestamp, String diffResult);

	void addAppMetadata(AppVersion appVersion, ApplicationMetadata appMetadata);

	void addProcessorMetadata(AppVersion mobileAppVersion, ServiceProcessorInfo serviceProcessorInfo);

	/**
	 * Drops the processor metadata that addProcessorMetadata stored for this app version.
	 */
	void removeProcessorMetadata(AppVersion mobileAppVersion);
}
