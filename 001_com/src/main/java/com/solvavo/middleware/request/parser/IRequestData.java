/*
 * Read-only view of request data: service ID, app cache, gateway wrapper and the request and
 * response pass-through flags.
 */
package com.solvavo.middleware.request.parser;

import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.AppCache;

/**
 *
 * @see AppCache
 *
 */
public interface IRequestData {

    String NAME = "requestdata";

    String getServiceId();

    AppCache getAppCache();

    MBAASGateWayWrapper getMbaasGateWayWrapper();

    boolean getRequestPassThrough();

    boolean getResponsePassThrough();
}
