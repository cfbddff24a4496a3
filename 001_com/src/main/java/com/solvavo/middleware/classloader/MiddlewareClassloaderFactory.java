/*
 * Holds one process-wide MiddlewareClassloaderManager, created lazily by double-checked locking on
 * the class monitor. The first call reads CLASS_LOADER; a non-blank value is instantiated by
 * reflection, otherwise, or if that yields null, the default manager is used. clear() shuts the
 * current manager down and drops it, so the next getClassLoaderManager() builds a fresh one.
 */
package com.solvavo.middleware.classloader;

import com.wellato.mobilefabric.util.ReflectionUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MiddlewareClassloaderFactory {
	
	private static final Logger LOGGER = LogManager.getLogger(MiddlewareClassloaderFactory.class);
	/**
	 * Volatile is what makes the unlocked null check safe to read: other threads see either null
	 * or a fully constructed manager.
	 */
	private static volatile MiddlewareClassloaderManager middlewareClassLoaderManager;

	/**
	 * This getter returns the MiddlewareClassloaderManager instance object.
	 * 
	 * @return MiddlewareClassloaderManager instance object.
	 */
	public static MiddlewareClassloaderManager getClassLoaderManager() {

		LOGGER.trace("inside getClassLoader()");
		if (middlewareClassLoaderManager == null) {
			synchronized (MiddlewareClassloaderFactory.class) {
				if (middlewareClassLoaderManager == null) {
					String classLoaderManagerName = ClassLoaderProperties.CLASS_LOADER.getFromConfig();
					if (StringUtils.isNotBlank(classLoaderManagerName)) {
						LOGGER.trace("loading the custom class loader : {}", classLoaderManagerName);
						middlewareClassLoaderManager = (MiddlewareClassloaderManager) ReflectionUtils
								.newInstanceQuietly(classLoaderManagerName);
					}
					// This also covers a reflective creation that left the field null.
					if (middlewareClassLoaderManager == null) {
						LOGGER.trace("loading the default class loader");
						middlewareClassLoaderManager = new MiddlewareDefaultClassloaderManager();
					}
				}
			}
		}
		return middlewareClassLoaderManager;
	}

	public static void clear() {
		LOGGER.trace("inside clear()");
		if (middlewareClassLoaderManager != null) {
			synchronized (MiddlewareClassloaderFactory.class) {
				if (middlewareClassLoaderManager != null) {
					// The manager is cleared before the reference is dropped, while the lock still
					// keeps callers of getClassLoaderManager waiting.
					middlewareClassLoaderManager.clear();
					middlewareClassLoaderManager = null;
				}
			}
		}
	}

	private MiddlewareClassloaderFactory() {}
	
}
