/*
 * Presents a service input or output list as a mapper list: reading converts each element with
 * ServiceDataNode.toNodeElement, and adding converts the node back with toServiceData before
 * putting it into the list from getElements.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.service.runtime.AbstractServiceList;
import com.wellato.mapper.model.AbstractNodeList;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.util.IterableWrapper;

/**
 * A service's input or output list as a mapper list.
 */
class ServiceDataList extends AbstractNodeList {

    private final AbstractServiceList serviceList;

    ServiceDataList(AbstractServiceList serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * ServiceDataNode.toServiceData uses this to unwrap a list node back to its service list.
     */
    AbstractServiceList getServiceList() {
        return serviceList;
    }

    @Override
    public Iterable<NodeElement> getNodeElements() {
        return IterableWrapper.transformedIterable(serviceList.getElements(), ServiceDataNode::toNodeElement);
    }

    @Override
    public void addNodeElement(NodeElement node) {
        serviceList.getElements().add(ServiceDataNode.toServiceData(node));
    }
}
