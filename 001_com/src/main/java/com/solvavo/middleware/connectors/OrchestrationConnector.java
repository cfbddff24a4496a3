package com.solvavo.middleware.connectors;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.controller.impl.DataControllerImpl;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.utilities.ServiceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Runs the services of its app that config {@code services} names (ids separated by commas) at
 * once on the same request, through a {@link ServiceThreadPooler} with a thread for each. Each
 * service's result becomes a dataset of one record under the service's id, in the order named. The
 * error of the first failing service is the error.
 */
public class OrchestrationConnector extends BaseConnector {

    private static final String NAME = "Orchestration Connector";

    @Override
    protected Result executeService(Service service, Map<String, Object> config, Map<String, Object> inputParams,
            Result result, DataControllerRequest request, DataControllerResponse response) throws ConnectorException {
        ApplicationMetadata app = ServiceUtils.getServiceMetadata(service).getAppMetadata();
        String[] ids = ((String) config.get("services")).split("\\s*,\\s*");
        List<Callable<Result>> tasks = new ArrayList<>();
        for (String id : ids) {
            Service member = app.getService(id);
            Connector connector = DataControllerImpl.getConnector(member);
            tasks.add(() -> connector.execute(member, request, response));
        }
        List<Result> results = new ArrayList<>();
        ServiceThreadPooler pooler = new ServiceThreadPooler(tasks.size(), 0);
        try {
            pooler.runTasks(tasks, results);
        } catch (InterruptedException | ExecutionException e) {
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            if (cause instanceof ConnectorException) {
                throw (ConnectorException) cause;
            }
            throw new ConnectorException(NAME, cause, Opstatus.CONNECTOR_SERVICES_ERROR, service.getId(),
                    String.valueOf(cause));
        } finally {
            pooler.shutDown();
        }
        for (int i = 0; i < ids.length; i++) {
            Record record = new Record();
            results.get(i).getParamList().forEach(record::setParam);
            results.get(i).getDataSetList().forEach(record::setDataset);
            Dataset dataset = new Dataset();
            dataset.setId(ids[i]);
            dataset.setRecord(record);
            result.setDataSet(dataset);
        }
        return result;
    }
}
