/*
 * Gives a per-service view over an ApplicationMetadata by pairing one Service with the
 * application's metadata and forwarding most lookups to it. The object-scoped lookups, the field
 * map and the source node list, pass the current objectId, so setObjectId has to come before them
 * or they query with null. Two maps, for service config parameters and processed config, start
 * empty and are returned live for callers to fill. operationId is plain state carried alongside.
 */
package com.solvavo.middleware.registry.impl;

import com.wellato.adapter.criteria.TreeNode;
import com.wellato.mapper.registry.vo.Functions;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceMetadata {

	private final ApplicationMetadata appMetadata;
	private final Service service;
	private String objectId;

	private final Map<String, Object> serviceConfigParamMap = new HashMap<>();
	private final Map<String, Object> processedConfigMap = new HashMap<>();
	private String operationId;

	public ServiceMetadata(ApplicationMetadata appMetadata, Service service) {
		this.appMetadata = appMetadata;
		this.service = service;
	}

	public Functions getFunctions() {
		return appMetadata.getFunctions();
	}

	public Map<String, String> getFieldsMap() {
		return appMetadata.getFieldMapByObjId(objectId);
	}

	public Map<String,List<TreeNode<String>>> getObjectSrcNodeMap() {
		return appMetadata.getObjectSourceMap();
	}
	
	public List<TreeNode<String>> getObjectSrcList() {
		return appMetadata.getObjectSourceNodeListByObjectId(objectId);
	}

	public Map<String, ConfigParam> getAppConfigParams() {
		return appMetadata.getConfigParamMap();
	}

	/**
	 * Null-guarded, so metadata without an application version yields null instead of failing.
	 * getVersion follows the same rule.
	 */
	public String getAppId() {
		return appMetadata.getApplicationVersion() == null
				? null
				: appMetadata.getApplicationVersion().getAppId();
	}

	public String getVersion() {
		return appMetadata.getApplicationVersion() == null
				? null
				: appMetadata.getApplicationVersion().getVersion();
	}

	public ApplicationMetadata getAppMetadata() {
		return appMetadata;
	}

	public Service getService() {
		return service;
	}

	public Map<String, Object> getServiceConfigParamMap() {
		return this.serviceConfigParamMap;
	}

	/**
	 * Casts the stored value to String, so a non-string entry under that name throws
	 * ClassCastException.
	 */
	public String getServiceConfigParamByParamName(String paramName) {
		return (String) serviceConfigParamMap.get(paramName);
	}

	public Map<String, Object> getProcessedConfigMap() {
		return this.processedConfigMap;
	}

	/**
	 * Falls back to POST when the parameter is absent or mapped to null. Otherwise its stored text
	 * is returned unchanged.
	 */
	public String getSupportedMethods() {
		return getServiceConfigParamByParamName("kony_http_supported_methods") == null ? "POST"
				: getServiceConfigParamByParamName("kony_http_supported_methods");
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public String getOperationId() {
		return this.operationId;
	}

	public String getObjectId() {
		return this.objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	
	
}
