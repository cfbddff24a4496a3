/*
 * Declares the single method a servlet calls to serve an object-service request; any failure
 * reaches the caller as a ServletException.
 */
package com.solvavo.middleware.appservices.servlet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs an object-service request and answers it.
 */
public interface RequestExecutor {

    void executeRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException;
}
