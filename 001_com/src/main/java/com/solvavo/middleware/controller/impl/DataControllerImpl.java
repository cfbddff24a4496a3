package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.config.DataControllerConfigDocument;
import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.ControllerException;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.sequence.Sequence;
import com.wellato.adapter.model.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data controller: configured from its XML file, it holds the processors the services run
 * through.
 */
public class DataControllerImpl implements DataController {

    private static final Logger LOGGER = LogManager.getLogger(DataControllerImpl.class);
    private String resourceLocation;
    private volatile DataControllerConfigDocument config;

    @Override
    public void init() throws ControllerInitializationException {
        init(resourceLocation);
    }

    @Override
    public void init(String location) throws ControllerInitializationException {
        this.resourceLocation = location;
        config = DataControllerConfigDocument.load(location);
        LOGGER.info("Data controller initialised from {} with processors {}", location,
                config.getDataControllerConfig().getProcessorNames());
    }

    @Override
    public boolean isInitialized() {
        return config != null;
    }

    @Override
    public void reloadConfig() throws ControllerInitializationException {
        init(resourceLocation);
    }

    @Override
    public DataControllerResponse processDataRequest(DataControllerRequest dcRequest) throws ControllerException {
        throw new ControllerException("No request pipeline is configured");
    }

    @Override
    public void processDataRequest(DataControllerRequest dcRequest, Context context) {
        throw new UnsupportedOperationException("No request pipeline is configured");
    }

    @Override
    public Processor getProcessor(String processorName) throws ControllerException {
        ProcessorConfiguration configuration = getProcessorConfiguration(processorName);
        try {
            return (Processor) Class.forName(configuration.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ControllerException("Processor " + processorName + " cannot be created: " + e);
        }
    }

    @Override
    public ProcessorConfiguration getProcessorConfiguration(String processorName) throws ControllerException {
        ProcessorConfiguration configuration = config == null ? null
                : config.getDataControllerConfig().getProcessorConfiguration(processorName);
        if (configuration == null) {
            throw new ControllerException("No processor " + processorName);
        }
        return configuration;
    }

    @Override
    public Sequence getSequence(String sequenceName) throws ControllerException {
        throw new ControllerException("No sequence " + sequenceName);
    }

    /**
     * Serves a service request. The request pipeline (connectors and processors) is not part of
     * this build yet, so no answer is produced.
     *
     * @return the JSON answer, or null when nothing is written
     */
    public static String processHttpRequest(HttpServletRequest request, HttpServletResponse response)
            throws ControllerInitializationException {
        if (!DataController.InstanceManager.getInstance().isInitialized()) {
            throw new ControllerInitializationException("The data controller is not initialised", null);
        }
        return null;
    }
}
