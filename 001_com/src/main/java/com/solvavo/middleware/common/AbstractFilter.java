package com.solvavo.middleware.common;

import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ExceptionUtil;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the server's filters. A failure of {@link #doFilterCore} goes to the handler added for
 * its type; else a filter that swallows its failures lets the request go on when the failure came
 * before the rest of the chain ran; else a middleware failure (the exception or one of its causes)
 * is answered with its error JSON; anything else is thrown on.
 */
public abstract class AbstractFilter implements Filter {

    private static final Logger LOGGER = LogManager.getLogger(AbstractFilter.class);

    private final Map<Class<? extends Throwable>, ExceptionHandler> exceptionHandlers = new LinkedHashMap<>();
    private FilterConfig filterConfig;

    /** Answers a request whose filtering failed with an exception of the handled type. */
    @FunctionalInterface
    public interface ExceptionHandler {
        void handle(HttpServletRequest request, HttpServletResponse response, Exception exception) throws Exception;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    /** @return the web app's context */
    public ServletContext getServletContext() {
        return filterConfig.getServletContext();
    }

    /** Has failures of the type (and its subtypes) answered by the handler. */
    protected void addExceptionHandler(Class<? extends Throwable> type, ExceptionHandler handler) {
        exceptionHandlers.put(type, handler);
    }

    /** The filter's work; it calls the chain to let the request go on. */
    protected abstract void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws Exception;

    /** @return whether a failure before the chain ran is only logged and the request goes on */
    protected boolean swallowServletException() {
        return false;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        boolean[] chained = { false };
        try {
            doFilterCore(httpRequest, httpResponse, (req, resp) -> {
                chained[0] = true;
                chain.doFilter(req, resp);
            });
        } catch (Exception e) {
            ExceptionHandler handler = getExceptionHandler(e);
            MiddlewareException failure = getMiddlewareException(e);
            if (handler != null) {
                handle(handler, httpRequest, httpResponse, e);
            } else if (!chained[0] && swallowServletException()) {
                LOGGER.error("{} failed, the request goes on", getClass().getSimpleName(), e);
                chain.doFilter(request, response);
            } else if (failure != null && !httpResponse.isCommitted()) {
                LOGGER.error("Request failed: {}", failure.toString());
                ExceptionUtil.sendResponse(ExceptionUtil.getErrorMsg(failure), httpResponse);
            } else if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                throw e instanceof ServletException ? (ServletException) e : new ServletException(e);
            }
        }
    }

    @Override
    public void destroy() {
    }

    private ExceptionHandler getExceptionHandler(Exception e) {
        for (Map.Entry<Class<? extends Throwable>, ExceptionHandler> entry : exceptionHandlers.entrySet()) {
            if (entry.getKey().isInstance(e)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void handle(ExceptionHandler handler, HttpServletRequest request, HttpServletResponse response,
            Exception e) throws IOException, ServletException {
        try {
            handler.handle(request, response, e);
        } catch (IOException | ServletException | RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new ServletException(failure);
        }
    }

    /** @return the exception or the first of its causes that is a middleware failure with a code */
    private static MiddlewareException getMiddlewareException(Throwable e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof ConnectorException
                    || cause instanceof MiddlewareException && ((MiddlewareException) cause).getOpstatus() != null) {
                return (MiddlewareException) cause;
            }
        }
        return null;
    }
}
