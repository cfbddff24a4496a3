/*
 * Builds a JSON string for a single ResultRow. It takes the row's JSON object and replaces a "[]"
 * text marker stored under the row's object name with an empty object. It then adds each result
 * param with its declared type before serializing.
 */
package com.solvavo.middleware.connectors.json;

import com.google.gson.JsonObject;
import com.solvavo.middleware.appservices.common.util.OfflineUtil;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.request.builder.ResultRow;

public final class RowToJSON {
    private static final Object EMPTY_ARRAY_PARAM ="[]";
    
    public static String convert(ResultRow resultRow) {
        // getAsJsonObject fails if the row element is not a JSON object; the changes below are
        // made on this object.
        JsonObject jsonObject = resultRow.getRow().getJsonElement().getAsJsonObject();
        String objectName = resultRow.getRow().getMetadata().getObjectName();

        // Replace an empty array marker under the object name with an empty object
		if (jsonObject.has(objectName) && jsonObject.get(objectName).isJsonPrimitive()
				&& EMPTY_ARRAY_PARAM.equals(jsonObject.get(objectName).getAsString())) {
			// Only a primitive whose text is exactly [] is replaced; a real JSON array under that
			// name is left as is.
			jsonObject.add(objectName, new JsonObject());
		}
        copyResultParamsToRow(resultRow, jsonObject);
        return jsonObject.toString();
    }

    private static void copyResultParamsToRow( ResultRow resultRow, JsonObject jsonObject ) {
        for(Param param : resultRow.getAllParams()) {
            OfflineUtil.addTypedValueToJson( param.getName(), param.getValue(), param.getType(), jsonObject );
        }
    }
    private RowToJSON() {}
}
