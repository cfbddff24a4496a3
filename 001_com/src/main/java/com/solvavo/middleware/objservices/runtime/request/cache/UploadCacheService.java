package com.solvavo.middleware.objservices.runtime.request.cache;

import com.google.gson.JsonParser;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.DataSource;

/**
 * The upload cache: the answers of object writes by their request cache id, in the admin
 * database's table uploadrequestcache. An answer is kept as JSON text (read back as a JSON
 * object); an error as its message.
 */
public class UploadCacheService {

    private final DataSource dataSource;

    /** @param dataSource the admin database */
    public UploadCacheService(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** @return the record of the id, or null */
    public UploadCache getResponseFromCache(String cacheId) throws MiddlewareException {
        String sql = "SELECT response, is_error, first_hit_time FROM uploadrequestcache WHERE cache_id = ?";
        try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, cacheId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                String response = rs.getString(1);
                boolean error = rs.getBoolean(2);
                return new UploadCache(response == null || error ? response : JsonParser.parseString(response),
                        error, rs.getLong(3));
            }
        } catch (SQLException e) {
            throw new MiddlewareException(e, Opstatus.OBJECT_SERVICES_UPLOAD_CACHE_ERROR, new Object[] { e.getMessage() });
        }
    }

    /** Keeps the id as a request that runs since the time; fails when the id is kept already. */
    public void insertRequestToCache(String cacheId, long firstHitTime) throws MiddlewareException {
        update("INSERT INTO uploadrequestcache (cache_id, first_hit_time) VALUES (?, ?)", cacheId, firstHitTime);
    }

    /** Keeps the answer (or error) of the id, and the first-hit time when one is given. */
    public void updateResponseToCache(String cacheId, Object response, boolean isError, Long firstHitTime)
            throws MiddlewareException {
        update("UPDATE uploadrequestcache SET response = ?, is_error = ?, first_hit_time = COALESCE(?, first_hit_time)"
                + " WHERE cache_id = ?", response == null ? null : response.toString(), isError, firstHitTime, cacheId);
    }

    /** Removes the record of the id that was first seen at the time. */
    public void deleteCacheOnMaxWaitTimeExceeded(String cacheId, long firstHitTime) throws MiddlewareException {
        update("DELETE FROM uploadrequestcache WHERE cache_id = ? AND first_hit_time = ?", cacheId, firstHitTime);
    }

    private void update(String sql, Object... values) throws MiddlewareException {
        try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null) {
                    ps.setNull(i + 1, Types.VARCHAR);
                } else {
                    ps.setObject(i + 1, values[i]);
                }
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new MiddlewareException(e, Opstatus.OBJECT_SERVICES_UPLOAD_CACHE_ERROR, new Object[] { e.getMessage() });
        }
    }
}
