package com.solvavo.middleware.request.builder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer of an object operation; for a bulk upload also the answered rows and summary counts
 * of each object, the number of failed rows and the last one that failed.
 */
public class ObjectServiceResponseData {

    private JsonObject response;
    private final Map<String, JsonArray> records = new LinkedHashMap<>();
    private final Map<String, SummaryBean> summaries = new LinkedHashMap<>();
    private long failureCount;
    private Row lastFailedRecord;

    public JsonObject getResponse() {
        return response;
    }

    public void setResponse(JsonObject response) {
        this.response = response;
    }

    /** Adds a row's answer to the records of its object and counts it in the object's summary. */
    public void updateResponseRecords(JsonObject responseRow, String objectName) {
        records.computeIfAbsent(objectName, name -> new JsonArray()).add(responseRow);
        getSummary(objectName).incrementTotalCount();
    }

    /** Adds a failed row's answer to the records of its object and counts the failure. */
    public void updateResponseRecordsAndIncrementFailureCount(JsonObject responseRow, String objectName) {
        updateResponseRecords(responseRow, objectName);
        failureCount++;
    }

    /** @return the answered rows of each object, in the order they were answered */
    public Map<String, JsonArray> getRecords() {
        return records;
    }

    /** @return the summary counts of the object */
    public SummaryBean getSummary(String objectName) {
        return summaries.computeIfAbsent(objectName, name -> new SummaryBean());
    }

    public long getFailureCount() {
        return failureCount;
    }

    public boolean isAnyRecordFailed() {
        return failureCount > 0;
    }

    public Row getLastFailedRecord() {
        return lastFailedRecord;
    }

    public void setLastFailedRecord(Row lastFailedRecord) {
        this.lastFailedRecord = lastFailedRecord;
    }
}
