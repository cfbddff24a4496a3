package com.solvavo.middleware.connectors;

import com.solvavo.middleware.classloader.ClassLoaderProperties;
import com.solvavo.middleware.classloader.ClassLoaderUtils;
import com.solvavo.middleware.common.JavaService;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Map;

/**
 * Runs a service implemented by a Java class: config {@code className} names a
 * {@link JavaService} loaded through the middleware class loader (module from config
 * {@code jar_modules}), invoked with config {@code methodID} and the config map, inputs, request
 * and response.
 */
public class JavaConnector extends BaseConnector {

    private static final String NAME = "Java Connector";

    @Override
    protected Result executeService(Service service, Map<String, Object> config, Map<String, Object> inputParams,
            Result result, DataControllerRequest request, DataControllerResponse response) throws ConnectorException {
        JavaService javaService = ClassLoaderUtils.getCustomClassInstance(service.getId(),
                (String) config.get(ClassLoaderProperties.JAR_MODULES_PAYLOAD_KEY.getName()),
                (String) config.get("className"));
        try {
            return (Result) javaService.invoke((String) config.get("methodID"),
                    new Object[] { config, inputParams, request, response });
        } catch (Exception e) {
            throw new ConnectorException(NAME, e, Opstatus.CONNECTOR_JAVA_SERVICE_ERROR, service.getId(),
                    String.valueOf(e));
        }
    }
}
