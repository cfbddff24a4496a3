package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

/**
 * The definition of an output dataset: where its records come from, their params and nested
 * datasets.
 */
public class Dataset {

	private String id;
	private String source;
	private ArrayList<Param> params = new ArrayList<Param>();
	private ArrayList<Dataset> datasets = new ArrayList<Dataset>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ArrayList<Param> getParams() {
		return params;
	}

	public void setParams(ArrayList<Param> params) {
		this.params = params;
	}

	public ArrayList<Dataset> getDatasets() {
		return datasets;
	}

	public void setDatasets(ArrayList<Dataset> datasets) {
		this.datasets = datasets;
	}
}
