/*
 * Provides a requestHeader generator function that returns the named header from the thread-local
 * headers in StubRequestContextHolder, or an empty string when no headers were set.
 */
package com.solvavo.middleware.dataprovider.stub;

import com.github.vincentrussell.json.datagenerator.functions.Function;
import com.github.vincentrussell.json.datagenerator.functions.FunctionInvocation;

/**
 * Gets a header value from the Request Headers.
 */
@Function(name = "requestHeader", overridable = true)
public class RequestHeader {

  @FunctionInvocation
  public String invoke(String headerName) {
    return StubRequestContextHolder.getHeader(headerName);
  }

}
