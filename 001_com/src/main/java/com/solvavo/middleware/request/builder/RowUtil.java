package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.objservices.runtime.metadata.ObjectMetadata;
import com.solvavo.middleware.objservices.runtime.request.PrimaryKey;

/**
 * Helpers for uploaded rows.
 */
public final class RowUtil {

    private RowUtil() {
    }

    /** @return the field's metadata in the object, or null */
    public static Object getRowElementMetadata(ObjectMetadata objectMetadata, String key) {
        return objectMetadata == null ? null : objectMetadata.getFieldMetadataMap().get(key);
    }

    /** Writes the request's primary key values into the response row. */
    public static void updateChecksumInResponseRowWithPrimeryKey(String objectName, PrimaryKey primaryKey,
            Row responseRow, InputPayloadMetadata inputPayloadMetadata) {
        if (primaryKey != null) {
            primaryKey.getPkValues().forEach((name, value) -> responseRow.setValue(name, String.valueOf(value)));
        }
    }
}
