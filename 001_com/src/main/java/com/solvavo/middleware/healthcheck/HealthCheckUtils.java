package com.solvavo.middleware.healthcheck;

import com.solvavo.middleware.tenant.TenantBean;
import com.wellato.mobilefabric.cache.director.CacheDirector;

import org.json.JSONObject;

/**
 * Builds health reports.
 */
public class HealthCheckUtils {

    /** @return a JSON report of the tenant (null: the server) and whether the cache is set up */
    public String getHealthCheck(TenantBean<?> tenantBean, CacheDirector cacheDirector) {
        JSONObject report = new JSONObject();
        report.put("status", "UP");
        if (tenantBean != null) {
            report.put("tenant", tenantBean.getTenantIdentifier());
        }
        report.put("cache", cacheDirector != null);
        return report.toString();
    }
}
