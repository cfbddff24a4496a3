/*
 * Handles POST requests by wrapping the request and response, asking RequestForwardUtils for a
 * target path built from the appID and serviceID parameters, and forwarding to it through the
 * servlet context. Any failure while forwarding is logged and answered through flushErrorResponse.
 */
package com.solvavo.middleware.entry;

import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.common.KHttpServletResponseWrapper;
import com.solvavo.middleware.entry.utils.RequestForwardUtils;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ForwardServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LogManager.getLogger(ForwardServlet.class);

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        LOGGER.debug("Inside forward servlet.");
        KHttpServletRequestWrapper requestWrapper = KHttpServletRequestWrapper.getKHttpServletRequestWrapper(request, false);
        KHttpServletResponseWrapper responseWrapper = KHttpServletResponseWrapper.getKHttpServletResponseWrapper(response);
        String appId = requestWrapper.getParameter("appID");
        String serviceId = requestWrapper.getParameter("serviceID");
        // This call sits outside the try, so an exception while building the URL goes to the
        // container rather than to flushErrorResponse.
        String forwardURL = RequestForwardUtils.getForwardingURL(appId, serviceId);
        try {
            LOGGER.debug("Forwarding url : [{}]", forwardURL);
            // getRequestDispatcher throws on a path not starting with "/" and may return null;
            // both cases end in the catch below, the null one as a NullPointerException from
            // forward.
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher(forwardURL);
            dispatcher.forward(requestWrapper, responseWrapper);
        } catch (Exception e) {
            LOGGER.error("Unable to forward the request with URL : [{}]", forwardURL, e);
            RequestForwardUtils.flushErrorResponse(responseWrapper, forwardURL);
        }
        LOGGER.debug("Exit forward servlet.");
    }

}
