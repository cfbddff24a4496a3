/*
 * Reads the parameters of an HTTP data controller request as mapper elements. It parses values
 * that look like JSON and wraps other values as JSON primitives; writes and key listing come from
 * the base request node.
 */
package com.solvavo.middleware.mapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.impl.json.JsonNodePrimitive;
import com.wellato.mapper.util.JsonMapperUtility;
import com.solvavo.middleware.controller.impl.DataControllerRequestHttpImpl;

import java.io.StringReader;

class DCRHttpNode extends DCRNode {
    DCRHttpNode(DataControllerRequestHttpImpl dcr) {
        super(dcr);
    }

    @Override
    public NodeElement getValue(String nodeName) {
        // A null request and a missing parameter both give null.
        if(getDcr()!=null) {
            String fieldValue = getDcr().getParameter(nodeName);
            if (fieldValue != null) {
                // Only the first character is checked, before trimming, so a value with leading
                // spaces stays a plain string. Lenient parsing accepts loosely formed JSON.
                if (fieldValue.startsWith("{") || fieldValue.startsWith("[")) { //its json object or array
                    JsonReader jsonReader = new JsonReader(new StringReader(fieldValue.trim()));
                    jsonReader.setLenient(true);
                    JsonElement jsonElement = new JsonParser().parse(jsonReader);
                    // Conversion of whatever JSON kind was parsed is left to the mapper utility.
                    return JsonMapperUtility.jsonElementToNodeElement(jsonElement);
                } else {
                    return new JsonNodePrimitive(fieldValue);
                }
            }
        }
        return null;
    }
}
