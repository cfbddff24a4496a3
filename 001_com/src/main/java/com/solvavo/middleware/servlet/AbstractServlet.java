/*
 * Base servlet that asks the KonyCompositeServletManager singleton for a custom servlet configured
 * for the request's servlet path and hands it the whole request. Only when no custom servlet
 * matches does it record the request through MetricsUtils and fall back to the normal method
 * dispatch of HttpServlet.
 */
package com.solvavo.middleware.servlet;

import com.solvavo.middleware.metrics.MetricsUtils;
import com.solvavo.middleware.servlet.utils.AnnotationParsingUtil;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract servlet class which is a base class for servlets inside Integration Runtime.
 */

public abstract class AbstractServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String servletPath = AnnotationParsingUtil.getServletPath(request);
        Servlet configuredServlet = KonyCompositeServletManager.getInstance().getConfiguredServletWithGivenPath(servletPath);
        if (configuredServlet != null) {
            // The custom servlet gets the request and response unchanged, so it handles every HTTP
            // method itself and the metrics call below is skipped.
            configuredServlet.service(request, response);
        } else {
            MetricsUtils.setServiceIsValid(request);
            super.service(request, response);
        }

    }

}
