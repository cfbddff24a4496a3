/*
 * Writes each line of a client-posted body to the server log when device log collection is enabled
 * in config, and otherwise answers 404.
 */
package com.solvavo.middleware.appservices.servlet;

import com.wellato.middleware.common.Closer;
import com.solvavo.middleware.config.LoggerProperties;
import com.solvavo.middleware.servlet.AbstractServlet;
import com.solvavo.middleware.utilities.LoggerUtility;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeviceLogServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LogManager.getLogger(DeviceLogServlet.class);

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	boolean collectDeviceLogs = LoggerProperties.LOG_DEVICE_LOGS.getFromConfig();
    	if (collectDeviceLogs) {
    		BufferedReader reader = request.getReader();
    		try {
    			String json;
    			while ((json = reader.readLine()) != null) {
    				// Each body line becomes its own entry at error level and is not parsed.
    				LOGGER.error(json);
    			}
    		} finally {
    			// Runs even when reading fails, so the reader is closed and the log-level header
    			// is added before the exception propagates.
    			Closer.closeQuietly(reader);
    			LoggerUtility.addClientLogLevelInResponseHeader(request, response);
    		}
    	}else {
    		// With collection off, the body is never read and no log-level header is added.
    		response.sendError(HttpServletResponse.SC_NOT_FOUND);
    	}
    }
}
