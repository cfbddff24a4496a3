package com.solvavo.middleware.connectors.json;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;
import com.solvavo.middleware.exceptions.ConnectorException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * Maps a backend's answer to result params, records and datasets by the paths (sources) of the
 * service's output definition. A null parent means the whole answer; inside a record or dataset
 * the paths are taken from its node.
 */
public interface JsonPathEngine {

    /** @return the value at the path from the parent, or null when there is none */
    String getValue(Object parent, String path) throws XPathExpressionException;

    /** @return the nodes at the path from the parent */
    List<Object> getNodes(Object parent, String path) throws XPathExpressionException;

    /** @return a param for each defined param that has a value */
    default List<Param> fillParams(List<com.solvavo.middleware.registry.vo.Param> params,
            DataControllerRequest request, Object parent) throws XPathExpressionException, ConnectorException {
        List<Param> filled = new ArrayList<>();
        for (com.solvavo.middleware.registry.vo.Param param : params) {
            String value = getValue(parent, param.getSource());
            if (value != null) {
                filled.add(new Param(param.getName(), value,
                        param.getDataType() == null ? "string" : param.getDataType(), param.getFormat(),
                        param.getFormatvalue()));
            }
        }
        return filled;
    }

    /** @return a record for each defined record whose path finds a node, from its first node */
    default List<Record> fillRecords(List<com.solvavo.middleware.registry.vo.Record> records,
            DataControllerRequest request, Object parent) throws XPathExpressionException, ConnectorException {
        List<Record> filled = new ArrayList<>();
        for (com.solvavo.middleware.registry.vo.Record definition : records) {
            List<Object> nodes = getNodes(parent, definition.getSource());
            if (!nodes.isEmpty()) {
                Record record = new Record();
                record.setId(definition.getId());
                fillParams(definition.getParams(), request, nodes.get(0)).forEach(record::setParam);
                filled.add(record);
            }
        }
        return filled;
    }

    /** @return a dataset for each defined dataset, with a record for each node its path finds */
    default List<Dataset> fillDatasets(List<com.solvavo.middleware.registry.vo.Dataset> datasets,
            DataControllerRequest request, Object parent) throws XPathExpressionException, ConnectorException {
        List<Dataset> filled = new ArrayList<>();
        for (com.solvavo.middleware.registry.vo.Dataset definition : datasets) {
            Dataset dataset = new Dataset();
            dataset.setId(definition.getId());
            for (Object node : getNodes(parent, definition.getSource())) {
                Record record = new Record();
                record.order = dataset.getRecords().size();
                fillParams(definition.getParams(), request, node).forEach(record::setParam);
                fillDatasets(definition.getDatasets(), request, node).forEach(record::setDataset);
                dataset.setRecord(record);
            }
            filled.add(dataset);
        }
        return filled;
    }
}
