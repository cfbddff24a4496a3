package com.solvavo.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a service call: top-level params and datasets.
 */
public class Result {

	private final List<Param> params = new ArrayList<Param>();
	private final List<Dataset> datasets = new ArrayList<Dataset>();
	private final List<Record> records = new ArrayList<Record>();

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

	/** Adds each param, replacing one of the same name. */
	public void addAllParams(List<Param> list) {
		list.forEach(this::setParam);
	}

	/** The param with this name, or null. */
	public Param getParamByName(String name) {
		return findParam(name);
	}

	/** Removes this param. */
	public void removeParam(Param param) {
		params.remove(param);
	}

	/** Sets the opstatus param. */
	public void addOpstatusParam(int opstatus) {
		addOpstatusParam(String.valueOf(opstatus));
	}

	/** Sets the opstatus param. */
	public void addOpstatusParam(String opstatus) {
		setParam(new Param("opstatus", opstatus, "int"));
	}

	/** Sets the httpStatusCode param. */
	public void addHttpStatusCodeParam(int httpStatusCode) {
		setParam(new Param("httpStatusCode", String.valueOf(httpStatusCode), "int"));
	}

	/** Sets the errmsg param. */
	public void addErrMsgParam(String errmsg) {
		setParam(new Param("errmsg", errmsg));
	}

	/** Adds the records that stand on their own in the result, each under its id. */
	public void addAllRecords(List<Record> list) {
		records.addAll(list);
	}

	/** The records that stand on their own, in the order they were added. */
	public List<Record> getRecordList() {
		return records;
	}

	public void addAllDatasets(List<Dataset> list) {
		datasets.addAll(list);
	}
}
