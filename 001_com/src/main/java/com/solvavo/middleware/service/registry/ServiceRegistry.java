package com.solvavo.middleware.service.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's services by the interfaces they implement. A registered class is created the first
 * time one of its interfaces is asked for.
 */
public final class ServiceRegistry {

    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    /** Registers the class as the service of each interface it implements. */
    public static void registerService(Class<?> implementation) {
        for (Class<?> type : implementation.getInterfaces()) {
            IMPLEMENTATIONS.put(type, implementation);
        }
    }

    /** @return the service of the interface, or null when none is registered */
    public static Object getService(Class<?> type) {
        Class<?> implementation = IMPLEMENTATIONS.get(type);
        return implementation == null ? null : SERVICES.computeIfAbsent(implementation, ServiceRegistry::create);
    }

    private static Object create(Class<?> implementation) {
        try {
            return implementation.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create the service " + implementation.getName(), e);
        }
    }
}
