package com.solvavo.middleware.dataobject;

import java.util.List;

/**
 * The outcome of a service call: top-level params and datasets.
 */
public class Result extends AbstractRecord {

	/** Adds the param, replacing one of the same name. */
	public void setParam(Param param) {
		addParam(param);
	}

	/** The param with this name, or null. */
	public Param findParam(String name) {
		return getParamByName(name);
	}

	/** Whether a param with this name is set. */
	public boolean hasParamByName(String name) {
		return findParam(name) != null;
	}

	public void setDataSet(Dataset dataset) {
		addDataset(dataset);
	}

	public List<Dataset> getDataSetList() {
		return getAllDatasets();
	}

	/** Adds each param, replacing one of the same name. */
	public void addAllParams(List<Param> list) {
		list.forEach(this::setParam);
	}

	/** Removes this param. */
	public void removeParam(Param param) {
		getParamList().remove(param);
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
		getRecordList().addAll(list);
	}

	public void addAllDatasets(List<Dataset> list) {
		getAllDatasets().addAll(list);
	}
}
