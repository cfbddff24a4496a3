package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ServiceUtils;
import com.wellato.adapter.event.DataAdapterEventNotifier;

import java.util.Map;

/**
 * Runs the post-processors that the service's config map names on its result, in this order:
 * JavaScript (config {@code postprocessorjs}, the script), Java ({@code postprocessorname}, a
 * DataPostProcessor2 class) and rules ({@code postprocessorrules}, see RulesUtils). When one ran,
 * the event PostProcessorOutput goes to the event notifier, which logs it.
 */
public final class PostProcessors {

    private static final DataAdapterEventNotifier NOTIFIER = new DataAdapterEventNotifier();

    private PostProcessors() {
    }

    /** @return the result after the service's post-processors */
    public static Result execute(Service service, Map<String, Object> config, Map<String, Object> inputParams,
            Result result, DataControllerRequest request, DataControllerResponse response) throws ConnectorException {
        ApplicationMetadata app = ServiceUtils.getServiceMetadata(service).getAppMetadata();
        return new CompositePostProcessor(result, NOTIFIER).execute(config, service, inputParams, result, request,
                response, app == null ? null : app.getApplicationVersion());
    }
}
