/*
 * Presents a plain string-keyed map as a mapper node. Reads wrap stored values into node elements
 * by type, and writes unwrap node elements back into plain values, so records, datasets and
 * primitives live in the map in their raw form and are wrapped again on each read.
 */
package com.solvavo.middleware.mapper;

import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;
import com.solvavo.middleware.dataobject.Dataset;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Record;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapNode extends AbstractNode {

  /**
   * Held by reference: the map given to the constructor is the one read and written, so changes
   * show to every holder of it.
   */
  private final Map<String, Object> inputMap;

  public MapNode() {
    this(new HashMap<String, Object>());
  }

  public MapNode(Map<String, Object> nodeMap) {
    this.inputMap = nodeMap;
  }

  @Override
  public NodeElement getValue(String nodeName) {
    Object nodeValue = getInputMap().get(nodeName);
    // A key mapped to null reads the same as a missing key.
    if (nodeValue == null) {
      return null;
    }
    if (nodeValue instanceof Dataset) {
      return new DatasetNode((Dataset) nodeValue);
    }
    if (nodeValue instanceof Record) {
      return new RecordNode((Record) nodeValue);
    }
    // A Param is reduced to its object value; for example a Param holding 5 reads as a primitive
    // holding 5.
    if (nodeValue instanceof Param) {
      return new ObjectNodePrimitive(((Param) nodeValue).getObjectValue());
    }
    if (nodeValue instanceof NodeElement) {
      return (NodeElement) nodeValue;
    }
    return new ObjectNodePrimitive(nodeValue);
  }

  @Override
  public void setValue(String key, NodeElement nodeElement) {
    if ((nodeElement instanceof NodePrimitive)) {
      Object object = ((NodePrimitive) nodeElement).getValue();
      this.inputMap.put(key, object);
    } else if ((nodeElement instanceof RecordNode)) {
      RecordNode recNode = (RecordNode) nodeElement;
      this.inputMap.put(key, recNode.getRecord());
    } else if ((nodeElement instanceof DatasetNode)) {
      DatasetNode datasetNode = (DatasetNode) nodeElement;
      this.inputMap.put(key, datasetNode.getDataset());
    } else {
      // Other node kinds are stored as they are, and getValue returns them unchanged.
      this.inputMap.put(key, nodeElement);
    }
  }

  public Map<String, Object> getInputMap() {
    return this.inputMap;
  }

  public void remove(String key) {
    this.inputMap.remove(key);
  }

  public Set<String> getKeys() {
    return this.inputMap.keySet();
  }
}
