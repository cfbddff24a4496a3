/*
 * Servlet entry point for app services requests: init sets up one DataController that all
 * instances share through a static field, and each HTTP method hands the request to a request
 * executor. POST, PUT and DELETE pick the cached or plain object executor based on a request
 * attribute, then add the configured custom response headers. GET goes straight to the plain
 * object executor.
 */
package com.solvavo.middleware.appservices.servlet;

import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.servlet.AbstractServlet;
import com.solvavo.middleware.utilities.ConfigPathUtil;
import com.solvavo.middleware.utilities.ResponseUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppServicesServlet extends AbstractServlet {

    /** DO NOT MODIFY */
    private static final long serialVersionUID = 1L;

    /**
     * Static, so every servlet instance shares one controller; null means it is not yet
     * initialised or the last init failed.
     */
    private static DataController dataController = null;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // initializing DataController
        if(dataController == null) {
            // The field is assigned before init runs. After a failed init it is unset again, so a
            // later init call retries initialisation.
            dataController = DataController.InstanceManager.getInstance();
            try {
                dataController.init(ConfigPathUtil.getDataControllerConfigFilePath());
            }catch (ControllerInitializationException cie) {
                // The controller failure surfaces with its cause attached.
                dataController = null;
                throw new ServletException(cie);
            }
        }
    }

    /**
     * @return the dataController
     */
    public static DataController getDataController() {
        return dataController;
    }


    /**
     * @param dataController the dataController to set
     */
    public static void setDataController(DataController dataController) {
        AppServicesServlet.dataController = dataController;
    }


    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        executeRequest(request, response);
    }

    public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        executeRequest(request, response);
    }

    /**
     * GET bypasses executeRequest, so it ignores the cached-executor attribute and adds no custom
     * response headers.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ObjectRequestExecutor.getInstance().executeRequest(request, response);
    }

    public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        executeRequest(request, response);
    }

	private void executeRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// The attribute's presence selects the cached executor, not its value, so any non-null
		// value counts.
		RequestExecutor reqExecutor = null != request.getAttribute("isCachedObjectRequestExecutor")
				? CachedObjectRequestExecutor.getInstance()
				: ObjectRequestExecutor.getInstance();
		reqExecutor.executeRequest(request, response);

        // The headers are set after the executor returns, so they only reach the client if the
        // response has not been committed by then.
        ResponseUtils.setUserConfiguredResponseHeaders(response, ServerProperties.CUSTOM_SERVICE_RESPONSE_HEADERS);
    }
}
