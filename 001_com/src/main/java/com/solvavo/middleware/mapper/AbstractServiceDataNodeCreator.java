/*
 * Node creator that subclasses extend so it can also build a service parameter from a name and
 * value.
 */
package com.solvavo.middleware.mapper;

import com.wellato.adapter.service.runtime.AbstractServiceParam;
import com.wellato.mapper.model.AbstractNodeCreator;

public abstract class AbstractServiceDataNodeCreator extends AbstractNodeCreator {

    public abstract AbstractServiceParam createServiceParam(String name, Object value);
}
