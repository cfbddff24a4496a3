/*
 * Records the incoming request and passes it on, but only when the response has been wrapped in a
 * RecordingResponseWrapper. In that case RecordingUtils writes the request and returns a file
 * path. That path is then stored on the RecordingDetails object held as a request attribute. The
 * request always continues down the chain afterwards, whether or not it was recorded.
 */
package com.solvavo.middleware.servlet.filters;

import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.response.RecordingResponseWrapper;
import com.solvavo.middleware.tool.RecordingDetails;
import com.solvavo.middleware.tool.RecordingUtils;
import com.solvavo.middleware.utilities.RequestUtils;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Integration Custom Filter implementation to record request payloads
 */

@IntegrationCustomFilter(filterOrder = 70, servletNames = {"MWServlet", "AppServices"}, defaultFilter = true)
public class  RecordingFilter extends AbstractFilter {
    private static final Logger LOGGER =LogManager.getLogger(RecordingFilter.class);

    protected void doFilterCore(HttpServletRequest req, HttpServletResponse resp, FilterChain chain) throws Exception {
        // Responses that are not wrapped skip recording entirely, so unwrapped traffic costs
        // nothing here.
        if (resp instanceof RecordingResponseWrapper) {
            LOGGER.debug("Recording the request payload.");
            String filePath = RecordingUtils.recordRequestAndReturnFilePath(req);
            LOGGER.debug("Adding {} file path to recording details", filePath);
            // Relies on an earlier step having stored RecordingDetails under this request
            // attribute whenever the response is wrapped.
            RecordingDetails recordingDetails = (RecordingDetails) RequestUtils.getAttribute(req, RecordingUtils.RECORDING_DETAILS);
            recordingDetails.setFilePath(filePath);
        }
        // Called after recording, so the payload is captured before any downstream filter or
        // servlet runs.
        chain.doFilter(req, resp);
    }
}
