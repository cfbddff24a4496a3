package com.solvavo.middleware.dataobject;

import java.util.List;

/**
 * One record of a dataset: params and nested datasets. Records sort by their order.
 */
public class Record extends AbstractRecord implements Comparable<Record> {

	/** Position of the record within its dataset. */
	public int order;

	private String id;

	/** The record's name where it stands on its own in a result. */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** Adds the param, replacing one of the same name. */
	public void setParam(Param param) {
		addParam(param);
	}

	/** The param with this name, or null. */
	public Param getParam(String name) {
		return getParamByName(name);
	}

	public List<Param> getParams() {
		return getParamList();
	}

	public void setDataset(Dataset dataset) {
		addDataset(dataset);
	}

	public List<Dataset> getDatasets() {
		return getAllDatasets();
	}

	@Override
	public int compareTo(Record other) {
		return Integer.compare(order, other.order);
	}
}
