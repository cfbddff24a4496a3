package com.solvavo.middleware.dataprovider.stub;

import com.github.vincentrussell.json.datagenerator.functions.Function;
import com.github.vincentrussell.json.datagenerator.functions.FunctionInvocation;

/**
 * Gets an input param from the Original Request Body.
 */
@Function(name = "requestBody", overridable = true)
public class RequestBody {

  @FunctionInvocation
  public String invoke(String param) {
    // String.valueOf turns a missing parameter (null) into the text "null"; an unset map gives "".
    return String.valueOf(StubRequestContextHolder.getInputParam(param));
  }
}
