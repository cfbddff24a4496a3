package com.solvavo.middleware.api.events;

import com.solvavo.middleware.api.ServicesManager;
import com.solvavo.middleware.api.ServicesManagerHelper;
import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.common.AbstractFilter;
import com.solvavo.middleware.datasourcelogs.DeviceRequestData;
import com.solvavo.middleware.datasourcelogs.DeviceResponseData;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.request.builder.RequestContext;
import com.solvavo.middleware.servlet.filters.IntegrationCustomFilter;
import com.solvavo.middleware.utilities.RequestUtils;

import java.util.Collections;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <pre>
 * This class provides mechanism to raise {@link com.solvavo.middleware.api.events.EventData} notification, which
 * is generated on execution of operation, to other listeners - internal or external. <br/>
 * 
 * Events, which gets triggered during execution of operation, falls under below-mentioned categories:<br/>
 * 1. Request Pre Events<br/>
 * 2. Response Post Events<br/>
 * 
 * <b>In case of 'Request Pre Events', below-mentioned are set in 'eventData' object</b><br/>
 * 1. topic: Topic of event.<br/>
 * 2. producer: Topic Producer.<br/>
 * 3. type: Service category of event followed by '-Pre'.<br/>
 * 4. data: Request body.<br/>
 * -->serviceId: Service Id extracted from request.<br/>
 * -->operationId: Operation Id extracted from request.<br/>
 * -->objectId: Object Id extracted from request.<br/>
 * -->serviceVersion: Service version extracted from request.<br/>
 * -->requestUrl: URL from request.<br/>
 * -->headers: Headers from request as Map.<br/>
 * -->queryParams: Query parameters from request as Map.<br/>
 * 
 * <b>In case of 'Response Post Events', below-mentioned are set in 'eventData' object</b><br/>
 * 1. topic: Topic of event.<br/>
 * 2. producer: Topic Producer.<br/>
 * 3. type: Service category of event followed by '-Post'.<br/>
 * 4. data: Response JSON.<br/>
 * -->serviceId: Service Id extracted from request.<br/>
 * -->operationId: Operation Id extracted from request.<br/>
 * -->objectId: Object Id extracted from request.<br/>
 * -->serviceVersion: Service version extracted from request.<br/>
 * -->headers: Headers from response as Map.<br/>
 * 
 * Metadata entries whose value is NULL are not set.
 * </pre>
 * 
 *
 */
@IntegrationCustomFilter(filterOrder = 60, servletNames = {"MWServlet", "AppServices"}, defaultFilter = true)
public class EventsAutoFilter extends AbstractFilter {
    private static final Logger LOGGER = LogManager.getLogger(EventsAutoFilter.class);

    @Override
    protected void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws Exception {
        LOGGER.debug("Executing EventsAutoFilter.");
        // The request context is stored under "requestcontext" before this filter runs, for a
        // request that names an app. Any other request (a page, a custom servlet, an unknown
        // path) goes on without events.
        RequestContext requestContext = (RequestContext) RequestUtils.getAttribute(request,
                "requestcontext");
        if (requestContext == null) {
            chain.doFilter(request, response);
            return;
        }
        ApplicationMetadata applicationMetadata =
                requestContext.getAppCache().getAppMetadata(requestContext.getAppVersion());
        ServiceMetadata serviceMetadata = applicationMetadata == null ? null
                : applicationMetadata.getServiceMetadata(requestContext.getServiceId());
        // Both topic lists stay null when the app version is not published or the service has no
        // metadata, which disables both kinds of event.
        String requestEventTopics = null;
        String responseEventTopics = null;
        if (serviceMetadata != null) {
            requestEventTopics =
                    serviceMetadata.getServiceConfigParamByParamName("request.event.topics");
            responseEventTopics =
                    serviceMetadata.getServiceConfigParamByParamName("response.event.topics");
        }
        if (StringUtils.isNotBlank(requestEventTopics)) {
            LOGGER.debug("Request event topics configured are: {}.", requestEventTopics);
            DeviceRequestData deviceRequestData =
                    (DeviceRequestData) request.getAttribute("DeviceReqLogBean");
            // A parsed body map is sent read-only. Otherwise the JSON form of the body is used.
            Object data = deviceRequestData.getBody() != null ? Collections.unmodifiableMap(deviceRequestData.getBody())
                    : deviceRequestData.getBodyAsJson();
            // Pre events are raised before the chain runs, so listeners see the request before the
            // service executes.
            notifyEvents(request, requestContext, requestEventTopics, data, "-Pre",
                    deviceRequestData.getRequestUrl(), deviceRequestData.getHeaders(),
                    deviceRequestData.getQueryParams());
        }
        // Post events are raised in finally, so they are sent even when the chain throws. An
        // exception thrown while notifying then replaces the chain's exception.
        try {
            chain.doFilter(request, response);
        } finally {
            if (StringUtils.isNotBlank(responseEventTopics)) {
                LOGGER.debug("Response event topics configured are: {}.", responseEventTopics);
                DeviceResponseData deviceResponseData =
                        (DeviceResponseData) request.getAttribute("DeviceResLogBean");
                // Post events carry the response JSON as a string, with no request URL or query
                // parameters.
                notifyEvents(request, requestContext, responseEventTopics, deviceResponseData.getBodyAsJson().toString(),
                        "-Post", null, deviceResponseData.getHeaders(), null);
            }
        }
    }

    private void notifyEvents(HttpServletRequest request, RequestContext requestContext, String eventTopics,
            Object data, String eventTypeSuffix, String requestUrl, Map<String, String> headerMap,
            Map<String, String> queryMap) throws MiddlewareException {
        LOGGER.debug("Notifying events for topics {} with data {}", eventTopics, data);
        ServicesManager servicesManager = ServicesManagerHelper.getServicesManager(request);
        // Example: "a;b" sends two events with the same data. "a;;b" also yields an empty topic.
        // Trailing separators add nothing, because split drops trailing empty strings.
        String[] topics = eventTopics.split(";"); // One event is notified per configured topic
        for (String topic : topics) {
            EventData eventData = new EventData(topic, data, servicesManager);
            eventData.setProducer(requestContext.getServiceId());
            eventData.setType(requestContext.getServiceCategoryForEvents() + eventTypeSuffix);
            addInEventDataIfNotNull(eventData, "serviceId", requestContext.getAppId());
            addInEventDataIfNotNull(eventData, "operationId", requestContext.getServiceId());
            addInEventDataIfNotNull(eventData, "objectId", requestContext.getObjectId());
            addInEventDataIfNotNull(eventData, "serviceVersion", requestContext.getApiVersion());
            addInEventDataIfNotNull(eventData, "requestUrl", requestUrl);
            // Header and query maps are wrapped read-only so listeners cannot change them.
            addInEventDataIfNotNull(eventData, "headers", getUnmodifiableMapIfNotNull(headerMap));
            addInEventDataIfNotNull(eventData, "queryParams", getUnmodifiableMapIfNotNull(queryMap));
            LOGGER.debug("Event data for topic {} is {}.", topic, eventData.toJson());
            EventController.getInstance().getEventNotifier().notify(eventData);
        }
    }

    // Null values are skipped, so the metadata never holds null entries.
    private void addInEventDataIfNotNull(EventData eventData, String key, Object value) {
        if (value != null) {
            LOGGER.debug("Adding key: {} with value: {} to event data.", key, value);
            eventData.addAdditionalMetadata(key, value);
        }
    }

    private Map<String, String> getUnmodifiableMapIfNotNull(Map<String, String> map) {
        return map != null ? Collections.unmodifiableMap(map) : null;
    }
}
