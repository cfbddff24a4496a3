/*
 * Drives the JSON and SOAP input and output handlers directly, with no HTTP. Input handlers fill
 * templates with values escaped for JSON, URL or XML. Output handlers map a prepared status and
 * body into a Result, which is compared as JSON text. The map helper builds the response, reads
 * the service from single-quoted JSON with Gson and runs processOutput. REQUEST gives the handlers
 * no request data at all.
 */
package com.solvavo.middleware.connectors.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.solvavo.middleware.connectors.io.IServiceOutputHandler;
import com.solvavo.middleware.connectors.soappackets.SoapServiceOutputHandler;
import com.solvavo.middleware.connectors.xml.XMLServiceInputHandler;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.impl.DataControllerResponseImpl;
import com.solvavo.middleware.convertions.ResultToJSON;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.vo.Service;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Test;

/**
 * The rules under the JSON and SOAP services: how the input handlers put values into templates,
 * how both JSON engines map an answer, and the errors of answers the handlers cannot map.
 */
public class BackendHandlerRulesTest {

    /**
     * The lambda ignores the method and arguments and returns null for every call; a method
     * returning a primitive would fail when that null is unboxed.
     */
    private static final DataControllerRequest REQUEST = (DataControllerRequest) Proxy.newProxyInstance(
            BackendHandlerRulesTest.class.getClassLoader(), new Class<?>[] { DataControllerRequest.class },
            (proxy, method, args) -> null);

    @Test
    public void templateValuesAreEscapedForTheirFormat() {
        Map<String, Object> inputs = Map.of("q", "say \"hi\" & <bye>");
        // In JSON the quotes get backslashes, while &, < and > stay as they are.
        assertEquals("{\"q\": \"say \\\"hi\\\" & <bye>\"}",
                new JSONInputHandler().fillTemplate(REQUEST, "{\"q\": \"$q\"}", inputs, Map.of(), false));
        // For a URL the value is JSON-escaped and then form-encoded, which is why each %22 is
        // preceded by %5C, the encoded backslash.
        assertEquals("http://h/find?q=say+%5C%22hi%5C%22+%26+%3Cbye%3E",
                new JSONInputHandler().fillTemplate(REQUEST, "http://h/find?q=$q", inputs, Map.of(), true));
        // The XML handler turns the quotes, the ampersand and the angle brackets into entities.
        assertEquals("<a><q>say &quot;hi&quot; &amp; &lt;bye&gt;</q></a>",
                new XMLServiceInputHandler().fillTemplate(REQUEST, "<a><q>$q</q></a>", inputs, Map.of(), false));
    }

    @Test
    public void bothEnginesMapParamsRecordsAndDatasets() throws Exception {
        // One answer feeds both engines, so their mappings can be compared field by field.
        String answer = "{\"n\":2,\"who\":{\"name\":\"Ann\"},\"items\":[{\"id\":1,\"tags\":[{\"t\":\"x\"}]},{\"id\":2}]}";
        // Source names engine: n typed int stays a number, and gone, whose source is absent from
        // the answer, maps to an empty string. The record who takes name from the nested object,
        // dataset ids come out as strings, and the nested dataset tags gives the row without tags
        // an empty array.
        assertEquals("{\"httpStatusCode\":200,\"n\":2,\"gone\":\"\",\"opstatus\":0,\"items\":[{\"id\":\"1\",\"tags\":[{\"t\":\"x\"}]},"
                + "{\"id\":\"2\",\"tags\":[]}],\"who\":{\"name\":\"Ann\"}}", map(new JSONOutputHandler(),
                        "{'serviceOutput':{'params':[{'name':'n','source':'n','dataType':'int'},{'name':'gone','source':'none'}],"
                                + "'records':[{'id':'who','source':'who','params':[{'name':'name','source':'name'}]}],"
                                + "'datasets':[{'id':'items','source':'items','params':[{'name':'id','source':'id'}],"
                                + "'datasets':[{'id':'tags','source':'tags','params':[{'name':'t','source':'t'}]}]}]}}",
                        200, answer));
        // With jsonpath set to true the sources are JSON paths. Here the missing $.none leaves
        // gone out of the result entirely, and no nested dataset is configured.
        assertEquals("{\"httpStatusCode\":200,\"n\":2,\"opstatus\":0,\"items\":[{\"id\":\"1\"},{\"id\":\"2\"}],"
                + "\"who\":{\"name\":\"Ann\"}}", map(new JSONOutputHandler(), "{'serviceConfig':{'params':[{'name':"
                        + "'jsonpath','value':'true'}]},'serviceOutput':{'params':[{'name':'n','source':'$.n','dataType':'int'},"
                        + "{'name':'gone','source':'$.none'}],'records':[{'id':'who','source':'$.who','params':"
                        + "[{'name':'name','source':'$.name'}]}],'datasets':[{'id':'items','source':'$.items',"
                        + "'params':[{'name':'id','source':'$.id'}]}]}}", 200, answer));
    }

    @Test
    public void answersThatCannotBeMappedGiveErrors() throws Exception {
        try {
            // A truncated JSON body is thrown as code 8101 rather than reported inside the result.
            map(new JSONOutputHandler(), "{}", 200, "{\"a\":");
            fail();
        } catch (ConnectorException e) {
            assertEquals("8101", e.getErrorCode());
        }
        // An empty body with status 204 is not an error: opstatus stays 0 and errmsg only notes
        // the empty answer.
        assertEquals("{\"httpStatusCode\":204,\"opstatus\":0,\"errmsg\":\"The backend answered with an empty body\"}",
                map(new JSONOutputHandler(), "{}", 204, ""));
        // A path that cannot be parsed ($.[) is reported inside the result as opstatus 8103,
        // naming the service id, instead of being thrown.
        assertEquals("{\"httpStatusCode\":200,\"opstatus\":8103,\"errmsg\":\"An output path of service s cannot be evaluated\"}",
                map(new JSONOutputHandler(), "{'id':'s','serviceConfig':{'params':[{'name':'jsonpath','value':'true'}]},"
                        + "'serviceOutput':{'params':[{'name':'a','source':'$.['}]}}", 200, "{\"a\":1}"));
        // The SOAP handler reports an answer that is not well-formed XML inside the result, as
        // opstatus 8104.
        assertEquals("{\"httpStatusCode\":200,\"opstatus\":8104,\"errmsg\":\"The XML answer of service s cannot be read\"}",
                map(new SoapServiceOutputHandler(), "{'id':'s'}", 200, "<html><body>busy"));
    }

    /**
     * The service JSON uses single quotes, which Gson's fromJson accepts because it reads
     * leniently. The status and body are set on a fresh response before the handler reads it.
     */
    private static String map(IServiceOutputHandler handler, String service, int status, String body)
            throws ConnectorException {
        DataControllerResponseImpl response = new DataControllerResponseImpl();
        response.setStatusCode(status);
        response.setResponse(body);
        Result result = new Result();
        handler.processOutput(new Gson().fromJson(service, Service.class), REQUEST, response, result);
        return ResultToJSON.convert(result);
    }
}
