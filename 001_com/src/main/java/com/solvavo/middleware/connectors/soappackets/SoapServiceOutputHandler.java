/*
 * Parses the backend's SOAP reply once into an XPath engine, then either reports a fault, maps the
 * output definition's params, records and datasets onto the result, or marks the result with an
 * error. processOutput runs the base handler's output step before any of this, so whatever that
 * step adds is already on the result.
 */
package com.solvavo.middleware.connectors.soappackets;

import com.solvavo.middleware.connectors.XPathUtil;
import com.solvavo.middleware.connectors.io.BaseOutputHandler;
import com.solvavo.middleware.connectors.json.JsonPathEngine;
import com.solvavo.middleware.connectors.json.JsonPathFromXpathEngineImpl;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.ServiceOutput;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.MaskUtils;

import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * Maps a SOAP reply to the result by the XPath sources of the service's output definition (default
 * namespaces are dropped, so unprefixed steps match). A SOAP Fault gives an error result with its
 * faultstring; a reply that is not XML gives an error result too.
 */
public class SoapServiceOutputHandler extends BaseOutputHandler {

    @Override
    public void processOutput(Service service, DataControllerRequest request, DataControllerResponse response,
            Result result) throws ConnectorException {
        super.processOutput(service, request, response, result);
        JsonPathEngine engine;
        try {
            // Any exception while building the document ends here, not only a malformed body. The
            // result gets an invalid-content error naming XML, and nothing is mapped.
            engine = new JsonPathFromXpathEngineImpl(XPathUtil.createDocument(response.getResponse(), null));
        } catch (Exception e) {
            MaskUtils.maskTrace(Opstatus.MW_INVALID_CONTENT.getCode(), "Error parsing the SOAP reply.", e);
            ExceptionUtil.addErrorAttributes(result, Opstatus.MW_INVALID_CONTENT, "XML", service.getId());
            return;
        }
        try {
            // local-name() matches a Fault element under any prefix or namespace, anywhere in the
            // document.
            List<Object> faults = engine.getNodes(null, "//*[local-name()='Fault']");
            if (!faults.isEmpty()) {
                ExceptionUtil.addErrorAttributes(result, Opstatus.CONNECTOR_SOAP_FAULT, service.getId(),
                        engine.getValue(faults.get(0), "faultstring"));
                return;
            }
            ServiceOutput output = service.getServiceOutput();
            result.addAllParams(engine.fillParams(output.getParams(), request, null));
            result.addAllRecords(engine.fillRecords(output.getRecords(), request, null));
            result.addAllDatasets(engine.fillDatasets(output.getDatasets(), request, null));
            // Success is marked only after params, records and datasets all filled without an
            // XPath error.
            result.addOpstatusParam(0);
        } catch (XPathExpressionException e) {
            // A bad XPath in the output definition lands here. Anything an earlier fill call
            // already added, such as the params when the records fail, stays on the result beside
            // the error.
            MaskUtils.maskTrace(Opstatus.MW_INVALID_JSON_EXPRESSION.getCode(), "Error evaluating an XPath.", e);
            ExceptionUtil.addErrorAttributes(result, Opstatus.MW_INVALID_JSON_EXPRESSION, service.getId());
        }
    }
}
