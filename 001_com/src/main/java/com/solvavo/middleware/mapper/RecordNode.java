package com.solvavo.middleware.mapper;

import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Node over a record: its params are the node's values.
 */
class RecordNode extends AbstractNode {

    private final Record record;

    RecordNode(Record record) {
        this.record = record;
    }

    public Record getRecord() {
        return record;
    }

    @Override
    public NodeElement getValue(String key) {
        Param param = record.getParam(key);
        return param == null ? null : new ObjectNodePrimitive(param.getObjectValue());
    }

    @Override
    public void setValue(String key, NodeElement value) {
        if (value instanceof NodePrimitive) {
            record.setParam(new Param(key, String.valueOf(((NodePrimitive) value).getValue())));
        }
    }

    @Override
    public void remove(String key) {
        record.getParams().remove(record.getParam(key));
    }

    @Override
    public Set<String> getKeys() {
        Set<String> keys = new LinkedHashSet<>();
        record.getParams().forEach(param -> keys.add(param.getName()));
        return keys;
    }
}
