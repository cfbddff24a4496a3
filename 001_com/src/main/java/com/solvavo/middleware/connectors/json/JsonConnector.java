/*
 * Plugs JSON request and response handling into the base connector by returning a new
 * JSONInputHandler and JSONOutputHandler on each call.
 */
package com.solvavo.middleware.connectors.json;

import com.solvavo.middleware.connectors.BaseConnector;
import com.solvavo.middleware.connectors.io.IServiceInputHandler;
import com.solvavo.middleware.connectors.io.IServiceOutputHandler;

public class JsonConnector extends BaseConnector {
    /**
     * Connector name passed into the ConnectorException that JSONOutputHandler throws.
     */
    public static final String NAME = "jsonConnector";

    @Override
    protected IServiceInputHandler getInputHandler() {
        return new JSONInputHandler();
    }

    @Override
    protected IServiceOutputHandler getOutputHandler() {
        return new JSONOutputHandler();
    }

}
