package com.wellato.middleware.dbcommons.dao;

import com.solvavo.middleware.registry.ApplicationInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads published apps.
 */
public interface ApplicationInfoDAO {

    /** @return every published version of the app in the schema (the default one when blank) */
    List<ApplicationInfo> getAppInfoList(String appId, String schema, String envGuid) throws SQLException;
}
