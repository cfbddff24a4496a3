package com.solvavo.middleware.classloader;

import com.wellato.dataadapter.annotations.adapter.AdapterInvocationProperties;
import com.wellato.dataadapter.annotations.adapter.AnnotationAdapter;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.net.URL;
import java.util.List;

/**
 * The central static instance for tracking java class loaders mostly used by the
 * Middleware.
 */
public interface MiddlewareClassloaderManager extends MiddlewareClassloaderNotifier {

    /**
     * @param className
     * @param <T>
     * @return An instance of the className
     * @throws MiddlewareException If constructor throws an exception anywhere in the hierachy of the newly constructed java instance
     * if the instance cannot be created due to other reasons
     */
    <T> T getInstance(String className) throws MiddlewareException;

    /**
     * @param className
     * @param jarModule
     * @param <T>
     * @return An instance of the className
     * @throws MiddlewareException If constructor throws an exception anywhere in the hierachy of the newly constructed java instance
     * if the instance cannot be created due to other reasons
     */
    <T> T getInstance(String className, String jarModule) throws MiddlewareException;

    /**
     * @param adapterName
     * @return An instance of the connector
     * @throws MiddlewareException If constructor throws an exception anywhere in the hierachy of the newly constructed java instance
     * if the instance cannot be created due to other reasons
     */
    AnnotationAdapter getDataAdapterInstance(String adapterName) throws MiddlewareException;

    /**
     * @param adapterProps
     * @return An instance of the connector
     * @throws MiddlewareException If constructor throws an exception anywhere in the hierachy of the newly constructed java instance
     * if the instance cannot be created due to other reasons
     */
    AnnotationAdapter getDataAdapterInstance(AdapterInvocationProperties adapterProps) throws MiddlewareException;

    /**
     * Returns the Class object only, without creating an instance of it.
     */
    Class<?> getClassObj(String className) throws MiddlewareException;

    String getDefaultJarLocation();

    /**
     * Called by MiddlewareClassloaderFactory.clear before the manager is dropped.
     */
    void clear();

    /**
     * Narrower than clear(): only the named module is affected.
     */
    void clear(String moduleName);

    void refresh() throws MiddlewareException;

    void cleanDefaultJarsPath();

    ClassLoader getMiddlewareLibClassLoader();

    /**
     * Throws ClassLoaderException when no class loader exists for jarModule.
     */
    ClassLoader getMiddlewareLibClassLoader(String jarModule) throws ClassLoaderException;

    ResourceLookup getMiddlewareResourceLookup();

    /**
     * Throws ClassLoaderException when no class loader exists for jarModule, like
     * getMiddlewareLibClassLoader(String).
     */
    ResourceLookup getMiddlewareResourceLookup(String jarModule) throws ClassLoaderException;

    List<URL> getResourceUrls(List<String> jarModuleNames);

    Refresher getRefresher();

    /**
     * Each acquireReadLock is meant to be matched by one releaseReadLock, including when the work
     * in between throws.
     */
    void acquireReadLock();

    void releaseReadLock();
}
