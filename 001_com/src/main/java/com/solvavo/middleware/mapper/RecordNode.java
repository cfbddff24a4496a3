package com.solvavo.middleware.mapper;

import com.solvavo.middleware.dataobject.Record;

/**
 * A record of a service result as a mapper node: its params, records and datasets.
 */
class RecordNode extends AbstractRecordNode<Record> {

    RecordNode(Record record) {
        super(record);
    }

    /** A new, empty record with the id. */
    RecordNode(String id) {
        super(new Record());
        getRecord().setId(id);
    }
}
