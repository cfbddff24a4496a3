package com.solvavo.middleware.metrics;

import com.google.gson.JsonObject;
import com.solvavo.middleware.controller.DataControllerRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metrics helpers.
 */
public final class MetricsUtils {

    private MetricsUtils() {
    }

    /** Marks the request as one of a service, so its metrics are reported. */
    public static void setServiceIsValid(HttpServletRequest request) {
        request.setAttribute("isValidService", Boolean.TRUE);
    }

    /** Sets a param of the request's metrics, when the request has them. */
    public static void addParamToMetricsBean(HttpServletRequest request, String name, Object value) {
        MetricsBean metricsBean = (MetricsBean) request.getAttribute("metricsBean");
        if (metricsBean != null) {
            metricsBean.addParam(name, value);
        }
    }

    /**
     * Adds the answer's info to the request's metrics: the end time, the answer's opstatus, the
     * response size and the error code and message, when the request has metrics.
     */
    public static void addResponseInfoToMetricsBean(HttpServletRequest request, long endTime, JsonObject response,
            int responseSize, String errorCode, String errorMessage) {
        addParamToMetricsBean(request, "endTime", endTime);
        addParamToMetricsBean(request, "opstatus", response == null || !response.has("opstatus") ? null
                : response.get("opstatus").getAsString());
        addParamToMetricsBean(request, "respSize", responseSize);
        addParamToMetricsBean(request, "errCode", errorCode);
        addParamToMetricsBean(request, "errMsg", errorMessage);
    }

    /** @return the events split into batches of at most the given size in bytes (UTF-8) */
    public static List<JSONArray> splitEventsIntoBatches(JSONArray events, long maxBytes) {
        List<JSONArray> batches = new ArrayList<>();
        JSONArray batch = new JSONArray();
        long size = 2;
        for (int i = 0; i < events.length(); i++) {
            long eventSize = events.get(i).toString().getBytes(StandardCharsets.UTF_8).length + 1;
            if (batch.length() > 0 && size + eventSize > maxBytes) {
                batches.add(batch);
                batch = new JSONArray();
                size = 2;
            }
            batch.put(events.get(i));
            size += eventSize;
        }
        if (batch.length() > 0) {
            batches.add(batch);
        }
        return batches;
    }

    /** @return the client's reporting params (JSON text): param konyreportingparams, or null */
    public static String getReportingParams(DataControllerRequest request, boolean passThrough) {
        return passThrough ? request.getHeader("X-Kony-ReportingParams") : request.getParameter("konyreportingparams");
    }

    /** @return the device id (field did) of the reporting params, or null */
    public static String getDeviceIdFromReportingParams(String reportingParams) {
        try {
            return reportingParams == null ? null : new JSONObject(reportingParams).optString("did", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
