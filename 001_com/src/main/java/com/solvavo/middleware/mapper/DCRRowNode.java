/*
 * Maps a row-based data controller request. Reads come from the request's row, writes become
 * request params holding the element's text, and keys are the member names of the request's JSON
 * object.
 */
package com.solvavo.middleware.mapper;

import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.solvavo.middleware.controller.impl.DataControllerRequestRowImpl;

import java.util.HashSet;
import java.util.Set;

class DCRRowNode extends AbstractNode {

    private final DataControllerRequestRowImpl dcr;

    DCRRowNode(DataControllerRequestRowImpl dcr) {
        this.dcr = dcr;
    }

    @Override
    public NodeElement getValue(String nodeName) {
        // The row returns the element directly; no JSON parsing happens here.
        return dcr != null ? dcr.getRow().getValue(nodeName) : null;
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
        // Keys come from the JSON object, not from the row that getValue reads.
        dcr.getJsonObject().entrySet().forEach((e) -> keys.add(e.getKey()));
        return keys;
    }
}
