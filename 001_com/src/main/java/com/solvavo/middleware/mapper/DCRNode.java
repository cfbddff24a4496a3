/*
 * Presents a data controller request's parameters as a mapper node. A value beginning with a brace
 * or bracket is parsed leniently as JSON and wrapped as a JSON object or list node. Other values
 * become object primitives holding the raw string. Writes add a request parameter with the
 * element's text, keys are the parameter names, and getDcr lets the HTTP subclass reuse the same
 * request.
 */
package com.solvavo.middleware.mapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.impl.json.JsonNode;
import com.wellato.mapper.model.impl.json.JsonNodeList;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;
import com.solvavo.middleware.controller.impl.AbstractDataControllerRequestImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

class DCRNode extends AbstractNode {

    private final AbstractDataControllerRequestImpl dcr;

    DCRNode(AbstractDataControllerRequestImpl dcr) {
        this.dcr = dcr;
    }

    /**
     * Without the cast this call would resolve to this same constructor; casting selects the one
     * that stores the field.
     */
    DCRNode(DataControllerRequestImpl dcr) {
        this(((AbstractDataControllerRequestImpl) dcr));
    }

    @Override
    public NodeElement getValue(String nodeName) {
        String fieldValue = dcr.getParameter(nodeName);
        // An absent parameter gives null, not an empty primitive.
        if (fieldValue == null) {
            return null;
        }
        NodeElement element;
        // The prefix test runs on the untrimmed value, while the parser receives the trimmed one.
        if ((fieldValue.startsWith("{") || fieldValue.startsWith("["))) { //its json object or array
            JsonReader jsonReader = new JsonReader(new StringReader(fieldValue.trim()));
            jsonReader.setLenient(true);
            JsonElement jsonElement = new JsonParser().parse(jsonReader);
            if (jsonElement.isJsonObject()) {
                element = new JsonNode(jsonElement.getAsJsonObject());
            } else if (jsonElement.isJsonArray()) {
                element = new JsonNodeList(jsonElement.getAsJsonArray());
            } else {
                // Any other parsed kind keeps the original untrimmed string as a primitive.
                element = new ObjectNodePrimitive(fieldValue);
            }
        } else {
            element = new ObjectNodePrimitive(fieldValue);
        }

        return element;
    }

    @Override
    public void setValue(String key, NodeElement nodeElement) {
        dcr.addRequestParam_(key, nodeElement.toString());
    }

    @Override
    public void remove(String key) {
        // Not supported
    }

    @Override
    public Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        // Names are copied into a new set, so later parameter changes don't alter the returned
        // keys.
        dcr.getParameterNames().forEachRemaining(keys::add);
        return keys;
    }

    protected AbstractDataControllerRequestImpl getDcr() {
        return dcr;
    }
}
