package com.solvavo.middleware.controller.impl;

import com.google.gson.JsonObject;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.request.builder.Row;

import java.util.Map;

/**
 * The request of one row of a bulk upload: its params are the given ones (the service to run),
 * then the row's fields; made from the upload's request (its headers, session, cookies,
 * attributes and servlet request).
 */
public class DataControllerRequestRowImpl extends JsonDataControllerRequest {

    private final Row row;

    /** @param row the row; @param parent the upload's request; @param params params before the fields */
    public DataControllerRequestRowImpl(Row row, DataControllerRequest parent, Map<String, String> params) {
        super(parent, params);
        this.row = row;
    }

    public Row getRow() {
        return row;
    }

    @Override
    public JsonObject getJsonObject() {
        return row.getJsonElement().getAsJsonObject();
    }
}
