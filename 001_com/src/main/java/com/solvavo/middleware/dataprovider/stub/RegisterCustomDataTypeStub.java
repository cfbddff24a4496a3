/*
 * Registers the countries, requestBody and requestHeader function classes in the JSON data
 * generator's shared function registry so generator templates can call them by name.
 */
package com.solvavo.middleware.dataprovider.stub;

import com.github.vincentrussell.json.datagenerator.functions.FunctionRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RegisterCustomDataTypeStub {

  private static final Logger LOGGER = LogManager.getLogger(RegisterCustomDataTypeStub.class);

  private RegisterCustomDataTypeStub() {
  }

  /**
   * Registers the custom datatype stub functions in the JSON Data Generator
   * Function Registry.
   */
  public static void registerCustomDataTypeStub() {

    // Any exception during registration is only logged, so a failure never reaches the caller.
    try {
      FunctionRegistry functionRegistry = FunctionRegistry.getInstance();
      functionRegistry.registerClass(CountriesStub.class);
      functionRegistry.registerClass(RequestBody.class);
      functionRegistry.registerClass(RequestHeader.class);
    } catch (Exception e) {
      LOGGER.error("Failed to register custom stub data types", e);
    }
  }

}
