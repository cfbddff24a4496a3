package com.solvavo.middleware.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server's wrapper of a servlet request. Once {@link #getBody()} has read the body, the body
 * can be read again through {@link #getInputStream()} and {@link #getReader()}.
 */
public class KHttpServletRequestWrapper extends AbstractRequestWrapper {

    private static final Logger LOGGER = LogManager.getLogger(KHttpServletRequestWrapper.class);

    private byte[] body;

    /** @param request the wrapped request */
    public KHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * @param request a request, wrapped already or not
     * @param multipart whether the body is a multipart upload (not read here)
     * @return the request itself when it is a wrapper, else a new wrapper of it
     */
    public static KHttpServletRequestWrapper getKHttpServletRequestWrapper(HttpServletRequest request,
            boolean multipart) {
        return request instanceof KHttpServletRequestWrapper ? (KHttpServletRequestWrapper) request
                : new KHttpServletRequestWrapper(request);
    }

    /** @return the body, read once and kept */
    public byte[] getBody() throws IOException {
        if (body == null) {
            body = super.getInputStream().readAllBytes();
        }
        return body;
    }

    /** @return a JSON body (its content type names json), or null when it is empty or no JSON */
    public JsonElement getBodyAsJson() throws IOException {
        if (!StringUtils.containsIgnoreCase(getContentType(), "json")) {
            return null;
        }
        String text = new String(getBody(), StandardCharsets.UTF_8);
        try {
            return StringUtils.isBlank(text) ? null : JsonParser.parseString(text);
        } catch (JsonSyntaxException e) {
            LOGGER.debug("The request body is not JSON: {}", e.getMessage());
            return null;
        }
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        if (body == null) {
            return super.getInputStream();
        }
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException("The kept body is read blocking");
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        if (body == null) {
            return super.getReader();
        }
        Charset charset = getCharacterEncoding() == null ? StandardCharsets.UTF_8 : Charset.forName(getCharacterEncoding());
        return new BufferedReader(new InputStreamReader(getInputStream(), charset));
    }
}
