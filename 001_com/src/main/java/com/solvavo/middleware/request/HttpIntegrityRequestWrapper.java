/*
 * Verifies the body when getInputStream is called, not at construction. The raw stream, the
 * X-Kony-Integrity header and a multipart flag go to the Gateway, and the returned Integrity
 * decides the outcome. A failed check or a GatewayException becomes a MobileFabricRuntimeException
 * carrying the HTTP_INTEGRITY_CHECK_FAILED message and code. A passed check yields a stream that
 * reads from the Integrity's own stream.
 */
package com.solvavo.middleware.request;

import com.wellato.api.auth.common.Integrity;
import com.wellato.api.gateway.Gateway;
import com.wellato.api.gateway.GatewayException;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.exceptions.Opstatus;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
  * This is a wrapper class for {@link HttpServletRequestWrapper}, overrides only the {@link HttpServletRequestWrapper#getInputStream} method. During this time, it verifies the integrity of the request payload and on
  * successful integrity returns the verified stream.
  */
public class HttpIntegrityRequestWrapper extends HttpServletRequestWrapper {

    private static final Logger LOGGER = LogManager.getLogger(HttpIntegrityRequestWrapper.class);

    private final Gateway gateway;
    private final HttpServletRequest request;

    public HttpIntegrityRequestWrapper(HttpServletRequest request, Gateway gateway) throws IOException {
        super(request);
        this.request = request;
        this.gateway = gateway;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // Every call repeats the gateway check on the wrapped request's stream.
        InputStream requestBody = request.getInputStream();
        try {
            Integrity integrity = checkRequestIntegrity(requestBody);
            if (!integrity.isIntegrityPassed()) {
                throw new MobileFabricRuntimeException(Opstatus.HTTP_INTEGRITY_CHECK_FAILED.getMessage(), Opstatus.HTTP_INTEGRITY_CHECK_FAILED.getCodeAsString());
            }
            // Only read() carries data, delegating one byte at a time. isFinished and isReady
            // always return false and setReadListener does nothing, so only blocking read calls
            // reach the body.
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    return false;
                }

                @Override
                public boolean isReady() {
                    return false;
                }

                @Override
                public void setReadListener(ReadListener readListener) {
                }

                @Override
                public int read() throws IOException {
                    return integrity.getInputStream().read();
                }
            };
        } catch (GatewayException e) {
            // Gateway errors are logged with their cause and rethrown with the same opstatus as a
            // failed check, keeping the cause attached.
            LOGGER.error("Exception occurred while validating the integrity", e);
            throw new MobileFabricRuntimeException(Opstatus.HTTP_INTEGRITY_CHECK_FAILED.getMessage(), Opstatus.HTTP_INTEGRITY_CHECK_FAILED.getCodeAsString(), e);
        }
    }

    private Integrity checkRequestIntegrity(InputStream requestBody) throws GatewayException {
        // The multipart flag is true when the content type contains multipart/form-data anywhere,
        // for example "multipart/form-data; boundary=x". StringUtils.contains returns false for a
        // null content type, so a request without one is checked as non-multipart.
        return gateway.checkRequestIntegrity(request.getHeader("X-Kony-Integrity"), requestBody, StringUtils.contains(request.getContentType(), "multipart/form-data"));
    }
}
