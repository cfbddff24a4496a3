/*
 * Wraps a dataset as a list node. Adding a record node stores its record, and reading returns each
 * stored record as a record node.
 */
package com.solvavo.middleware.mapper;

import com.wellato.mapper.model.AbstractNodeList;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.util.IterableWrapper;
import com.solvavo.middleware.dataobject.Dataset;

class DatasetNode extends AbstractNodeList {

    private final Dataset dataset;

    /**
     * Creates an empty dataset and sets its id after delegating, because this() must be the first
     * statement.
     */
    DatasetNode(String datasetId) {
        this(new Dataset());
        dataset.setId(datasetId);
    }

    DatasetNode(Dataset dataset) {
        this.dataset = dataset;
    }

    public Dataset getDataset() {
        return dataset;
    }

    @Override
    public void addNodeElement(NodeElement node) {
        // Elements that are not record nodes are dropped without error.
        if (node instanceof RecordNode) {
            RecordNode recNode = (RecordNode) node;
            dataset.addRecord(recNode.getRecord());
        }
    }

    @Override
    public Iterable<NodeElement> getNodeElements() {
        if (dataset == null) {
            return null;
        }
        // Each record in the dataset is presented through a RecordNode built by the constructor
        // reference.
        return IterableWrapper.transformedIterable(dataset.getAllRecords(), RecordNode::new);
    }
}
