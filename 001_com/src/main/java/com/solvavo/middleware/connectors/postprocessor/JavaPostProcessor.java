/*
 * Runs a configured Java post-processor object of type DataPostProcessor2 on the result. The
 * result passes into the chain unchanged, and continueExecution returns true for every result, so
 * this step never halts on its own.
 */
package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.middleware.common.DataPostProcessor2;
import com.solvavo.middleware.connectors.prepostprocessor.JavaPrePostProcessor;
import com.solvavo.middleware.connectors.prepostprocessor.PrePostProcessorInfo;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;

import java.util.HashMap;

final class JavaPostProcessor extends JavaPrePostProcessor<Result, DataPostProcessor2> {

    JavaPostProcessor() {
        super(PrePostProcessorInfo.JAVA_POST_PROCESSOR);
    }

    @Override
    protected Result initialize(Result result) {
        return result;
    }

    @Override
    protected boolean continueExecution(Result resultOfLastPrePost) {
        return true;
    }

    @Override
    protected Result executeCore(HashMap<String, Object> castedInputMap, DataControllerRequest request,
            DataControllerResponse response, Result result, Result resultOfLastPrePost,
            DataPostProcessor2 processorObj) throws Exception {
        // The processor receives the previous step's output rather than the original result, and
        // its return value is cast to Result, which throws ClassCastException if another type
        // comes back.
        return (Result) processorObj.execute(resultOfLastPrePost, request, response);
    }
}
