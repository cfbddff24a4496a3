/*
 * Registers a generator function named countries that serves rows from the countries.json
 * resource, which the base class loads once and caches.
 */
package com.solvavo.middleware.dataprovider.stub;

import com.github.vincentrussell.json.datagenerator.functions.Function;
import com.github.vincentrussell.json.datagenerator.functions.FunctionInvocation;

/**
 * Function using which sample country data can be generated.
 */
@Function(name = "countries", overridable = true)
public class CountriesStub extends CustomDataTypeStub {

  @FunctionInvocation
  public String invoke() {
    // Called with no arguments, args is an empty array, so the base class returns the whole loaded
    // array as JSON text.
    return getRandomRow();
  }

  @Override
  protected String getResourceName() {
    return "countries.json";
  }

}
