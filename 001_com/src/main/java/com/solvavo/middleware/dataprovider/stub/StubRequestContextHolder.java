package com.solvavo.middleware.dataprovider.stub;

import java.util.Map;

public final class StubRequestContextHolder {
  /**
   * Inheritable locals pass the current maps to threads created after they are set.
   */
  private static final ThreadLocal<Map<String, String>> HEADERS_THREAD_LOCAL = new InheritableThreadLocal<>();
  private static final ThreadLocal<Map<String, Object>> INPUT_PARAMS_THREAD_LOCAL = new InheritableThreadLocal<>();

  private StubRequestContextHolder() {
  }

  /**
   * Sets Headers map in Current Thread Local.
   * 
   * @param headersMap
   *          Headers Map to be set in Current Thread Local.
   */
  public static void setHeaders(Map<String, String> headersMap) {
    // The map reference is stored as given, so later changes by the caller are visible here.
    HEADERS_THREAD_LOCAL.set(headersMap);
  }

  /**
   * Gets a single header value from the Headers Map present in ThreadLocal.
   * 
   * @param headerName
   *          Header to be fetched
   * @return Header Value
   */
  public static String getHeader(String headerName) {
    Map<String, String> headers = HEADERS_THREAD_LOCAL.get();
    return headers == null ? "" : headers.get(headerName);
  }

  /**
   * Sets inputParams map in Current Thread Local.
   * 
   * @param inputMap
   *          input Map to be set in Current Thread Local.
   */
  public static void setInputParams(Map<String, Object> inputMap) {
    INPUT_PARAMS_THREAD_LOCAL.set(inputMap);
  }

  /**
   * Gets a single input parameter value from the inputParams Map present in
   * ThreadLocal.
   * 
   * @param param
   *          input parameter to be fetched
   * @return parameter value
   */
  public static Object getInputParam(String param) {
    Map<String, Object> inputParamMap = INPUT_PARAMS_THREAD_LOCAL.get();
    return inputParamMap == null ? "" : inputParamMap.get(param);
  }

  /**
   * Removes all elements from ThreadLocal Maps.
   */
  public static void removeAll() {
    HEADERS_THREAD_LOCAL.remove();
    INPUT_PARAMS_THREAD_LOCAL.remove();
  }

}
