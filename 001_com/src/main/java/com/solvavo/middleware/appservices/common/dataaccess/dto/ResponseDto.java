/*
 * Holds an app's object-service settings, each as text, together with its list of object
 * descriptions. The class has only setters and no logic, so whatever reads it must read the fields
 * directly.
 */
package com.solvavo.middleware.appservices.common.dataaccess.dto;

import com.solvavo.middleware.objservices.metadata.ObjectDto;

import java.util.List;

/**
 * The object-service metadata answer of an app: its object-service settings and its objects.
 */
public class ResponseDto {

    private String offline;
    private String conflict_policy;
    private String uploadCache;
    private String fileStorage;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through here.
     */
    private List<ObjectDto> objects;

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public void setConflict_policy(String conflict_policy) {
        this.conflict_policy = conflict_policy;
    }

    public void setUploadCache(String uploadCache) {
        this.uploadCache = uploadCache;
    }

    public void setFileStorage(String fileStorage) {
        this.fileStorage = fileStorage;
    }

    public void setObjects(List<ObjectDto> objects) {
        this.objects = objects;
    }
}
