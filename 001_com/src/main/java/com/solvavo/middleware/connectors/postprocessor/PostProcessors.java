package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Map;

/**
 * Runs the post-processors a service's config names on its result. Placeholder until the
 * post-processors are built: the result comes back unchanged.
 */
public final class PostProcessors {

    private PostProcessors() {
    }

    /** @return the result after the service's post-processors */
    public static Result execute(Service service, Map<String, Object> config, Map<String, Object> inputParams,
            Result result, DataControllerRequest request, DataControllerResponse response) {
        return result;
    }
}
