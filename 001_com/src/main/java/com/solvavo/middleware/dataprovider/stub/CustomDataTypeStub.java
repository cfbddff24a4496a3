package com.solvavo.middleware.dataprovider.stub;

import com.github.vincentrussell.json.datagenerator.functions.impl.FunctionUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class CustomDataTypeStub {

  private static final Logger LOGGER = LogManager.getLogger(CustomDataTypeStub.class);
  private volatile JsonArray customDataRows;

  protected abstract String getResourceName();

  protected String getRandomRow(String... args) {

    loadDataSafely();

    // An empty argument list returns the whole data set, not a single random row.
    if (args != null && args.length == 0) {
      return customDataRows.toString();
    }
    int randomNumber = FunctionUtils.getRandomInteger(0, customDataRows.size());
    return getSelectedFields(customDataRows.get(randomNumber).getAsJsonObject(), args);
  }

  /**
   * Loads the Stub data present in the input data file.
   * 
   * @param stubDataFile
   *          stub data file to be loaded.
   * @return stubData as JSON Array.
   */
  private static JsonArray loadData(String stubDataFile) {

    // Fallback used when the resource is missing or unreadable, so callers get an error row
    // instead of an exception.
    String jsonString = "[{\"error\":\"Unable to read data\"}]";
    try (InputStream jsonStream = CustomDataTypeStub.class.getClassLoader().getResourceAsStream(stubDataFile)) {
      if (jsonStream != null) {
        jsonString = IOUtils.toString(jsonStream);
      }
    } catch (IOException e) {
      LOGGER.error("Failed to load stub data file {}", stubDataFile, e);
    }

    return new JsonParser().parse(jsonString).getAsJsonArray();
  }

  /**
   * Gets only those fields specified in the Filters.
   * 
   * @param jsonObject
   *          JSON object from which specific fields needs to be fetched.
   * @param filters
   *          Fields to be selected
   * @return JSON containing only the fields specified in the input Filters
   */
  private String getSelectedFields(JsonObject jsonObject, String... filters) {

    if (filters == null || filters.length == 0) {
      return jsonObject.toString();
    } else if (filters.length == 1 && jsonObject.has(filters[0])) {
      return jsonObject.get(filters[0]).getAsString();
    }

    JsonObject jsonObjectToReturn = new JsonObject();
    // Filters naming absent fields are skipped silently.
    for (String filter : filters) {
      if (jsonObject.has(filter)) {
        jsonObjectToReturn.add(filter, jsonObject.get(filter));
      }
    }

    return jsonObjectToReturn.toString();
  }

  /**
   * Uses double locking check to read data safely from the file.
   */
  private void loadDataSafely() {
    // Data is loaded once per instance and reused for every later call.
    if (customDataRows == null) {
      synchronized (this) {
        if (customDataRows == null) {
          customDataRows = loadData(getResourceName());
        }
      }
    }
  }

}
