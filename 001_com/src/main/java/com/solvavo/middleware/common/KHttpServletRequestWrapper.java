package com.solvavo.middleware.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The server's wrapper of a servlet request. Once {@link #getBody()} has read the body, the body
 * can be read again through {@link #getInputStream()} and {@link #getReader()}.
 */
public class KHttpServletRequestWrapper extends HttpServletRequestWrapper {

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
