package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

/**
 * How a service's answer maps to its result: top-level params, records and datasets.
 */
public class ServiceOutput {

	private ArrayList<Param> params = new ArrayList<Param>();
	private ArrayList<Record> records = new ArrayList<Record>();
	private ArrayList<Dataset> datasets = new ArrayList<Dataset>();

	public ArrayList<Param> getParams() {
		return params;
	}

	public ArrayList<Record> getRecords() {
		return records;
	}

	public ArrayList<Dataset> getDatasets() {
		return datasets;
	}
}
