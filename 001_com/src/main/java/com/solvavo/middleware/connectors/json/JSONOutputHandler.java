/*
 * Turns a JSON backend response into a middleware Result. processOutput first runs the base
 * handling. It then either records an empty-response status, or checks that the body opens with {
 * or [ and builds a path engine. The engine fills output params, records and datasets in that
 * order, after which opstatus and errmsg are taken from request attributes. Path and JSON parse
 * failures become error attributes on the result, while other failures reach the caller as
 * ConnectorException.
 */
package com.solvavo.middleware.connectors.json;

import com.solvavo.middleware.connectors.io.BaseOutputHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.Dataset;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Record;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.MaskUtils;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class JSONOutputHandler extends BaseOutputHandler {

    @Override
    public void processOutput(Service service, DataControllerRequest request,
            DataControllerResponse response, Result result)
            throws ConnectorException {
        String responseStr = response.getResponse();
        super.processOutput(service, request, response, result);
        // A null or whitespace-only body returns early, so handleEmptyResponse adds the HTTP
        // status itself because the final status call below is skipped.
        if (StringUtils.isBlank(responseStr)) {
            handleEmptyResponse(response, result);
            return;
        }
        // Called outside the try, so its ConnectorException for a body that is not JSON goes
        // straight to the caller.
        JsonPathEngine engine = validateAndGetEngine(service, response, responseStr);
        try {
            processParams(service, request, result, engine);
            processRecords(service, request, result, engine);
            processDatasets(service, request, result, engine);
           
            // Opstatus and errmsg are added only after all three fill steps succeed; if one
            // throws, they are left out.
            addOpstatus(request, result);
            addErrorMessage(request, result);
        } catch (XPathExpressionException xe) {
            MaskUtils.maskTrace(Opstatus.MW_INVALID_JSON_EXPRESSION.getCode(), "Error parsing the JSON path.", xe);
            ExceptionUtil.addErrorAttributes(result, Opstatus.MW_INVALID_JSON_EXPRESSION, service.getId());
        } catch (JSONException jsonEx) {
            MaskUtils.maskTrace(Opstatus.MW_INVALID_CONTENT.getCode(), "Error parsing the JSON response.", jsonEx);
            ExceptionUtil.addErrorAttributes(result, Opstatus.MW_INVALID_CONTENT, "JSON", service.getId());
        } catch (ConnectorException ex) {
            // Rethrown unchanged so the generic catch below does not wrap it a second time.
            throw ex;
        } catch (Exception ex) {
            throw new ConnectorException(JsonConnector.NAME, ex, Opstatus.CONNECTOR_MALFORMED_JSON, ex.getMessage());
        }
        result.addHttpStatusCodeParam(response.getStatusCode());
    }

    protected void handleEmptyResponse(DataControllerResponse response, Result result) {
        // A 204 No Content counts as success with opstatus 0; any other status with a blank body
        // gets the MW_EMPTY_RESPONSE code, and the empty-response message is added in both cases.
        result.addOpstatusParam(response.getStatusCode() == HttpServletResponse.SC_NO_CONTENT ? 0 : Opstatus.MW_EMPTY_RESPONSE.getCode());
        result.addHttpStatusCodeParam(response.getStatusCode());
        result.addErrMsgParam(Opstatus.MW_EMPTY_RESPONSE.getMessage());
    }

    private JsonPathEngine validateAndGetEngine(Service service, DataControllerResponse response, String responseStr) throws ConnectorException {
        // The check is on the raw first character with no trimming, so a body with leading
        // whitespace is rejected as malformed.
        if (!responseStr.startsWith("{") && !responseStr.startsWith("[")) {
            throw new ConnectorException(JsonConnector.NAME, response.getStatusCode(), Opstatus.CONNECTOR_MALFORMED_JSON, "Response is not starting with { or [ for " + service.getId());
        }
        try {
            String isJsonPathConfig = service.getServiceConfig().getConfigParamValue("jsonpath");
            // Boolean.valueOf is true only for "true" in any letter case, so a missing or other
            // jsonpath value selects the XPath-style engine; failures while building the engine,
            // such as an unparsable body, are reported as malformed JSON.
            return Boolean.valueOf(isJsonPathConfig)
                    ? new JsonPathEngineImpl(responseStr)
                    : new JsonPathFromXpathEngineImpl(responseStr);
        } catch (Exception ex) {
            throw new ConnectorException(JsonConnector.NAME, ex, Opstatus.CONNECTOR_MALFORMED_JSON, ex.getMessage());
        }
    }

    private void processParams(Service service, DataControllerRequest request, Result result, JsonPathEngine engine)
            throws ConnectorException, XPathExpressionException {
        List<Param> params = service.getServiceOutput().getParams();
        if (params.size() > 0) {
            result.addAllParams(engine.fillParams(params, request, null));
        }
    }

    private void processRecords(Service service, DataControllerRequest request, Result result, JsonPathEngine engine) throws ConnectorException, XPathExpressionException {
        List<Record> records = service.getServiceOutput().getRecords();
        // Unlike params and datasets, records are filled without an emptiness check.
        result.addAllRecords(engine.fillRecords(records, request, null));
    }

    private void processDatasets(Service service, DataControllerRequest request, Result result, JsonPathEngine engine)
            throws XPathExpressionException, ConnectorException {
        List<Dataset> datasets = service.getServiceOutput().getDatasets();
        if (datasets.size() > 0) {
            List<com.solvavo.middleware.dataobject.Dataset> datasetList = engine.fillDatasets(datasets, request, null);
            // Only a non-null, non-empty dataset list is added to the result.
            if (datasetList != null && datasetList.size() > 0) {
                result.addAllDatasets(datasetList);
            }
        }
    }

    private void addOpstatus(DataControllerRequest request, Result result) {
        String opstatus = (String) request.getAttribute("opstatus");
        // A request-level opstatus replaces the default of "0"; the attribute must be a String.
        result.addOpstatusParam(opstatus != null ? opstatus : "0");
    }

    private void addErrorMessage(DataControllerRequest request, Result result) {
        com.solvavo.middleware.dataobject.Param errmsgParam = result.getParamByName("errmsg");
        // An errmsg param with an empty value is removed so the request's errmsg can take its
        // place. For example, a result errmsg of "" with a request errmsg of "timeout" leaves one
        // errmsg, "timeout"; a result errmsg of "bad" is kept and the request value is ignored.
        if (errmsgParam != null && "".equals(errmsgParam.getValue())) {
            result.removeParam(errmsgParam);
        }
        String errmsg = (String) request.getAttribute("errmsg");
        // errmsgParam still refers to the removed param here, so its empty value lets the request
        // message be added.
        if (errmsg != null && (errmsgParam == null || "".equals(errmsgParam.getValue()))) {
            result.addErrMsgParam(errmsg);
        }
    }
}
