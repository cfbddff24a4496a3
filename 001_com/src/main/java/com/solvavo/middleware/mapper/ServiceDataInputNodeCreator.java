/*
 * Builds nodes that back service input data: objects and lists are new ServiceInputObject and
 * ServiceInputList instances named after the node and wrapped in ServiceDataNode and
 * ServiceDataList, while primitives hold the raw value.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.service.runtime.AbstractServiceParam;
import com.wellato.adapter.service.runtime.ServiceInputList;
import com.wellato.adapter.service.runtime.ServiceInputObject;
import com.wellato.adapter.service.runtime.ServiceInputParam;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.NodeList;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

public class ServiceDataInputNodeCreator extends AbstractServiceDataNodeCreator {

  @Override
  public Node createNode(String nodeName) {
    ServiceInputObject serviceInputObject = new ServiceInputObject();
    serviceInputObject.setName(nodeName);
    return new ServiceDataNode(serviceInputObject);
  }

  @Override
  public NodeList createNodeList(String nodeName) {
    ServiceInputList serviceInputList = new ServiceInputList();
    serviceInputList.setName(nodeName);
    return new ServiceDataList(serviceInputList);
  }

  @Override
  public NodePrimitive createNodePrimitive(Object value) {
    return new ObjectNodePrimitive(value);
  }

  @Override
  public AbstractServiceParam createServiceParam(String key, Object value) {
    return new ServiceInputParam(key, value);
  }
}
