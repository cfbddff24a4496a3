/*
 * Adapts a synchronous Connector to the AsyncConnector interface by calling its execute on the
 * current thread and reporting the outcome through the AsyncHandler held by the parent context.
 * The service delegate stored by setServiceDelegate is passed to the wrapped connector on each
 * call, so it should be set before executeAsync; otherwise the connector receives null.
 */
package com.solvavo.middleware.connectors;

import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.model.Context;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterExceptionHelper;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.services.ServiceDelegate;

import java.util.Map;

/**
 * A wrapper implementation for asynchronous execution support for connectors. It wraps the execute() implementation of
 * sync connectors to support asynchronous service invocation.
 *
 */
public class WrapperAsyncConnector implements AsyncConnector {
	private final Connector connector;
	private ServiceDelegate serviceDelegate;

	public WrapperAsyncConnector(Connector connector) {
		this.connector = connector;
	}

	@Override
	public void executeAsync(ServiceMetadata serviceMetadata, DataControllerRequest request,
			DataControllerResponse response, Context parentContext, Map<String, Object> config) {
		@SuppressWarnings("unchecked")
		AsyncHandler<Result> asyncHandler = (AsyncHandler<Result>) parentContext.getHandler();
		try {
			connector.setCallingProcessor(serviceDelegate);
			Result result = connector.execute(serviceMetadata.getService(), request, response);
			asyncHandler.onSuccess(result, parentContext);
		} catch (ConnectorException exception) {
			// Only ConnectorException is turned into an onError callback, after conversion to the
			// adapter's exception type; other runtime exceptions propagate to the caller without
			// reaching the handler.
			asyncHandler.onError(DataAdapterExceptionHelper.getDataAdapterException(exception), parentContext);
		}
	}

	@Override
	public void setServiceDelegate(ServiceDelegate serviceDelegate) {
		this.serviceDelegate = serviceDelegate;
	}
}
