package com.solvavo.middleware.registry.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.appservices.common.constants.FieldParamEnum;
import com.solvavo.middleware.objservices.runtime.metadata.FieldMetadata;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.vo.AppDefinition;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.registry.vo.ObjectDefinition;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Operationmapping;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ConfigMapUtils;
import com.solvavo.middleware.utilities.ServiceUtils;
import com.wellato.adapter.criteria.TreeNode;
import com.wellato.mapper.registry.vo.Functions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A published app version: its services, configuration values, objects and assets.
 */
public class ApplicationMetadata {

    private final AppVersion applicationVersion;
    private final AppCache appCache;
    private final Map<String, ServiceMetadata> serviceMetadataById = new LinkedHashMap<>();
    private final Map<String, ConfigParam> configParamMap = new HashMap<>();
    private final Map<String, Object> assets = new ConcurrentHashMap<>();
    private final Functions functions = new Functions();
    private final Map<String, ObjectDefinition> objectDefinitions = new LinkedHashMap<>();
    private final Map<String, ObjectMetadata> objectMetadataByName = new HashMap<>();

    /**
     * Builds the metadata of an app version from its definition; each service's metadata holds
     * its config values as the connectors see them.
     */
    public ApplicationMetadata(AppVersion applicationVersion, AppCache appCache, AppDefinition definition) {
        this.applicationVersion = applicationVersion;
        this.appCache = appCache;
        for (ConfigParam param : definition.getConfig()) {
            configParamMap.put(param.getName(), param);
        }
        for (Service service : definition.getServices()) {
            ServiceMetadata serviceMetadata = new ServiceMetadata(this, service);
            ConfigMapUtils.populateConfigMap(service, serviceMetadata);
            serviceMetadataById.put(service.getId(), serviceMetadata);
            ServiceUtils.setApplicationMetadata(service, this);
        }
        for (ObjectDefinition object : definition.getObjects()) {
            objectDefinitions.put(object.getName(), object);
            objectMetadataByName.put(object.getName(), getObjectMetadata(object));
        }
    }

    /** @return the object's metadata: its fields with the properties their params set */
    private static ObjectMetadata getObjectMetadata(ObjectDefinition object) {
        ObjectMetadata objectMetadata = new ObjectMetadata(object.getName());
        objectMetadata.getPrimaryKeys().addAll(object.getKey());
        for (ObjectDefinition.Field field : object.getFields()) {
            FieldMetadata fieldMetadata = new FieldMetadata(field.getName(), field.getDatatype());
            field.getParams().forEach((name, value) -> {
                FieldParamEnum fieldParam = FieldParamEnum.getFieldParamByValue(name);
                if (fieldParam != null) {
                    fieldParam.setFieldMetadataValue(fieldMetadata, value);
                }
            });
            objectMetadata.getFieldMetadataMap().put(field.getName(), fieldMetadata);
        }
        return objectMetadata;
    }

    public AppVersion getApplicationVersion() {
        return applicationVersion;
    }

    public AppCache getAppCache() {
        return appCache;
    }

    /** @return the service's metadata, or null when the app has no such service */
    public ServiceMetadata getServiceMetadata(String serviceId) {
        return serviceMetadataById.get(serviceId);
    }

    /** @return the metadata of the app's services, in their order */
    public Collection<ServiceMetadata> getServiceMetadataList() {
        return serviceMetadataById.values();
    }

    /** @return the service, or null when the app has no such service */
    public Service getService(String serviceId) {
        ServiceMetadata serviceMetadata = serviceMetadataById.get(serviceId);
        return serviceMetadata == null ? null : serviceMetadata.getService();
    }

    /** @return the app's services, in the order of its definition */
    public List<Service> getServices() {
        List<Service> services = new ArrayList<>();
        serviceMetadataById.values().forEach(metadata -> services.add(metadata.getService()));
        return services;
    }

    public Map<String, ConfigParam> getConfigParamMap() {
        return configParamMap;
    }

    public ConfigParam getConfigParamByParamName(String name) {
        return configParamMap.get(name);
    }

    /** Keeps an asset of the app under its type and name. */
    public void putAsset(String assetType, String assetName, Object asset) {
        assets.put(assetType + "/" + assetName, asset);
    }

    /** @return the asset, or null */
    public Object getAsset(String assetType, String assetName) {
        return assets.get(assetType + "/" + assetName);
    }

    /** Drops an asset of the app. */
    public void removeAsset(String assetType, String assetName) {
        assets.remove(assetType + "/" + assetName);
    }

    public Functions getFunctions() {
        return functions;
    }

    /** Object fields are read through getObjectMetadata; this map is empty. */
    public Map<String, String> getFieldMapByObjId(String objectId) {
        return Collections.emptyMap();
    }

    /** The definition format holds no object sources, so no object has any. */
    public Map<String, List<TreeNode<String>>> getObjectSourceMap() {
        return Collections.emptyMap();
    }

    /** The definition format holds no object sources, so no object has any. */
    public List<TreeNode<String>> getObjectSourceNodeListByObjectId(String objectId) {
        return Collections.emptyList();
    }

    /** @return the object's metadata, or null when the app has no such object */
    public ObjectMetadata getObjectMetadata(String objectName) {
        return objectMetadataByName.get(objectName);
    }

    /** @return the services of the object's operations by operation, or null for no such object */
    public Map<String, Operationmapping> getOperatonMapingByObjectId(String objectId) {
        ObjectDefinition object = objectDefinitions.get(objectId);
        return object == null ? null : object.getOperations();
    }

    /** @return the app's object definitions, in their order */
    public Collection<ObjectDefinition> getObjectDefinitions() {
        return objectDefinitions.values();
    }
}
