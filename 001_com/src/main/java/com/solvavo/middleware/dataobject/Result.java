package com.solvavo.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a service call: top-level params and datasets.
 */
public class Result {

	private final List<Param> params = new ArrayList<Param>();
	private final List<Dataset> datasets = new ArrayList<Dataset>();

	/** Adds the param, replacing one of the same name. */
	public void setParam(Param param) {
		ParamLists.put(params, param);
	}

	/** The param with this name, or null. */
	public Param findParam(String name) {
		return ParamLists.find(params, name);
	}

	/** Whether a param with this name is set. */
	public boolean hasParamByName(String name) {
		return findParam(name) != null;
	}

	public List<Param> getParamList() {
		return params;
	}

	public void setDataSet(Dataset dataset) {
		datasets.add(dataset);
	}

	public List<Dataset> getDataSetList() {
		return datasets;
	}
}
