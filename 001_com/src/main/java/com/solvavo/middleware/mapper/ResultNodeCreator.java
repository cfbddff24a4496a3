/*
 * Builds result-side nodes by name: a null or empty name gives the service output root, the exact
 * name "response_out" (case matters) gives a ResultNode, and any other name gives a named
 * RecordNode; every list is a named DatasetNode.
 */
package com.solvavo.middleware.mapper;

import com.wellato.mapper.model.AbstractNodeCreator;
import com.wellato.mapper.model.Node;
import com.wellato.mapper.model.NodeList;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

import org.apache.commons.lang3.StringUtils;

public class ResultNodeCreator extends AbstractNodeCreator {

  @Override
  public Node createNode(String nodeName) {
    if (StringUtils.isEmpty(nodeName))
      return new ServiceOutputNode();
    if (nodeName.equals("response_out")) {
      return new ResultNode();
    }
    return new RecordNode(nodeName);
  }

  @Override
  public NodeList createNodeList(String nodeName) {
    return new DatasetNode(nodeName);
  }

  @Override
  public NodePrimitive createNodePrimitive(Object value) {
    return new ObjectNodePrimitive(value);
  }

}
