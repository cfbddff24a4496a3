/*
 * Carries jar ids, app versions, a time stamp and asset types per app version, storing the given
 * lists and map as passed without copying them.
 */
package com.solvavo.middleware.timer;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.asset.AssetType;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerDataObject {
    private List<String> idsList;
    private List<AppVersion> servicesList;
    private Timestamp date;
    /**
     * Starts as an empty map; the four-argument constructor replaces it with the map passed in,
     * which may be null.
     */
    private Map<AppVersion, List<AssetType>> assetTypeByAppVersion = new HashMap<>();

    public TimerDataObject(List<String> jarIdsList, List<AppVersion> servicesList, Timestamp updatedDate) {
        this.idsList = jarIdsList;
        this.date = updatedDate;
        this.servicesList = servicesList;
    }

    public TimerDataObject(List<String> jarIdsList, List<AppVersion> servicesList, Timestamp lastUpdatedTime,
            Map<AppVersion, List<AssetType>> assetIdsMap) {
        this(jarIdsList, servicesList, lastUpdatedTime);
        this.assetTypeByAppVersion = assetIdsMap;

    }

    public void setJarIdsList(List<String> jarIds) {
        this.idsList = jarIds;
    }

    public void setDate(Timestamp date) {
        this.date = date;
    }

    /**
     * Returns the list given to the constructor as jarIdsList or through setJarIdsList.
     */
    public List<String> getJarIdsList() {
        return idsList;
    }

    public Timestamp getDate() {
        return date;
    }

    public List<AppVersion> getServicesList() {
        return servicesList;
    }

    public void setServicesList(List<AppVersion> servicesList) {
        this.servicesList = servicesList;
    }

    /**
     * No setter exists for the map, so it changes only through the four-argument constructor or by
     * mutating the returned map.
     */
    public Map<AppVersion, List<AssetType>> getAssetTypeMap() {
        return assetTypeByAppVersion;
    }

}
