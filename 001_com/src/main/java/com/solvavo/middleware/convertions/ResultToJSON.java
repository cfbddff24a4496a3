package com.solvavo.middleware.convertions;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;

import java.util.List;

/**
 * Writes a Result as a JSON object: each param by name (int params as numbers), each dataset as
 * an array of record objects under its id, each record of its own as an object under its id.
 */
public final class ResultToJSON {

	private ResultToJSON() {
	}

	public static String convert(Result result) {
		JsonObject json = toJson(result.getParamList(), result.getDataSetList());
		for (Record record : result.getRecordList()) {
			json.add(record.getId(), toJson(record.getParams(), record.getDatasets()));
		}
		return json.toString();
	}

	/** The JSON body of a service's result for the given response. */
	public static String convert(Result result, DataControllerResponse response) {
		return convert(result);
	}

	private static JsonObject toJson(List<Param> params, List<Dataset> datasets) {
		JsonObject json = new JsonObject();
		for (Param param : params) {
			String value = param.getValue();
			if ("int".equalsIgnoreCase(param.getType()) && value != null && value.matches("-?\\d+")) {
				json.addProperty(param.getName(), Long.parseLong(value));
			} else {
				json.addProperty(param.getName(), value);
			}
		}
		for (Dataset dataset : datasets) {
			JsonArray records = new JsonArray();
			for (Record record : dataset.getRecords()) {
				records.add(toJson(record.getParams(), record.getDatasets()));
			}
			json.add(dataset.getId(), records);
		}
		return json;
	}
}
