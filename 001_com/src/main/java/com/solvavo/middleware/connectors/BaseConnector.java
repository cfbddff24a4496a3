package com.solvavo.middleware.connectors;

import com.solvavo.middleware.connectors.io.BaseOutputHandler;
import com.solvavo.middleware.connectors.io.IServiceInputHandler;
import com.solvavo.middleware.connectors.io.IServiceOutputHandler;
import com.solvavo.middleware.connectors.io.ServiceInputHandler;
import com.solvavo.middleware.connectors.postprocessor.PostProcessors;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.MBaaSException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.identityproviders.impl.AbstractIdentityProvider;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ConfigMapUtils;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.ServiceUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The connectors' common run: the config map, the inputs, the service call, then the
 * post-processors. A service whose config names an identity provider also sends that provider's
 * headers (request attribute {@code IDENTITY_HEADERS}). By default the service is an HTTP call:
 * config {@code url} (its {@code ${NAME}} placeholders replaced by the settings of those names) and
 * {@code requestTemplate} filled with the inputs, sent with {@code httpMethod} (POST by default)
 * and the input handler's headers; the answer goes through the output handler.
 */
public abstract class BaseConnector implements Connector {

    private static final Logger LOGGER = LogManager.getLogger(BaseConnector.class);
    private static final String NAME = "HTTP Connector";

    @Override
    public Result execute(Service service, DataControllerRequest request, DataControllerResponse response)
            throws ConnectorException {
        ServiceMetadata serviceMetadata = ServiceUtils.getServiceMetadata(service);
        HashMap<String, Object> config = new HashMap<>(ConfigMapUtils.populateConfigMap(service, serviceMetadata));
        ConfigMapUtils.populateAdditionalConfig(serviceMetadata, request, config);
        HashMap<String, Object> inputParams = getInputHandler().getInputParams(request, config, service);
        try {
            AbstractIdentityProvider.populateIdentityHeaders(service, request);
        } catch (MBaaSException e) {
            throw new ConnectorException(NAME, e, e.getOpstatus());
        }
        Result result = executeService(service, config, inputParams, new Result(), request, response);
        return PostProcessors.execute(service, config, inputParams, result, request, response);
    }

    /** Calls the service's HTTP backend and maps its answer into the result. */
    @SuppressWarnings("deprecation")
    protected Result executeService(Service service, Map<String, Object> config, Map<String, Object> inputParams,
            Result result, DataControllerRequest request, DataControllerResponse response) throws ConnectorException {
        IServiceInputHandler inputHandler = getInputHandler();
        Map<String, String> headers = inputHandler.getHeaders(request, config, service);
        Map<String, String> identityHeaders = request.getAttribute("IDENTITY_HEADERS");
        if (identityHeaders != null) {
            headers.putAll(identityHeaders);
        }
        String url = new StringSubstitutor(ConfigUtility::getProperty).replace((String) config.get("url"));
        url = inputHandler.fillTemplate(request, url, inputParams, config, true);
        String template = (String) config.get("requestTemplate");
        HttpRequestBase method;
        if ("GET".equalsIgnoreCase((String) config.get("httpMethod"))) {
            method = new HttpGet(url);
        } else {
            HttpPost post = new HttpPost(url);
            String body = template == null ? ""
                    : inputHandler.fillTemplate(request, template, inputParams, config, false);
            ContentType contentType = ContentType.parse(ConfigMapUtils.getContentType(headers, "text/plain"));
            post.setEntity(new StringEntity(body, contentType.getCharset() != null ? contentType
                    : contentType.withCharset(StandardCharsets.UTF_8)));
            method = post;
        }
        headers.forEach(method::setHeader);
        HashMap<String, String> httpConfig = new HashMap<>();
        config.forEach((name, value) -> httpConfig.put(name, value == null ? null : value.toString()));
        DefaultHttpClient client = ConnectorUtils.getSingleHttpClient();
        try {
            LOGGER.debug("Calling {} for service {}", url, service.getId());
            ConnectorUtils.executeMethodAndRetrieveCookies(client, method, response, httpConfig,
                    new BasicCookieStore(), "UTF-8", null);
        } catch (IOException | RuntimeException e) {
            throw new ConnectorException(NAME, e, Opstatus.CONNECTOR_BACKEND_ERROR, service.getId(), e.getMessage());
        } finally {
            client.getConnectionManager().shutdown();
        }
        getOutputHandler().processOutput(service, request, response, result);
        return result;
    }

    /** @return the handler of the service's inputs and request headers */
    protected IServiceInputHandler getInputHandler() {
        return new ServiceInputHandler();
    }

    /** @return the handler that maps the backend's answer into the result */
    protected IServiceOutputHandler getOutputHandler() {
        return new BaseOutputHandler();
    }
}
