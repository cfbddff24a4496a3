package com.solvavo.middleware.utilities;

import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.Service;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers for services.
 */
public final class ServiceUtils {

    /** The app of each service; weak both ways, so a removed app is dropped. */
    private static final Map<Service, WeakReference<ApplicationMetadata>> APPS = Collections
            .synchronizedMap(new WeakHashMap<>());

    private ServiceUtils() {
    }

    /** Records the app a service belongs to. */
    public static void setApplicationMetadata(Service service, ApplicationMetadata appMetadata) {
        APPS.put(service, new WeakReference<>(appMetadata));
    }

    /**
     * @return a new view of the service in its app, so a request's config values stay its own
     */
    public static ServiceMetadata getServiceMetadata(Service service) {
        WeakReference<ApplicationMetadata> app = APPS.get(service);
        return new ServiceMetadata(app == null ? null : app.get(), service);
    }

    /** @return whether the request body goes to the backend as it is (config isReqPassThru) */
    public static boolean isRequestPassThrough(Service service) {
        return service != null && Boolean.parseBoolean(getConfigValue(service, "isReqPassThru"));
    }

    /** @return whether the backend's answer goes to the client as it is (config isResPassThru) */
    public static boolean isResponsePassThrough(Service service) {
        return service != null && Boolean.parseBoolean(getConfigValue(service, "isResPassThru"));
    }

    /**
     * @return whether the service passes the client's headers through (config isHeadersPassThru); the
     *         input handlers then add no default Accept header
     */
    public static boolean isHeadersPassThrough(Service service) {
        return service != null && Boolean.parseBoolean(getConfigValue(service, "isHeadersPassThru"));
    }

    private static String getConfigValue(Service service, String name) {
        return service.getServiceConfig().getConfigParamValue(name);
    }
}
