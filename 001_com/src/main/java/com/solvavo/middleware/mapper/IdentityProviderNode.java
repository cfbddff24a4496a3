/*
 * Reads one identity provider's user attributes or security attributes through the gateway and
 * exposes them as a MapNode. The gateway is queried on every read, with nothing cached, and the
 * node rejects writes.
 */
package com.solvavo.middleware.mapper;

import com.wellato.api.gateway.Gateway;
import com.wellato.api.gateway.GatewayException;
import com.wellato.mapper.exception.MapperRuntimeException;
import com.wellato.mapper.model.AbstractNode;
import com.wellato.mapper.model.NodeElement;

import java.util.Map;
import java.util.Set;

public class IdentityProviderNode extends AbstractNode {

  private final Gateway gateway;
  private final String providerName;

  public IdentityProviderNode(Gateway gateway, String providerName) {
    this.gateway = gateway;
    this.providerName = providerName;
  }

  @Override
  public NodeElement getValue(String key) {
    // Only "profile" and "security", in any case, load attributes. Any other key yields null, as a
    // missing key of a map node does.
    Map<String, Object> identityTokens = null;
    try {
      // The two keys are checked in turn; since no key equals both names ignoring case, at most
      // one gateway call runs per read.
      if ("profile".equalsIgnoreCase(key)) {
        identityTokens = this.gateway.getUserAttributes(this.providerName);
      }
      if ("security".equalsIgnoreCase(key)) {
        identityTokens = this.gateway.getSecurityAttributes(this.providerName, false);
      }
    } catch (GatewayException e) {
      // Gateway failures become the mapper's unchecked exception, carrying the provider name and
      // the original cause.
      throw new MapperRuntimeException("Unable to load gateway params from backend for provider name :" + this.providerName, e);
    }
    // The attributes map is wrapped without copying, so reads through the MapNode see the
    // gateway's map directly.
    return identityTokens == null ? null : new MapNode(identityTokens);
  }

  @Override
  public void setValue(String key, NodeElement value) {
    throw new MapperRuntimeException("Cannot set value to an identity provider node");
  }

  public void remove(String key) {
  }

  public Set<String> getKeys() {
    return null;
  }

}
