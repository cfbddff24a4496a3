/*
 * Runs one incoming record as a single request. It copies the payload's query parameters onto the
 * data controller request. It then packs the parent context, the servlet request and response, a
 * fresh response holder and a shared async handler into a new Context, and passes both to
 * DataFoundationWSHelper.executeRequest. Nothing is returned; the outcome is left to the executor
 * and to the handler carried in the context.
 */
package com.solvavo.middleware.request.builder;

import com.wellato.adapter.model.Context;
import com.solvavo.middleware.appservices.common.helper.DataFoundationWSHelper;
import com.solvavo.middleware.controller.DataControllerRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see RequestProcessingStrategy
 *
 */
public class SingleRecordProcessingStrategy implements RequestProcessingStrategy {

    private static final Logger LOGGER = LogManager.getLogger(SingleRecordProcessingStrategy.class);
    /**
     * One handler instance is created when the class loads and is placed in every request's
     * context, so any state it keeps is shared across concurrent requests.
     */
    private static final SingleRecordProcessAsyncHandler HANDLER = new SingleRecordProcessAsyncHandler();

    @Override
    public void process(InputPayloadMetadata inputPayloadMetadata, Context parentContext) {
        LOGGER.debug(" Inside process()");
        DataControllerRequest dcr = inputPayloadMetadata.getDcr();
        HttpServletRequest httpServletRequest = inputPayloadMetadata.getHttpServletRequest();
        HttpServletResponse httpServletResponse = inputPayloadMetadata.getHttpServletResponse();

        final ObjectServiceResponseData objectServiceResponseData = new ObjectServiceResponseData();

        // Runs before executeRequest so the query parameters are already on the request when it
        // executes; a null map adds nothing.
        updateDcrWithQueryParams(dcr, inputPayloadMetadata.getQueryParamMap());

        Context context = new Context();
        context.put("parentContext", parentContext);
        context.put("httpServletRequest", httpServletRequest);
        context.put("httpServletResponse", httpServletResponse);
        context.put("objectServiceResponseData", objectServiceResponseData);
        context.put("handler", HANDLER);

        DataFoundationWSHelper.executeRequest(dcr, httpServletResponse, context);
    }
    
    private void updateDcrWithQueryParams(DataControllerRequest dcr, Map<String, String> queryParams) {
        if (queryParams == null) {
            return;
        }
        
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            dcr.addRequestParam_(entry.getKey(), entry.getValue());
        }
    }

}
