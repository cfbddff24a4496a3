package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;

import java.util.List;

/**
 * The result of an object operation on one row: the row and the params to add to it.
 */
public class ResultRow extends Result {

    private final Row row;

    /** @param row the answered row */
    public ResultRow(Row row) {
        this.row = row;
    }

    public Row getRow() {
        return row;
    }

    /** @return the params to add to the row */
    public List<Param> getAllParams() {
        return getParamList();
    }
}
