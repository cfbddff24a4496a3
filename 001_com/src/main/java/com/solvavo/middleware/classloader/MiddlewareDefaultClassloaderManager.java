/*
 * Holds one class loader over the jar folder, used to load classes by name and to create instances
 * with their no-argument constructors. The loader is built when the manager is constructed and is
 * replaced only by refresh. Refresh holds the write lock, so it waits for code holding the read
 * lock and keeps new readers out until it is done. Registered observers are told onDestroy before
 * the swap and onInit after it. Module names given to the overloads are ignored, because every
 * module shares the same loader.
 */
package com.solvavo.middleware.classloader;

import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.wellato.dataadapter.annotations.adapter.AdapterInvocationProperties;
import com.wellato.dataadapter.annotations.adapter.AnnotationAdapter;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One class loader over the jars of the folder the setting MIDDLEWARE_JAR_LOCATION names, child
 * first when KONY_SERVER_ISOLATED_CLASSLOADER is true. A refresh drops it and loads the folder
 * again, telling the observers before and after.
 */
public class MiddlewareDefaultClassloaderManager implements MiddlewareClassloaderManager {

    private static final Logger LOGGER = LogManager.getLogger(MiddlewareDefaultClassloaderManager.class);
    /**
     * A copy-on-write list lets refresh go through the observers while others register or
     * unregister, without a ConcurrentModificationException.
     */
    private final List<MiddlewareClassloaderObserver> observers = new CopyOnWriteArrayList<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Built in the field initializer, so a loader exists from construction on. It is volatile so
     * that threads calling the getters see the loader refresh installs.
     */
    private volatile MiddlewareClassloader classLoader = createClassLoader();

    @Override
    public void register(MiddlewareClassloaderObserver observer) {
        observers.add(observer);
        // The loader already exists at this point, so the new observer gets onInit at once rather
        // than waiting for the next refresh.
        observer.onInit();
    }

    @Override
    public void unregister(MiddlewareClassloaderObserver observer) {
        observers.remove(observer);
    }

    @Override
    public <T> T getInstance(String className) throws MiddlewareException {
        try {
            // The cast to T is unchecked, so a type mismatch only shows up as a ClassCastException
            // at the caller's assignment. The class needs an accessible no-argument constructor.
            return (T) getClassObj(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new MiddlewareException(e, Opstatus.CONNECTOR_LOADING_CLASS_FAILED, new Object[] { className, "" });
        }
    }

    @Override
    public <T> T getInstance(String className, String jarModule) throws MiddlewareException {
        return getInstance(className);
    }

    @Override
    public AnnotationAdapter getDataAdapterInstance(String adapterName) throws MiddlewareException {
        return getInstance(adapterName);
    }

    @Override
    public AnnotationAdapter getDataAdapterInstance(AdapterInvocationProperties adapterProps)
            throws MiddlewareException {
        return getInstance(adapterProps.getAdapterClassName());
    }

    @Override
    public Class<?> getClassObj(String className) throws MiddlewareException {
        try {
            // The true flag runs the class's static initializers as it loads, inside the current
            // loader.
            return Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new MiddlewareException(e, Opstatus.CONNECTOR_LOADING_CLASS_FAILED, new Object[] { className, "" });
        }
    }

    @Override
    public String getDefaultJarLocation() {
        return ConfigUtility.getProperty("MIDDLEWARE_JAR_LOCATION",
                System.getProperty("java.io.tmpdir") + File.separator + "middleware-jars");
    }

    @Override
    public void clear() {
        // Observers are dropped without being told onDestroy.
        observers.clear();
        close(classLoader);
    }

    @Override
    public void clear(String moduleName) {
        clear();
    }

    @Override
    public void refresh() throws MiddlewareException {
        lock.writeLock().lock();
        try {
            // Observers let go of classes from the old loader before it is closed, and onInit only
            // comes once the new loader is in the field.
            observers.forEach(MiddlewareClassloaderObserver::onDestroy);
            MiddlewareClassloader old = classLoader;
            // The new loader is created before the old one is closed, so the field never holds a
            // loader that has already been closed.
            classLoader = createClassLoader();
            close(old);
            observers.forEach(MiddlewareClassloaderObserver::onInit);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void cleanDefaultJarsPath() {
        File folder = new File(getDefaultJarLocation());
        try {
            // If the folder does not exist, nothing happens. cleanDirectory empties the folder's
            // contents but keeps the folder itself.
            if (folder.isDirectory()) {
                FileUtils.cleanDirectory(folder);
            }
        } catch (IOException | IllegalArgumentException e) {
            LOGGER.warn("Unable to clean the jar folder {}", getDefaultJarLocation(), e);
        }
    }

    @Override
    public ClassLoader getMiddlewareLibClassLoader() {
        return classLoader;
    }

    @Override
    public ClassLoader getMiddlewareLibClassLoader(String jarModule) {
        return classLoader;
    }

    @Override
    public ResourceLookup getMiddlewareResourceLookup() {
        return classLoader;
    }

    @Override
    public ResourceLookup getMiddlewareResourceLookup(String jarModule) {
        return classLoader;
    }

    @Override
    public List<URL> getResourceUrls(List<String> jarModuleNames) {
        return List.of(classLoader.getResourceUrls());
    }

    @Override
    public Refresher getRefresher() {
        // Calling the returned Refresher runs this manager's refresh, including its lock and
        // observer calls.
        return this::refresh;
    }

    @Override
    public void acquireReadLock() {
        // Readers must release on the same thread and pair every acquire with one release.
        // Otherwise the unlock throws IllegalMonitorStateException.
        lock.readLock().lock();
    }

    @Override
    public void releaseReadLock() {
        lock.readLock().unlock();
    }

    private MiddlewareClassloader createClassLoader() {
        List<URL> urls = new ArrayList<>();
        // listFiles gives null when the folder is missing or is not a directory, and then the
        // loader has no jars.
        File[] jars = new File(getDefaultJarLocation()).listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                try {
                    urls.add(jar.toURI().toURL());
                } catch (MalformedURLException e) {
                    LOGGER.warn("Skipping jar {}", jar, e);
                }
            }
        }
        LOGGER.debug("Middleware class loader over {}", urls);
        // The parent is this class's own loader; the setting only chooses which loader variant is
        // built.
        return ClassLoaderProperties.IS_ISOLATED_CLASSLOADER.getFromConfig()
                ? new IsolatedMiddlewareClassloader(urls.toArray(new URL[0]), getClass().getClassLoader())
                : new MiddlewareClassloader(urls.toArray(new URL[0]), getClass().getClassLoader());
    }

    private static void close(MiddlewareClassloader loader) {
        try {
            loader.close();
        } catch (IOException e) {
            LOGGER.warn("Unable to close the class loader", e);
        }
    }
}
