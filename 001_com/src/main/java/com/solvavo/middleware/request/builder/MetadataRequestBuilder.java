/*
 * Plugs metadata handling into the object-service request builder: it supplies a
 * MetadataPayloadParser built from the builder's request, response and context, and tags the
 * metrics bean as a metadata request.
 */
package com.solvavo.middleware.request.builder;

import com.solvavo.middleware.metrics.MetricsUtils;

public class MetadataRequestBuilder extends ObjectServiceRequestBuilder {

	@Override
	protected PayloadParser getPayloadParser() throws Exception {
		return new MetadataPayloadParser(getHttpServletRequest(), getHttpServletResponse(), getRequestContext());
	}

	@Override
	protected void addServiceInfoToMetricsBean() {
		MetricsUtils.addParamToMetricsBean(getHttpServletRequest(), "svcgroup", getRequestContext().getAppId());
		MetricsUtils.addParamToMetricsBean(getHttpServletRequest(), "reqtype", "metadata");
		MetricsUtils.addParamToMetricsBean(getHttpServletRequest(), "svcid", getServiceIdForMetadata());
	}
    /**
     * For app id "shop" this yields "shop-meta"; a null app id gives "null-meta", because
     * StringBuilder appends "null".
     */
    private Object getServiceIdForMetadata() {
        return new StringBuilder().append(getRequestContext().getAppId()).append("-")
            .append("meta").toString();
    }

}
