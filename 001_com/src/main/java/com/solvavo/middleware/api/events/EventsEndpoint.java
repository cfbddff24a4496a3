package com.solvavo.middleware.api.events;

import com.solvavo.middleware.api.events.impl.EventController;
import com.solvavo.middleware.api.events.impl.EventsService;

import java.io.IOException;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <pre>
 * WebSocket endpoint for server side events. This endpoint facilitates a client to consume
 * events.<br/><br/>
 * 
 * 1. onOpen: Method which will get invoked when Events UI initiates WebSocket connection.<br/>
 * 2. onMessage: Method which will get invoked when Events UI sends subscription details.<br/>
 * 3. onClose: Method which will get invoked when Events UI has closed the WebSocket connection.<br/>
 * 4. onError: Method which will get invoked upon an error occurrence in any of above-mentioned methods.
 * </pre>
 * 
 *
 */
@ServerEndpoint("/ServerEvents/Stream")
public class EventsEndpoint {

    private static final Logger LOGGER = LogManager.getLogger(EventsEndpoint.class);

    /**
     * By default the container creates one endpoint per connection. Each instance gets its own
     * EventsService, but all share the single EventController.
     */
    private final EventsService eventsService = new EventsService(EventController.getInstance());

    /**
     * Method which will get invoked when Events UI initiates WebSocket connection.
     * 
     * @param session the session of Events UI
     * @throws IOException the IO exception
     */
    @OnOpen
    public void onOpen(Session session) throws IOException {
        // Opening only logs. Nothing is subscribed until the client sends a message.
        LOGGER.debug("Events connection opened: {}", session.getId());
    }

    /**
     * Method which will get invoked when Events UI sends subscription details.
     * 
     * @param session the session of Events UI
     * @param message the subscription details
     */
    @OnMessage
    public void onMessage(Session session, String message) throws IOException {
        LOGGER.debug("Events onMessage - From: {}, Message: {}", session.getId(), message);
        eventsService.onMessage(session, message);
    }

    /**
     * Method which will get invoked when Events UI has closed the WebSocket connection.
     * 
     * @param session the session of Events UI
     */
    @OnClose
    public void onClose(Session session) throws IOException {
        LOGGER.debug("Events connection closed: {}", session.getId());
        // The session is handed to EventsService on every close.
        eventsService.onClose(session);
    }

    /**
     * Method which will get invoked upon an error occurrence in any of above-mentioned methods.
     * 
     * @param session the session of Events UI
     * @param throwable the error occurred
     */
    @OnError
    public void onError(Session session, Throwable throwable) {
        // Errors are only logged here. The session is neither closed nor passed to EventsService.
        LOGGER.warn("Events error occurred for session {}", session.getId(), throwable);
    }

}
