package com.solvavo.middleware.mapper;

import com.wellato.adapter.service.runtime.AbstractServiceList;
import com.wellato.adapter.service.runtime.AbstractServiceObject;
import com.wellato.adapter.service.runtime.AbstractServiceParam;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;
import com.wellato.mapper.model.NodePrimitive;
import com.wellato.mapper.model.impl.object.ObjectNodePrimitive;

import java.util.Set;

/**
 * A service's input or output object as a mapper node: a value is kept as the object, an object
 * or list node as its service object or list.
 */
class ServiceDataNode extends AbstractNode {

    private final AbstractServiceObject serviceObject;

    ServiceDataNode(AbstractServiceObject serviceObject) {
        this.serviceObject = serviceObject;
    }

    @Override
    public NodeElement getValue(String key) {
        return toNodeElement(serviceObject.getValues().get(key));
    }

    @Override
    public void setValue(String key, NodeElement value) {
        serviceObject.getValues().put(key, toServiceData(value));
    }

    @Override
    public void remove(String key) {
        serviceObject.getValues().remove(key);
    }

    @Override
    public Set<String> getKeys() {
        return serviceObject.getValues().keySet();
    }

    /** @return the service data as a node, a list or a value; null for none */
    static NodeElement toNodeElement(Object value) {
        if (value instanceof AbstractServiceObject) {
            return new ServiceDataNode((AbstractServiceObject) value);
        }
        if (value instanceof AbstractServiceList) {
            return new ServiceDataList((AbstractServiceList) value);
        }
        Object plain = value instanceof AbstractServiceParam ? ((AbstractServiceParam) value).getValue() : value;
        return plain == null ? null : new ObjectNodePrimitive(plain);
    }

    /** @return a value's object, a node's service object or a list's service list */
    static Object toServiceData(NodeElement element) {
        if (element instanceof ServiceDataNode) {
            return ((ServiceDataNode) element).serviceObject;
        }
        if (element instanceof ServiceDataList) {
            return ((ServiceDataList) element).getServiceList();
        }
        return element instanceof NodePrimitive ? ((NodePrimitive) element).getValue() : element;
    }
}
