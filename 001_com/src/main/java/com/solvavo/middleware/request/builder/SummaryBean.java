/*
 * Tallies records with three counters, for all, put and delete records, that start at zero and
 * only rise by one per call. It also holds a delta context maximum that stays null until a caller
 * sets it; nothing here compares values to keep it a maximum.
 */
package com.solvavo.middleware.request.builder;

public class SummaryBean {

    private long totalCount;
    private long putCount;
    private long deleteCount;
    private Long maxDeltaContextValue;

    public long getTotalCount() {
        return totalCount;
    }

    public void incrementTotalCount() {
        this.totalCount++;
    }

    public long getPutCount() {
        return putCount;
    }

    public void incrementPutCount() {
        this.putCount++;
    }

    public long getDeleteCount() {
        return deleteCount;
    }

    public void incrementDeleteCount() {
        this.deleteCount++;
    }

    public Long getMaxDeltaContextValue() {
        return maxDeltaContextValue;
    }

    public void setMaxDeltaContextValue(Long maxDeltaContextValue) {
        this.maxDeltaContextValue = maxDeltaContextValue;
    }
}
