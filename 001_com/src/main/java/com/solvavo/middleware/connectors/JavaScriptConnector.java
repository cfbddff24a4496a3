/*
 * Runs a service whose logic is a script stored in the service config. The script text is read
 * from the config and rejected if blank. Otherwise it is passed, along with the request, response,
 * inputs and result, to JavaScriptExecutorUtil, whose returned Result becomes the service
 * response.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.connectors.io.IServiceInputHandler;
import com.solvavo.middleware.connectors.io.ServiceInputHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.js.JavaScriptExecutorUtil;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This Connector helps in creating service which execute javascript
 *
 */
public class JavaScriptConnector extends JavaConnector {
	/**
	 * Connector name carried by the ConnectorException raised when no script is configured.
	 */
	public static final String NAME = "JavaScript Connector";

	@Override
	protected Result executeService(Service service, Map<String, Object> config, Map<String, Object> inputParams,
			Result result, DataControllerRequest request, DataControllerResponse response) throws ConnectorException {
		String javaScriptText = (String) config.get("javascript");
		// isBlank covers null, empty and whitespace-only text, so a missing "javascript" key fails
		// here before any script is run.
		if (StringUtils.isBlank(javaScriptText)) {
			throw new ConnectorException(NAME, Opstatus.CONNECTOR_JAVASCRIPT_NULL);
		}

		return JavaScriptExecutorUtil.executeJavaScriptAndPrepareResult(service, request, response, inputParams, result,
				javaScriptText);
	}

	@Override
	protected IServiceInputHandler getInputHandler() {
		return new ServiceInputHandler();
	}
}
