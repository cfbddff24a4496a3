package com.solvavo.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * One record of a dataset: params and nested datasets. Records sort by their order.
 */
public class Record implements Comparable<Record> {

	/** Position of the record within its dataset. */
	public int order;

	private String id;
	private final List<Param> params = new ArrayList<Param>();
	private final List<Dataset> datasets = new ArrayList<Dataset>();

	/** The record's name where it stands on its own in a result. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Adds the param, replacing one of the same name. */
	public void setParam(Param param) {
		ParamLists.put(params, param);
	}

	/** The param with this name, or null. */
	public Param getParam(String name) {
		return ParamLists.find(params, name);
	}

	public List<Param> getParams() {
		return params;
	}

	public void setDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	public List<Dataset> getDatasets() {
		return datasets;
	}

	/** The nested dataset with this id, or null. */
	public Dataset getDatasetById(String id) {
		for (Dataset dataset : datasets) {
			if (id != null && id.equals(dataset.getId())) {
				return dataset;
			}
		}
		return null;
	}

	@Override
	public int compareTo(Record other) {
		return Integer.compare(order, other.order);
	}
}
