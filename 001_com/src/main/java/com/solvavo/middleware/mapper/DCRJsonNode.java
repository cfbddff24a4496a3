/*
 * Maps a data controller request that carries a JSON body. Reads take the named member from the
 * request's JSON object and convert it. Writes add a request parameter holding the element's
 * string form, and keys are the JSON object's member names.
 */
package com.solvavo.middleware.mapper;

import com.google.gson.JsonElement;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.util.JsonMapperUtility;
import com.solvavo.middleware.controller.impl.DataControllerRequestJSONImpl;

import java.util.HashSet;
import java.util.Set;

class DCRJsonNode extends AbstractNode {

    private final DataControllerRequestJSONImpl dcr;

    DCRJsonNode(DataControllerRequestJSONImpl dcr) {
        this.dcr = dcr;
    }

    @Override
    public NodeElement getValue(String nodeName) {
        if(dcr!=null) {
            // A missing member comes back as null from the JSON object, and that null is passed on
            // to the converter.
            JsonElement jsonElement = dcr.getJsonObject().get(nodeName);
            return JsonMapperUtility.jsonElementToNodeElement(jsonElement);
        }
        return null;
    }

    @Override
    public void setValue(String key, NodeElement nodeElement) {
        // The element is stored as its toString text, so structured values are written as their
        // string form.
        dcr.addRequestParam_(key, nodeElement.toString());
    }

    @Override
    public void remove(String key) {
        // Not supported
    }

    @Override
    public Set<String> getKeys() {
        Set<String> keys = new HashSet<>();
        dcr.getJsonObject().entrySet().forEach((e) -> keys.add(e.getKey()));
        return keys;
    }
}
