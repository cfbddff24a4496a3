package com.solvavo.middleware.processor;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.ProcessorException;

/**
 * A step of the data controller's request pipeline.
 */
public interface Processor {

    /** Gives the processor its configured name and settings. */
    void initConfig(String processorName, Configuration config);

    /** Runs the step on the request. */
    void execute(DataControllerRequest request, DataControllerResponse response) throws ProcessorException;
}
