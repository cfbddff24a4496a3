/*
 * Entry node for identity data: reading any key returns a provider node for the provider of that
 * name, bound to the same gateway, and no gateway call happens until that provider node is read.
 * Writes throw.
 */
package com.solvavo.middleware.mapper;

import com.wellato.api.gateway.Gateway;
import com.wellato.mapper.exception.MapperRuntimeException;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;

import java.util.Set;

public class IdentityNode extends AbstractNode {

  private final Gateway gateway;

  public IdentityNode(Gateway gateway) {
    this.gateway = gateway;
  }

  @Override
  public NodeElement getValue(String key) {
    return new IdentityProviderNode(this.gateway, key);
  }

  @Override
  public void setValue(String key, NodeElement value) {
    throw new MapperRuntimeException("Cannot set value to an identity node");
  }

  public Set<String> getKeys() {
    return null;
  }

  public void remove(String key) {
  }

}
