package com.solvavo.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * What a result and a record hold: params by name, datasets and records by id.
 */
public abstract class AbstractRecord {

	private final List<Param> params = new ArrayList<Param>();
	private final List<Dataset> datasets = new ArrayList<Dataset>();
	private final List<Record> records = new ArrayList<Record>();

	/** The param with this name, or null. */
	public Param getParamByName(String name) {
		return ParamLists.find(params, name);
	}

	/** Adds the param, replacing one of the same name. */
	public void addParam(Param param) {
		ParamLists.put(params, param);
	}

	public List<Param> getParamList() {
		return params;
	}

	/** The names of the params, in their order. */
	public List<String> getNameOfAllParams() {
		List<String> names = new ArrayList<String>();
		params.forEach(param -> names.add(param.getName()));
		return names;
	}

	public void addDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	public List<Dataset> getAllDatasets() {
		return datasets;
	}

	/** The dataset with this id, or null. */
	public Dataset getDatasetById(String id) {
		for (Dataset dataset : datasets) {
			if (id != null && id.equals(dataset.getId())) {
				return dataset;
			}
		}
		return null;
	}

	/** Adds a record that stands on its own, under its id. */
	public void addRecord(Record record) {
		records.add(record);
	}

	/** The records that stand on their own, in the order they were added. */
	public List<Record> getRecordList() {
		return records;
	}

	/** The record with this id, or null. */
	public Record getRecordById(String id) {
		for (Record record : records) {
			if (id != null && id.equals(record.getId())) {
				return record;
			}
		}
		return null;
	}

	/** The ids of the records that stand on their own. */
	public List<String> getIdOfAllRecords() {
		List<String> ids = new ArrayList<String>();
		records.forEach(record -> ids.add(record.getId()));
		return ids;
	}
}
