/*
 * Exposes a record as a mapper node. A read looks a name up as a param, then as a child record,
 * then as a dataset, and wraps the match in the matching node type. Writes route primitives into
 * params and record or dataset nodes into the record's child collections. getType stores a type
 * label beside each non-null primitive value, and removal does nothing.
 */
package com.solvavo.middleware.mapper;

import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;
import com.solvavo.middleware.dataobject.AbstractRecord;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;

import java.util.HashSet;
import java.util.Set;

abstract class AbstractRecordNode<T extends AbstractRecord> extends AbstractNode {

    private final T record;

    AbstractRecordNode(T record) {
        this.record = record;
    }

    public T getRecord() {
        return record;
    }

    @Override
    public NodeElement getValue(String nodeName) {
        // Params take precedence: if a param and a child record share a name, the record is never
        // returned.
        Param param = record.getParamByName(nodeName); //case #1: Get primitive value from param

        if (param != null) {
            Object objectValue = param.getObjectValue();
            return new ObjectNodePrimitive(objectValue);
        }

        Record rec = record.getRecordById(nodeName);  //case #2: Get record node from record
        if (rec != null) {
            return new RecordNode(rec);
        }

        Dataset dataset = record.getDatasetById(nodeName); // case #3: Get dataset node from record
        if (dataset != null) {
            return new DatasetNode(dataset);
        }

        return null;
    }

    @Override
    public void setValue(String key, NodeElement nodeElement) {
        // Other element kinds match none of the branches and are ignored.
        if (nodeElement instanceof NodePrimitive) {
            Object object = ((NodePrimitive) nodeElement).getValue();
            Param param = record.getParamByName(key);
            // A missing param is created and attached before its value is set, so writing a new
            // key grows the record.
            if(param==null) {
                param = new Param();
                param.setName(key);
                record.addParam(param);
            }
            param.setObjectValue(object);
            // For a null value only the object value is set; setValue and setType are not called.
            if(object!=null) {
                param.setValue(String.valueOf(object));
                param.setType(getType(object));
            }
        } else if (nodeElement instanceof RecordNode) {
            RecordNode recordNode = (RecordNode) nodeElement;
            // The key is not used for nested records or datasets; the child keeps whatever id it
            // already carries.
            record.addRecord(recordNode.getRecord());
        } else if (nodeElement instanceof DatasetNode) {
            DatasetNode datasetNode = (DatasetNode) nodeElement;
            record.addDataset(datasetNode.getDataset());
        }
    }

    @Override
    public void remove(String key) {
        // Not supported
    }

    @Override
    public Set<String> getKeys() {
        // Keys merge dataset ids, the param names of every record inside each dataset, child
        // record ids and this record's own param names; the set removes duplicates.
        Set<String> keys = new HashSet<>();
        for(Dataset dataset : record.getAllDatasets()) {
            keys.add(dataset.getId());
            for(Record rec : dataset.getAllRecords()) {
                keys.addAll(rec.getNameOfAllParams());
            }
        }
        keys.addAll(record.getIdOfAllRecords());
        keys.addAll(record.getNameOfAllParams());
        return keys;
    }

    /**
     * Integer and Double are tested before the general Number case, so 5 gives int, 2.5 gives
     * double and 5L gives number; anything else, including strings, gets an empty label.
     */
    private static String getType(Object object) {
        if (object instanceof Integer) {
            return "int";
        } else if (object instanceof Double) {
            return "double";
        } else if (object instanceof Number) {
            return "number";
        } else if (object instanceof Boolean) {
            return "boolean";
        } else {
            return "";
        }
    }
}
