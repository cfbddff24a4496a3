package com.solvavo.middleware.request.parser;

import com.solvavo.middleware.entry.utils.RequestForwardUtils;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppRegistryException;
import com.solvavo.middleware.request.builder.UriContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads what a request URI names. Below a servlet mapped to a path (its path info):
 * {@code /v1/<app>/objects/<object>} (objects), {@code /v1/<app>/operations/<object>/<operation>}
 * (operations), and, in a URI holding {@code /metadata/v1/}, {@code /v1/<app>[/<object>]}
 * (metadata). Else (MWServlet) an integration service: {@code <services path>/<app>/<service>},
 * or the params appID and serviceID; no params when it names none.
 */
public final class UriParser {

    private static final UriParser INSTANCE = new UriParser();
    private static final String VERSION_PREFIX = "/v1/";

    private UriParser() {
    }

    public static UriParser getInstance() {
        return INSTANCE;
    }

    /** @return the URI context of the request */
    public UriContext parse(HttpServletRequest request) throws AppRegistryException {
        String pathInfo = request.getPathInfo();
        if (pathInfo != null && pathInfo.startsWith(VERSION_PREFIX)) {
            String[] parts = pathInfo.substring(VERSION_PREFIX.length()).split("/");
            if (request.getRequestURI().contains("/metadata" + VERSION_PREFIX) && parts.length <= 2) {
                return UriContext.getUriContextByType("metadata", parts);
            }
            if (parts.length == 3 && "objects".equals(parts[1])) {
                return UriContext.getUriContextByType("objects", new String[] { parts[0], parts[2] });
            }
            if (parts.length == 4 && "operations".equals(parts[1])) {
                return UriContext.getUriContextByType("operations", new String[] { parts[0], parts[2], parts[3] });
            }
            throw new AppRegistryException(Opstatus.APP_REG_INVALID_URL);
        }
        String path = request.getRequestURI().substring(request.getContextPath().length());
        String prefix = RequestForwardUtils.getServicesPath() + "/";
        String[] ids = path.startsWith(prefix) ? path.substring(prefix.length()).split("/") : new String[0];
        if (ids.length != 2) {
            ids = new String[] { request.getParameter("appID"), request.getParameter("serviceID") };
        }
        return UriContext.getUriContextByType("integration",
                StringUtils.isAnyBlank(ids) ? new String[0] : ids);
    }
}
