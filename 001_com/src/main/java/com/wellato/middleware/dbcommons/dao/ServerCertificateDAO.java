package com.wellato.middleware.dbcommons.dao;

import com.wellato.middleware.dbcommons.entity.ServerCertificate;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads the server certificates the connectors trust.
 */
public interface ServerCertificateDAO {

    /** @return the certificates of the schema (the default one when blank) */
    List<ServerCertificate> getAllServerCertificates(String schema) throws SQLException;
}
