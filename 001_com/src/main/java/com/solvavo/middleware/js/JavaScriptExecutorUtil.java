/*
 * Wraps a service's script in one JavaScript program, runs it in the app's sandbox and turns the
 * JSON it returns into a Result. executeJavaScriptAndPrepareResult builds the program in this
 * order: the inputs, one variable per usable input name, the incoming result, the app version's
 * scripts, and then the service script. toResult, toDataset and toParam then walk the returned
 * object: arrays become datasets, and other values become params, with the same split inside
 * records. Any failure while running or parsing is logged and rethrown as a ConnectorException.
 */
package com.solvavo.middleware.js;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ServiceUtils;
import com.wellato.mapper.javascript.JavaScriptEngineWrapper;

import java.util.Map;
import java.util.Map.Entry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a service's JavaScript in its app's script engine, after the app's own scripts. The
 * inputs are variables of their names (and the object {@code inputParams}); {@code result} holds
 * the result as JSON, and what the script leaves in it becomes the new result: values are params,
 * arrays of objects datasets.
 */
public final class JavaScriptExecutorUtil {

    private static final Logger LOGGER = LogManager.getLogger(JavaScriptExecutorUtil.class);
    private static final String NAME = "JavaScript Connector";
    /**
     * One shared Gson used only to write the inputs and quoted names; Gson instances can be shared
     * across threads.
     */
    private static final Gson GSON = new Gson();

    private JavaScriptExecutorUtil() {
    }

    /** @return the result the script leaves in {@code result} */
    public static Result executeJavaScriptAndPrepareResult(Service service, DataControllerRequest request,
            DataControllerResponse response, Map<String, Object> inputParams, Result result, String script)
            throws ConnectorException {
        ApplicationMetadata app = ServiceUtils.getServiceMetadata(service).getAppMetadata();
        JavaScriptEngineWrapper engine = app.getAppCache().getJavaScriptEngineWrapper();
        // The function wrapper keeps every var local to this call and makes the final return
        // statement legal.
        StringBuilder js = new StringBuilder("(function() {\n");
        // A null map is written as {}, so the script can still read inputParams.
        js.append("var inputParams = ").append(GSON.toJson(inputParams == null ? Map.of() : inputParams)).append(";\n");
        if (inputParams != null) {
            for (String name : inputParams.keySet()) {
                // Only identifier-shaped names get their own var; for example, "accountId" does
                // but "account-id" or "1st" can be read only as inputParams["account-id"]. The
                // name result is skipped because it is declared below for the result.
                if (name.matches("[A-Za-z_$][\\w$]*") && !"result".equals(name)) {
                    // toJson quotes the key as a JSON string, which is also a valid JavaScript
                    // string literal.
                    js.append("var ").append(name).append(" = inputParams[").append(GSON.toJson(name)).append("];\n");
                }
            }
        }
        js.append("var result = ").append(ResultToJSON.convert(result)).append(";\n");
        // The app's scripts come before the service script, so their declarations are in scope
        // when it runs.
        engine.getScriptsByNamespace(app.getApplicationVersion().toString()).forEach(s -> js.append(s).append('\n'));
        // Whatever result holds at the end, including a new object the script assigned, is
        // returned as JSON text.
        js.append(script).append("\nreturn JSON.stringify(result);\n})()");
        try {
            Object json = engine.getSandbox().eval(js.toString());
            // A null or non-object return (for example, "null" parses to JsonNull) makes
            // getAsJsonObject throw, which ends up in the catch below.
            return toResult(JsonParser.parseString(String.valueOf(json)).getAsJsonObject());
        } catch (Exception e) {
            LOGGER.error("JavaScript of service {} failed", service.getId(), e);
            throw new ConnectorException(NAME, e, Opstatus.CONNECTOR_JAVASCRIPT_ERROR, service.getId(),
                    e.getMessage());
        }
    }

    /**
     * Top-level fields become either a dataset or a param: {"n":3,"rows":[{"a":1}],"m":{"x":1}}
     * gives int param n "3", dataset rows with one record, and param m holding {"x":1}.
     */
    private static Result toResult(JsonObject json) {
        Result result = new Result();
        for (Entry<String, JsonElement> field : json.entrySet()) {
            if (field.getValue().isJsonArray()) {
                result.setDataSet(toDataset(field.getKey(), field.getValue()));
            } else {
                result.setParam(toParam(field.getKey(), field.getValue()));
            }
        }
        return result;
    }

    private static Dataset toDataset(String id, JsonElement array) {
        Dataset dataset = new Dataset();
        dataset.setId(id);
        // Each array element adds one record, so the record count equals the array length; a
        // non-object element such as 5 adds an empty record.
        for (JsonElement item : array.getAsJsonArray()) {
            Record record = new Record();
            if (item.isJsonObject()) {
                for (Entry<String, JsonElement> field : item.getAsJsonObject().entrySet()) {
                    if (field.getValue().isJsonArray()) {
                        record.setDataset(toDataset(field.getKey(), field.getValue()));
                    } else {
                        record.setParam(toParam(field.getKey(), field.getValue()));
                    }
                }
            }
            dataset.setRecord(record);
        }
        return dataset;
    }

    private static Param toParam(String name, JsonElement value) {
        if (value.isJsonNull()) {
            return new Param(name, null);
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                && value.getAsString().matches("-?\\d+")) {
            return new Param(name, value.getAsString(), "int");
        }
        // Strings and booleans keep their text, and JSON objects become their JSON text.
        return new Param(name, value.isJsonPrimitive() ? value.getAsString() : value.toString());
    }
}
