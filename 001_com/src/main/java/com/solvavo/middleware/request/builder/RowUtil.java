package com.solvavo.middleware.request.builder;

import com.google.common.hash.Hashing;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvavo.middleware.appservices.common.constants.AfnConstants;
import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.objservices.runtime.request.PrimaryKey;

import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

/**
 * Helpers for uploaded rows. A row's {@code _metadata} object holds its {@code action},
 * {@code rowId} and {@code checksum}.
 */
public final class RowUtil {

    private RowUtil() {
    }

    /** @return the field's metadata in the object, or null */
    public static Object getRowElementMetadata(ObjectMetadata objectMetadata, String key) {
        return objectMetadata == null ? null : objectMetadata.getFieldMetadataMap().get(key);
    }

    /**
     * Writes the request's primary key values into the response row, and the checksum of the
     * row's object fields into its {@code _metadata}.
     */
    public static void updateChecksumInResponseRowWithPrimeryKey(String objectName, PrimaryKey primaryKey,
            Row responseRow, InputPayloadMetadata inputPayloadMetadata) {
        if (primaryKey != null) {
            primaryKey.getPkValues().forEach((name, value) -> responseRow.setValue(name, String.valueOf(value)));
        }
        JsonObject json = responseRow.getJsonElement().getAsJsonObject();
        getMetadataJson(json).addProperty(AfnConstants.CHECKSUM, getChecksum(responseRow.getMetadata().getObjectMetadata(), json));
    }

    /**
     * @return the hex SHA-256 of the record's values (as text) of the object's fields, by field
     *         name; a missing field counts as empty
     */
    public static String getChecksum(ObjectMetadata objectMetadata, JsonObject record) {
        StringBuilder text = new StringBuilder();
        for (String field : new TreeSet<>(objectMetadata.getFieldMetadataMap().keySet())) {
            JsonElement value = record.get(field);
            text.append(field).append('=').append(value == null || value.isJsonNull() ? ""
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString()).append('\n');
        }
        return Hashing.sha256().hashString(text, StandardCharsets.UTF_8).toString();
    }

    /** @return the checksum the client sent in the row's {@code _metadata}, or null */
    public static String getChecksumFromRow(Row row) {
        JsonElement metadata = row.getJsonElement().getAsJsonObject().get(AfnConstants.RECORD_METADATA_KEY);
        JsonElement checksum = metadata != null && metadata.isJsonObject() ? metadata.getAsJsonObject().get(AfnConstants.CHECKSUM) : null;
        return checksum == null || checksum.isJsonNull() ? null : checksum.getAsString();
    }

    /**
     * @return a response row of the request row's object and strategy over the JSON, whose
     *         {@code _metadata} gets the request's action (unless it has one) and rowId (if any), and whose
     *         primary key holds the JSON's key values, else the request's
     */
    public static Row createResponseRow(Row requestRow, JsonObject json) {
        RowMetadata request = requestRow.getMetadata();
        RowMetadata metadata = new RowMetadata(request.getObjectMetadata(), request.getObjectName());
        metadata.setAction(request.getAction());
        metadata.setRowId(request.getRowId());
        PrimaryKey primaryKey = new PrimaryKey();
        request.getPrimaryKey().getPkValues().forEach((name, value) -> primaryKey.getPkValues().put(name,
                json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : value));
        metadata.setPrimaryKey(primaryKey);
        JsonObject rowMetadata = getMetadataJson(json);
        if (!rowMetadata.has(AfnConstants.ACTION_KEY)) {
            rowMetadata.addProperty(AfnConstants.ACTION_KEY, request.getAction());
        }
        if (request.getRowId() != null) {
            rowMetadata.addProperty(AfnConstants.ROWID, request.getRowId());
        }
        Row row = new Row(json);
        row.setMetadata(metadata);
        row.setStrategy(requestRow.getStrategy());
        return row;
    }

    /**
     * @return the answer of a failed row: its primary key, its {@code _metadata} (action and
     *         rowId, if any), the opstatus and the error message
     */
    public static JsonObject getFailedErrorJson(ObjectServiceResponseData objectServiceResponseData, Row row,
            String errMsg, long opstatus) {
        RowMetadata metadata = row.getMetadata();
        JsonObject json = new JsonObject();
        metadata.getPrimaryKey().getPkValues().forEach((name, value) -> json.addProperty(name, String.valueOf(value)));
        JsonObject rowMetadata = getMetadataJson(json);
        rowMetadata.addProperty(AfnConstants.ACTION_KEY, metadata.getAction());
        if (metadata.getRowId() != null) {
            rowMetadata.addProperty(AfnConstants.ROWID, metadata.getRowId());
        }
        json.addProperty("opstatus", opstatus);
        json.addProperty("errmsg", errMsg);
        return json;
    }

    /** @return the row JSON's {@code _metadata} object, added when it has none */
    static JsonObject getMetadataJson(JsonObject json) {
        if (!(json.get(AfnConstants.RECORD_METADATA_KEY) instanceof JsonObject)) {
            json.add(AfnConstants.RECORD_METADATA_KEY, new JsonObject());
        }
        return json.getAsJsonObject(AfnConstants.RECORD_METADATA_KEY);
    }
}
