package com.solvavo.middleware.connectors.soappackets;

import com.solvavo.middleware.connectors.BaseConnector;
import com.solvavo.middleware.connectors.io.IServiceInputHandler;
import com.solvavo.middleware.connectors.io.IServiceOutputHandler;

/**
 * Connector for SOAP based web services, using the SOAP specific input and output handlers.
 */
public class WebserviceSoapConnector extends BaseConnector {

    @Override
    protected IServiceInputHandler getInputHandler() {
        // Builds a new handler on each call; none is kept on the connector.
        return new SoapServiceInputHandler();
    }

    @Override
    protected IServiceOutputHandler getOutputHandler() {
        // A new handler per call, as for input.
        return new SoapServiceOutputHandler();
    }
}
