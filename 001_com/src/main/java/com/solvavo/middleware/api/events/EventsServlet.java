/*
 * Accepts a POST whose body is a JSON object of events, parses it, and passes it to an
 * EventsService built over an EventController for processing. Subclasses can replace the parser or
 * the controller by overriding the two protected hooks. Success sets status 200.
 */
package com.solvavo.middleware.api.events;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.api.events.impl.EventsService;

import java.io.IOException;
import java.io.Reader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <pre>
 * Servlet for raising events posted as a JSON object in the request body.
 * The getEvents() and getEventController() functions can be overridden.
 * </pre>
 * 
 *
 */
public class EventsServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LogManager.getLogger(EventsServlet.class);

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.
     * HttpServletResponse)
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        LOGGER.debug("Inside doPost method of EventsServlet class.");
        // Try-with-resources closes the request reader even when parsing or processing throws.
        try (Reader reader = request.getReader()) {
            JsonObject events = getEvents(reader);
            // A new service is built for each request around whatever controller the hook returns.
            EventsService eventService = new EventsService(getEventController());
            eventService.processEvents(events);
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            LOGGER.error("Error occurred while raising events from EventsServlet.", e);
            // Failures while processing valid JSON also end here, so a 400 does not always mean
            // malformed input, and no body is written.
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }
    }

    protected EventController getEventController() {
        return EventController.getInstance();
    }

    protected JsonObject getEvents(Reader reader) {
        // A body that is valid JSON but not an object, such as an array, throws here and becomes a
        // 400.
        return new JsonParser().parse(reader).getAsJsonObject();
    }

}
