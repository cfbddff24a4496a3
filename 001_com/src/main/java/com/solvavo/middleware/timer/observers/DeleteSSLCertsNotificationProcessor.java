/*
 * Handles certificate deletion by parsing the certificate list carried in the notification itself
 * and passing it to ConnectorUtils.reinitializeWith, without reading the database. It applies to
 * the whole node, with no tenant check.
 */
package com.solvavo.middleware.timer.observers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.gson.JsonElement;
import com.wellato.middleware.dbcommons.entity.ServerCertificate;
import com.wellato.middleware.dbcommons.entity.TimerNotification;
import com.solvavo.middleware.connectors.ConnectorUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteSSLCertsNotificationProcessor implements DefaultNotificationObserver {

    private static final Logger LOGGER = LogManager.getLogger(DeleteSSLCertsNotificationProcessor.class);

    @Override
    public void processNotification(TimerNotification timerNotification) throws Exception {
        LOGGER.debug("Constructing the deleted certificate info from notification payload");
        // The Gson element under "existing_ssl_certs" is turned back into JSON text so Jackson can
        // map it; if the key is absent json is null, and the NullPointerException marks the
        // notification failed.
        JsonElement json = timerNotification.getNotificationDetails().get("existing_ssl_certs");
        List<ServerCertificate> serverCertificates = getDeleteServerCertificates(json.toString());
        ConnectorUtils.reinitializeWith(serverCertificates);

    }

    private static List<ServerCertificate> getDeleteServerCertificates(String certificatesPayload)
            throws Exception {

        return new ObjectMapper().readValue(certificatesPayload, TypeFactory.defaultInstance()
                .constructCollectionType(List.class, ServerCertificate.class));

    }
}
