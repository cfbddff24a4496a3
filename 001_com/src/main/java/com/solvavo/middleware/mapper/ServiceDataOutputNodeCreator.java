/*
 * Output-side counterpart of ServiceDataInputNodeCreator: it makes ServiceOutputObject and
 * ServiceOutputList instances named after the node, wrapped in the same ServiceDataNode and
 * ServiceDataList types, so only the created service types differ between the two creators.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.service.runtime.AbstractServiceParam;
import com.wellato.adapter.service.runtime.ServiceOutputList;
import com.wellato.adapter.service.runtime.ServiceOutputObject;
import com.wellato.adapter.service.runtime.ServiceOutputParam;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.NodeList;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

public class ServiceDataOutputNodeCreator extends AbstractServiceDataNodeCreator {

  @Override
  public Node createNode(String nodeName) {
    ServiceOutputObject serviceOutputObject = new ServiceOutputObject();
    serviceOutputObject.setName(nodeName);
    return new ServiceDataNode(serviceOutputObject);
  }

  @Override
  public NodeList createNodeList(String nodeName) {
    ServiceOutputList serviceOutputList = new ServiceOutputList();
    serviceOutputList.setName(nodeName);
    return new ServiceDataList(serviceOutputList);
  }

  @Override
  public NodePrimitive createNodePrimitive(Object value) {
    return new ObjectNodePrimitive(value);
  }

  @Override
  public AbstractServiceParam createServiceParam(String key, Object value) {
    return new ServiceOutputParam(key, value);
  }

}
