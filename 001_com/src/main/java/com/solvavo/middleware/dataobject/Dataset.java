package com.solvavo.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of records.
 */
public class Dataset {

	/** Position of this dataset among the matches it was built from. */
	public int index;

	private String id;
	private final ArrayList<Record> records = new ArrayList<Record>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRecord(Record record) {
		records.add(record);
	}

	public List<Record> getRecords() {
		return records;
	}

	/** Adds the record, as {@link #setRecord}. */
	public void addRecord(Record record) {
		setRecord(record);
	}

	/** @return the records, as {@link #getRecords} */
	public List<Record> getAllRecords() {
		return getRecords();
	}

	/** The record whose order is the given one, or null. */
	public Record getRecordOrder(int order) {
		for (Record record : records) {
			if (record.order == order) {
				return record;
			}
		}
		return null;
	}
}
