package com.solvavo.middleware.common;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the server's HTTP filters: the work is in {@link #doFilterCore}; its exceptions reach
 * the caller as IOException or ServletException.
 */
public abstract class AbstractFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        try {
            doFilterCore((HttpServletRequest) request, (HttpServletResponse) response, chain);
        } catch (IOException | ServletException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /** Filters the request; calls the chain to go on. */
    protected abstract void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws Exception;

    @Override
    public void destroy() {
    }
}
